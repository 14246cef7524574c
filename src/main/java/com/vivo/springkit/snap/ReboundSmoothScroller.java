/*
 * LinearSmoothScroller subclass that adds only a constructor, so it scrolls exactly as its base
 * class does.
 */
package com.vivo.springkit.snap;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * FlingSnapHelper 的平滑滚动器；子类在 onTargetFound 里以弹簧曲线设置最后一段滚动
 */
public class ReboundSmoothScroller extends LinearSmoothScroller {

    public ReboundSmoothScroller(Context context) {
        super(context);
    }
}
