package com.vivo.accessibility.lib.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.lib.entity.BaseMessage;
import com.vivo.accessibility.lib.entity.TtsEndEntity;

/**
 * What a message list asks of the screen that holds it: speak a bubble aloud, stop speaking,
 * store its state and mark, and show the long-press menu.
 */
public interface TtsMsgControlListener {

    RecyclerView.ViewHolder getCurrentView(int position);

    TtsEndEntity getTtsEndEntity();

    void onLongClick(View view, Boolean isVoiceMsg);

    void playTts(String text, long msgId);

    void reportTtsEnd();

    void resetStartTime();

    void stopTts(ListenerTtsOnEnd listener);

    void updateTtsMsg(BaseMessage msg);

    void updateMsgMark(BaseMessage msg);
}
