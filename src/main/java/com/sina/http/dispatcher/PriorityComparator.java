package com.sina.http.dispatcher;

import java.util.Comparator;

/**
 * 按优先级值比较两个调用，值较大的排在前面。
 */
public class PriorityComparator<T> implements Comparator<T> {
    @Override
    public int compare(T left, T right) {
        // Calls that are not Prioritized compare equal; PriorityQueue keeps no fixed order among
        // ties.
        if (!Call.Prioritized.class.isInstance(left) ||
                !Call.Prioritized.class.isInstance(right)) {
            return 0;
        }
        // The result is right minus left: a larger value sorts first, e.g. 1500 before 500.
        Call.Prioritized rightCall = Call.Prioritized.class.cast(right);
        Call.Prioritized leftCall = Call.Prioritized.class.cast(left);
        return rightCall.getPriority().getValue() - leftCall.getPriority().getValue();
    }
}
