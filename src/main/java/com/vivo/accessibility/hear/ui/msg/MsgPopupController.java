/*
 * Shows a bubble popup of message actions anchored to a view, placed above the view when there is
 * room and below it otherwise. showPopTop inflates one of two layouts and sets the visibility of
 * the mark and enquire entries. It then builds a fresh BaseBubbleCustomPopWindow and works out a
 * horizontal offset and the arrow's left margin from the anchor's position in the window and the
 * configured width. Set width and offsetY before showing: width is the span used for centring, and
 * offsetY is subtracted from the anchor's top before the above-or-below choice. Any action click
 * dismisses the popup and forwards the clicked view to the listener from setOnClick.
 */
package com.vivo.accessibility.hear.ui.msg;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.BaseBubbleCustomPopWindow;
import com.vivo.accessibility.hear.ui.BottomShapeTriangleView;
import com.vivo.accessibility.hear.ui.ShapeTriangleView;
import com.vivo.accessibility.lib.util.DensityUtils;
import com.vivo.accessibility.lib.util.ScreenUtils;

public class MsgPopupController implements View.OnClickListener {
    public Context context = null;
    /**
     * Replaced on each showPopTop call, so dimiss closes only the most recent popup.
     */
    public BaseBubbleCustomPopWindow popupWindow = null;
    public View.OnClickListener clickListener = null;
    public int height = 0;
    /**
     * The span the popup is centred in horizontally; showPopTop starts xoff from this value.
     */
    public int width = 0;
    public int offsetY = 0;

    public MsgPopupController(Context context){
        this.context = context;
    }

    public int getmHeight() {
        return height;
    }

    public void setmHeight(int height) {
        this.height = height;
    }

    public int getmWidth() {
        return width;
    }

    public void setmWidth(int width) {
        this.width = width;
    }

    public int getmOffsetY() {
        return offsetY;
    }

    public void setmOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dimiss(){
        if(this.isShowing()){
            popupWindow.dissmiss();
        }
    }

    public void showPopTop(View v, Boolean canMark, boolean isSelfMsg) {
        int[] xLocation = new int[2];
        v.getLocationInWindow(xLocation);
        int ypos  = xLocation[1];
        ypos = ypos - offsetY;
        int popwidth = v.getWidth();
        int popheight = v.getHeight();
        int margin;
        int xoff =  width;

        ShapeTriangleView bubbleArrow = null;
        BottomShapeTriangleView bubbleArrow_bottom = null;

        View innerView = null;
        int layoutId;
        // Above the anchor only when its adjusted top is at least 57 dp from the window top; for
        // example, an anchor at 300 px with offsetY 100 leaves 200 px, which is enough wherever 57
        // dp converts to 200 px or less.
        boolean showAtTop = ypos >= DensityUtils.dp2px(v.getContext(), 57);
        if(showAtTop){
            layoutId = R.layout.hear_bottom_custom_longclick_popupwindow;
            innerView = LayoutInflater.from(context).inflate(layoutId, null);
            bubbleArrow_bottom = innerView.findViewById(R.id.bottom_corner_direction_view);
        }else{
            layoutId = R.layout.hear_custom_chatting_longclick_popupwindow;
            innerView = LayoutInflater.from(context).inflate(layoutId, null);
            bubbleArrow = innerView.findViewById(R.id.corner_direction_view);
        }
        // For your own messages both mark and enquire are hidden; for other messages enquire keeps
        // its layout visibility and mark follows canMark.
        if(isSelfMsg) {
            innerView.findViewById(R.id.enquire_msg).setVisibility(View.GONE);
            innerView.findViewById(R.id.mark_msg).setVisibility(View.GONE);
        } else {
            if (canMark) {
                innerView.findViewById(R.id.mark_msg).setVisibility(View.VISIBLE);
            } else {
                innerView.findViewById(R.id.mark_msg).setVisibility(View.GONE);
            }
        }
        popupWindow = new BaseBubbleCustomPopWindow.PopupWindowBuilder(context).setView(innerView).setFocusable(false).create();
        // Listeners go on all five items, whether or not they are hidden.
        innerView.findViewById(R.id.mark_msg).setOnClickListener(this);
        innerView.findViewById(R.id.enquire_msg).setOnClickListener(this);
        innerView.findViewById(R.id.copy_msg).setOnClickListener(this);
        innerView.findViewById(R.id.del_msg).setOnClickListener(this);
        innerView.findViewById(R.id.multi_msg).setOnClickListener(this);

        // The popup's left edge when it is centred within width; for example, a width of 1080 and
        // a popup of 600 give 240.
        int vmpos = (xoff - popupWindow.getWidth()) / 2;
        // When the anchor is wider than the popup, the popup stays centred (xoff 0) and the arrow
        // sits at the popup's middle.
        if(popwidth > popupWindow.getWidth()){
            margin = popupWindow.getWidth()/2;
            xoff = 0;
        } else {
            // 不足以显示，计算小角的位置，让它图标居中显示
            int vmright = xoff - (xLocation[0] + popwidth);
            // True when the gap on the anchor's left is smaller than the gap on its right.
            boolean toRight = xLocation[0] < vmright;
            if(toRight) {
                // Lines the popup's left edge up with the anchor's left edge; for example, an
                // anchor at x 100 with a width of 1080 and a popup of 600 gives 100 - 240 = -140,
                // and the arrow is placed at the anchor's middle.
                xoff = xLocation[0] - (xoff - popupWindow.getWidth()) / 2;
                margin = popwidth / 2;
            } else {
                int offset = ScreenUtils.convertDpToPx(context, 26);
                // Shifts from centre so the popup's right edge sits offset past the view's right
                // edge; a negative value shifts it left of centre.
                xoff = vmpos - vmright + offset;
                // A negative value when the anchor is narrower than the popup; once its size
                // reaches offset, it moves offset toward zero. For example, an anchor of 200, a
                // popup of 600 and an offset of 78 give -322, and with 8 dp as 24 px the margin is
                // 322 + 100 - 24 = 398.
                int param = popwidth - popupWindow.getWidth();
                param = Math.abs(param) >= offset ? param + offset : param;
                margin = Math.abs(param) + popwidth / 2 - ScreenUtils.convertDpToPx(context, 8);
            }
        }
        // The arrow is 20 by 20 px and only its left margin varies; only one of the two arrow
        // views was found for the chosen layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.setMargins(margin, 0, 0, 0);
        if(bubbleArrow != null) {
            bubbleArrow.setLayoutParams(params);
        }
        if(bubbleArrow_bottom != null) {
            bubbleArrow_bottom.setLayoutParams(params);
        }
        if(showAtTop) {
            // Above: the popup's bottom sits at the anchor's unadjusted top, so offsetY affects
            // only the decision and not the position.
            int popwinHeight  = popupWindow.getHeight();
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xoff, xLocation[1] - popwinHeight);
        } else {
            // Below: the popup's top sits at the anchor's bottom edge.
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, xoff, xLocation[1] +  popheight);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five action items are handled, and the popup is closed before the listener
        // runs.
        if(v.getId() == R.id.copy_msg || v.getId() == R.id.mark_msg || v.getId() == R.id.enquire_msg
                || v.getId() == R.id.del_msg || v.getId() == R.id.multi_msg) {
            dimiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    public void setOnClick(View.OnClickListener listener){
        this.clickListener = listener;
    }

}
