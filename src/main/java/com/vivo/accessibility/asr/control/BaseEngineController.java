/*
 * Gathers the identity and device parameters the speech SDK needs and starts its initialization
 * for subclasses. initEngine registers the caller's listener first, so that listener receives the
 * result. It then fills the cached SpeechSdkParams once per controller, either from a JSON record
 * in shared preferences or, when none exists, from system sources, saving that record for later
 * runs. Network state and the connection timing values are refreshed on every call before init is
 * forwarded to VoiceSpeechSdk.
 */
package com.vivo.accessibility.asr.control;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.asr.ISpeechSdkInitListener;
import com.vivo.accessibility.asr.VoiceSpeechSdk;
import com.vivo.accessibility.asr.utils.SpeechSdkParams;
import com.vivo.accessibility.lib.speech.ProductInfoBean;
import com.vivo.accessibility.lib.util.AppUtils;
import com.vivo.accessibility.lib.util.IdentifierUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.ReflectionUtils;
import com.vivo.accessibility.lib.util.SPUtils;

import java.util.HashMap;

public abstract class BaseEngineController {

    public SpeechSdkParams sdkParams;

    /**
     * Recognition state codes numbered 1 to 4, in the order idle, ready, started, stopping.
     */
    public interface RecognizeStatus {
        int RECOGNIZE_IDLE = 1;
        int RECOGNIZE_READY = 2;
        int RECOGNIZE_STARTED = 3;
        int RECOGNIZE_STOPING = 4;
    }

    public final void initEngine(Context context, boolean isNetworkConnected, ISpeechSdkInitListener l) {
        VoiceSpeechSdk.getInstance().registListener(l);
        // Built only once. Later calls reuse the cached params and only update the network and
        // timing fields below.
        if (sdkParams == null) {
            sdkParams = new SpeechSdkParams();
            sdkParams.businessName = "normal";
            String info = (String) SPUtils.get("product_info_file", "product_info_detail", "");

            ProductInfoBean productInfoBean;
            Gson gson = new Gson();
            // versionCode and productVersion are read fresh in both branches, because the stored
            // JSON does not hold them.
            sdkParams.versionCode = AppUtils.getVersionCode(context) + "";
            sdkParams.productVersion = ReflectionUtils.getProductVersion();
            if (TextUtils.isEmpty(info)) {
                String newAppId = "";

                String identity = "";
                if (TextUtils.isEmpty(identity)) {
                    identity = "012345678987654";
                }

                String vaid = "";
                if (AppUtils.isAndroidQ()) {
                    vaid = IdentifierUtil.getVaid();
                }

                // Falls back to a generated UUID when isAndroidQ is false or the identifier lookup
                // returns empty.
                if (TextUtils.isEmpty(vaid)) {
                    vaid = AppUtils.getUUID();
                }

                String property = ReflectionUtils.getProperty();

                String productName = ReflectionUtils.getProductName();

                String pkgName = context.getPackageName();

                sdkParams.newAppId = newAppId;
                sdkParams.vaid = vaid;
                sdkParams.identity = identity;
                sdkParams.property = property;
                sdkParams.productName = productName;
                sdkParams.pkgName = pkgName;

                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("vaid", vaid);
                infoMap.put("imei", identity);
                infoMap.put("property", property);
                infoMap.put("product_name", productName);
                infoMap.put("pkg", pkgName);
                // These keys form the cached record that the else branch parses back into
                // ProductInfoBean on later runs.
                info = gson.toJson(infoMap);

                SPUtils.putApply("product_info_file", "product_info_detail", info);
                Logit.i("BaseEngineController", "get info from sys");

            } else {
                productInfoBean = gson.fromJson(info, ProductInfoBean.class);
                sdkParams.vaid = productInfoBean.getVaid();
                sdkParams.identity = productInfoBean.getIdentity();
                sdkParams.property = productInfoBean.getProperty();
                sdkParams.productName = productInfoBean.getProductName();
                sdkParams.pkgName = productInfoBean.getPkg();
                Logit.i("BaseEngineController", "get info from json");
            }
        }

        // Set on every call, so a re-init reflects the current network state even when the params
        // are cached.
        sdkParams.isNetEnable = isNetworkConnected;
        // 连接池持有连接的超时时间
        sdkParams.connPoolKeepTime = 30 * 1000;
        // 调用接口的时间间隔
        sdkParams.intervalTime = 70 * 1000;
        VoiceSpeechSdk.getInstance().initSpeechSdk(BaseApplication.getApplication(), sdkParams);
    }
}
