/*
 * Stand-in for the device maker's app-update service SDK
 * (com.vivo.upgradelibrary.common.bean.Identifier): the device ids the app hands to the service.
 */
package com.vivo.upgradelibrary.common.bean;

public abstract class Identifier {

    public abstract String getAaid();

    public abstract String getVaid();

    public abstract String getOaid();

    public abstract boolean getGaidLimited();
}
