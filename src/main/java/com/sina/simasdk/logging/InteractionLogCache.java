/*
 * Keeps an in-memory JSON array of events backed by one cache file, and turns event lists into the
 * JSON text that gets uploaded. The constructor loads the file at once. load() merges the file's
 * array into memory and deletes the file. save() writes the memory array back to the file and
 * empties memory, so events move between disk and memory. Both run under the instance lock.
 */
package com.sina.simasdk.logging;

import com.sina.simasdk.event.BaseEvent;
import com.sina.simasdk.utils.DataUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件缓存
 */
public class InteractionLogCache {

    /**
     * Null only until the first load(); after that load() appends to it and save() replaces it
     * with a new empty array.
     */
    private JSONArray cache = null;
    private String filePath = null;
    private int batchSize = 1;

    /**
     * 构造函数
     * @param logCacheFilePath 缓存文件路径
     * @param batchSize 攒批上报大小
     */
    public InteractionLogCache(String logCacheFilePath, int batchSize) {
        this.filePath = logCacheFilePath;
        this.batchSize = batchSize;
        load();
    }

    /**
     * 加载事件
     */
    public void load() {
        synchronized (this) {
            String line = null;
            JSONArray arr = null;
            try {
                if (filePath != null ) {
                    File file = DataUtils.createFile(filePath);
                    line = DataUtils.readFile(file, "\n");
                    // The file is removed right after reading and before the text is parsed, so a
                    // file that fails to parse yields an empty array and is not read again.
                    file.delete();
                }
                if (line != null && !line.isEmpty()) {
                    arr = new JSONArray(line);
                } else {
                    arr = new JSONArray();
                }
            } catch (Exception e) {
                e.printStackTrace();
                arr = new JSONArray();
            }
            // Loading twice appends: 2 events in memory and 3 in the file leave 5 in memory.
            if (cache == null) {
                cache =  arr;
            } else {
                try {
                    for (int i = 0; i < arr.length(); i ++) {
                        cache.put(arr.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存事件
     */
    public void save() {
        synchronized (this) {
            // 保存到文件
            if (filePath != null && cache.length() > 0) {
                try {
                    String jsonStr = cache.toString();
                    DataUtils.writeFile(DataUtils.createFile(filePath), jsonStr);
                    // Memory is cleared only after the write returns; if writing throws, the
                    // events stay in memory.
                    cache = new JSONArray();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 事件转json字符串
     * @param events 事件列表
     */
    public String toJson(List<BaseEvent> events) {
        // Null or empty input gives null rather than "[]"; the manager treats null as nothing to
        // upload.
        if (events != null && events.size() > 0) {
            JSONArray arr = new JSONArray();
            for (int i = 0, len = events.size(); i < len; i++) {
                BaseEvent event = events.get(i);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("et", event.getEventType());
                    obj.put("ek", event.getEventName());
                    obj.put("method", event.getMethod());
                    obj.put("channel", event.getSource());
                    obj.put("src", event.getChannel());
                    obj.put("ref", event.getSdkTag());
                    obj.put("timestamp", event.getTimestamp());
                    obj.put("suid", event.getUid());
                    obj.put("ss_id", event.getSsId());
                    obj.put("snet", event.getSnet());
                    obj.put("slbs", event.getSlbs());
                    obj.put("attribute", event.toJson());
                    arr.put(obj);
                } catch (Exception e) {
                    // obj is added to arr only at the end of the try, so an event whose fields
                    // throw is left out: three events with the second failing give a two-element
                    // array.
                    e.printStackTrace();
                }
            }
            return arr.toString();
        }
        return null;
    }
}
