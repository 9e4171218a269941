/*
 * open checks its arguments and wipes the directory if the version file does not read back
 * appVersion,valueCount. It then rebuilds the index from the files on disk and trims it. The index
 * is an access-ordered map of key to Entry, and size must equal the sum of every indexed Entry's
 * lengths, so remove, completeEdit and trimToSize change the map, the files and size together. A
 * write runs edit, then the Editor's .tmp files, then commit or abort, both of which end in
 * completeEdit; each key has at most one live Editor.
 */
package com.sn.lib.utils.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>磁盘 LRU 缓存:每个 key 对应 valueCount 个文件(key.0、key.1 ...),
 * 总大小超过 maxSize 时删除最久未使用的条目。
 * 写入通过 Editor 先写临时文件(key.i.tmp),commit 后才替换正式文件,abort 则丢弃。
 * 打开时按文件修改时间恢复使用顺序;appVersion 或 valueCount 变化时清空缓存。
 * key 只能由字母、数字、下划线和短横线组成
 * </p>
 */

public final class DiskLruCache
{
    private static final String VERSION_FILE = "cache.version";
    private static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * Bytes of committed values in the index; trimToSize evicts entries while this exceeds
     * maxSize.
     */
    private long size;

    /**
     * 按访问顺序排列,最久未使用的在前
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75f, true);

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * 打开(不存在时创建)缓存目录
     *
     * @throws IOException 目录无法创建或版本文件无法写入时
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0) throw new IllegalArgumentException("maxSize <= 0");
        if (valueCount <= 0) throw new IllegalArgumentException("valueCount <= 0");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache dir " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        // A missing, unreadable or mismatched version file all count as a change, so a fresh
        // directory is also cleared and stamped.
        if (!cache.checkVersion()) {
            cache.clearDirectory();
            cache.writeVersion();
        }
        // Evicts the oldest entries at once if maxSize is now smaller than the data already on
        // disk.
        cache.loadEntries();
        cache.trimToSize();
        return cache;
    }

    private boolean checkVersion() {
        File file = new File(directory, VERSION_FILE);
        if (!file.exists()) return false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // Exact match on the first line: appVersion 3 with valueCount 2 needs "3,2"; an empty
            // file yields null and fails.
            return (appVersion + "," + valueCount).equals(line);
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void writeVersion() throws IOException {
        FileWriter writer = new FileWriter(new File(directory, VERSION_FILE));
        try {
            writer.write(appVersion + "," + valueCount);
        } finally {
            writer.close();
        }
    }

    private void clearDirectory() {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }

    /**
     * 从目录中的文件恢复条目:删除残留的临时文件与不完整的条目,按修改时间由旧到新排列
     */
    private void loadEntries() {
        File[] files = directory.listFiles();
        if (files == null) return;
        Map<String, Long> lastModified = new LinkedHashMap<>();
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || VERSION_FILE.equals(name)) continue;
            // Leftover .tmp files are from edits that were never committed, so they are dropped.
            if (name.endsWith(TMP_SUFFIX)) {
                file.delete();
                continue;
            }
            // Keys cannot contain dots, so the last dot splits key from index: "img_1.0" gives
            // "img_1"; names with no dot or a leading dot are skipped.
            int dot = name.lastIndexOf('.');
            if (dot <= 0) continue;
            String key = name.substring(0, dot);
            Long time = lastModified.get(key);
            // get touches file 0 on each read, so the newest time among a key's files reflects its
            // last use.
            if (time == null || file.lastModified() > time) lastModified.put(key, file.lastModified());
        }
        List<Map.Entry<String, Long>> list = new ArrayList<>(lastModified.entrySet());
        // Oldest first: each put appends, so the least recently used key sits at the head, where
        // trimToSize starts.
        java.util.Collections.sort(list, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return a.getValue() < b.getValue() ? -1 : (a.getValue().equals(b.getValue()) ? 0 : 1);
            }
        });
        for (Map.Entry<String, Long> item : list) {
            Entry entry = new Entry(item.getKey());
            boolean complete = true;
            // All valueCount clean files must exist; with valueCount 2, a key with "k.0" but no
            // "k.1" is deleted instead of loaded.
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getCleanFile(i).isFile()) complete = false;
            }
            if (complete) {
                entry.readLengths();
                entries.put(entry.key, entry);
                size += entry.totalLength();
            } else {
                entry.deleteFiles();
            }
        }
    }

    /**
     * 读取条目;不存在时返回 null
     */
    public synchronized Snapshot get(String key) {
        validateKey(key);
        Entry entry = entries.get(key);
        if (entry == null) return null;
        File[] files = new File[valueCount];
        // Each value file must still exist. If one is gone the entry is removed and null is
        // returned, though remove refuses while the key is being edited.
        for (int i = 0; i < valueCount; i++) {
            files[i] = entry.getCleanFile(i);
            if (!files[i].exists()) {
                // 文件被外部删除
                remove(key);
                return null;
            }
        }
        long now = System.currentTimeMillis();
        // Touching file 0 records the use on disk, so a later open orders this key as recently
        // used through loadEntries.
        files[0].setLastModified(now);
        return new Snapshot(key, files);
    }

    /**
     * 开始编辑条目;该条目正在被编辑时返回 null
     */
    public synchronized Editor edit(String key) throws IOException {
        validateKey(key);
        Entry entry = entries.get(key);
        // A new key is indexed at once with zero lengths and no clean files; get on it then finds
        // a missing file and returns null.
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            // A key that already has a live Editor gets null rather than a second one.
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /**
     * 删除条目;返回是否删除了存在的条目
     */
    public synchronized boolean remove(String key) {
        validateKey(key);
        Entry entry = entries.get(key);
        // An entry under edit is never removed here, so remove returns false for it.
        if (entry == null || entry.currentEditor != null) return false;
        size -= entry.totalLength();
        entry.deleteFiles();
        entries.remove(key);
        return true;
    }

    private synchronized void completeEdit(Editor editor, boolean success) {
        Entry entry = editor.entry;
        // A second commit or abort on the same Editor throws, because the first one already
        // cleared currentEditor.
        if (entry.currentEditor != editor) throw new IllegalStateException("editor not current");
        entry.currentEditor = null;
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                // With valueCount 2, writing only index 0 turns commit into an abort.
                if (!entry.getDirtyFile(i).exists()) {
                    // 未写全部的值则视为失败
                    success = false;
                    break;
                }
            }
        }
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                entry.getDirtyFile(i).delete();
            }
            // Without a committed file 0 the entry was new, so it leaves the index; an existing
            // entry keeps its old values untouched.
            if (!entry.getCleanFile(0).exists()) {
                size -= entry.totalLength();
                entries.remove(entry.key);
            }
            return;
        }
        // lengths still hold the old sizes here, so size moves by the difference: replacing 100
        // bytes with 150 adds 50.
        long oldLength = entries.containsKey(entry.key) ? entry.totalLength() : 0;
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            File clean = entry.getCleanFile(i);
            // File.renameTo is platform-dependent when the target exists, so the old clean file is
            // deleted first.
            clean.delete();
            dirty.renameTo(clean);
        }
        entry.readLengths();
        size += entry.totalLength() - oldLength;
        // put on an existing key counts as an access, which moves the freshly written entry to the
        // most recent end.
        entries.put(entry.key, entry);
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet().iterator();
        // Walks from the least recently used entry and skips entries under edit. Example: maxSize
        // 100 with A 60 then B 70: A is evicted and size becomes 70.
        while (size > maxSize && iterator.hasNext()) {
            Entry entry = iterator.next().getValue();
            if (entry.currentEditor != null) continue;
            size -= entry.totalLength();
            entry.deleteFiles();
            iterator.remove();
        }
    }

    private static void validateKey(String key) {
        // 1 to 120 letters, digits, underscores or hyphens; excluding dots keeps the key/index
        // split in loadEntries unambiguous.
        if (key == null || !key.matches("[a-zA-Z0-9_-]{1,120}")) {
            throw new IllegalArgumentException("keys must match [a-zA-Z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /**
     * 条目的只读快照
     */
    public final class Snapshot {
        private final String key;
        private final File[] files;

        private Snapshot(String key, File[] files) {
            this.key = key;
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }
    }

    /**
     * 条目的编辑器,必须以 commit 或 abort 结束
     */
    public final class Editor {
        private final Entry entry;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * 写入用的临时文件,commit 后成为正式文件
         */
        public File getFile(int index) {
            return entry.getDirtyFile(index);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Opens the .tmp file fresh, replacing anything written there earlier in this edit;
            // the stream belongs to the caller.
            return new FileOutputStream(entry.getDirtyFile(index));
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths;
        /**
         * Non-null while an edit is open. It makes edit return null, makes remove return false and
         * makes trimToSize skip the entry.
         */
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + TMP_SUFFIX);
        }

        void readLengths() {
            for (int i = 0; i < valueCount; i++) {
                lengths[i] = getCleanFile(i).length();
            }
        }

        long totalLength() {
            long total = 0;
            for (long length : lengths) total += length;
            return total;
        }

        void deleteFiles() {
            for (int i = 0; i < valueCount; i++) {
                getCleanFile(i).delete();
                getDirtyFile(i).delete();
            }
            Arrays.fill(lengths, 0);
        }
    }
}
