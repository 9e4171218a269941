/*
 * Keeps file download tasks and runs them. One shared instance holds tasks keyed by url in an
 * insertion-ordered synchronized map. createTask builds a DownloadTask whose default folder is the
 * config url at that moment, and only save adds it to the map. start queues the task on the shared
 * executor, where run opens a call through the shared client, streams the body into the target
 * file and posts each step to the task's listeners on the main thread. pause and cancel from other
 * threads work through volatile flags and by cancelling the stored call, which run checks after
 * each read and after the transfer.
 */
package com.sina.okhttp;

import android.text.TextUtils;

import com.sina.http.dispatcher.Call;
import com.sina.http.dispatcher.HttpClientManager;
import com.sina.http.model.Progress;
import com.sina.http.progress.task.BaseTask;
import com.sina.http.progress.task.FileCallback;
import com.sina.http.progress.task.Task;
import com.sina.http.progress.task.TaskConfig;
import com.sina.http.progress.task.TaskDelegate;
import com.sina.http.request.Request;
import com.sina.http.util.IoUtils;
import com.sina.okhttp.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * TaskManager 的 okhttp 实现：文件下载任务。任务在 save 之后按 url 保存，可以通过 getTask/findTask 找回
 */
public class OkTaskDelegate implements TaskDelegate {

    /**
     * Single calls go through the map's own lock; iterating it, as findTask does and as callers of
     * getTasks must, needs that lock held explicitly.
     */
    private final Map<String, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<String, Task>());
    /**
     * Read by each new task's constructor, so setConfig must come before createTask for tasks to
     * get the default folder.
     */
    private TaskConfig config;

    private OkTaskDelegate() {
    }

    public static OkTaskDelegate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Task getTask(String url) {
        return tasks.get(url);
    }

    /**
     * The new task is not stored until its save is called.
     */
    @Override
    public Task createTask(String url, Request<? extends Request> request) {
        return new DownloadTask(url, request);
    }

    @Override
    public void setConfig(TaskConfig config) {
        this.config = config;
    }

    @Override
    public TaskConfig getConfig() {
        return config;
    }

    @Override
    public Task findTask(String tag) {
        if (tag == null) {
            return null;
        }
        // Searches only saved tasks, in insertion order, by progress tag, which is the url unless
        // setTag changed it; the first match wins.
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                if (task instanceof DownloadTask && tag.equals(((DownloadTask) task).progress.tag)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * The config url is the default download folder.
     */
    @Override
    public String getBaseUrl() {
        return config == null ? null : config.getUrl();
    }

    @Override
    public Task removeTask(String url) {
        return tasks.remove(url);
    }

    @Override
    public Map<String, Task> getTasks() {
        return tasks;
    }

    /**
     * Downloads one url into folder/fileName. With resumable set in the config, a partial file
     * left by a paused or failed run is continued with a Range request. Callbacks run on the main
     * thread.
     */
    private class DownloadTask extends BaseTask {
        private static final int BUFFER_SIZE = 8192;

        /**
         * The map key; it stays the url even when setTag changes progress.tag, so save and cancel
         * still use the url.
         */
        private final String key;
        private final Request request;
        private boolean overwrite;
        /**
         * The in-flight call, published so that pause and cancel on another thread can abort it;
         * null between runs.
         */
        private volatile Call call;
        private volatile boolean paused;
        private volatile boolean canceled;
        /**
         * Set when a finished task is started again; makes run delete the existing file instead of
         * resuming from it, and is cleared once a response arrives.
         */
        private boolean restart;
        /**
         * Set when start is called on a paused task whose run is still unwinding; run then queues
         * itself again instead of reporting PAUSE.
         */
        private volatile boolean resume;

        DownloadTask(String key, Request request) {
            this.key = key;
            this.request = request;
            listeners = new LinkedHashMap<>();
            progress = new Progress();
            progress.url = request.getUrl();
            progress.tag = key;
            // The default folder is taken once, here; a later setConfig does not move this task.
            progress.folder = getBaseUrl();
            progress.status = Progress.NONE;
        }

        @Override
        public Task start() {
            synchronized (this) {
                // Already queued or running, so no second run is queued.
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    if (paused) {
                        resume = true;
                    }
                    return this;
                }
                // A finished task starts again only with overwrite; otherwise the file it wrote
                // is reported as finished once more.
                if (progress.status == Progress.FINISH) {
                    File file = getTargetFile();
                    if (!overwrite && file != null && file.isFile()) {
                        finish(file);
                        return this;
                    }
                    // Reached when overwrite is set or when the finished file is gone.
                    restart = true;
                }
                // run checks paused and resume under this same lock, so a start either sets resume
                // before that check or sees the PAUSE status it sets and queues a fresh run.
                paused = false;
                canceled = false;
                progress.status = Progress.WAITING;
            }
            // Queued outside the lock; run may begin before start returns.
            ThreadDispatcher.getInstance().getExecutor().execute(this);
            return this;
        }

        /**
         * A relative path is a file name inside the folder; an absolute path sets both.
         */
        @Override
        public Task setFilePath(String targetPath) {
            if (TextUtils.isEmpty(targetPath)) {
                return this;
            }
            // For example, "/data/x/a.apk" sets folder "/data/x" and name "a.apk", while a
            // relative "sub/a.apk" only sets the name "a.apk".
            File file = new File(targetPath);
            if (file.isAbsolute()) {
                progress.folder = file.getParent();
            }
            progress.fileName = file.getName();
            return this;
        }

        @Override
        public Task setFolder(String folder) {
            progress.folder = folder;
            return this;
        }

        @Override
        public void setFileName(String fileName) {
            progress.fileName = fileName;
        }

        @Override
        public Task fileName(String fileName) {
            progress.fileName = fileName;
            return this;
        }

        @Override
        public Task setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        /**
         * Replaces every listener with this one.
         */
        @Override
        public Task setCallback(FileCallback fileCallback) {
            synchronized (this) {
                listeners.clear();
            }
            return register(fileCallback);
        }

        @Override
        public Task setTag(String tag) {
            progress.tag = tag;
            return this;
        }

        @Override
        public Task register(FileCallback fileCallback) {
            if (fileCallback != null) {
                synchronized (this) {
                    // Listeners are keyed by their tag, so a second callback with the same tag
                    // replaces the first; a null callback is ignored.
                    listeners.put(fileCallback.getTag(), fileCallback);
                }
            }
            return this;
        }

        @Override
        public void unregister(String tag) {
            synchronized (this) {
                listeners.remove(tag);
            }
        }

        @Override
        public Task save() {
            // Saving again under the same url replaces whatever task was stored there.
            tasks.put(key, this);
            return this;
        }

        /**
         * Stops the download, deletes the partial file and forgets the task.
         */
        @Override
        public void cancel() {
            // Set first so that the worker, which checks it after each read and after the
            // transfer, stops without reporting an error.
            canceled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            tasks.remove(key);
            File file = getTargetFile();
            // A finished file is kept; only an unfinished file is deleted.
            if (file != null && progress.status != Progress.FINISH) {
                file.delete();
            }
            progress.status = Progress.NONE;
            // Listeners get onRemove here; run itself reports nothing once it sees canceled.
            notifyListeners(Progress.NONE, null);
        }

        /**
         * The partial file is kept, so a later start continues from it.
         */
        @Override
        public void pause() {
            // Drops a resume asked for by an earlier start, so the task ends in PAUSE.
            resume = false;
            paused = true;
            Call current = call;
            if (current != null) {
                // If cancelling the call makes the read throw, run's catch ignores that exception
                // because paused is set.
                current.cancel();
            }
        }

        @Override
        public void run() {
            // A task cancelled while still waiting in the executor does nothing.
            if (canceled) {
                return;
            }
            File file = getTargetFile();
            if (file == null) {
                // No folder came from the config, setFolder or setFilePath.
                fail(new IOException("no folder to save " + progress.url));
                return;
            }
            progress.filePath = file.getAbsolutePath();
            if (progress.fileName == null) {
                progress.fileName = file.getName();
            }
            File folder = file.getParentFile();
            // mkdirs also creates missing parents; on failure the error is reported before any
            // request is sent.
            if (folder != null && !folder.exists() && !folder.mkdirs()) {
                fail(new IOException("can not create folder " + folder));
                return;
            }
            long startPosition = 0;
            if (file.exists()) {
                // Only a resumable task that is neither overwriting nor restarting continues an
                // existing file: a 1000-byte partial file gives startPosition 1000 and the header
                // Range: bytes=1000-. Otherwise the old file is removed.
                if (resumable && !overwrite && !restart) {
                    startPosition = file.length();
                } else {
                    file.delete();
                }
            }
            // The status becomes LOADING, but the step sent is WAITING, which listeners receive as
            // onStart.
            progress.status = Progress.LOADING;
            progress.exception = null;
            notifyListeners(Progress.WAITING, null);

            InputStream in = null;
            RandomAccessFile out = null;
            Response response = null;
            try {
                okhttp3.Request okRequest = HttpUtils.generateRequest(request);
                if (startPosition > 0) {
                    okRequest = okRequest.newBuilder().header("Range", "bytes=" + startPosition + "-").build();
                }
                // Stored before execute so that pause and cancel can reach the call while it
                // blocks.
                call = HttpClientManager.getInstance().getClient(null).newCall(okRequest, request.getPriority());
                response = call.execute();
                restart = false;
                // 416 on a resumed request: the partial file is already complete.
                if (response.code() == 416 && startPosition > 0) {
                    progress.currentSize = startPosition;
                    progress.totalSize = startPosition;
                    IoUtils.closeQuietly(response);
                    call = null;
                    finish(file);
                    return;
                }
                if (!response.isSuccessful()) {
                    // Caught below and reported as ERROR.
                    throw new IOException("http code " + response.code() + " for " + progress.url);
                }
                // A server that ignores Range answers 200 with the whole file.
                if (response.code() != 206) {
                    // Writing restarts at 0 and setLength below truncates the partial file, so a
                    // 200 answer never appends the whole file to old bytes.
                    startPosition = 0;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty body for " + progress.url);
                }
                long contentLength = body.contentLength();
                // For example, resuming at 1000 with a 4000-byte body gives totalSize 5000; an
                // unknown length (-1) leaves totalSize -1 and fraction unset until the end.
                progress.totalSize = contentLength < 0 ? -1 : startPosition + contentLength;
                progress.currentSize = startPosition;
                out = new RandomAccessFile(file, "rw");
                // Cuts the file to exactly the part being kept before new bytes are written after
                // it.
                out.setLength(startPosition);
                out.seek(startPosition);
                in = body.byteStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                long lastNotify = 0;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read, so a chunk that arrives after pause or cancel is
                    // dropped, keeping the file length equal to currentSize.
                    if (paused || canceled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    progress.currentSize += read;
                    if (progress.totalSize > 0) {
                        // For example, 2500 of 5000 bytes gives 0.5.
                        progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
                    }
                    long now = System.currentTimeMillis();
                    // at most one progress report every 300 ms
                    if (now - lastNotify >= 300) {
                        // lastNotify starts at 0, so the first chunk always reports.
                        lastNotify = now;
                        notifyListeners(Progress.LOADING, null);
                    }
                }
            } catch (Exception e) {
                // An exception after pause or cancel is swallowed here; the code after the finally
                // then reports PAUSE or nothing.
                if (!paused && !canceled) {
                    IoUtils.closeQuietly(in);
                    closeQuietly(out);
                    IoUtils.closeQuietly(response);
                    fail(e);
                    return;
                }
            } finally {
                IoUtils.closeQuietly(in);
                closeQuietly(out);
                IoUtils.closeQuietly(response);
                // Cleared on every exit so a later pause or cancel does not touch a finished call.
                call = null;
            }
            // cancel has already sent onRemove.
            if (canceled) {
                return;
            }
            if (paused) {
                synchronized (this) {
                    // A start arrived while this run was unwinding: queue again without reporting
                    // PAUSE.
                    if (resume) {
                        resume = false;
                        paused = false;
                        progress.status = Progress.WAITING;
                        ThreadDispatcher.getInstance().getExecutor().execute(this);
                        return;
                    }
                    progress.status = Progress.PAUSE;
                }
                notifyListeners(Progress.PAUSE, null);
                return;
            }
            if (progress.status == Progress.LOADING) {
                // An unknown length becomes the byte count actually written, e.g. 4096 bytes read
                // gives totalSize 4096.
                if (progress.totalSize <= 0) {
                    progress.totalSize = progress.currentSize;
                }
                progress.fraction = 1f;
                finish(file);
            }
        }

        /**
         * Also used by start to report an existing finished file again without downloading.
         */
        private void finish(File file) {
            progress.status = Progress.FINISH;
            progress.fraction = 1f;
            notifyListeners(Progress.FINISH, file);
        }

        private void fail(Throwable throwable) {
            progress.status = Progress.ERROR;
            progress.exception = throwable;
            notifyListeners(Progress.ERROR, null);
        }

        /**
         * Null when no folder is known; a missing name falls back to one taken from the url.
         */
        private File getTargetFile() {
            String folder = progress.folder;
            if (TextUtils.isEmpty(folder)) {
                return null;
            }
            String fileName = progress.fileName;
            if (TextUtils.isEmpty(fileName)) {
                fileName = fileNameFromUrl(progress.url);
            }
            return new File(folder, fileName);
        }

        /**
         * The last path segment without the query, or the url's hash when that is empty.
         */
        private String fileNameFromUrl(String url) {
            String name = url == null ? "" : url;
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            name = name.substring(name.lastIndexOf('/') + 1);
            return TextUtils.isEmpty(name) ? String.valueOf(String.valueOf(url).hashCode()) : name;
        }

        private void closeQuietly(RandomAccessFile file) {
            // Close failures are ignored because the download's outcome is already decided.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Posts one step to every listener on the main thread. WAITING is reported as onStart and
         * NONE as onRemove.
         */
        private void notifyListeners(final int step, final File file) {
            final List<FileCallback> callbacks;
            // The listener list is copied under the lock, so registrations during delivery do not
            // affect it; progress itself is shared, so callbacks see its values as they are when
            // the post runs.
            synchronized (this) {
                callbacks = new ArrayList<>(listeners.values());
            }
            ThreadDispatcher.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (FileCallback callback : callbacks) {
                        switch (step) {
                            case Progress.WAITING:
                                callback.onStart(progress);
                                break;
                            case Progress.LOADING:
                                callback.onProgress(progress);
                                break;
                            case Progress.FINISH:
                                callback.onFinish(file, progress);
                                break;
                            case Progress.ERROR:
                                callback.onError(progress);
                                break;
                            case Progress.NONE:
                                callback.onRemove(progress);
                                break;
                            // Any other step value reaches no callback.
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance; JVM class initialisation makes that happen once across
         * threads.
         */
        static final OkTaskDelegate INSTANCE = new OkTaskDelegate();
    }
}
