/*
 * Plays synthesized PCM through a PcmPlayer that reads from a PcmBuffer, and reports player
 * callbacks to the chain's Android Handler. START builds a new player and buffer, and PLAY starts
 * the player reading the buffer. Each audio event writes its bytes and a progress percent into the
 * buffer, and the user pause, resume and stop events are passed to the player. CLOSE, or the
 * player's own stopped callback, releases both objects and detaches the channel. The lock keeps
 * handle and the listener's release from touching player and pcmBuffer at the same time.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IAudioPlayerListener;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmBuffer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmPlayer;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.io.IOException;

public final class PcmPlayerHandler extends ChannelHandlerBase {

    public int sampleRate;
    public int streamType;
    public boolean preferLowLatency;
    public PcmPlayer player;
    public PcmBuffer pcmBuffer;
    /**
     * Guards player, pcmBuffer and channel, because the listener callbacks may release them while
     * handle is running.
     */
    public final Object lock = new Object();

    public PcmPlayerHandler(TtsChannelChain chain, int streamType, int sampleRate, boolean preferLowLatency) {
        super(chain);
        this.streamType = streamType;
        this.preferLowLatency = preferLowLatency;
        this.sampleRate = sampleRate;
    }

    /**
     * Turns each player callback into a message on the chain's Handler: 1 on start, 2 on pause, 3
     * on resume, 4 on stop, 6 with a Bundle on progress, and 8 with a VivoTtsException of code
     * 40112 on error. Once releasePlayer has cleared channel, getHandler returns null and these
     * callbacks send nothing.
     */
    public IAudioPlayerListener playerListener = new IAudioPlayerListener() {

        @Override
        public void onStart() {
            LogUtil.i("PcmPlayerHandler", "IAudioPlayerListener onStart");
            if (getHandler() != null) {
                getHandler().obtainMessage(1).sendToTarget();
            }
            if (player != null) {
                player.resetMinBuffer(80);
            }
        }

        @Override
        public void onError(int i, String s) {
            LogUtil.i("PcmPlayerHandler", "IAudioPlayerListener code =" + i + "msg =" + s);

            if (getHandler() != null) {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = new VivoTtsException(40112, "pcm player errorCode =" + i + "errorMsg=" + s);
                getHandler().sendMessage(msg);
            }
        }

        @Override
        public void onPause() {
            LogUtil.i("PcmPlayerHandler", "IAudioPlayerListener onPause");
            if (getHandler() != null) {
                getHandler().obtainMessage(2).sendToTarget();
            }
        }

        @Override
        public void onResume() {
            LogUtil.i("PcmPlayerHandler", "IAudioPlayerListener onResume");
            if (getHandler() != null) {
                getHandler().obtainMessage(3).sendToTarget();
            }
        }

        @Override
        public void onStoped() {
            LogUtil.i("PcmPlayerHandler", "IAudioPlayerListener onStoped");
            if (getHandler() != null) {
                getHandler().obtainMessage(4).sendToTarget();
            }
            // The stop message must be sent first, because releasePlayer then clears channel and
            // getHandler would return null.
            releasePlayer();
        }

        @Override
        public void playProgress(final int percent, final int beginPos, final int endPos) {
            LogUtil.i("PcmPlayerHandler", "IAudioPlayerListener progress percent = " + percent + " beginPos =" + beginPos + " endPos =" + endPos);
            Handler eventHandler = getHandler();
            if (eventHandler != null) {
                Message msg = new Message();
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putInt("percent", percent);
                bundle.putInt("beginPos", beginPos);
                bundle.putInt("endPos", endPos);
                msg.obj = bundle;
                eventHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Each field is released only if it is still set, so CLOSE and the stopped callback can both
     * call this. Clearing channel also cuts this handler off from the Handler and from
     * setPlayPercent.
     */
    public final void releasePlayer() {
        LogUtil.i("PcmPlayerHandler", "destroy");
        synchronized (lock) {
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }
            if (this.pcmBuffer != null) {
                this.pcmBuffer.release();
                this.pcmBuffer = null;
            }
            this.channel = null;
        }
    }

    @Override
    public void handle(HandlerCtx ctx, String event, Object obj) throws RuntimeException {
        synchronized (lock) {
            if (TtsChannelChain.EVENT_START.equals(event)) {
                LogUtil.d("PcmPlayerHandler", "create new player");
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setLegacyStreamType(streamType)
                        .build();

                // Each START assigns a new player over any earlier one; the stream type is passed
                // in as legacy audio attributes.
                this.player = new PcmPlayer(VivoTtsSpeechCore.getContext(), sampleRate, 1, 16, preferLowLatency, 160, audioAttributes, null);
                try {
                    this.pcmBuffer = new PcmBuffer(sampleRate, 16, 1);
                } catch (IOException e) {
                    LogUtil.e("PcmPlayerHandler", "create pcm buffer error");
                    if (getHandler() != null) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = new VivoTtsException(40112, "pcm buffer create error");
                        getHandler().sendMessage(msg);
                    }
                    // Returning here skips ctx.process, so later handlers never see this START,
                    // and PLAY starts nothing while pcmBuffer is unset.
                    return;
                }
            } else if (TtsChannelChain.EVENT_PLAY.equals(event)) {
                LogUtil.d("PcmPlayerHandler", "start player");
                // Both objects exist only after a successful START, so PLAY before START, or after
                // CLOSE, does nothing.
                if (player != null && pcmBuffer != null) {
                    player.play(pcmBuffer, playerListener, true);
                }
            } else if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
                // Audio that arrives before START or after release is not written, but it is still
                // forwarded below.
                if (player != null && obj instanceof TtsResult && pcmBuffer != null) {
                    TtsResult.TtsData data = ((TtsResult) obj).data;
                    // 写入 pcm buffer
                    try {
                        // 计算播放进度
                        int percent = (int) ((data.offset + 1) * 100 / (data.total * 1.0));
                        // Clamps the percent to 0..100. Offset 0 of total 3 gives 100/3.0, so 33;
                        // offset 49 of total 100 gives 50. Total 0 gives an infinite quotient,
                        // which the int cast turns into Integer.MAX_VALUE and the clamp turns into
                        // 100.
                        percent = percent > 100 ? 100 : percent;
                        percent = percent < 0 ? 0 : percent;
                        LogUtil.i("PcmPlayerHandler", "write audio = " + data.toString());
                        // Status 2 is the last chunk; the two branches differ only in the final
                        // argument to write, which is true for that chunk.
                        if (data.status == 2) {
                            LogUtil.i("PcmPlayerHandler", "receive last audio data percent = " + percent);
                            //记录当前播放进度、音频信息
                            pcmBuffer.writeAudioInfo(data.audioLength, data.offset, data.total, percent);
                            pcmBuffer.write(data.audio, data.audioLength, percent, true);
                        } else {
                            //记录当前播放进度、音频信息
                            pcmBuffer.writeAudioInfo(data.audioLength, data.offset, data.total, percent);
                            pcmBuffer.write(data.audio, data.audioLength, percent, false);
                        }
                    } catch (IOException e) {
                        // A failed write is only logged: the chunk is lost and the event still
                        // moves on.
                        LogUtil.e("PcmPlayerHandler", "pcmBuffer write audio data error");
                    }
                }
            } else if (TtsChannelChain.EVENT_USER_PAUSE.equals(event)) {
                LogUtil.i("PcmPlayerHandler", "handle event tts user pause");
                if (this.player != null) {
                    this.player.pause();
                }
            } else if (TtsChannelChain.EVENT_USER_RESUME.equals(event)) {
                LogUtil.i("PcmPlayerHandler", "handle event tts user resume");
                if (this.player != null) {
                    this.player.resume();
                }
            } else if (TtsChannelChain.EVENT_USER_STOP.equals(event)) {
                LogUtil.i("PcmPlayerHandler", "handle event tts user stop");
                if (this.player != null) {
                    this.player.stop();
                }
            } else if (TtsChannelChain.EVENT_CLOSE.equals(event)) {
                LogUtil.i("PcmPlayerHandler", "handle event tts close");
                // Releases the player and buffer and detaches channel; the event still goes on to
                // the next handler.
                releasePlayer();
            }
        }
        ctx.process(event, obj);
    }
}
