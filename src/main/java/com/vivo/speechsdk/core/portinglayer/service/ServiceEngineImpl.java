/*
 * Base ServiceEngine whose lifecycle methods do nothing and that reports itself as neither
 * initialized nor destroyed. It also holds a configuration Bundle that subclasses read.
 * setParameter and setConfigParams write into the same configParams object that getConfigParams
 * returns, so a holder of that Bundle sees later changes.
 */
package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;
import android.text.TextUtils;

public class ServiceEngineImpl implements ServiceEngine{
    public final Bundle configParams = new Bundle();

    public ServiceEngineImpl() {
    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public boolean isDestroy(){
        return false;
    }

    @Override
    public synchronized ServiceEngine init(Bundle params, IInitializeListener initializeListener) {
        return this;
    }

    @Override
    public synchronized void destroyEngine() {

    }

    @Override
    public String getVersion() {
        return "";
    }

    public void setParameter(String key, String value){
        // A pair with an empty key or an empty value is dropped silently, so a missing key later
        // reads back as "".
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            configParams.putString(key, value);
        }
    }

    public String getParameter(String key) {
        if(TextUtils.isEmpty(key)){
            return "";
        }
        return configParams.getString(key, "");
    }

    public void setConfigParams(Bundle config) {
        // A null config is ignored, and keys already present are overwritten by the incoming
        // bundle's values.
        if(config != null)
            configParams.putAll(config);
    }

    public Bundle getConfigParams(){
        return configParams;
    }

}
