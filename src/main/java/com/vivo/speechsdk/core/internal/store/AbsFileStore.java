/*
 * Buffers bytes and text written by callers in a blocking queue and drains it on a pooled worker
 * thread that the constructor starts, writing each chunk into a RandomAccessFile. The worker
 * creates the folders and file, empties the file unless appending, calls the onOpen hook with the
 * pointer at 0, seeks to the end when appending, then writes entries in queue order until it takes
 * the end marker queued by stop. It then calls onClose, closes the file and reports the outcome to
 * the listener. Pooled ByteInfo objects are recycled after each write, and the shared pool is
 * emptied when the worker ends.
 */
package com.vivo.speechsdk.core.internal.store;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.RequiresApi;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.FileUtils;
import com.vivo.speechsdk.base.utils.IoUtil;
import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbsFileStore implements IFileStore {

    /**
     * Error code passed to listener.onError when opening, preparing or writing the file throws on
     * the worker thread.
     */
    public static final int ERR_WRITE_FAILED   = 1000;

    public final String    filePath;
    public final boolean   append;

    public IFileStoreListener      listener;

    /**
     * Running byte count, updated only by the worker. It adds each entry's length even when the
     * entry's data is null and nothing was written.
     */
    public int                     size;
    /**
     * Null until the worker opens it; the onOpen and onClose hooks of subclasses use it directly.
     */
    public RandomAccessFile        file;
    /**
     * Unbounded hand-off between caller threads and the worker; entries are written in FIFO order.
     */
    public final LinkedBlockingQueue<ByteInfo> queue;

    public AbsFileStore(String filePath, boolean append) {
        this(filePath, append, null);
    }

    public AbsFileStore(String filePath, boolean append, IFileStoreListener listener) {
        this.filePath   = filePath;
        this.append     = append;
        this.listener   = listener;

        this.queue      = new LinkedBlockingQueue();

        // The worker starts here, so writes made right after construction wait in the queue until
        // the file is open.
        DefaultThreadCachePool.getInstance().execute(runnable);
    }

    public void setFileStoreListener(IFileStoreListener listener) {
        this.listener = listener;
    }

    public int getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getStoreFolder() {
        return new File(filePath).getParent();
    }

    @Override
    public IFileStoreListener getFileStoreListener() {
        return listener;
    }

    @Override
    public void stop(boolean clear) {
        // End marker: its data is null and its length is 0, so nothing is written, but it still
        // triggers a progress report and ends the worker loop.
        ByteInfo byteInfo = ByteInfo.obtain();
        byteInfo.isLast = true;
        // With clear, unwritten chunks are dropped (not recycled) so the marker comes next;
        // without it, everything queued earlier is written first.
        if (clear) {
            queue.clear();
            queue.offer(byteInfo);
        } else {
            queue.offer(byteInfo);
        }
    }

    @CallSuper
    @Override
    public void write(String text) {
        write(text, "UTF-8");
    }

    @CallSuper
    @Override
    public void write(String content, String encoding) {
        // Null or empty text queues nothing; an unsupported encoding is logged and the text is
        // dropped.
        if (!TextUtils.isEmpty(content)) {
            try {
                LogUtil.d("AbsFileStore", "write text | " + content);

                byte[] data = content.getBytes(encoding);
                ByteInfo byteInfo = ByteInfo.obtain();
                byteInfo.data = data;
                byteInfo.length = data.length;
                byteInfo.offset = 0;
                queue.offer(byteInfo);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("AbsFileStore", e.getMessage());
            }
        }
    }

    @CallSuper
    @Override
    public void write(byte[] data, int offset, int length) {
        // The array is queued as is, not copied, so changing it before the worker writes it
        // changes what lands in the file.
        ByteInfo byteInfo   = ByteInfo.obtain();
        byteInfo.data       = data;
        byteInfo.length     = length;
        byteInfo.offset     = offset;
        queue.offer(byteInfo);
    }

    @CallSuper
    @Override
    public void write(ByteInfo byteInfo) {
        // A null entry is ignored; a queued entry is recycled into the shared pool after it is
        // written, so the caller must not reuse it.
        if (null != byteInfo) {
            queue.offer(byteInfo);
        }
    }

    /**
     * Runs on the worker after the file is opened (and emptied when not appending), with the
     * pointer at 0, before any queued data.
     */
    public abstract void onOpen();

    /**
     * Runs on the worker after the end marker is handled and before the file is closed; it is
     * skipped if an exception happened first.
     */
    public abstract void onClose();

    /**
     * 每次调用write将数据放入队列，这里在线程池中从队列取出数据并写入文件
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("AbsFileStore", "FileStore start | " + filePath);

            ByteInfo byteInfo = null;
            boolean hasError = false;
            try {
                prepareFile(AbsFileStore.this, filePath);

                // Opening in "rw" mode does not truncate. Without append, the file is emptied and
                // writing starts at offset 0.
                file = new RandomAccessFile(filePath, "rw");
                if (!append) {
                    file.setLength(0);
                }
                onOpen();

                // Seeking after onOpen means appended data follows all existing content, while a
                // fresh file continues from wherever onOpen left the pointer.
                if (append) {
                    file.seek(file.length());
                }

                // take() blocks until an entry arrives; the loop ends only on an end marker or an
                // exception, so the worker waits until stop is called.
                while ((byteInfo = queue.take()) != null) {
                    if (null != byteInfo.data && byteInfo.length > 0) {
                        file.write(byteInfo.data, byteInfo.offset, byteInfo.length);
                    }
                    size += byteInfo.length;

                    reportProgress(AbsFileStore.this, byteInfo);

                    // Read before recycling, because recycle resets isLast to false.
                    final boolean isLast = byteInfo.isLast;
                    ByteInfo.recycle(byteInfo);
                    byteInfo    = null;

                    if (isLast) {
                        break;
                    }
                }

                onClose();
            } catch (Exception e) {
                //写文件过程中出错，回调错误
                hasError = true;
                LogUtil.e("AbsFileStore", e.getMessage());
                if (null != listener) {
                    listener.onError(ERR_WRITE_FAILED, "AbsFileStore write file failed | " + e.getMessage());
                }
            } finally {
                // Drops any entries still queued, for example after an error, and empties the
                // static pool that every store shares.
                queue.clear();
                ByteInfo.clear();
                IoUtil.closeQuietly(file);
                if (null != listener) {
                    //通知写入结束，参数表示是否成功
                    listener.onCompleted(!hasError);
                }

                LogUtil.d("AbsFileStore", "FileStore end !!! | " + filePath);
            }
        }
    };

    /**
     * 准备文件，主要是在这之前的文件夹先创建好
     * @param store 当前的文件存储
     * @param filePath 需要写入文件的path
     * @throws IOException 创建文件异常会抛出异常
     */
    public static void prepareFile(AbsFileStore store, String filePath) throws IOException {
        File file = new File(filePath);
        // Failures while creating folders are only printed; a folder that is still missing makes
        // createNewFile below throw IOException.
        if (!file.getParentFile().exists()) {
            try {
                file.getParentFile().mkdirs();
                applyFolderPermission(file.getParentFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Skipped only when the file exists and append is set; for an existing file without
        // append, createNewFile does nothing and only the permission change runs.
        if (!(file.exists() && store.append)) {
            file.createNewFile();

            FileUtils.changeFolderPermission(file);
            LogUtil.d("AbsFileStore", " changeFilePermission | " + file.getAbsolutePath());
        }
    }

    public static void reportProgress(AbsFileStore store, ByteInfo byteInfo) {
        // A total of 0 means the producer supplies percent directly. A positive total derives it
        // from bytes written: size 1500 of total 6000 gives 25, and size at or above total gives
        // 100. A negative total reports nothing.
        if (byteInfo.total == 0) {
            if (null != store.listener) {
                store.listener.onProgress(byteInfo.percent);
            }
        } else {
            if (null != store.listener) {
                if (byteInfo.total > 0) {
                    store.listener.onProgress((store.size >= byteInfo.total) ? 100 : (int) (store.size * 100.0 / byteInfo.total));
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void applyFolderPermission(File file) throws IOException {
        if (null != file && file.exists()) {
            applyFolderPermission(file.getParentFile());

            FileUtils.changeFolderPermission(file);
            LogUtil.d("AbsFileStore", " changeFolderPermission | " + file.getAbsolutePath());
        }
    }
}
