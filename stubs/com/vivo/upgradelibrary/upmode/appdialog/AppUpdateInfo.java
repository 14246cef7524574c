/*
 * Stand-in for the device maker's app-update service SDK
 * (com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo): the answer of a query, the newest
 * version the service knows and whether it is newer than the app.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

public class AppUpdateInfo {

    public boolean needUpdate;
    public long vercode;
    public String vername;
}
