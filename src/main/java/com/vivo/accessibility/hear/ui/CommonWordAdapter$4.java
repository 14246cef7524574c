package com.vivo.accessibility.hear.ui;

import android.os.SystemClock;
import android.view.View;

import com.vivo.accessibility.hear.entity.CommonWord;

/**
 * Order-button handler for management rows.
 */
public class CommonWordAdapter$4 implements View.OnClickListener {
    public final CommonWord word;
    public final CommonWordAdapter adapter;

    public CommonWordAdapter$4(CommonWordAdapter adapter, CommonWord word) {
        this.adapter = adapter;
        this.word = word;
    }

    @Override
    public void onClick(View view) {
        // The order time is wall-clock milliseconds, so it keeps growing across
        // reboots.
        long orderTime = System.currentTimeMillis();
        this.word.setOrderTime(orderTime);
        this.adapter.model.updateCommonWord(this.word, this.adapter);
        // The reported value is the word count minus one.
        this.adapter.reportData("6", String.valueOf(this.adapter.commonWords.size() - 1));
    }
}
