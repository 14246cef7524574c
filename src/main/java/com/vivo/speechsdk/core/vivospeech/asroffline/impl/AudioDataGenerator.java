/*
 * Pulls recorded audio chunks from a DefaultAudioProvider on its own thread and hands each one to
 * a listener, optionally also copying it into a PCM or WAV file store. The provider must be set
 * before run, or run logs and returns at once. When the engine has not started yet, run starts the
 * provider and then blocks until notifyEngineStart, so audio recorded meanwhile stays queued in
 * the provider and is drained afterwards. feedAudio pushes external audio into that queue, and
 * stopAudio ends the loop by enqueuing poison data; once the loop ends, the file store is closed
 * and the listener dropped.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.internal.audio.data.IAudioProviderListener;
import com.vivo.speechsdk.core.internal.audio.exception.AudioException;
import com.vivo.speechsdk.core.internal.store.ByteInfo;
import com.vivo.speechsdk.core.internal.store.FileStoreManager;
import com.vivo.speechsdk.core.internal.store.IFileStore;
import com.vivo.speechsdk.core.internal.store.PcmFileStore;
import com.vivo.speechsdk.core.internal.store.WavFileStore;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

import java.util.Arrays;

public final class AudioDataGenerator implements Runnable {
    public DefaultAudioProvider audioProvider;
    public boolean engineStarted = false;
    public IFileStore fileStore;
    public AudioDataListener listener;
    /**
     * When set, the PCM cache directory is sorted after the file store is closed.
     */
    public boolean saveReason = false;
    public boolean stopped = false;

    public interface AudioDataListener extends IAudioProviderListener {
        void onAudioData(byte[] data, int length);
    }

    public AudioDataGenerator(Bundle params, boolean engineState) {
        this.engineStarted = engineState;
        if (params != null) {
            // Without a non-empty path no file store is made, and audio only goes to the listener.
            String pcmFilePath = params.getString("key_save_audio_path");
            if (!TextUtils.isEmpty(pcmFilePath)) {
                boolean append = params.getBoolean("key_save_audio_append", false);
                // Any format other than ".pcm", including the default, produces a WAV file.
                String fileFormat = params.getString("key_save_audio_format", ".wav");
                this.saveReason = params.getBoolean("key_save_reason", false);
                if (".pcm".equals(fileFormat)) {
                    this.fileStore = new PcmFileStore(pcmFilePath, append);
                    return;
                }
                // An audio format of 2 gives 16-bit samples and anything else 8; a channel config
                // of 16 gives one channel and anything else two.
                this.fileStore = new WavFileStore(pcmFilePath, append, new WavFileStore.AudioFormat.Builder().setAudioEncoding(2 == params.getInt("key_audio_format") ? 16 : 8).setChannelCount(params.getInt("key_channel_config") == 16 ? 1 : 2).setSampleRate(params.getInt("key_sample_rate_hz")).build());
            }
        }
    }

    public final synchronized void setAudioProvider(DefaultAudioProvider provider) {
        this.audioProvider = provider;
    }

    /**
     * Wakes run if it is blocked waiting for the engine. The flag is set under the same lock that
     * run checks it under, so a call made before run reaches its check is not lost.
     */
    public final synchronized void notifyEngineStart() {
        this.engineStarted = true;
        notifyAll();
    }

    @Override
    public final void run() {
        LogUtil.i("AudioDataGenerator", "Thread " + Thread.currentThread().getName() + " start ");
        DefaultAudioProvider provider = this.audioProvider;
        if (provider == null) {
            LogUtil.e("AudioDataGenerator", " audio provider is null");
            return;
        }
        provider.start();
        synchronized (this) {
            if (!this.engineStarted) {
                try {
                    LogUtil.d("AudioDataGenerator", "engine not start , caching record data");
                    wait();
                    LogUtil.d("AudioDataGenerator", "caching record data size | " + this.audioProvider.getQueueSize());
                } catch (InterruptedException e) {
                    LogUtil.d("AudioDataGenerator", e.getMessage());
                }
            }
        }
        try {
            byte[] data;
            // Ends when the provider returns null or the poison chunk queued by stopAudio. A
            // listener or store exception jumps to the catch and is reported as error 30210.
            while ((data = this.audioProvider.poolAudioData()) != null && !this.audioProvider.isPoisonData(data)) {
                if (this.listener != null) {
                    this.listener.onAudioData(data, data.length);
                }
                if (this.fileStore != null) {
                    ByteInfo byteInfo = ByteInfo.obtain();
                    // The store gets its own copy, so it does not share the array already handed
                    // to the listener.
                    byteInfo.data = Arrays.copyOf(data, data.length);
                    byteInfo.length = byteInfo.data.length;
                    this.fileStore.write(byteInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e("AudioDataGenerator", "AudioDataGenerator error | " + e.toString());
            if (this.listener != null) {
                this.listener.onError(new AudioException(30210, e.getMessage()));
            }
        } finally {
            LogUtil.i("AudioDataGenerator", "AudioDataGenerator closed!");
            // Runs on a normal end and on an error alike, so the store is stopped and the listener
            // released in both cases.
            if (this.fileStore != null) {
                this.fileStore.stop(false);
                if (this.saveReason) {
                    FileStoreManager.sortFile(VivoAsrSpeechCore.getPcmFileCacheDir());
                }
                ByteInfo.clear();
            }
            this.listener = null;
        }
        LogUtil.i("AudioDataGenerator", "Thread " + Thread.currentThread().getName() + " exited !!!");
    }

    public final synchronized void stopAudio() {
        LogUtil.i("AudioDataGenerator", "call stop");
        // The stopped flag makes repeat calls do nothing. The poison chunk is queued before the
        // provider stops so that the loop in run can end.
        if (this.audioProvider != null && !this.stopped) {
            this.stopped = true;
            this.audioProvider.putPoisonData();
            this.audioProvider.stop();
        }
    }

    public final synchronized void feedAudio(byte[] audio, int audioLen) {
        if (this.audioProvider != null) {
            // Chunks fed after stopAudio are dropped; the whole array is copied, so the caller may
            // reuse its buffer.
            if ((this.audioProvider instanceof DefaultAudioProvider) && !this.stopped) {
                this.audioProvider.onFeedData(Arrays.copyOf(audio, audio.length), audioLen);
            }
        }
    }
}
