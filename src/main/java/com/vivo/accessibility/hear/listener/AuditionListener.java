package com.vivo.accessibility.hear.listener;

/**
 * onBegin names which resource started, while onEnd has no argument and does not say which one
 * ended.
 */
public interface AuditionListener {

    /**
     * 试听开始回调
     * @param resId 具体哪个试听
     */
    void onBegin(int resId);

    /**
     * 试听结束回调
     */
    void onEnd();
}
