/*
 * Keeps upgrade-module settings in static fields, so each value is global to the process and
 * shared by every caller. Most fields have a static setter that stores its argument and returns it
 * unchanged, plus a getter that reads it back. Most Builder methods log the value through
 * UpgradeLogger, call the matching static setter and assign its result back to the same field. The
 * Builder holds no fields of its own. Any later Builder call or direct setter call therefore
 * overwrites the earlier value for everyone.
 */
package com.vivo.upgradelibrary;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.ThemeUtils;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;

public class UpgradeModleBuilder {
    /**
     * Default 10, read back by getsNotifyProgressGap. No range check is applied, so zero or
     * negative values are stored as given.
     */
    public static int notifyProgressGap2 = 10;

    /**
     * Default 7, read back by getsIgnoreDays. It is stored without any range check.
     */
    public static int ignoreDays2 = 7;

    /**
     * Null until set. getsDownloadPath turns null or empty into an empty string.
     */
    public static String downloadPath2;

    public static String mVFunGuideUrl;

    public static boolean sIsSupportVFunCardFeature;

    public static boolean sIsVFunCard;

    /**
     * Starts true, while the two VFun card flags above start false.
     */
    public static boolean sIsDefaultGuideToVivoBrowser = true;
    /**
     * 是否上报埋点，默认为true
     */
    public static boolean sIsReportBuried = true;

    /**
     * Written only by Builder.setIsDisplayOnlyOnMobile; there is no static setter for it.
     */
    public static boolean displayOnlyOnMobile;

    //默认升级对话框样式
    public static String customDialogStyle = "vivo_upgrade_dialog_sytle";

    public static boolean sIsCustomLayout;

    /**
     * Written only by enableCustomXml, which sets it to true. Nothing in this class sets it back
     * to false.
     */
    public static boolean sIsCustomXML;

    public static String dialoglayoutXml2;

    public static boolean vivoStyleDialog2 = true;

    public static DialogListener dialogListener2;

    /**
     * Written by setBuriedPointEnabled2 but has no getter here. The report switch read by
     * issIsReportBuried is the separate sIsReportBuried.
     */
    public static boolean buriedPointEnabled2 = true;

    public static boolean toastEnabled2 = true;

    public static boolean sRemoveExitSetupButton;

    //是否禁止跳转应用商店做应用升级
    public static boolean sDisableLaunchAppStore;

    /**
     * Both default true. See Builder.setSupportNightMode for when the night-mode value is left as
     * it is.
     */
    public static boolean supportNightMode = true;

    public static boolean supportBigFontFlag = true;

    public static boolean installIgnoreUnknown;

    /**
     * Setters of this shape return their argument, so a Builder method can assign the result
     * straight back to the field it just wrote.
     */
    public static int setNotifyProgressGap2(int progressGap) {
        notifyProgressGap2 = progressGap;
        return progressGap;
    }

    /**
     * 设置忽略升级提示的天数，默认为7
     *
     * @param ignoreDays 忽略天数
     * @return ignoreDays
     */
    public static int setIgnoreDays2(int ignoreDays) {
        ignoreDays2 = ignoreDays;
        return ignoreDays;
    }

    /**
     * 下载路径用来保存下载的apk
     * 由外部指定下载路径
     */
    public static String setDownloadPath(String downloadPath) {
        downloadPath2 = downloadPath;
        return downloadPath;
    }

    public static String setVFunGuideUrl2(String vFunGuideUrl) {
        mVFunGuideUrl = vFunGuideUrl;
        return vFunGuideUrl;
    }

    public static boolean setSupportVFunCardFeature(boolean isVFunCardFeature) {
        sIsSupportVFunCardFeature = isVFunCardFeature;
        return isVFunCardFeature;
    }

    public static boolean setVFunCard(boolean vFunCard) {
        sIsVFunCard = vFunCard;
        return vFunCard;
    }

    /**
     * 默认点击看详情按钮时，推送是否需要跳转至vivo内置浏览器
     */
    public static boolean setDefaultGuideToVivoBrowser(boolean isDefaultGuideToVivoBrowser) {
        sIsDefaultGuideToVivoBrowser = isDefaultGuideToVivoBrowser;
        return isDefaultGuideToVivoBrowser;
    }

    public static boolean getIsDisableLaunchAppStore() {
        return sDisableLaunchAppStore;
    }

    public static boolean getIsReomveExitSetupButton() {
        return sRemoveExitSetupButton;
    }

    public static String getsCustomDialogStyle() {
        return customDialogStyle;
    }

    public static DialogListener getsDialogListener() {
        return dialogListener2;
    }

    public static String getsDialoglayoutXml() {
        return dialoglayoutXml2;
    }

    public static String getsDownloadPath() {
        // TextUtils.isEmpty is true for both null and a zero-length string. A path that was never
        // set therefore comes back as an empty string, never as null.
        if (TextUtils.isEmpty(downloadPath2)) {
            return "";
        }
        return downloadPath2;
    }

    public static int getsIgnoreDays() {
        return ignoreDays2;
    }

    public static int getsNotifyProgressGap() {
        return notifyProgressGap2;
    }

    public static String getsVFunGuideUrl() {
        return mVFunGuideUrl;
    }

    public static boolean setSupportNightMode2(boolean bSupportNightMode) {
        supportNightMode = bSupportNightMode;
        return bSupportNightMode;
    }

    public static boolean setReportBuried(boolean reportBuried) {
        sIsReportBuried = reportBuried;
        return reportBuried;
    }

    public static boolean isDisplayOnlyOnMobile() {
        return displayOnlyOnMobile;
    }

    public static boolean isInstallIgnoreUnknown() {
        return installIgnoreUnknown;
    }

    public static boolean isIsSupportNightMode() {
        return supportNightMode;
    }

    public static boolean isSupportBigFont() {
        return supportBigFontFlag;
    }

    public static boolean issCustomXML() {
        return sIsCustomXML;
    }

    public static boolean issIsCustomLayout() {
        return sIsCustomLayout;
    }

    public static boolean issIsDefaultGuideToVivoBrowser() {
        return sIsDefaultGuideToVivoBrowser;
    }

    public static boolean issIsReportBuried() {
        return sIsReportBuried;
    }

    public static boolean issIsSupportVFunCardFeature() {
        return sIsSupportVFunCardFeature;
    }

    public static boolean issIsVFunCard() {
        return sIsVFunCard;
    }

    public static boolean issIsVivoStyleDialog() {
        return vivoStyleDialog2;
    }

    public static boolean issToastEnabled() {
        return toastEnabled2;
    }

    public static boolean setInstallIgnoreUnknown(boolean installIgnoreUnknown) {
        // The parameter shadows the static field, so the class name is needed to reach the field.
        UpgradeModleBuilder.installIgnoreUnknown = installIgnoreUnknown;
        return installIgnoreUnknown;
    }

    public static boolean setRemoveExitSetupButton(boolean removeExitSetupButton) {
        sRemoveExitSetupButton = removeExitSetupButton;
        return removeExitSetupButton;
    }

    public static boolean setDisableLaunchAppStore(boolean disableLaunchAppStore) {
        sDisableLaunchAppStore = disableLaunchAppStore;
        return disableLaunchAppStore;
    }

    public static boolean setSupportBigFont(boolean bSupportBigFont) {
        supportBigFontFlag = bSupportBigFont;
        return bSupportBigFont;
    }

    public static DialogListener setDialogListener2(DialogListener dialogListener) {
        dialogListener2 = dialogListener;
        return dialogListener;
    }

    public static String setDialoglayoutXml2(String dialoglayoutXml) {
        dialoglayoutXml2 = dialoglayoutXml;
        return dialoglayoutXml;
    }

    public static boolean setCustomLayout(boolean bCustomLayout) {
        sIsCustomLayout = bCustomLayout;
        return bCustomLayout;
    }

    public static boolean setToastEnabled(boolean isEnabled) {
        toastEnabled2 = isEnabled;
        return isEnabled;
    }

    public static String setCustomDialogStyleXml2(String dialogStyleXml) {
        customDialogStyle = dialogStyleXml;
        return dialogStyleXml;
    }

    public static boolean setBuriedPointEnabled2(boolean isEnabled) {
        buriedPointEnabled2 = isEnabled;
        return isEnabled;
    }

    /**
     * Takes no argument; it always sets sIsCustomXML to true and returns true.
     */
    public static boolean enableCustomXml() {
        sIsCustomXML = true;
        return true;
    }

    public static boolean setVivoStyleDialog2(boolean isVivoDialog) {
        vivoStyleDialog2 = isVivoDialog;
        return isVivoDialog;
    }

    /**
     * 构建类
     */
    public static class Builder {

        /**
         * 设置apk下载路径
         */
        public Builder setDownloadFilePath(String path) {
            // Logs the path before storing it. The path then ends up in downloadPath2, where
            // getsDownloadPath reads it.
            UpgradeLogger.log("UpgradeModleBuilder", "=============  setDownloadFilePath :" + path + "=============");
            downloadPath2 = setDownloadPath(path);
            return this;
        }

        /**
         * 升级对话框关闭是否需要toast提示
         *
         * @param isEnabled true--开启关闭toast提示，false--关闭关闭toast提示
         */
        public Builder setIsToastEnabled(boolean isEnabled) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setIsToastEnabled  :" + isEnabled + "=============");
            // The toast switch defaults to true, so calling this with false is the only way to
            // turn it off through the Builder.
            toastEnabled2 = setToastEnabled(isEnabled);
            return this;
        }

        /**
         * 是否默认点击看详情按钮时，推送需要跳转至vivo内置浏览器
         *
         * @param isDefaultGuideToVivoBrowser true、跳转，false、不跳转。默认true
         */
        public Builder setIsDefaultGuideToVivoBrowser(boolean isDefaultGuideToVivoBrowser) {
            UpgradeLogger.log("UpgradeModleBuilder",
                "============= setIsDefaultGuideToVivoBrowser  :" + isDefaultGuideToVivoBrowser +
                    "=============");
            // Overrides the true default; read back by issIsDefaultGuideToVivoBrowser.
            sIsDefaultGuideToVivoBrowser = setDefaultGuideToVivoBrowser(isDefaultGuideToVivoBrowser);
            return this;
        }

        public Builder setIsDisableLaunchAppStore(boolean isDisableLaunchAppStore) {
            // Unlike most Builder methods, this one stores the value without logging it.
            sDisableLaunchAppStore = setDisableLaunchAppStore(isDisableLaunchAppStore);
            return this;
        }

        /**
         * 设置是否只在移动网络下显示升级提示
         *
         * @param isDisplayOnlyOnMobile true则设置仅在移动网络下显示升级提示
         */
        public Builder setIsDisplayOnlyOnMobile(boolean isDisplayOnlyOnMobile) {

            // Writes the static field directly, since no static setter exists for it, and produces
            // no log line.
            UpgradeModleBuilder.displayOnlyOnMobile = isDisplayOnlyOnMobile;

            return this;
        }

        public Builder setIsReomveExitSetupButton(boolean isReomveExitSetupButton) {
            // Stored without logging; read back through getIsReomveExitSetupButton.
            sRemoveExitSetupButton = setRemoveExitSetupButton(isReomveExitSetupButton);
            return this;
        }

        /**
         * @param isSupportBigFont 是否支持大字体 默认-true
         */
        public Builder setIsSupportBigFont(boolean isSupportBigFont) {
            UpgradeLogger.log("UpgradeModleBuilder",
                "============= setIsSupportBigFont  :" + isSupportBigFont + "=============");
            // Overrides the true default, and isSupportBigFont returns the new value from then on.
            supportBigFontFlag = setSupportBigFont(isSupportBigFont);
            return this;
        }

        /**
         * 是否支持单独资源拉起
         */
        public Builder setIsSupportVFunCardFeature(boolean isSupport) {
            UpgradeLogger.log("UpgradeModleBuilder",
                "============= setIsSupportVFunCardFeature  :" + isSupport + "=============");
            // Stored as given and read back by issIsSupportVFunCardFeature. It does not change
            // sIsVFunCard, which is set on its own by setIsVFunCard.
            sIsSupportVFunCardFeature = setSupportVFunCardFeature(isSupport);
            return this;
        }

        /**
         * 是否支持单独拉起vfun
         */
        public Builder setIsVFunCard(boolean isVFunCard) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setIsVFunCard  :" + isVFunCard + "=============");
            sIsVFunCard = setVFunCard(isVFunCard);
            return this;
        }

        public Builder setDialogListener(DialogListener listener) {
            UpgradeLogger.log("UpgradeModleBuilder", "=============  setDialogListener :" + listener + "=============");
            // The listener is kept in a static field, so it stays reachable process-wide until
            // replaced. Passing null clears it, and getsDialogListener then returns null.
            dialogListener2 = setDialogListener2(listener);
            return this;
        }

        /**
         * 自定义dialog layout xml
         *
         * @param xmlInfo xmlInfo
         * @return this Bulider
         * @see UpgradeModleBuilder
         */
        public Builder setDialoglayoutXml(String xmlInfo) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setDialoglayoutXml :" + xmlInfo + "=============");
            // Setting any layout XML also turns sIsCustomXML on, even for a null or empty xmlInfo.
            // issCustomXML then reports true from then on.
            sIsCustomXML = enableCustomXml();
            dialoglayoutXml2 = setDialoglayoutXml2(xmlInfo);
            return this;
        }

        /**
         * 设置进度通知间隔，默认为10
         *
         * @param gap 进度通知间隔
         * @return this
         */
        public Builder setNotifyProgressGap(int gap) {
            UpgradeLogger.log("UpgradeModleBuilder", "=============  setNotifyProgressGap :" + gap + "=============");
            // Example: setNotifyProgressGap(5) logs 5 and stores it, after which
            // getsNotifyProgressGap returns 5 to every caller instead of 10.
            notifyProgressGap2 = setNotifyProgressGap2(gap);
            return this;
        }

        /**
         * 设置是否自定义circleDialog
         *
         * @param circleDialog true    自定义
         *                     false   vivo  circle dialog
         * @return this Builder
         * @see UpgradeModleBuilder
         */
        public Builder setIsCustomLayout(boolean circleDialog) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setIsCustomLayout  :" + circleDialog + "=============");
            // Only changes sIsCustomLayout; it does not touch sIsCustomXML or the layout XML
            // string.
            sIsCustomLayout = setCustomLayout(circleDialog);
            return this;
        }

        /**
         * 设置自定义dialog style xml
         *
         * @param stringResId stringResId
         * @return this Builder
         * @see UpgradeModleBuilder
         */
        public Builder setCustomDialogStyleXml(String stringResId) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setCustomDialogStyleXml :" + stringResId + " =============");
            // Replaces the default style value. A null argument is stored as null and returned as
            // is by getsCustomDialogStyle.
            customDialogStyle = setCustomDialogStyleXml2(stringResId);
            return this;
        }

        /**
         * 设置开启关闭上报点 true为开启上报点，false为关闭上报点，默认为开启
         *
         * @param isEnabled true--开启, false--关闭
         * @return this Builder
         * @see UpgradeModleBuilder
         */
        public Builder setBuriedPointEnabled(boolean isEnabled) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setBuriedPointEnabled  :" + isEnabled + "=============");
            // Written but never read back by this class, since no getter exists for
            // buriedPointEnabled2.
            buriedPointEnabled2 = setBuriedPointEnabled2(isEnabled);
            return this;
        }

        public Builder setVFunGuideUrl(String vFunGuideUrl) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setVFunGuideUrl  :" + vFunGuideUrl + "=============");
            // The URL is stored unchecked; getsVFunGuideUrl returns null until this or
            // setVFunGuideUrl2 runs.
            mVFunGuideUrl = setVFunGuideUrl2(vFunGuideUrl);
            return this;
        }

        public Builder setInstallIgnoreUnknownSource(boolean installIgnoreUnknownSource) {
            // Stored without logging; read back by isInstallIgnoreUnknown.
            installIgnoreUnknown = setInstallIgnoreUnknown(installIgnoreUnknownSource);
            return this;
        }

        /**
         * 设置忽略升级提示的天数，默认为7
         *
         * @param days 忽略天数
         * @return this
         */
        public Builder setIgnoreDays(int days) {
            UpgradeLogger.log("UpgradeModleBuilder", "============= setIgnoreDays  :" + days + "=============");
            // Example: setIgnoreDays(3) makes getsIgnoreDays return 3 instead of the default 7.
            ignoreDays2 = setIgnoreDays2(days);
            return this;
        }

        /**
         * 设置是否上报埋点
         */
        public Builder setSupportReportOverSea(boolean report) {
            // Writes sIsReportBuried through setReportBuried without logging. issIsReportBuried
            // reads it back.
            sIsReportBuried = setReportBuried(report);
            return this;
        }

        /**
         * 设置夜间模式 true为开启夜间模式，false为关闭夜间模式，默认为开启
         *
         * @param isEnabled true--开启, false--关闭
         * @return this Builder
         * @see UpgradeModleBuilder
         */
        public Builder setSupportNightMode(boolean isEnabled) {
            // When ThemeUtils reports the night-mode setting as locked, the method returns before
            // logging or storing. supportNightMode then keeps its previous value, which is true
            // unless setSupportNightMode2 changed it.
            if (ThemeUtils.isNightModeSettingLocked()) {
                return this;
            }
            UpgradeLogger.log("UpgradeModleBuilder", "============= setSupportNightMode  :" + isEnabled + "=============");
            supportNightMode = setSupportNightMode2(isEnabled);
            return this;
        }

        /**
         * 设置vivo主题风格dialog true为vivo主题风格dialog，false为android主题风格dialog，默认为true
         * @param isEnabled true--vivo主题风格dialog, false--android主题风格dialog
         * @return this Builder
         * @see UpgradeModleBuilder
         */
        public Builder setVivoStyleDialog(boolean isEnabled) {
            UpgradeLogger.log("UpgradeModleBuilder", "=============  setVivoStyleDialog :" + isEnabled + "=============");
            // Overrides the true default; issIsVivoStyleDialog reads back the new value.
            vivoStyleDialog2 = setVivoStyleDialog2(isEnabled);
            return this;
        }
    }
}
