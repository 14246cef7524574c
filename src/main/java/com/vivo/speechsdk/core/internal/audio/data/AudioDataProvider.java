/*
 * Base for audio sources. Subclasses start and stop capture and push frames through onFeedData
 * into a bounded blocking queue, and a consumer takes them with poolAudioData. getVolume turns one
 * frame into a decibel-style level for 16-bit, 8-bit or float PCM. providerListener is the shared
 * callback that subclasses notify.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import android.media.AudioFormat;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频数据提供者的抽象类
 */
public abstract class AudioDataProvider {

    /**
     * Holds at most 512 frames. onFeedData uses offer, so frames that arrive while the queue is
     * full are dropped with a log rather than blocking the producer.
     */
    public final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>(512);
    public IAudioProviderListener providerListener;

    /**
     * 根据AudioSource拿到的音频信息计算出音量
     *
     * @param buffer      音频数据
     * @param length      数据长度
     * @param audioFormat 音频编码(位宽)
     * @return 音量值
     */
    public int getVolume(byte[] buffer, int length, int audioFormat) {
        long maxVolume = 0;
        long tempVolume = 0;
        short temp16 = 0;
        float temp32 = 0;
        // Finds the peak absolute sample in the frame. The length argument, not buffer.length,
        // bounds the scan, and a trailing odd byte (16-bit) or partial 4-byte group (float) is
        // ignored.
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                // 16位数据，最大值32767
                for (int i = 0; i < length - 1; i = i + 2) {
                    // 由高位和低位组成的16bit数据
                    temp16 = (short) ((buffer[i] & 0x00ff) | (buffer[i + 1] << 8 & 0xff00));
                    // Samples are little-endian. A sample of -32768 negates to 32768 because the
                    // short is promoted to int first, giving a ratio just above 1 that the clamp
                    // below caps.
                    tempVolume = temp16 >= 0 ? temp16 : -temp16;
                    if (maxVolume < tempVolume) {
                        maxVolume = tempVolume;
                    }
                }
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                // 8位数据，最大值127
                for (int i = 0; i < length; i++) {
                    // 8-bit PCM is unsigned and centred on 128, so a byte of 0 gives 128, which is
                    // also clamped to 1 later.
                    tempVolume = Math.abs((buffer[i] & 0xff) - 128);
                    if (maxVolume < tempVolume) {
                        maxVolume = tempVolume;
                    }
                }
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                for (int i = 0; i < length - 3; i = i + 4) {
                    // 由4个字节组成的32位数据
                    temp32 = Float.intBitsToFloat((buffer[i] & 0x000000ff)
                            | (buffer[i + 1] << 8 & 0x0000ff00)
                            | (buffer[i + 2] << 16 & 0x00ff0000)
                            | (buffer[i + 3] << 24 & 0xff000000));
                    // Scaling by Long.MAX_VALUE here and dividing by it below brings the ratio
                    // back to the float's absolute value, within float precision.
                    tempVolume = (long) (Math.abs(temp32) * Long.MAX_VALUE);
                    if (maxVolume < tempVolume) {
                        maxVolume = tempVolume;
                    }
                }
                break;
            // For an unsupported format, maxVolume and maxResolution are both -1, so the ratio is
            // 1 and the method returns 50.
            default:
                LogUtil.e("AudioDataProvider", "unsupported AudioFormat of" + audioFormat + " in getFrameVoiceEnergy");
                maxVolume = -1;
        }

        long maxResolution;
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                maxResolution = Short.MAX_VALUE;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                maxResolution = Byte.MAX_VALUE;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                maxResolution = Long.MAX_VALUE;
                break;
            default:
                LogUtil.e("AudioDataProvider", "unsupported AudioFormat of" + audioFormat + " in getMaxVoiceEnergy");
                maxResolution = -1;
        }

        // 转换为[-1,1]的float值，然后乘以16位最大值32768换算回16位的值
        float ratio = (float) maxVolume / maxResolution;
        // Example: a 16-bit peak of 3277 gives ratio 0.1 and fullScale 3277. Then 20*log10(32.77)
        // = 30.3, which is returned as 30.
        int fullScale = (int) (Math.max(Math.min(ratio, 1f), -1f) * 32768);
        // 这里取的是16bit的绝对值
        fullScale = Math.abs(fullScale);
        if (fullScale == 0) {
            return 0;
        } else {
            // Below a fullScale of 100 the logarithm is negative, and abs folds it back, so
            // fullScale 10 returns 20.
            int decibels = (int) (20.f * Math.log10((float) fullScale * 0.01));
            return Math.abs(decibels);
        }
    }

    public abstract void start();

    public abstract void stop();

    public abstract int getAudioFormat();

    public void setProviderListener(IAudioProviderListener providerListener) {
        this.providerListener = providerListener;
    }

    /**
     * A null buffer is ignored. The array reference itself is queued, so a caller must not refill
     * that array afterwards.
     */
    public void onFeedData(byte[] buffer, int length) {
        if (buffer != null) {
            if (!audioQueue.offer(buffer)) {
                LogUtil.e("AudioDataProvider", "AudioDataQueue is full ");
            }
        }
    }

    /**
     * Blocks until a frame arrives. If the waiting thread is interrupted, it logs and returns
     * null.
     */
    public byte[] poolAudioData() {
        byte[] audioData = null;
        try {
            audioData = audioQueue.take();
        } catch (InterruptedException e) {
            LogUtil.e("AudioDataProvider", "AudioDataQueue take interruptedException e =" + e.toString());
        }
        return audioData;
    }
}
