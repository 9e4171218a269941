/*
 * Holds the search hint text that SearchConfigListener parses and then saves to preferences.
 */
package cn.com.garmetra.lib.base.configcenter.bean;

public class SearchConfigBean {
    private String searchHint;

    public String getSearchHint() {
        return searchHint;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }
}
