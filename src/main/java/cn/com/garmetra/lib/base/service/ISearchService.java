package cn.com.garmetra.lib.base.service;

import com.sina.sngrape.service.IService;

import java.util.List;

/**
 * Keyword search history: add, clear, read, and remove one entry.
 */
public interface ISearchService extends IService {
    void addSearchHistory(String keyword);

    void clearSearchHistory();

    List<String> getSearchHistory();

    void removeSearchHistory(int position);
}
