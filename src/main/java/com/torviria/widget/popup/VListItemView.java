/*
 * A RelativeLayout list row that trims its selection highlight to leave out a visible divider, and
 * reports configuration changes as a delayed message to a Handler set from outside.
 */
package com.torviria.widget.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class VListItemView extends RelativeLayout implements AbsListView.SelectionBoundsAdjuster {
    public View itemDivider;
    public Handler handler;

    public VListItemView(Context context) {
        super(context);
    }

    public VListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void adjustListItemSelectionBounds(Rect bounds) {
        // Only a divider that was found and is VISIBLE shifts the bounds; a height of 1 with top
        // and bottom margins of 4 moves the top down by 9 pixels. The cast needs
        // RelativeLayout.LayoutParams on the divider.
        if (null != itemDivider && itemDivider.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)itemDivider.getLayoutParams();
            bounds.top += (itemDivider.getHeight()+params.topMargin+params.bottomMargin);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Stays null when the inflated layout has no view with this id, which leaves selection
        // bounds unchanged.
        itemDivider = findViewById(R.id.item_divider);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sends message 100 after 100 ms, dropping any still pending, so quick repeated changes
        // yield one message.
        sendMsgDelay(100, true, 100);
    }

    public void sendMsgDelay(int what, boolean isRemovePrevious, long delayMillis) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        if (isRemovePrevious) {
            handler.removeMessages(msg.what);
        }
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
