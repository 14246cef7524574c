/*
 * Stand-in for the device maker's app-update service SDK
 * (com.vivo.upgradelibrary.upmode.appdialog.DialogListener): the listener of the service's update
 * dialog, which UpgradeModleBuilder only stores.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

public interface DialogListener {
}
