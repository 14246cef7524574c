/*
 * Adapts the base WebSettings API onto a wrapped v5 WebSettings object by forwarding each override
 * to the matching call on mWebSettings. Every forwarding method checks mWebSettings for null at
 * call time. When it is null, getters return a fixed fallback (false, 0, an empty string or a
 * default enum constant) and setters do nothing. Enum-valued settings are translated constant by
 * constant between the two WebSettings families through switch statements, and null inputs are
 * replaced by a default first. Six overrides never touch the wrapped object and only return
 * constants or ignore their argument.
 */
package com.vivo.ic.multiwebview.multi.qd;

import com.vivo.ic.webkit.WebSettings;

/**
 * 代理给v5内核WebSettings的WebSettings。
 */

public class WebSettingsQdAdapter extends WebSettings {
    /**
     * The wrapped settings that every forwarding call goes to. It is public and non-final, so
     * outside code may replace or clear it after construction. Each method rereads and null-checks
     * it on every call, so clearing it makes later getters return fallbacks and setters do
     * nothing, instead of throwing.
     */
    public com.vivo.v5.webkit.WebSettings mWebSettings;

    /**
     * Stores the given settings as is, and null is accepted. With null, every forwarding method
     * takes its null branch from the start: getJavaScriptEnabled() returns false and
     * setJavaScriptEnabled(true) has no effect.
     */
    public WebSettingsQdAdapter(com.vivo.v5.webkit.WebSettings webSettings) {
        this.mWebSettings = webSettings;
    }

    /**
     * Pairs with setEnableSmoothTransition. The getter name has no get prefix, matching the call
     * made on the wrapped object.
     */
    @Override
    public boolean enableSmoothTransition() {
        if (mWebSettings != null) {
            return mWebSettings.enableSmoothTransition();
        }
        return false;
    }

    @Override
    public boolean getAllowContentAccess() {
        if (mWebSettings != null) {
            return mWebSettings.getAllowContentAccess();
        }
        return false;
    }

    @Override
    public boolean getAllowFileAccess() {
        if (mWebSettings != null) {
            return mWebSettings.getAllowFileAccess();
        }
        return false;
    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        if (mWebSettings != null) {
            return mWebSettings.getAllowFileAccessFromFileURLs();
        }
        return false;
    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        if (mWebSettings != null) {
            return mWebSettings.getAllowUniversalAccessFromFileURLs();
        }
        return false;
    }

    @Override
    public boolean getBlockNetworkImage() {
        if (mWebSettings != null) {
            return mWebSettings.getBlockNetworkImage();
        }
        return false;
    }

    @Override
    public boolean getBlockNetworkLoads() {
        if (mWebSettings != null) {
            return mWebSettings.getBlockNetworkLoads();
        }
        return false;
    }

    @Override
    public boolean getBuiltInZoomControls() {
        if (mWebSettings != null) {
            return mWebSettings.getBuiltInZoomControls();
        }
        return false;
    }

    /**
     * The mode int is passed through unchanged, so its values are whatever the wrapped settings
     * use. The 0 below is only the fallback for a missing wrapped object and is never read from
     * it.
     */
    @Override
    public int getCacheMode() {
        if (mWebSettings != null) {
            return mWebSettings.getCacheMode();
        }
        return 0;
    }

    /**
     * String getters fall back to an empty string, not null, when there is no wrapped object. When
     * the wrapped object exists, its result is returned as is, null included.
     */
    @Override
    public String getCursiveFontFamily() {
        if (mWebSettings != null) {
            return mWebSettings.getCursiveFontFamily();
        }
        return "";
    }

    @Override
    public boolean getDatabaseEnabled() {
        if (mWebSettings != null) {
            return mWebSettings.getDatabaseEnabled();
        }
        return false;
    }

    /**
     * The path comes from the wrapped object, not from anything this adapter stores.
     * setDatabasePath only forwards, so a path set while mWebSettings was null is not remembered.
     */
    @Override
    public String getDatabasePath() {
        if (mWebSettings != null) {
            return mWebSettings.getDatabasePath();
        }
        return "";
    }

    /**
     * Font-size getters fall back to 0 when mWebSettings is null, a size no caller set. Otherwise
     * the wrapped size passes through unchanged.
     */
    @Override
    public int getDefaultFixedFontSize() {
        if (mWebSettings != null) {
            return mWebSettings.getDefaultFixedFontSize();
        }
        return 0;
    }

    @Override
    public int getDefaultFontSize() {
        if (mWebSettings != null) {
            return mWebSettings.getDefaultFontSize();
        }
        return 0;
    }

    @Override
    public String getDefaultTextEncodingName() {
        if (mWebSettings != null) {
            return mWebSettings.getDefaultTextEncodingName();
        }
        return "";
    }

    /**
     * Translates the wrapped ZoomDensity into the base enum constant of the same name. A null from
     * the wrapped object is first replaced with CLOSE, because a Java switch on a null enum
     * throws. Example: a wrapped null becomes CLOSE and the method returns ZoomDensity.CLOSE.
     */
    @Override
    public ZoomDensity getDefaultZoom() {
        if (mWebSettings != null) {
            com.vivo.v5.webkit.WebSettings.ZoomDensity defaultZoom = mWebSettings.getDefaultZoom();
            if (defaultZoom == null) {
                defaultZoom = com.vivo.v5.webkit.WebSettings.ZoomDensity.CLOSE;
            }
            // Mapping by constant name means the two ZoomDensity types never need to share ordinal
            // order.
            switch (defaultZoom) {
                case FAR:
                    return ZoomDensity.FAR;
                case MEDIUM:
                    return ZoomDensity.MEDIUM;
                case CLOSE:
                    return ZoomDensity.CLOSE;
                // A wrapped constant other than FAR, MEDIUM or CLOSE breaks out here and ends at
                // the CLOSE return below, the same value returned when mWebSettings is null.
                default:
                    break;
            }
        }
        return ZoomDensity.CLOSE;
    }

    @Override
    public boolean getDisplayZoomControls() {
        if (mWebSettings != null) {
            return mWebSettings.getDisplayZoomControls();
        }
        return false;
    }

    @Override
    public boolean getDomStorageEnabled() {
        if (mWebSettings != null) {
            return mWebSettings.getDomStorageEnabled();
        }
        return false;
    }

    @Override
    public String getFantasyFontFamily() {
        if (mWebSettings != null) {
            return mWebSettings.getFantasyFontFamily();
        }
        return "";
    }

    @Override
    public String getFixedFontFamily() {
        if (mWebSettings != null) {
            return mWebSettings.getFixedFontFamily();
        }
        return "";
    }

    /**
     * Returns 0 without consulting mWebSettings. setDisabledActionModeMenuItems stores nothing, so
     * this value never changes.
     */
    @Override
    public int getDisabledActionModeMenuItems() {
        return 0;
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        if (mWebSettings != null) {
            return mWebSettings.getJavaScriptCanOpenWindowsAutomatically();
        }
        return false;
    }

    @Override
    public boolean getJavaScriptEnabled() {
        if (mWebSettings != null) {
            return mWebSettings.getJavaScriptEnabled();
        }
        return false;
    }

    /**
     * Uses the same translation scheme as getDefaultZoom, with NORMAL as the default. A null
     * wrapped result becomes NORMAL before the switch. An unmatched constant and a missing wrapped
     * object both end at LayoutAlgorithm.NORMAL.
     */
    @Override
    public LayoutAlgorithm getLayoutAlgorithm() {
        if (mWebSettings != null) {
            com.vivo.v5.webkit.WebSettings.LayoutAlgorithm layoutAlgorithm = mWebSettings.getLayoutAlgorithm();
            if (layoutAlgorithm == null) {
                layoutAlgorithm = com.vivo.v5.webkit.WebSettings.LayoutAlgorithm.NORMAL;
            }
            switch (layoutAlgorithm) {
                case NORMAL:
                    return LayoutAlgorithm.NORMAL;
                case SINGLE_COLUMN:
                    return LayoutAlgorithm.SINGLE_COLUMN;
                case NARROW_COLUMNS:
                    return LayoutAlgorithm.NARROW_COLUMNS;
                case TEXT_AUTOSIZING:
                    return LayoutAlgorithm.TEXT_AUTOSIZING;
                default:
                    break;
            }
        }
        return LayoutAlgorithm.NORMAL;
    }

    @Override
    public boolean getLightTouchEnabled() {
        if (mWebSettings != null) {
            return mWebSettings.getLightTouchEnabled();
        }
        return false;
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        if (mWebSettings != null) {
            return mWebSettings.getLoadWithOverviewMode();
        }
        return false;
    }


    @Override
    public boolean getLoadsImagesAutomatically() {
        if (mWebSettings != null) {
            return mWebSettings.getLoadsImagesAutomatically();
        }
        return false;
    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        if (mWebSettings != null) {
            return mWebSettings.getMediaPlaybackRequiresUserGesture();
        }
        return false;
    }

    @Override
    public int getMinimumFontSize() {
        if (mWebSettings != null) {
            return mWebSettings.getMinimumFontSize();
        }
        return 0;
    }

    @Override
    public int getMinimumLogicalFontSize() {
        if (mWebSettings != null) {
            return mWebSettings.getMinimumLogicalFontSize();
        }
        return 0;
    }

    /**
     * Passed through as a raw int, unlike the enum-valued settings, which are mapped by name. The
     * two WebSettings families are assumed to use the same numbers here.
     */
    @Override
    public int getMixedContentMode() {
        if (mWebSettings != null) {
            return mWebSettings.getMixedContentMode();
        }
        return 0;
    }

    /**
     * Returns false without consulting mWebSettings. setOffscreenPreRaster discards its argument,
     * so calling setOffscreenPreRaster(true) and then this getter still yields false.
     */
    @Override
    public boolean getOffscreenPreRaster() {
        return false;
    }

    @Override
    public String getSansSerifFontFamily() {
        if (mWebSettings != null) {
            return mWebSettings.getSansSerifFontFamily();
        }
        return "";
    }

    @Override
    public boolean getSaveFormData() {
        if (mWebSettings != null) {
            return mWebSettings.getSaveFormData();
        }
        return false;
    }

    @Override
    public boolean getSavePassword() {
        if (mWebSettings != null) {
            return mWebSettings.getSavePassword();
        }
        return false;
    }

    @Override
    public String getSerifFontFamily() {
        if (mWebSettings != null) {
            return mWebSettings.getSerifFontFamily();
        }
        return "";
    }

    @Override
    public String getStandardFontFamily() {
        if (mWebSettings != null) {
            return mWebSettings.getStandardFontFamily();
        }
        return "";
    }

    /**
     * Returns false without consulting mWebSettings, whatever was passed to
     * setSafeBrowsingEnabled.
     */
    @Override
    public boolean getSafeBrowsingEnabled() {
        return false;
    }

    /**
     * Maps the five TextSize constants by name. A null wrapped result is treated as NORMAL. NORMAL
     * is also what an unmatched constant or a missing wrapped object produces. Example: wrapped
     * LARGER returns TextSize.LARGER, and wrapped null returns TextSize.NORMAL.
     */
    @Override
    public TextSize getTextSize() {
        if (mWebSettings != null) {
            com.vivo.v5.webkit.WebSettings.TextSize textSize = mWebSettings.getTextSize();
            if (textSize == null) {
                textSize = com.vivo.v5.webkit.WebSettings.TextSize.NORMAL;
            }
            switch (textSize) {
                case SMALLEST:
                    return TextSize.SMALLEST;
                case SMALLER:
                    return TextSize.SMALLER;
                case NORMAL:
                    return TextSize.NORMAL;
                case LARGER:
                    return TextSize.LARGER;
                case LARGEST:
                    return TextSize.LARGEST;
                default:
                    break;
            }
        }
        return TextSize.NORMAL;
    }

    /**
     * The 0 fallback makes a missing wrapped object indistinguishable from a wrapped zoom of 0 to
     * the caller.
     */
    @Override
    public int getTextZoom() {
        if (mWebSettings != null) {
            return mWebSettings.getTextZoom();
        }
        return 0;
    }

    @Override
    public boolean getUseWideViewPort() {
        if (mWebSettings != null) {
            return mWebSettings.getUseWideViewPort();
        }
        return false;
    }

    /**
     * Returns an empty string when mWebSettings is null; otherwise returns the wrapped user agent
     * unchanged.
     */
    @Override
    public String getUserAgentString() {
        if (mWebSettings != null) {
            return mWebSettings.getUserAgentString();
        }
        return "";
    }

    /**
     * Setters forward the argument unchanged and drop it when mWebSettings is null. Nothing is
     * cached here, so a value set while the field is null is lost. For example,
     * setAllowContentAccess(true) followed by getAllowContentAccess() gives false.
     */
    @Override
    public void setAllowContentAccess(boolean allow) {
        if (mWebSettings != null) {
            mWebSettings.setAllowContentAccess(allow);
        }
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        if (mWebSettings != null) {
            mWebSettings.setAllowFileAccess(allow);
        }
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setAllowFileAccessFromFileURLs(flag);
        }
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setAllowUniversalAccessFromFileURLs(flag);
        }
    }

    /**
     * The three app-cache setters only forward. This class overrides no matching getter, so these
     * values cannot be read back through it.
     */
    @Override
    public void setAppCacheEnabled(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setAppCacheEnabled(flag);
        }
    }

    /**
     * The size is passed through as a long with no range check at this level.
     */
    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {
        if (mWebSettings != null) {
            mWebSettings.setAppCacheMaxSize(appCacheMaxSize);
        }
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        if (mWebSettings != null) {
            mWebSettings.setAppCachePath(appCachePath);
        }
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setBlockNetworkImage(flag);
        }
    }

    @Override
    public void setBlockNetworkLoads(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setBlockNetworkLoads(flag);
        }
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        if (mWebSettings != null) {
            mWebSettings.setBuiltInZoomControls(enabled);
        }
    }

    /**
     * The mode is forwarded with no validation or mapping and is read back by getCacheMode.
     */
    @Override
    public void setCacheMode(int mode) {
        if (mWebSettings != null) {
            mWebSettings.setCacheMode(mode);
        }
    }

    @Override
    public void setCursiveFontFamily(String font) {
        if (mWebSettings != null) {
            mWebSettings.setCursiveFontFamily(font);
        }
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setDatabaseEnabled(flag);
        }
    }

    @Override
    public void setDatabasePath(String databasePath) {
        if (mWebSettings != null) {
            mWebSettings.setDatabasePath(databasePath);
        }
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        if (mWebSettings != null) {
            mWebSettings.setDefaultFixedFontSize(size);
        }
    }

    @Override
    public void setDefaultFontSize(int size) {
        if (mWebSettings != null) {
            mWebSettings.setDefaultFontSize(size);
        }
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        if (mWebSettings != null) {
            mWebSettings.setDefaultTextEncodingName(encoding);
        }
    }

    /**
     * A null zoom is replaced with CLOSE and then written. So setDefaultZoom(null) changes the
     * wrapped setting to CLOSE instead of being ignored. The other constants map by name.
     */
    @Override
    public void setDefaultZoom(ZoomDensity zoom) {
        if (mWebSettings != null) {
            if (zoom == null) {
                zoom = ZoomDensity.CLOSE;
            }
            switch (zoom) {
                case FAR:
                    mWebSettings.setDefaultZoom(com.vivo.v5.webkit.WebSettings.ZoomDensity.FAR);
                    break;
                case MEDIUM:
                    mWebSettings.setDefaultZoom(com.vivo.v5.webkit.WebSettings.ZoomDensity.MEDIUM);
                    break;
                case CLOSE:
                    mWebSettings.setDefaultZoom(com.vivo.v5.webkit.WebSettings.ZoomDensity.CLOSE);
                    break;
                // Reached only for a base constant other than FAR, MEDIUM or CLOSE, and then
                // nothing is written.
                default:
                    break;
            }
        }
    }

    /**
     * Ignores menuItems and never touches mWebSettings, so getDisabledActionModeMenuItems keeps
     * returning 0.
     */
    @Override
    public void setDisabledActionModeMenuItems(int menuItems) {

    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        if (mWebSettings != null) {
            mWebSettings.setDisplayZoomControls(enabled);
        }
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setDomStorageEnabled(flag);
        }
    }

    @Override
    public void setEnableSmoothTransition(boolean enable) {
        if (mWebSettings != null) {
            mWebSettings.setEnableSmoothTransition(enable);
        }
    }

    @Override
    public void setFantasyFontFamily(String font) {
        if (mWebSettings != null) {
            mWebSettings.setFantasyFontFamily(font);
        }
    }

    @Override
    public void setFixedFontFamily(String font) {
        if (mWebSettings != null) {
            mWebSettings.setFixedFontFamily(font);
        }
    }

    /**
     * Forward-only, like setGeolocationEnabled below. No getter here reads either value back.
     */
    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        if (mWebSettings != null) {
            mWebSettings.setGeolocationDatabasePath(databasePath);
        }
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setGeolocationEnabled(flag);
        }
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
        }
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setJavaScriptEnabled(flag);
        }
    }

    /**
     * A null argument becomes NORMAL and is written, matching the getter's null default. Each of
     * the four constants maps by name; for example, TEXT_AUTOSIZING writes the wrapped
     * TEXT_AUTOSIZING.
     */
    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        if (mWebSettings != null) {
            if (l == null) {
                l = LayoutAlgorithm.NORMAL;
            }
            switch (l) {
                case NORMAL:
                    mWebSettings.setLayoutAlgorithm(com.vivo.v5.webkit.WebSettings.LayoutAlgorithm.NORMAL);
                    break;
                case SINGLE_COLUMN:
                    mWebSettings.setLayoutAlgorithm(com.vivo.v5.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    break;
                case NARROW_COLUMNS:
                    mWebSettings.setLayoutAlgorithm(com.vivo.v5.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    break;
                case TEXT_AUTOSIZING:
                    mWebSettings.setLayoutAlgorithm(com.vivo.v5.webkit.WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setLightTouchEnabled(boolean enabled) {
        if (mWebSettings != null) {
            mWebSettings.setLightTouchEnabled(enabled);
        }
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        if (mWebSettings != null) {
            mWebSettings.setLoadWithOverviewMode(overview);
        }
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setLoadsImagesAutomatically(flag);
        }
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        if (mWebSettings != null) {
            mWebSettings.setMediaPlaybackRequiresUserGesture(require);
        }
    }

    @Override
    public void setMinimumFontSize(int size) {
        if (mWebSettings != null) {
            mWebSettings.setMinimumFontSize(size);
        }
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        if (mWebSettings != null) {
            mWebSettings.setMinimumLogicalFontSize(size);
        }
    }

    @Override
    public void setMixedContentMode(int mode) {
        if (mWebSettings != null) {
            mWebSettings.setMixedContentMode(mode);
        }
    }

    /**
     * Forward-only, with no getter here for this flag.
     */
    @Override
    public void setNeedInitialFocus(boolean flag) {
        if (mWebSettings != null) {
            mWebSettings.setNeedInitialFocus(flag);
        }
    }

    /**
     * Discards enabled without touching mWebSettings, so getOffscreenPreRaster stays false.
     */
    @Override
    public void setOffscreenPreRaster(boolean enabled) {

    }

    /**
     * Unlike the other enum setters, a null state is not defaulted. Like a missing wrapped object,
     * it makes the whole call do nothing, so the wrapped plugin state keeps its previous value.
     */
    @Override
    public void setPluginState(PluginState state) {
        if (mWebSettings != null && state != null) {
            switch (state) {
                case ON:
                    mWebSettings.setPluginState(com.vivo.v5.webkit.WebSettings.PluginState.ON);
                    break;
                case ON_DEMAND:
                    mWebSettings.setPluginState(com.vivo.v5.webkit.WebSettings.PluginState.ON_DEMAND);
                    break;
                case OFF:
                    mWebSettings.setPluginState(com.vivo.v5.webkit.WebSettings.PluginState.OFF);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null is treated as NORMAL and written, and HIGH and LOW map by name. No getter here reads
     * this value back.
     */
    @Override
    public void setRenderPriority(RenderPriority priority) {
        if (mWebSettings != null) {
            if (priority == null) {
                priority = RenderPriority.NORMAL;
            }
            switch (priority) {
                case NORMAL:
                    mWebSettings.setRenderPriority(com.vivo.v5.webkit.WebSettings.RenderPriority.NORMAL);
                    break;
                case HIGH:
                    mWebSettings.setRenderPriority(com.vivo.v5.webkit.WebSettings.RenderPriority.HIGH);
                    break;
                case LOW:
                    mWebSettings.setRenderPriority(com.vivo.v5.webkit.WebSettings.RenderPriority.LOW);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Discards enabled without touching mWebSettings, so getSafeBrowsingEnabled returns false
     * regardless.
     */
    @Override
    public void setSafeBrowsingEnabled(boolean enabled) {

    }

    @Override
    public void setSansSerifFontFamily(String font) {
        if (mWebSettings != null) {
            mWebSettings.setSansSerifFontFamily(font);
        }
    }

    @Override
    public void setSaveFormData(boolean save) {
        if (mWebSettings != null) {
            mWebSettings.setSaveFormData(save);
        }
    }

    @Override
    public void setSavePassword(boolean save) {
        if (mWebSettings != null) {
            mWebSettings.setSavePassword(save);
        }
    }

    @Override
    public void setSerifFontFamily(String font) {
        if (mWebSettings != null) {
            mWebSettings.setSerifFontFamily(font);
        }
    }

    @Override
    public void setStandardFontFamily(String font) {
        if (mWebSettings != null) {
            mWebSettings.setStandardFontFamily(font);
        }
    }

    /**
     * Read back through supportMultipleWindows(), which returns false when mWebSettings is null
     * even if true was passed here.
     */
    @Override
    public void setSupportMultipleWindows(boolean support) {
        if (mWebSettings != null) {
            mWebSettings.setSupportMultipleWindows(support);
        }
    }

    @Override
    public void setSupportZoom(boolean support) {
        if (mWebSettings != null) {
            mWebSettings.setSupportZoom(support);
        }
    }

    /**
     * Null becomes NORMAL and is written. The five constants map by name, the same mapping
     * getTextSize uses in reverse, so a stored size reads back as the same constant.
     */
    @Override
    public void setTextSize(TextSize size) {
        if (mWebSettings != null) {
            if (size == null) {
                size = TextSize.NORMAL;
            }
            switch (size) {
                case SMALLEST:
                    mWebSettings.setTextSize(com.vivo.v5.webkit.WebSettings.TextSize.SMALLEST);
                    break;
                case SMALLER:
                    mWebSettings.setTextSize(com.vivo.v5.webkit.WebSettings.TextSize.SMALLER);
                    break;
                case NORMAL:
                    mWebSettings.setTextSize(com.vivo.v5.webkit.WebSettings.TextSize.NORMAL);
                    break;
                case LARGER:
                    mWebSettings.setTextSize(com.vivo.v5.webkit.WebSettings.TextSize.LARGER);
                    break;
                case LARGEST:
                    mWebSettings.setTextSize(com.vivo.v5.webkit.WebSettings.TextSize.LARGEST);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The int is forwarded with no clamping here, and getTextZoom reads it back from the wrapped
     * object.
     */
    @Override
    public void setTextZoom(int textZoom) {
        if (mWebSettings != null) {
            mWebSettings.setTextZoom(textZoom);
        }
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        if (mWebSettings != null) {
            mWebSettings.setUseWideViewPort(use);
        }
    }

    /**
     * ua goes to the wrapped object unchanged, null or empty included. getUserAgentString then
     * reports whatever the wrapped object returns.
     */
    @Override
    public void setUserAgentString(String ua) {
        if (mWebSettings != null) {
            mWebSettings.setUserAgentString(ua);
        }
    }

    /**
     * Getter paired with setSupportMultipleWindows. Both the overridden method and the wrapped
     * call lack a get prefix.
     */
    @Override
    public boolean supportMultipleWindows() {
        if (mWebSettings != null) {
            return mWebSettings.supportMultipleWindows();
        }
        return false;
    }

    /**
     * Paired with setSupportZoom. Reports false, not the last value set, when mWebSettings is
     * null.
     */
    @Override
    public boolean supportZoom() {
        if (mWebSettings != null) {
            return mWebSettings.supportZoom();
        }
        return false;
    }
}
