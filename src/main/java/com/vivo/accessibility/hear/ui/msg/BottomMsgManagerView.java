/*
 * A bottom button bar for acting on selected messages: copy, book and delete buttons whose clicks
 * all go to one external listener. initView must be called once the children exist, because it
 * looks them up, hides the book row when the flavour check fails and registers this view as the
 * click listener of each button. updateSelect enables or disables all three buttons together.
 */
package com.vivo.accessibility.hear.ui.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.FlavorUtil;

/**
 * 底部菜单布局管理
 *
 */
public class BottomMsgManagerView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Set through the overridden setOnClickListener; it receives the clicked button, not this
     * layout.
     */
    public View.OnClickListener clickListener = null;
    public Button copyButton;
    public Button bookButton;
    public Button deleteButton;

    public BottomMsgManagerView(@NonNull Context context) {
        super(context);
    }

    public BottomMsgManagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMsgManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomMsgManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The pinned ConstraintLayout has no style-resource constructor; defStyleRes is unused.
        super(context, attrs, defStyleAttr);
    }

    public void initView(){
        copyButton = findViewById(R.id.copy_mul_btn);
        bookButton = findViewById(R.id.book_mul_btn);
        deleteButton = findViewById(R.id.del_mul_btn);
        // Hides the whole book row container, not just the button; the book button still gets a
        // listener below.
        if(!FlavorUtil.isFlavorVivo()){
            findViewById(R.id.book_msg_mul).setVisibility(GONE);
        }
        deleteButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
    }

    public void setSelect(boolean isSelect) {

    }

    /**
     * Enables or disables all three buttons as a group, with no per-button choice.
     */
    public void updateSelect(boolean isSelect) {
        copyButton.setEnabled(isSelect);
        bookButton.setEnabled(isSelect);
        deleteButton.setEnabled(isSelect);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Overridden so that the listener is stored for forwarding button clicks instead of being
     * installed on the layout itself; taps on the layout's own area are therefore not reported.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
