/*
 * Gives apps one chained entry point for the library's theme-color, font-following, ROM-version
 * and global-theme settings. Every method passes its arguments to a static utility class and
 * returns the shared instance, so calls can be chained, as in
 * getInstance().setFollowSystemFont(true, false).setFollowSystemColor(true). The object itself
 * holds no state. All settings live in the utility classes it calls, so they apply to the whole
 * process whichever reference is used.
 */
package com.torviria.core;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.HashMap;

public class TorviRiaWidgetManager {

    /**
     * Created eagerly when the class loads. Every setter returns this object rather than this, so
     * a setter called on a separate instance made through the implicit public constructor still
     * hands back the shared one.
     */
    public static final TorviRiaWidgetManager instance = new TorviRiaWidgetManager();

    public static TorviRiaWidgetManager getInstance() {
        return instance;
    }

    /**
     * 设置主题颜色
     *
     * @param themeColor 主题颜色
     * @return TorviRiaWidgetManager
     */
    public TorviRiaWidgetManager setThemeColorList(HashMap<String, Integer> themeColor) {
        VThemeIconUtils.setThemeColorList(themeColor);
        return instance;
    }

    public TorviRiaWidgetManager setThemeMainColor(int color) {
        VThemeIconUtils.setThemeMainColor(color);
        return instance;
    }

    /**
     * The needReInit flag is passed through unchanged; VThemeIconUtils decides what it triggers.
     */
    public TorviRiaWidgetManager setThemeColorList(HashMap<String, Integer> themeColor, boolean needReInit) {
        VThemeIconUtils.setThemeColorList(themeColor, needReInit);
        return instance;
    }

    public TorviRiaWidgetManager setThemeMainColor(int color, boolean needReInit) {
        VThemeIconUtils.setThemeMainColor(color, needReInit);
        return instance;
    }

    /**
     * 初始化主题色
     *
     * @param packageName    packageName
     * @param colorXmlIdsStr colorXmlIdsStr
     * @param colorKeys      colorKeys
     * @return TorviRiaWidgetManager
     */
    public TorviRiaWidgetManager initThemeIcon(Object packageName, Object colorXmlIdsStr, Object colorKeys) {
        // All three arguments are typed Object and passed on unchanged, so the types actually
        // accepted are whatever VThemeIconUtils.init checks.
        VThemeIconUtils.init(packageName, colorXmlIdsStr, colorKeys);
        return instance;
    }

    public TorviRiaWidgetManager setThemeColor(int color, HashMap<String, Integer> themeColor, boolean needReInit) {
        // Equivalent to calling setThemeMainColor and then setThemeColorList, in that order, with
        // one shared needReInit flag.
        VThemeIconUtils.setThemeMainColor(color, needReInit);
        VThemeIconUtils.setThemeColorList(themeColor, needReInit);
        return instance;
    }

    /**
     * 设置合入rom版本
     */
    public TorviRiaWidgetManager setMergedRomVersion(float mergedRomVersion) {
        VRomVersionUtils.setMergedRomVersion(mergedRomVersion);
        return instance;
    }

    /**
     * 设置是否跟随系统进行字重、字号相关设置
     */
    public TorviRiaWidgetManager setFollowSystemFont(boolean isFollow, boolean processLanguage) {
        VTextWeightUtils.setFollowSystemFont(isFollow, processLanguage);
        return instance;
    }

    /**
     * 设置是否跟随系统进行字号相关设置
     */
    public TorviRiaWidgetManager setFollowSystemFontSize(boolean isFollow) {
        VTextWeightUtils.setFollowSystemFontSize(isFollow);
        return instance;
    }

    /**
     * 设置是否跟随系统进行字重相关设置
     */
    public TorviRiaWidgetManager setFollowSystemFontWeight(boolean isFollow) {
        VTextWeightUtils.setFollowSystemFontWeight(isFollow);
        return instance;
    }

    /**
     * 设置是否跟随系统进行圆角相关设置
     */
    public TorviRiaWidgetManager setFollowSystemFillet(boolean isFollow) {
        VThemeIconUtils.setFollowSystemFillet(isFollow);
        return instance;
    }

    /**
     * 设置是否跟随系统进行主题色相关设置
     */
    public TorviRiaWidgetManager setFollowSystemColor(boolean isFollow) {
        VThemeIconUtils.setFollowSystemColor(isFollow);
        return instance;
    }

    /**
     * 释放主题色相关注册的监听
     */
    public TorviRiaWidgetManager releaseThemeIconListener() {
        VThemeIconUtils.release();
        return instance;
    }

    /**
     * 模块初始化拉取主题色
     */
    public TorviRiaWidgetManager initThemeIcon(boolean bInit) {
        // True runs the full init with all three arguments null. False takes the separate
        // initWithoutListener path.
        if (bInit) {
            VThemeIconUtils.init(null, null, null);
        } else {
            //这里可以用户配置不初始化模式
            VThemeIconUtils.initWithoutListener();
        }
        return instance;
    }

    /**
     * 通过应用传入变量
     */
    public TorviRiaWidgetManager initThemeIcon(int themeType, int backgroundName, int backgroundColor, int[] colorIds, int themeColorName, int themeColor) {
        VThemeIconUtils.initWithAppData(themeType, backgroundName, backgroundColor, colorIds, themeColorName, themeColor);
        return instance;
    }

    /**
     * 设置是否适配全局主题色
     */
    public TorviRiaWidgetManager setAdaptedGlobalTheme(boolean adapte) {
        // Per VGlobalThemeUtils, this overwrites any value read from the manifest meta-data and
        // marks adaptation as checked, so that meta-data is not read afterwards.
        VGlobalThemeUtils.setAdaptedGlobalTheme(adapte);
        return instance;
    }

}
