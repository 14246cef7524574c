/*
 * Hides the bottom tip view once the message list stops scrolling at its end.
 */
package com.vivo.accessibility.hear.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VoiceMsgActivity$7 extends RecyclerView.OnScrollListener {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$7(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // Only scroll state 0 with nothing left to scroll downward (direction 1) hides the tip;
        // any other state, or a list that can still move down, returns early.
        if (i != 0 || activity.recyclerView.canScrollVertically(1)) {
            return;
        }
        activity.bottomTipView.setVisibility(View.GONE);
    }
}
