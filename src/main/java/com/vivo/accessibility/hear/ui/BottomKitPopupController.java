/*
 * Shows a small popup above an anchor view holding the kit_small_win and kit_clear_msg entries,
 * and forwards taps on them to one outside click listener after closing the popup. The popup is
 * inflated and built on the first showPopTop call and reused afterwards, with only the
 * small-window entry's visibility changed on later calls. Its vertical position comes from the
 * anchor's window location, two dimension resources and whether the small-window entry is shown.
 */
package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.accessibility.hear.R;

public class BottomKitPopupController implements View.OnClickListener {

    public final Context context;
    public BaseBubbleCustomPopWindow popupWindow;
    public int offsetY = 0;// 弹窗偏移量
    public final int popupHeight;
    public View smallWinView;
    public View.OnClickListener clickListener = null; //点击事件

    public BottomKitPopupController(Context mContext) {
        popupWindow = null;
        this.context = mContext;
        offsetY = mContext.getResources().getDimensionPixelSize(R.dimen.hear_kit_offset_y);
        popupHeight = mContext.getResources().getDimensionPixelSize(R.dimen.hear_kit_popup_height);
    }

    public void dimiss() {
        if (this.isShowing()) {
            popupWindow.dissmiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the two popup entries are handled; other views reaching this listener are ignored,
        // and the popup closes before the outside listener runs.
        if (viewId == R.id.kit_small_win ||
                viewId == R.id.kit_clear_msg) {
            //点击之后弹窗关闭
            dimiss();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void showPopTop(View view, boolean isSmallWinOn) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The y position is the anchor's top in window coordinates minus the anchor's height and
        // offsetY; with the small-window entry shown it moves up by a further popupHeight. For an
        // anchor at y 1800 that is 150 high, offset 20 and popupHeight 120, popupY is 1630, or
        // 1510 with the entry shown.
        int popupY = location[1] - view.getHeight() - offsetY;

        if (isSmallWinOn) {
            popupY = popupY - popupHeight;
        }
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.hear_layout_bottom_kit, null);
            popupWindow = new BaseBubbleCustomPopWindow.PopupWindowBuilder(context)
                    .setView(contentView)
                    .setFocusable(false)
                    .create();
            if (isSmallWinOn) {
                smallWinView = contentView.findViewById(R.id.kit_small_win);
            } else {
                smallWinView = contentView.findViewById(R.id.kit_small_win);
                smallWinView.setVisibility(View.GONE);
            }
            smallWinView.setOnClickListener(this);
            contentView.findViewById(R.id.kit_clear_msg).setOnClickListener(this);
        } else {
            if (isSmallWinOn) {
                smallWinView.setVisibility(View.VISIBLE);
            } else {
                smallWinView.setVisibility(View.GONE);
            }
        }
        popupWindow.showAtLocation(view, Gravity.END | Gravity.TOP, 0, popupY);
    }

}
