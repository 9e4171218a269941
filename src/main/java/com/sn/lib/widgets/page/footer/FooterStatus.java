/*
 * Lets a page view show, hide and query a footer's load-more indicator.
 */
package com.sn.lib.widgets.page.footer;

public interface FooterStatus {
    void showLoading();

    void hideLoading();

    boolean isLoading();
}
