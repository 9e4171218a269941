/*
 * Keeps a list of search strings, newest first, in a preference store named "Search" under the key
 * "SearchHistory". setupService must run before any other method, because it creates the store
 * that all the other methods read and write. Add and remove each read the whole list through
 * getSearchHistory, change it and write the whole list back. Clear writes null, and both add and
 * remove handle a null list from getSearchHistory. Each method first offers the call to PatchProxy
 * and returns at once when a patch handles it.
 */
package cn.com.garmetra.service.search.manager;

import android.content.Context;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.service.ISearchService;
import cn.com.garmetra.lib.base.service.base.BaseService;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the service under this route path, so callers can look it up by path instead of by
 * class.
 */
@Route(path = "/search_service/service")
public class SearchManager extends BaseService implements ISearchService {
  public static ChangeQuickRedirect changeQuickRedirect;

  private PreferenceUtils storage;

  @Override
  public void setupService(Context context) {
    if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 3850,
        new Class[]{Context.class}, Void.TYPE).isSupported) {
      return;
    }
    storage = new PreferenceUtils(AppContext.getContext(), "Search");
  }

  @Override
  public void releaseResources() {

  }

  @Override
  public void removeSearchHistory(int position) {
    if (PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 3851,
        new Class[]{int.class}, Void.TYPE).isSupported) {
      return;
    }
    ArrayList<String> list = (ArrayList<String>) getSearchHistory();
    if (list != null) {
      // Only a position below the list size removes anything; a position at or past the end leaves
      // storage untouched.
      if (list.size() > position) {
        list.remove(position);
        storage.putList("SearchHistory", list);
      }
    }
  }

  @Override
  public void clearSearchHistory() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3852,
        new Class[0], Void.TYPE).isSupported) {
      return;
    }
    storage.putList("SearchHistory", null);
  }

  @Override
  public List<String> getSearchHistory() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3853,
        new Class[0], List.class);
    if (result.isSupported) {
      return (List) result.result;
    }
    return storage.getList("SearchHistory", String.class);
  }

  @Override
  public void addSearchHistory(String content) {
    if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 3854,
        new Class[]{String.class}, Void.TYPE).isSupported) {
      return;
    }
    ArrayList<String> list = (ArrayList<String>) getSearchHistory();
    if (list == null) {
      list = new ArrayList<>();
    }
    Iterator<String> iterator = list.iterator();
    while (iterator.hasNext()) {
      String old = iterator.next();
      // Drops every stored entry that the new text contains, exact duplicates included. With
      // ["cat", "dog"], adding "cat food" removes "cat" and stores ["cat food", "dog"].
      if (content.contains(old)) {
        iterator.remove();
      }
    }
    list.add(0, content);
    // The new entry went in at index 0, so index 10 holds the oldest entry. Cutting it brings a
    // list of ten back to ten after an eleventh entry is added.
    if (list.size() > 10) {
      list.remove(10);
    }
    storage.putList("SearchHistory", list);
  }

}
