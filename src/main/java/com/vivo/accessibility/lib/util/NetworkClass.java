/*
 * Inspects connectivity through ConnectivityManager and WifiManager: it maps the active network to
 * the CONNECTION_TYPE_* constants, registers and removes NetworkCallback instances, and decides
 * whether the current Wi-Fi actually reaches the internet. The Wi-Fi check reads a captive-portal
 * state and configuration fields by reflection; any failure sets the shared wifiCheckFailed flag,
 * after which every later call reports Wi-Fi as usable without checking. appContext is a static
 * shared by the methods that take no Context.
 */
package com.vivo.accessibility.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.VivoWifiConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vivo.accessibility.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NetworkClass {
    /**
     * 没有连接网络
     */
    public static final int CONNECTION_TYPE_NULL = 0;
    /**
     * 移动网络
     */
    public static final int CONNECTION_TYPE_MOBILE = 1;
    /**
     * Wifi连接
     */
    public static final int CONNECTION_TYPE_WIFI = 2;
    /**
     * 蓝牙
     */

    public static final int CONNECTION_TYPE_BLUETOOTH = 3;

    public static final int MOBILE_NETWORK_TYPE_2G = 1;
    public static final int MOBILE_NETWORK_TYPE_3G = 2;
    public static final int MOBILE_NETWORK_TYPE_4G = 3;
    public static final int MOBILE_NETWORK_TYPE_WIFI = 4;
    public static final int MOBILE_NETWORK_TYPE_UNKNOWN = 2;
    public static final int MOBILE_NETWORK_TYPE_OTHER = 5;

    public static final String ACTION_VIVO_WIFI_DETECT = "android.net.wifi.VIVO_WIFI_DETECT";
    public static final String ACTION_VIVO_WIFI_STATE = "com.vivo.wifi.captive_portal_state";
    public static final String ACTION_VIVO_WIFI_IS_AVAILABLE = "vivo_smart_wifi_wifi_is_available";
    /**
     * Read during class initialisation, so it is null if the application context was not yet set;
     * getContext() retries on each call until a non-null value is stored.
     */
    public static Context appContext = BaseApplication.getAppContext();

    /**
     * Sticky: set in isWifiValid's catch block and not reset anywhere in this class; volatile so a
     * value set on one thread is seen by callers on others.
     */
    public static volatile boolean wifiCheckFailed;

    public static Context getContext() {
        if (appContext == null) {
            appContext = BaseApplication.getAppContext();
        }
        return appContext;
    }

    /**
     * Despite the name, this registers the callback for a request built with default settings; a
     * null callback is ignored and any exception is logged rather than thrown. Pair with
     * unRegisterNetworkCallBack using the same callback object.
     */
    public static void isNetStatusChange(ConnectivityManager.NetworkCallback networkCallback) {
        if (null == networkCallback) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkRequest request = new NetworkRequest.Builder().build();
                cm.registerNetworkCallback(request, networkCallback);
            }
        } catch (Exception e) {
            Logit.d("NetworkClass", "error is ", e);
        }
    }

    public static void unRegisterNetworkCallBack(ConnectivityManager.NetworkCallback networkCallback) {
        if (null == networkCallback) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Logit.d("NetworkClass", "error is ", e);
        }
    }

    /**
     * Counts Wi-Fi and mobile as valid, Bluetooth and no connection as not; takes its context from
     * BaseApplication directly instead of the cached appContext.
     */
    public static boolean isNetValid() {
        int type = getConnectionType(BaseApplication.getAppContext());
        return type == CONNECTION_TYPE_WIFI || type == CONNECTION_TYPE_MOBILE;
    }

    /**
     * Wi-Fi is accepted from its connection type alone; for mobile or Bluetooth the active
     * NetworkInfo must also report available, and a missing ConnectivityManager counts as valid.
     */
    public static boolean isNetworkStatusValid() {
        int type = getConnectionType();

        if (CONNECTION_TYPE_NULL == type) {
            return false;
        }

        if (type == CONNECTION_TYPE_WIFI) {
            return true;
        }

        ConnectivityManager mCm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == mCm) {
            return true;
        }
        NetworkInfo info = mCm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static int getConnectionType() {
        return getConnectionType(getContext());
    }

    public static boolean isNetWorkConnected(Context applicationContext) {
        NetworkInfo networkInfo = ((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * Returns CONNECTION_TYPE_NULL unless there is an active network in state CONNECTED; a
     * connected type other than Wi-Fi, mobile or Bluetooth, such as Ethernet, also maps to
     * CONNECTION_TYPE_NULL.
     */
    public static int getConnectionType(Context applicationContext) {
        NetworkInfo info = ((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return CONNECTION_TYPE_NULL;
        }
        if (info.getState() != NetworkInfo.State.CONNECTED) {
            return CONNECTION_TYPE_NULL;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_TYPE_MOBILE;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return CONNECTION_TYPE_BLUETOOTH;
            default:
                return CONNECTION_TYPE_NULL;
        }
    }

    public static boolean isWifiValid() {

        if (wifiCheckFailed) {
            setWifiIsUsable(true);
            return true;
        }

        boolean validated = true;
        try {
            WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo currentWifi = wifiManager.getConnectionInfo();
            // Starts at the no-portal value, so without connection info the check falls through to
            // the configuration branch.
            int state = 0;
            if (BuildVersionUtils.isQorLater() && currentWifi != null) {
                Method getPortalState = wifiManager.getClass().getMethod("getPortalState", int.class);
                state = (int) getPortalState.invoke(wifiManager, currentWifi.getNetworkId());
            }
            // portal state 2: captive portal, 0: no portal
            if (state == 2) {
                validated = false;
            } else if (state == 0) {
                // Finds the saved configuration whose networkId matches the current connection; if
                // none matches, validated stays true.
                List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
                WifiConfiguration currentConfig = null;

                if (configList != null) {
                    for (WifiConfiguration config : configList) {
                        if (currentWifi != null && currentWifi.getNetworkId() == config.networkId) {
                            currentConfig = config;
                            break;
                        }
                    }
                }

                if (currentConfig != null) {
                    // Both fields are read by reflection; if either is absent, getField throws and
                    // the catch block runs.
                    VivoWifiConfiguration vivoWifiConfig = (VivoWifiConfiguration) currentConfig.getClass().getField("vivoWifiConfiguration").get(currentConfig);
                    Field validatedInternetAccessField = currentConfig.getClass().getField("validatedInternetAccess");
                    boolean validatedInternetAccess = validatedInternetAccessField.getBoolean(currentConfig);

                    int vivoNoInternetTime = 0;
                    if (vivoWifiConfig != null) {
                        Method getVivoNoInternetAccessTime = vivoWifiConfig.getClass().getMethod("getVivoNoInternetAccessTime");
                        vivoNoInternetTime = (int) getVivoNoInternetAccessTime.invoke(vivoWifiConfig);
                    }
                    // Either signal rejects the network: validatedInternetAccess true with a
                    // no-internet time of 5 still yields false.
                    if (!validatedInternetAccess || vivoNoInternetTime > 0) {
                        validated = false;
                    }
                }

            }

        } catch (Exception e) {
            // validated is set to false only after every reflective call has succeeded, so an
            // exception leaves it true and this call also reports Wi-Fi as usable.
            wifiCheckFailed = true;
            Logit.e("NetworkClass", "exception is ", e);
        }

        setWifiIsUsable(validated);
        return validated;
    }

    public static void setWifiIsUsable(boolean flag) {

    }
}
