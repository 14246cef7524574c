/*
 * Requests a runtime permission, or shows a non-cancelable explanation dialog instead when the
 * system says a rationale should be shown. The dialog's two buttons report to the caller's
 * optional callback through PermissionDialogClickListener. The listener is tagged 0 for the
 * negative button and 1 for the go-to-settings button.
 */
package com.vivo.accessibility.hear.util

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.torviria.widget.dialog.VigourDialogBuilder
import com.vivo.accessibility.hear.R

import kotlin.jvm.JvmStatic

object PermissionUtilExt {

    @JvmStatic
    fun checkAndRequestPermissions(
        context: Activity,
        permission: String,
        requestCode: Int,
        callback: PermissionUserFunctionCallback?
    ) {
        // Takes the dialog path only when the permission is not granted and a rationale is due. In
        // every other case, including an already granted permission, the system request is made
        // and its result is delivered to the activity for requestCode.
        if (ContextCompat.checkSelfPermission(
                context, permission
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.shouldShowRequestPermissionRationale(context, permission)
        ) {
            showExplanationDialog(context, "", callback)
        } else {
            ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
        }
    }

    fun explainPermissionBeforeRequest(
        context: Activity,
        permission: String,
        result: (agreed: Boolean) -> Unit,
    ) {
    }

    @JvmStatic
    fun showExplanationDialog(
        context: Activity,
        permission: String,
        callback: PermissionUserFunctionCallback?
    ) {
        // The permission argument is formatted into the explanation message. Because the dialog is
        // not cancelable, back presses and outside taps do not dismiss it without a button choice.
        VigourDialogBuilder(context, -2)
            .setTitle(context.getString(R.string.hear_permission_requset_title))
            .setMessage(context.getString(R.string.hear_app_camera_permission_explain, permission))
            .setNegativeButton(
                R.string.hear_dialog_btn_negative,
                PermissionDialogClickListener(callback, 0)
            )
            .setPositiveButton(
                R.string.hear_go_settings,
                PermissionDialogClickListener(callback, 1)
            )
            .setCancelable(false)
            .create().show()
    }
}
