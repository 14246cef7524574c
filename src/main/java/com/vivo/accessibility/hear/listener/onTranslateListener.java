package com.vivo.accessibility.hear.listener;

import com.vivo.accessibility.hear.entity.KeyWords;

import java.util.List;

/**
 * Result of a translation to sign language: a status, the URL of the video and its key words.
 */
public interface onTranslateListener {

    void onTranslateResult(int status, String ttsUrl, List<KeyWords> keyWords);
}
