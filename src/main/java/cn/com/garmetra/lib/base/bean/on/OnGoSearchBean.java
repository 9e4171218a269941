/*
 * Search request whose query, int search type and tab flag string are all supplied in one
 * constructor call. Declaring this constructor removes the default no-argument one, and there are
 * no setters, so every instance gets its three values at construction and keeps them.
 */
package cn.com.garmetra.lib.base.bean.on;

import com.common.lib.model.BaseModel;

public class OnGoSearchBean implements BaseModel {

    private String searchContent;
    private int searchType;
    /** "0" 不显示 tab */
    private String shouldShowTab;

    public String getSearchContent() {
        return searchContent;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getShouldShowTab() {
        return shouldShowTab;
    }

    public OnGoSearchBean(String searchContent, int searchType, String shouldShowTab) {
        this.searchContent = searchContent;
        this.searchType = searchType;
        this.shouldShowTab = shouldShowTab;
    }
}
