/*
 * Caps text sizes so they do not grow past a chosen system font level, and detects the largest
 * display-size mode. getSysLevel loads the per-level scale factors from a system property, falling
 * back to a built-in table, and caches them. getCurFontLevel maps the current fontScale onto those
 * levels, and getLimitSize and the resetFontsizeIfneeded overloads rescale a size from the current
 * level to the limit level. The TextView list overload stores the original size, the limit and the
 * applied size as view tags, so repeated calls on the same views do not shrink them again.
 * isMaxDisplay combines the display-mode check with the font-level check.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.TextView;

import com.torviria.core.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VFontSizeLimitUtils {

    private static final String TAG = "VFontSizeLimitUtils";

    /**
     * Filled by the first getSysLevel call and never cleared, so a changed property is only seen
     * after a restart or after this field is set back to null. Index 0 holds level 1.
     */
    public static float[] sysLevels = null;

    public static boolean isDisplayMaxLevel(Context context) {
        int level = getDisplayLevel(context);
        boolean isFold;
        try {
            //使用反射调用系统接口
            Class ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method ftDeviceInfoMethod = ftDeviceInfo.getDeclaredMethod("getDeviceType");
            ftDeviceInfoMethod.setAccessible(true);
            String deviceType = (String) ftDeviceInfoMethod.invoke(null);
            isFold = "foldable".equals(deviceType);
        } catch (Exception e) {
            VLogUtils.e(TAG, "isFold exception, e = " + e.getMessage());
            isFold = false;
        }

        // The largest display-mode index is 4, or 3 on a foldable. A level of -1 from a missing
        // setting therefore always gives false.
        int maxDisplay = 4;
        if (isFold) {
            maxDisplay = 3;
        }

        if (level < maxDisplay) {//当前显示模式不为最大显示模式
            return false;
        }
        return true;
    }

    /**
     * @return 默认显示密度与当前系统显示密度的比值（四舍五入），获取失败时返回 1
     */
    public static float getDisplayDensityFactor() {
        float defaultDensity;
        try {
            Class displayDensityUtils = Class.forName("com.android.settingslib.display.DisplayDensityUtils");
            Method getDefaultDensityMethod = displayDensityUtils.getDeclaredMethod("getDefaultDisplayDensity", int.class);
            getDefaultDensityMethod.setAccessible(true);
            // Asks the settings library for the default density of display 0. Any reflection
            // failure leaves 0, which selects the fallback result of 1.
            defaultDensity = ((Integer) getDefaultDensityMethod.invoke(null, 0)).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            defaultDensity = 0.0f;
        }
        if (defaultDensity != 0.0f) {
            // Divides the current density by the default density and rounds. For example, 880 over
            // 440 gives 2, while 480 over 440 (1.09) rounds to 1.
            return Math.round(Resources.getSystem().getConfiguration().densityDpi / defaultDensity);
        }
        return 1.0f;
    }

    public static float getLimitSize(Context context, int fontLimit, TextView view) {
        try {
            int curfontLevel = getCurFontLevel(context);
            float[] systemSettingFontLevel = getSysLevel();
            // Only shrinks, and only when all of these hold: a positive limit, a current level
            // above it, a level within the table, and a non-null view. Otherwise, or on any
            // exception, the method returns the view's own size, or 1 when there is no view.
            if (fontLimit > 0 && curfontLevel > fontLimit && curfontLevel > 0 && curfontLevel <= systemSettingFontLevel.length && view != null) {
                // Divides out the current level's factor and applies the limit's factor. With the
                // built-in table, 50 px at level 5 (1.25) with limit 3 (1.00) becomes 40 px.
                float targetSize = view.getTextSize() / systemSettingFontLevel[curfontLevel - 1] * systemSettingFontLevel[fontLimit - 1];
                VLogUtils.d(TAG, "need limt font size222" + ", current sys level=" + curfontLevel + ", limit level=" + fontLimit + ", current size=" + view.getTextSize() + ", limit size=" + targetSize);
                return targetSize;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getLimitSize error=" + e.getMessage());
        }

        if (view != null) {
            return view.getTextSize();
        }
        return 1;
    }

    /**
     * @return 当前显示模式，对应设置面板的显示模式拖动条，读取失败时返回 -1
     */
    public static int getDisplayLevel(Context context) {
        try {
            // A missing key throws SettingNotFoundException, which maps to -1.
            return Settings.Secure.getInt(context.getContentResolver(), "vivo_settings_density_index");
        } catch (Settings.SettingNotFoundException e) {
            VLogUtils.e(TAG, "getDisplayLevel exception, e = " + e.getMessage());
            return -1;
        }
    }

    /**
     * @return 当前系统字体大小，对应系统设置面板的拖动条，未匹配时取 3
     */
    public static int getCurFontLevel(Context context) {
        float curFontScale = context.getResources().getConfiguration().fontScale;
        float[] systemSettingFontLevel = getSysLevel();
        int curFontLevel = 0;
        // Picks the first level whose factor is at least the current scale, with a 0.001 tolerance
        // for float error. With the built-in table, fontScale 1.12 gives level 4 and 1.0 gives
        // level 3.
        for (int i = 0; i < systemSettingFontLevel.length; ++i) {
            if (curFontScale < systemSettingFontLevel[i] + 0.001f) {
                curFontLevel = i + 1;
                break;
            }
        }
        // A scale above every factor, such as 2.0, or an empty table leaves 0, which is treated as
        // level 3.
        if (curFontLevel <= 0) {
            curFontLevel = 3;
        }
        return curFontLevel;
    }

    public static String getSystemProperties(String key) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getStringMethod = systemProperties.getDeclaredMethod("get", String.class);
            getStringMethod.setAccessible(true);

            // Invoked statically. Any reflection failure returns null, which makes getSysLevel use
            // its fallback table.
            return (String) getStringMethod.invoke(null, key);
        } catch (Exception e) {
            VLogUtils.e(TAG, "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
    }

    public static float[] getSysLevel() {
        if (sysLevels != null) {
            return sysLevels;
        }
        try {
            String sysLevelStr = getSystemProperties("persist.vivo.font_size_level");// 对应字体拖动条各级的缩放比例
            VLogUtils.d(TAG, "getSysLevel: " + sysLevelStr);
            if (sysLevelStr != null) {
                String[] strs = sysLevelStr.split(";");

                sysLevels = new float[strs.length];
                for (int i = 0; i < strs.length; i++) {
                    // A non-numeric entry throws here. The partly filled array is then replaced by
                    // the fallback below.
                    sysLevels[i] = Float.parseFloat(strs[i]);
                }
                return sysLevels;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getSysLevel error=" + e.getMessage());
        }
        // The fallback seven-level table is cached too, so the property is not read again after a
        // failed attempt.
        sysLevels = new float[]{0.80f, 0.90f, 1.00f, 1.12f, 1.25f, 1.54f, 1.88f};
        return sysLevels;
    }

    public static boolean resetFontsizeIfneeded(Context context, TextView textView, int fontLimit) {
        if (textView != null) {
            List<TextView> list = new ArrayList<>();
            list.add(textView);
            return resetFontsizeIfneeded(context, list, fontLimit);
        }
        return false;
    }
    public static float resetFontsizeIfneeded(Context context, float fontSize, int fontLimit) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] systemSettingFontLevel = getSysLevel();
            if (fontLimit > 0 && curFontLevel > fontLimit && curFontLevel > 0 && curFontLevel <= systemSettingFontLevel.length) {
                float curFontScale = context.getResources().getConfiguration().fontScale;

                // Unlike getLimitSize, this divides by the actual fontScale instead of the level's
                // table factor. For example, 50 at scale 1.25 with limit 3 gives 40.
                float resetTextSize = (fontSize / curFontScale) * systemSettingFontLevel[fontLimit - 1];
                VLogUtils.d(TAG, "resetFontsizeIfneeded-getTextSize：curFontLevel = " + curFontLevel +
                        "; fontLimit=" + fontLimit +
                        ", current size=" + fontSize +
                        ";limitSize = " + resetTextSize);


                return resetTextSize;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return fontSize;
    }
    public static boolean resetFontsizeIfneeded(Context context, List<TextView> textViews, int fontLimit) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] systemSettingFontLevel = getSysLevel();
            float curFontScale = context.getResources().getConfiguration().fontScale;
            StringBuffer sb = new StringBuffer();
            // Uses >= where the other overloads use >, so views capped earlier are recomputed even
            // when the current level equals the limit. Untagged views at that level are skipped
            // below.
            if (fontLimit > 0 && curFontLevel >= fontLimit && curFontLevel > 0 && curFontLevel <= systemSettingFontLevel.length
                    && !VCollectionUtils.isEmpty(textViews)) {
                float resetTextSize;
                sb.append("【");
                for (TextView textView : textViews) {
                    sb.append("textView = " + VResUtils.getIdResNameByValue(textView) + ";");
                    resetTextSize = textView.getTextSize();
                    float curFontLimitFac = (systemSettingFontLevel[fontLimit - 1]);
                    float curToTextSize = (textView.getTextSize() / curFontScale) * curFontLimitFac;
                    // Reads back the three tags, each -1 when never set: the size before capping,
                    // the limit used, and the size that was applied.
                    float tagCurTextSize = VStringUtils.safeUnboxFloat(VViewUtils.getTag(textView, com.torviria.core.R.id.tag_last_set_fontlevel_curtextsize), -1);
                    int tagCurFontLimit = VStringUtils.safeUnboxInteger(VViewUtils.getTag(textView, com.torviria.core.R.id.tag_last_set_fontlevel_curfontlimit), -1);
                    float tagCurToTextSize = VStringUtils.safeUnboxFloat(VViewUtils.getTag(textView, com.torviria.core.R.id.tag_last_set_fontlevel_curtotextsize), -1);
                    sb.append("curTextSize  = " + resetTextSize + ";");
                    sb.append("curFontLimit  =【" + fontLimit + "__" + curFontLimitFac + "】;");
                    sb.append("curTotextSize  = " + curToTextSize + ";");
                    sb.append("tagCurTextSize  = " + tagCurTextSize + ";");
                    sb.append("tagCurFontLimit  = " + tagCurFontLimit + ";");
                    sb.append("tagCurToTextSize  = " + tagCurToTextSize + ";");
                    String doResult = "===>do[0];";
                    // For an untagged view at exactly the limit, no change is needed. Above the
                    // limit, the size is computed from the current text size.
                    if (tagCurTextSize <= 0 || tagCurToTextSize <= 0 || tagCurFontLimit <= 0) {
                        if (curFontLevel == fontLimit) {
                            sb.append("===>do[curFontLevel == curFontLimit];");
                            continue;
                        }
                    } else if (resetTextSize == tagCurToTextSize && tagCurFontLimit == fontLimit) {
                        //字号与上次设置的目标字号相同且限制级别未变，无需重复设置
                        sb.append("===>do[continue];");
                        continue;
                    } else {
                        // The text still has the size applied last time, but the limit changed, so
                        // the size is recomputed from the stored original. For example, an
                        // original of 50 at scale 1.25, capped to 40 at limit 3, becomes 50 / 1.25
                        // * 1.12 = 44.8 at limit 4, instead of compounding from 40.
                        if (tagCurToTextSize == resetTextSize && tagCurFontLimit != fontLimit) {
                            curToTextSize = (tagCurTextSize / curFontScale) * curFontLimitFac;
                            doResult = "===>do[1];";
                            resetTextSize = tagCurTextSize;
                        }
                        // The size differs from what was applied, but the limit is unchanged, so
                        // the text was resized elsewhere and the new size becomes the original.
                        if (tagCurToTextSize != resetTextSize && tagCurFontLimit == fontLimit) {
                            curToTextSize = (resetTextSize / curFontScale) * curFontLimitFac;
                            doResult = "===>do[2];";
                        }
                    }
                    sb.append(doResult);
                    // The tags are written before the size is set, so the next call can tell its
                    // own change apart from an outside one.
                    VViewUtils.setTag(textView, com.torviria.core.R.id.tag_last_set_fontlevel_curtextsize, resetTextSize);
                    VViewUtils.setTag(textView, com.torviria.core.R.id.tag_last_set_fontlevel_curfontlimit, fontLimit);
                    VViewUtils.setTag(textView, com.torviria.core.R.id.tag_last_set_fontlevel_curtotextsize, curToTextSize);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curToTextSize);
                }

                sb.append("】");
                VLogUtils.d(TAG, "resetFontsizeIfneeded-s1: sb = " + sb);
                // Returns true once the guard passes, even if every view was skipped. A failed
                // guard or an exception gives false.
                return true;
            }
            VLogUtils.e(TAG, "resetFontsizeIfneeded-s2: sb = " + sb);
            return false;
        } catch (Exception e) {
            VLogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }

    /**
     * True only when the display mode is at its largest and the current font level is at least
     * sysFontLevelLimit.
     */
    public static boolean isMaxDisplay(Context context, int sysFontLevelLimit) {
        //1 首先判断设置的显示模式是否为最大显示模式
        boolean isMaxDisplayMode = isDisplayMaxLevel(context);
        //2 其次判断当前字体大小是否大于等于指定的字体大小
        int curFontLevel = getCurFontLevel(context);
        //同时满足 判断为true
        return isMaxDisplayMode && (curFontLevel >= sysFontLevelLimit);
    }
}
