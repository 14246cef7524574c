/*
 * Proxy handler that logs a warning naming each called method and returns null for every call,
 * ignoring the arguments.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.proxy;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class NullParentHandler<I> implements InvocationHandler {
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.w(null, "call method [" + method.getName() + "] but mParent has be set null", null);
        return null;
    }
}
