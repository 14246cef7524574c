/*
 * Streams one block of a partly uploaded file as an OkHttp request body, starting at the upload
 * offset stored in the entity. The constructor sizes the buffer to the remaining bytes, capped at
 * the block size, and contentLength reports that size. writeTo reads the file from the offset into
 * the buffer and copies what it read to the sink in 5 KB slices.
 */
package com.vivo.speechsdk.core.vivospeech.lasr.bean;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.lasr.util.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class LasrRequestBody extends RequestBody {

     public final String uri;
     public final int uploadOffset;
     public final byte[] buffer;
     public final MediaType mediaType;

    public LasrRequestBody(LasrSqlEntity entity, MediaType mediaType) {
        this.uri = entity.getUri();
        this.uploadOffset = entity.getUploadOffset();
        long rest = entity.getFileLength() - uploadOffset;
        LogUtil.d("LasrRequestBody", "rest " + rest + " offest " +  uploadOffset + " blockSize " + entity.getBlockSize());
        // Example: length 10000, offset 4000 and block 4096 give rest 6000, so 4096 bytes; offset
        // 9000 gives 1000; an offset past the end gives 0 and an empty body.
        buffer = new byte[ rest > entity.getBlockSize() ? entity.getBlockSize() : rest < 0 ? 0 : (int) rest];
        this.mediaType = mediaType;
    }

    @Override
    public final long contentLength() {
        return buffer.length;
    }

    @Override
    public final MediaType contentType() {
        return mediaType;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        int allRead = 0;
        File file = new File(uri);
        int maxZero = 4;
        int zeroTime = 0;
        while (allRead < buffer.length) {
            // Each pass asks only for the bytes still missing, starting in the file at
            // uploadOffset + allRead.
            int mReadSize = FileUtils.readFile(file, buffer, buffer.length - allRead , uploadOffset + allRead);
            final int writeLimit = 5 * 1024; //每次写5kb到sink里
            for (int i = 0; i < mReadSize; ) {
                int size = Math.min(mReadSize - i, writeLimit);
                sink.write(buffer, i, size);
                sink.flush();
                i += size;
            }
            allRead += mReadSize;
            LogUtil.d("LasrRequestBody", "readSize " + mReadSize + " allReadSize " + allRead);
            // The counter grows on every pass, not only on empty reads, so writeTo makes at most
            // five reads and can return before allRead reaches the buffer length.
            if (++zeroTime > maxZero) {
                break;
            }
        }
    }
}
