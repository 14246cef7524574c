/*
 * Prepares the WebView stack before use. hookWebView fills the cached provider in WebViewFactory
 * through reflection, but only while that provider is still empty. loadV5 loads the V5 kernel
 * through V5Loader, and after a successful load it opens and destroys a throwaway WebView. useV5
 * passes on V5Loader's answer. The methods share no state of their own.
 */
package com.vivo.accessibility.lib.util;

import android.content.Context;
import android.os.Build;

import com.vivo.v5.webkit.V5Loader;
import com.vivo.v5.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description： V5Loader Util<br>
 */
public class V5LoaderUtils {

    /**
     * 通过反射提前创建WebViewFactory的provider实例
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        Logit.d("FeedbackActivity", "sdkInt = " + sdkInt);
        try {
            Field sProviderInstanceField;
            Class<?> factoryClass;
            sProviderInstanceField = Class.forName("android.webkit.WebViewFactory")
                    .getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            // A null receiver works because the field is static; if a provider already exists it
            // is left in place and the method returns.
            Object sProviderInstance = sProviderInstanceField.get(null);
            if (sProviderInstance != null) {
                return;
            }
            factoryClass = Class.forName("android.webkit.WebViewFactory");
            Method getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClassMethod.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);

            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");

            // getProviderClass chose the provider class; its public static create(WebViewDelegate)
            // builds the instance from a delegate made with the private no-argument constructor.
            Method staticFactory = providerClass.getMethod(
                    "create", delegateClass);
            staticFactory.setAccessible(true);

            Constructor<?> delegate = delegateClass.getDeclaredConstructor();
            delegate.setAccessible(true);
            sProviderInstance = staticFactory.invoke(null, delegate.newInstance());

            // The field is static, so the string receiver passed to set is ignored. Any Throwable
            // on the way, such as a missing member, is swallowed below and leaves the field
            // unchanged.
            sProviderInstanceField.set("sProviderInstance", sProviderInstance);
        } catch (Throwable e) {

        }
    }

    /**
     * 加载V5内核
     */
    public static void loadV5(Context context) {
        // Loading is tried only when the error code is -1; the final log runs in every case.
        if (V5Loader.getErrorCode() == -1) {
            V5Loader.loadV5(context);//初始化V5内核
            if (V5Loader.getErrorCode() == 0) {//初始化成功
                WebView tempWebView = new WebView(context);
                tempWebView.loadUrl("about:blank");//加载空白页
                tempWebView.destroy();//销毁临时使用的webview
            }
        }
        Logit.d("V5LoaderUtils", "V5Loader.getErrorCode() = " + V5Loader.getErrorCode());
    }

    /**
     * 判断是否使用V5内核
     */
    public static boolean useV5() {
        return V5Loader.useV5();
    }

}
