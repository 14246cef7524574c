/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.webkit.WebResourceError): the error
 * that comes with a failed request; the app reads nothing of it.
 */
package com.vivo.ic.webkit;

public class WebResourceError {
}
