package com.sina.http.dispatcher;

/**
 * Priorities for download tasks, on the same scale as Priority: HIGH 500, NORMAL 1000, LOW 1500.
 */
public class TaskPriority extends Priority {

    public static final TaskPriority HIGH = new TaskPriority(500);

    public static final TaskPriority NORMAL = new TaskPriority(1000);

    public static final TaskPriority LOW = new TaskPriority(1500);

    public TaskPriority(int value) {
        super(value);
    }
}
