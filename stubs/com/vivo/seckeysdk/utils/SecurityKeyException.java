/*
 * Stand-in for the device maker's security-key SDK (com.vivo.seckeysdk.utils.SecurityKeyException):
 * an error carrying the SDK's error code in its message. Only app.util.StringUtil builds it here.
 */
package com.vivo.seckeysdk.utils;

public class SecurityKeyException extends Exception {

    public SecurityKeyException(String message, int errorCode) {
        super(message + " (error " + errorCode + ")");
    }
}
