/*
 * Plays one short audio preview at a time through a single MediaPlayer, from either a raw resource
 * id or a file path, and reports its start and end to an AuditionListener. Each play call first
 * stops and resets the player, so a new preview cuts off the current one and fires its onEnd. The
 * started flag records whether playback was begun without error, and stop only acts when it is
 * set. After release the player and context are nulled, so later play calls do nothing.
 */
package com.vivo.accessibility.hear.listener;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.vivo.accessibility.lib.util.FileUtil;
import com.vivo.accessibility.lib.util.Logit;

public class AuditionPlayer {

    public Context context;

    public volatile AuditionListener listener;

    public MediaPlayer mediaPlayer;

    /**
     * Set before preparing and cleared when preparing fails or on release; stop checks it before
     * asking the player whether it is playing.
     */
    public volatile boolean started;

    public AuditionPlayer(Context context){
        started = false;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * 试听某个资源
     * @param resId 具体试听哪个资源
     */
    public void play(int resId){
        if (mediaPlayer != null) {
            // Stopping first lets the listener get onEnd for the preview being cut off; reset then
            // returns the player to the idle state so a new data source can be set.
            stop();
            mediaPlayer.reset();
            started = true;
            AssetFileDescriptor fd = null;
            try {
                // openRawResourceFd gives a descriptor into the package plus this resource's start
                // offset and length, all three of which setDataSource needs; the descriptor is
                // closed in finally whether or not playback started.
                fd = context.getResources().openRawResourceFd(resId);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();

                if (listener != null){
                    listener.onBegin(resId);
                }
            } catch (Exception e) {
                started = false;
                Logit.d("AuditionPlayer", "error is " + e);
            } finally {
                FileUtil.close(fd);
            }
        }
    }

    public void play(String fileName, int resId){
        if (mediaPlayer != null){
            if (!TextUtils.isEmpty(fileName)){
                stop();
                mediaPlayer.reset();
                started = true;
                try {
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    if (listener != null){
                        listener.onBegin(resId);
                    }
                } catch (Exception e){
                    started = false;
                    Logit.d("AuditionPlayer", "error is " + e);
                }
            } else {
                // An empty path falls back to the raw resource, so resId is both the fallback
                // source and the id reported to onBegin.
                play(resId);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release(){
        stop();
        listener = null;
        mediaPlayer.release();
        started = false;
        mediaPlayer = null;
        context = null;
    }

    /**
     * 试听回调
     */
    public void setAuditionListener(AuditionListener listener){
        this.listener = listener;
    }

    /**
     * 停止试听
     */
    public void stop(){
        try {
            if (started){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    if (listener != null){
                        listener.onEnd();
                    }
                }
            }
        } catch (Exception e){
            Logit.d("AuditionPlayer", "error is " + e);
        }
    }

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            mediaPlayer.reset();
            if (listener != null){
                listener.onEnd();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (listener != null){
                listener.onEnd();
            }
        }
    };
}
