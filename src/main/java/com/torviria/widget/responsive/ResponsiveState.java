/*
 * A mutable holder that ResponsiveCalculate fills in. Its fields are public and are not checked.
 */
package com.torviria.widget.responsive;

import android.view.Display;

/**
 * 响应式状态：设备类型（1 手机、2 平板、4 折叠屏、16 翻盖屏）、窗口状态与所在屏幕
 */
public class ResponsiveState {
    /**
     * The type values are distinct bits, but ResponsiveCalculate assigns only one of them at a
     * time.
     */
    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_PAD = 2;
    public static final int DEVICE_FOLD = 4;
    public static final int DEVICE_FLIP = 16;

    public int mDeviceType = DEVICE_PHONE;
    /**
     * 窗口状态，取 Configuration.orientation
     */
    public int mWindowStatus;
    public Display mDisplay;
}
