/*
 * Default provider that adds volume metering and listener callbacks on top of the queue. It has
 * empty handleStart and handleStop hooks for subclasses, and a poison frame that marks the end of
 * the stream for queue consumers.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import android.media.AudioFormat;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class DefaultAudioProvider extends AudioDataProvider {

    // 毒丸数据，放入队列作为结束标记
    public final static byte[] poisonData = "i am a poison".getBytes();
    public int frameCounter = 0;
    public int volume = 0;

    @Override
    public int getAudioFormat() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    /**
     * Compares contents, so any frame with the same bytes as poisonData also counts as the end
     * marker.
     */
    public boolean isPoisonData(byte[] audioData) {
        return Arrays.equals(poisonData, audioData);
    }

    public void handleStart() {

    }

    public void handleStop() {

    }

    @Override
    public void onFeedData(byte[] buffer, int length) {
        super.onFeedData(buffer, length);
        if (buffer != null && providerListener != null) {
            // Volume is recomputed on frames 0, 4, 8 and so on. The frames in between reuse the
            // last value.
            if (frameCounter % 4 == 0) {
                volume = getVolume(buffer, length, getAudioFormat());
            }
            frameCounter++;
            providerListener.onAudioDataProcess(buffer, length, volume);
        }
    }

    @Override
    public void start() {
        handleStart();
        IAudioProviderListener listener = providerListener;
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * The queue is cleared first because add throws when the bounded queue is full. Pending frames
     * are dropped, so the marker is next in line.
     */
    public void putPoisonData() {
        final LinkedBlockingQueue<byte[]> queue = this.audioQueue;
        LogUtil.i("AudioDataProvider", "put poisonData queue size = " + queue.size());
        // 清空队列，给送入毒丸数据腾出位置
        queue.clear();
        // 放入毒丸数据作为结束标记
        queue.add(poisonData);
    }

    @Override
    public void stop() {
        handleStop();
        IAudioProviderListener listener = providerListener;
        if (listener != null) {
            listener.onStop();
        }
    }

    public int getQueueSize() {
        return this.audioQueue.size();
    }

}
