/*
 * Shows an upgrade row as a standalone PreferenceView. Each constructor looks up the version text
 * and the "new" badge in the already built hierarchy and hides the badge. onAttachedToWindow shows
 * the local version and starts AppUpgradeUtils.checkUpgradeInfo with this view as callback, and
 * onDetachedFromWindow cancels it. onUpgradeResponse rewrites the text and badge and records
 * needUpdate, which onClick reads when reporting. A click opens the store detail page; the
 * update-page trace is sent inside jumpToAppStoreDetail and the click trace after it.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.AppUpgradeUtils
import com.vivo.accessibility.hear.util.Constant
import com.vivo.accessibility.hear.util.FlavorUtil
import com.vivo.accessibility.hear.util.UpgradeInfoCallback
import com.vivo.accessibility.lib.vcode.VCodeReportUtil
import com.vivo.accessibility.reslib.view.PreferenceView
import java.util.HashMap

class AppUpgradePreferenceView : PreferenceView, View.OnClickListener, UpgradeInfoCallback {
    private var context: Context? = null
    private var versionNameView: TextView? = null
    private var newTagView: View? = null
    private var updateAvailable = false

    constructor(context: Context) : super(context, null) {
        // Lookups right after super only find these ids if the PreferenceView constructor has
        // already inflated them; otherwise the fields stay null and the null checks skip every
        // later update.
        findViewById<TextView>(R.id.upgrade_title)
        newTagView = findViewById<View>(R.id.upgrade_new)
        if (newTagView != null) {
            newTagView!!.setVisibility(View.GONE)
        }
        versionNameView = findViewById<TextView>(R.id.upgrade_version_name)
        findViewById<ImageView>(R.id.upgrade_arrow_decoration)
        // Stored after the lookups; it is read only in jumpToAppStoreDetail to start the store
        // activity.
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        findViewById<TextView>(R.id.upgrade_title)
        newTagView = findViewById<View>(R.id.upgrade_new)
        if (newTagView != null) {
            newTagView!!.setVisibility(View.GONE)
        }
        versionNameView = findViewById<TextView>(R.id.upgrade_version_name)
        findViewById<ImageView>(R.id.upgrade_arrow_decoration)
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        findViewById<TextView>(R.id.upgrade_title)
        newTagView = findViewById<View>(R.id.upgrade_new)
        if (newTagView != null) {
            newTagView!!.setVisibility(View.GONE)
        }
        versionNameView = findViewById<TextView>(R.id.upgrade_version_name)
        findViewById<ImageView>(R.id.upgrade_arrow_decoration)
        this.context = context
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val currentVersion = AppUpgradeUtils.getLocalVersionName()
        // Shows the plain version format until a response arrives.
        if (versionNameView != null) {
            versionNameView!!.setText(getContext().getResources().getString(R.string.hear_setting_upgrade_version, currentVersion
            ))
        }
        // 设置点击处理器
        setOnClickListener(this)
        // Each attach starts another check, matched by the cancel in onDetachedFromWindow.
        AppUpgradeUtils.checkUpgradeInfo(this)

    }

    override fun onClick(v: View?) {
        jumpToAppStoreDetail()
        // is_new is "1" only if the last onUpgradeResponse had needUpdate true; before any
        // response it stays "0".
        var isNew = "0"
        if (updateAvailable) {
            isNew = "1"
        }

        var traceType = 0

        val traceParam = mutableMapOf("is_new" to isNew)
        var eventCode = "A678|2|2|10"

        // Sent after the launch attempt, so it is reported even when no store activity exists.
        VCodeReportUtil.getInstance().reportTraceEvent(traceType, eventCode, traceParam, FlavorUtil.isFlavorVivo())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppUpgradeUtils.cancelUpgradeCheck()
    }

    fun jumpToAppStoreDetail() {
        val packageName = "com.vivo.accessibility.avatar"
        val intent = Intent()
        val uri = Uri.Builder()
                .scheme("market").authority("details")
                .appendQueryParameter("id", packageName).build()
        intent.setPackage(Constant.APP_STORE_PACKAGENAME)
        intent.setData(uri)
        // The extras go into a HashMap, which is Serializable, so putExtra stores the whole map
        // under "param".
        val param = HashMap<String, String>()
        param.put("id", "0")
        param.put("is_auto_down", "false")
        param.put("th_name", packageName)
        param.put("th_version", Integer.toString(-1))
        intent.putExtra("param", param)
        // Without NEW_TASK, startActivity from a context that is not an activity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 在非四大组件中启动，需要使用FLAG_ACTIVITY_NEW_TASK

        // A missing store activity raises ActivityNotFoundException, which is swallowed so the
        // traces below still run.
        if (null != context) {
            try {
                context!!.startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
            }
        }

        // The update-page trace (type 2, page "update") is sent on every store jump, before
        // onClick sends its own click trace.
        var traceType = 2
        val traceParam = HashMap<String, String>()
        traceParam.put("page", "update")
        var eventCode = "A678|10047"

        VCodeReportUtil.getInstance().reportTraceEvent(traceType, eventCode, traceParam)

    }

    override fun onUpgradeResponse(needUpdate: Boolean, latestVersion: Boolean, versionName: String, byHandle: Boolean) {
        // With byHandle, the views change only when latestVersion is true: newest-version text and
        // hidden badge. Otherwise needUpdate decides: true shows the badge and the new-version
        // string, and false hides the badge and shows the plain version string, both formatted
        // with versionName.
        if (byHandle) {
            if (latestVersion) {
                if (versionNameView != null) {
                    versionNameView!!.setText(
                            getContext().getResources().getString(R.string.hear_setting_upgrade_version_newest,
                            versionName
                    ))
                }
                if (newTagView != null) {
                    newTagView!!.setVisibility(View.GONE)
                }
            }
        } else {
            if (newTagView != null) {
                newTagView!!.setVisibility(if (needUpdate) View.VISIBLE else View.GONE)
            }
            if (versionNameView != null) {
                versionNameView!!.setText(
                        if (needUpdate) getContext().getResources().getString(R.string.hear_setting_upgrade_version_new,
                        versionName
                ) else getContext().getResources().getString(
                        R.string.hear_setting_upgrade_version, versionName
                ))
            }
        }
        // Recorded in every mode, for onClick's is_new value.
        updateAvailable = needUpdate
    }
}
