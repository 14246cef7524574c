/*
 * Shows the app's upgrade row in a settings screen. It displays the local version name, asks
 * AppUpgradeUtils for upgrade info, and reacts to the callback by rewriting the version text and
 * toggling a "new" badge. Views are looked up in onCreateView and filled in onBindView, so
 * onUpgradeResponse null-checks each one before touching it. updateAvailable carries the last
 * response's needUpdate to the click handler, which opens an app store detail page and reports the
 * click. onPrepareForRemoval cancels the check started in onBindView.
 */
package com.vivo.accessibility.hear.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.AppUpgradeUtils
import com.vivo.accessibility.hear.util.Constant
import com.vivo.accessibility.hear.util.FlavorUtil
import com.vivo.accessibility.hear.util.UpgradeInfoCallback
import com.vivo.accessibility.lib.vcode.VCodeReportUtil
import java.util.HashMap

class AppUpgradePreference : Preference, Preference.OnPreferenceClickListener, UpgradeInfoCallback {
    private var context: Context? = null
    private var versionNameView: TextView? = null
    private var newTagView: View? = null
    /**
     * Set only by onUpgradeResponse, so it stays false until a response arrives and a click before
     * then reports is_new as "0".
     */
    private var updateAvailable = false

    constructor(context: Context) : super(context, null) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
    }

    override fun onBindView(view: View?) {
        super.onBindView(view)
        val currentVersion = AppUpgradeUtils.getLocalVersionName()
        // 当前版本
        if (versionNameView != null) {
            // Shows the local version in the plain format first; onUpgradeResponse may overwrite
            // it once the check answers.
            versionNameView!!.text = getContext().resources.getString(R.string.hear_setting_upgrade_version, currentVersion)
        }
        // 设置点击处理器
        onPreferenceClickListener = this
        // The listener and the check are set up on every bind, so each rebinding issues another
        // checkUpgradeInfo call.
        AppUpgradeUtils.checkUpgradeInfo(this)
    }

    override fun onCreateView(parent: ViewGroup?): View {
        val root = super.onCreateView(parent)

        val titleView = root.findViewById<TextView>(R.id.upgrade_title)

        newTagView = root.findViewById(R.id.upgrade_new)
        if (newTagView != null) {
            // The badge starts hidden, and only onUpgradeResponse makes it visible when needUpdate
            // is true.
            newTagView!!.visibility = View.GONE
        }

        versionNameView = root.findViewById(R.id.upgrade_version_name)

        val arrowView = root.findViewById<ImageView>(R.id.upgrade_arrow_decoration)

        val traceParam = HashMap<String, String>()
        traceParam.put("page", "update")
        var eventCode = "A678|10047"

        // Reports the update page with trace type 2 each time the row's view is created.
        VCodeReportUtil.getInstance().reportTraceEvent(2, eventCode, traceParam)

        return root
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        // Opens the store before reporting; is_new is "1" only when the last response said an
        // update is needed.
        jumpToAppStoreDetail()

        var isNew = "0"
        if (updateAvailable) {
            isNew = "1"
        }

        var traceType = 0

        val traceParam = mutableMapOf("is_new" to isNew)
        var eventCode = "A678|2|2|10"

        VCodeReportUtil.getInstance().reportTraceEvent(traceType, eventCode, traceParam, FlavorUtil.isFlavorVivo())

        return true
    }

    fun jumpToAppStoreDetail() {
        val packageName = "com.vivo.accessibility.avatar"
        val intent = Intent()
        val uri = Uri.Builder().scheme("market").authority("details").appendQueryParameter("id", packageName).build()
        intent.setPackage(Constant.APP_STORE_PACKAGENAME)
        intent.data = uri
        val param = HashMap<String, String>()
        param["id"] = "0"
        param["is_auto_down"] = "false"
        param["th_name"] = packageName
        param["th_version"] = "-1"
        // Extra parameters travel together as one HashMap under the key "param".
        intent.putExtra("param", param)
        // NEW_TASK is needed because the start may come from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // With no matching activity the exception is swallowed, so the click then only reports.
        if (null != context) {
            try {
                context!!.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app store activity can handle the intent, so nothing is launched.
            }
        }
    }

    override fun onPrepareForRemoval() {
        super.onPrepareForRemoval()
        // Pairs with the checkUpgradeInfo call in onBindView, cancelling it when the row is
        // removed.
        AppUpgradeUtils.cancelUpgradeCheck()
    }

    override fun onUpgradeResponse(needUpdate: Boolean, latestVersion: Boolean, versionName: String, byHandle: Boolean) {
        // With byHandle, the views change only when latestVersion is true: newest-version text and
        // hidden badge. Otherwise needUpdate decides; with versionName "2.0", true shows the badge
        // and the new-version string, and false hides the badge and shows the plain string with
        // "2.0".
        if (byHandle) {
            if (latestVersion) {
                if (versionNameView != null) {
                    versionNameView!!.text = getContext().resources.getString(R.string.hear_setting_upgrade_version_newest, versionName)
                }
                if (newTagView != null) {
                    newTagView!!.visibility = View.GONE
                }
            }
        } else {
            if (newTagView != null) {
                newTagView!!.visibility = if (needUpdate) View.VISIBLE else View.GONE
            }
            if (versionNameView != null) {
                versionNameView!!.text = if (needUpdate) getContext().resources.getString(R.string.hear_setting_upgrade_version_new, versionName) else getContext().resources.getString(R.string.hear_setting_upgrade_version, versionName)
            }
        }
        // Stored in both modes, even when a byHandle response leaves the views unchanged.
        updateAvailable = needUpdate
    }

}
