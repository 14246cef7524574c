/*
 * Defines the base view for a pull-to-refresh header: a ConstraintLayout subclass whose four
 * abstract callbacks let each concrete header change its display as the pull moves through
 * pulling, pulled to the end, refreshing and finished.
 */
package com.vivo.accessibility.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Description: 下拉刷新头部view基类
 */
public abstract class BaseRefreshHead extends ConstraintLayout {
    /**
     * The shorter constructors pass null attributes and a defStyleAttr of 0 down to the
     * three-argument one.
     */
    public BaseRefreshHead(@NonNull Context context) {
        this(context, null);
    }

    public BaseRefreshHead(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRefreshHead(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 下拉刷新头部view在用户下拉过程中的刷新方式
     */
    public abstract void onPull();

    /**
     * 下拉刷新头部view在用户下拉一定程度后需要到达最大位置的刷新方式
     */
    public abstract void onPullToEnd();

    /**
     * 下拉刷新头部view在刷新结束后的刷新方式
     */
    public abstract void onRefreshFinish();

    /**
     * 下拉刷新头部view在刷新过程中的刷新方式
     */
    public abstract void onRefreshing();

}
