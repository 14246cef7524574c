/*
 * Routes each LiveData update by the type fixed at construction, so one observer instance serves
 * one of the three streams.
 */
package com.vivo.accessibility.hear.activity;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean;

/**
 * 练习页观察 AvatarPracticeViewModel 的三个 LiveData：0 当前词汇变化（播放它的手语视频并开始识别），
 * 1 全部识记完成（交回结果并关闭），2 连续识别失败（重播当前视频）
 */
public class LiveDataObserver implements Observer<Object> {
    public final AvatarPracticeActivity activity;
    public final int type;

    public LiveDataObserver(AvatarPracticeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onChanged(Object value) {
        switch (type) {
            case 0:
                // Values that are not a VocabularyWordBean are ignored for type 0.
                if (value instanceof VocabularyWordBean) {
                    VocabularyWordBean word = (VocabularyWordBean) value;
                    // A null word shows an empty subtitle.
                    activity.avatarView.setSubtitle(word.getWord() == null ? "" : word.getWord());
                    if (!TextUtils.isEmpty(word.getUrl())) {
                        activity.avatarView.setVideoUrl(word.getUrl());
                        activity.avatarView.start();
                    }
                    // Recognition starts even when the word has no URL and no video plays.
                    activity.startRecognizeIng();
                }
                break;
            case 1:
                activity.dismissPracticeFragment();
                break;
            case 2:
                // Null and false both leave the video alone; only true replays it.
                if (Boolean.TRUE.equals(value)) {
                    activity.avatarView.reStartVideo();
                }
                break;
            default:
                break;
        }
    }
}
