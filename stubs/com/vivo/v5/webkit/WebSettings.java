/*
 * Stand-in for the device maker's V5 web engine (com.vivo.v5.webkit.WebSettings): the engine's
 * settings are the platform's android.webkit.WebSettings.
 */
package com.vivo.v5.webkit;

public abstract class WebSettings extends android.webkit.WebSettings {
}
