package com.sina.news.event.creator.bean;

/**
 * A view event reported by a hybrid page (parsed from the page's JSON); the native side completes
 * its page info, viewpath and stacks from the hosting web view before sending it.
 */
public class HBViewEvent extends ViewEvent {
}
