package com.vivo.speechsdk.core.vivospeech.asroffline.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a proxied engine call is made: on the caller's thread or not (sync), after checking the
 * parent engine (checkParent), and whether it is logged (log)..
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProxyMethod {
    boolean sync() default true;

    boolean checkParent() default true;

    boolean log() default true;
}
