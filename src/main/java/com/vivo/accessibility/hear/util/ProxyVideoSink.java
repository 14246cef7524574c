/*
 * Forwards WebRTC video frames to a replaceable target sink, and can turn an I420 buffer into
 * Base64 JPEG bytes for a callback. onFrame and setTarget share the object lock, so each frame
 * goes to either the old target or the new one. handleYUV returns at once and does its work on a
 * ThreadManager thread. That work copies the planes into an NV21 array, compresses it to JPEG at
 * quality 80, Base64-encodes it and passes the result to frameCallback. The private save helpers
 * write Base64 text, or NV21 data compressed to JPEG, into a picture folder under external
 * storage.
 */
package com.vivo.accessibility.hear.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.util.Base64;

import com.vivo.accessibility.hear.net.NetParams;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.ThreadManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.webrtc.Logging;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 *  视频帧代理，将帧转发给目标VideoSink
 */
public class ProxyVideoSink implements VideoSink {

    public interface VideoFrameCallback {
        void onFrameCallback(byte[] data);
    }

    /**
     * Read in onFrame and replaced in setTarget, both under the object lock.
     */
    public VideoSink target;
    public VideoFrameCallback frameCallback;

    /**
     * Width and height come from NetParams, not from the buffer, so the buffer must hold at least
     * that many rows and columns in every plane.
     */
    public void handleYUV(final VideoFrame.I420Buffer i420Buffer) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer bufferY = i420Buffer.getDataY();
                ByteBuffer bufferU = i420Buffer.getDataU();
                ByteBuffer bufferV = i420Buffer.getDataV();
                int width = NetParams.VIDEO_RESOLUTION_WIDTH;
                int height = NetParams.VIDEO_RESOLUTION_HEIGHT;
                // A stride can be larger than the width when rows are padded, so each row is read
                // from its stride-based offset.
                int strideY = i420Buffer.getStrideY();
                int strideU = i420Buffer.getStrideU();
                int strideV = i420Buffer.getStrideV();
                int chromaWidth = width / 2;
                int chromaHeight = height / 2;
                // A 640x480 frame gives 307200 Y bytes plus 153600 interleaved VU bytes, so
                // 460800 bytes in total. Stride padding in the planes is skipped.
                byte[] dst = new byte[width * height + 2 * chromaWidth * chromaHeight];

                // If strideY is 704 and the width is 640, row 2 is read from buffer offset 1408
                // and written at dst offset 1280. The bulk get also moves bufferY's position
                // forward.
                for (int row = 0; row < height; row++) {
                    bufferY.position(row * strideY);
                    bufferY.get(dst, row * width, width);
                }
                //U和V数据位置交换
                int pos = width * height;
                // Chroma is stored at half width and half height, and NV21 wants V then U for each
                // pair. With stride 320, row 1 col 3 reads index 323 from each plane. The absolute
                // get leaves the U and V positions unchanged.
                for (int row = 0; row < chromaHeight; row++) {
                    for (int col = 0; col < chromaWidth; col++) {
                        dst[pos++] = bufferV.get(row * strideV + col);
                        dst[pos++] = bufferU.get(row * strideU + col);
                    }
                }

                // Null strides let YuvImage derive row strides from the width, which matches the
                // packed dst array.
                YuvImage yuvimage = new YuvImage(dst,
                        ImageFormat.NV21,
                        NetParams.VIDEO_RESOLUTION_WIDTH,
                        NetParams.VIDEO_RESOLUTION_HEIGHT,
                        null);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The rectangle covers the whole frame, so no cropping happens before compression.
                yuvimage.compressToJpeg(new Rect(0, 0, NetParams.VIDEO_RESOLUTION_WIDTH,
                        NetParams.VIDEO_RESOLUTION_HEIGHT), 80, baos);
                // 转换为base64数据
                byte[] data = Base64.encode(baos.toByteArray(), Base64.DEFAULT);

                // The callback runs on the worker thread. With DEFAULT flags the Base64 output
                // includes line breaks.
                frameCallback.onFrameCallback(data);
            }
        });
    }

    @Override
    public synchronized void onFrame(VideoFrame videoFrame) {
        // With no target set, frames are logged and discarded rather than queued.
        if (target == null) {
            Logging.d("dds_ProxyVideoSink", "Dropping frame in proxy because target is null.");
            return;
        }

        target.onFrame(videoFrame);
    }

    /**
     * Writes into the picture folder without creating it, so if the folder is missing the open
     * fails and the exception is only printed.
     */
    private void saveBase64Data(byte[] data) {
        String fileName = "Base64_" + String.valueOf(System.currentTimeMillis()) + ".txt";
        File sd = Environment.getExternalStorageDirectory();
        File destFile = new File(sd, "/picture/" + fileName);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes the pending bytes first. The separate close of
            // fos then runs even if that first close throws.
            try {
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Expects NV21 data of the NetParams size and writes it as a JPEG at quality 100. It creates
     * the folder when missing.
     */
    private void saveRawPicture(byte[] data) {
        String fileName = "IMG2_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File sd = Environment.getExternalStorageDirectory();
        File tmpFile = new File(sd, "/picture/");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        File img = new File(sd, "/picture/" + fileName);
        // The name comes from the current milliseconds. A second call in the same millisecond
        // finds the file present and writes nothing.
        if (!img.exists()) {
            try {
                img.createNewFile();
                FileOutputStream output = new FileOutputStream(img); //得到磁盘文件的输出流

                // 将NV21 格式图片，以质量100压缩成Jpeg
                YuvImage newImage = new YuvImage(data, ImageFormat.NV21, NetParams.VIDEO_RESOLUTION_WIDTH,
                        NetParams.VIDEO_RESOLUTION_HEIGHT, null);
                newImage.compressToJpeg(new Rect(0, 0, newImage.getWidth(),
                        newImage.getHeight()), 100, output);

                Logit.d("FrameDebug", "savePicture success");
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Behaves like saveRawPicture and differs only in the file-name prefix.
     */
    private void savePicture(byte[] data) {
        String fileName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File sd = Environment.getExternalStorageDirectory();
        File tmpFile = new File(sd, "/picture/");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        File img = new File(sd, "/picture/" + fileName);
        if (!img.exists()) {
            try {
                img.createNewFile();
                FileOutputStream output = new FileOutputStream(img); //得到磁盘文件的输出流

                // 将NV21 格式图片，以质量100压缩成Jpeg
                YuvImage newImage = new YuvImage(data, ImageFormat.NV21, NetParams.VIDEO_RESOLUTION_WIDTH,
                        NetParams.VIDEO_RESOLUTION_HEIGHT, null);
                newImage.compressToJpeg(new Rect(0, 0, newImage.getWidth(),
                        newImage.getHeight()), 100, output);

                Logit.d("FrameDebug", "savePicture success");
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Target and callback are swapped together under the lock, so a later onFrame sees the new
     * target.
     */
    public synchronized void setTarget(VideoSink target, VideoFrameCallback cb) {
        this.target = target;
        this.frameCallback = cb;
    }
}
