package com.sina.news.event.center;

import java.util.List;

/**
 * The js core's answer to an event: the events to dispatch.
 */
public class JsCoreBean {

    private List<Object> data;

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }
}
