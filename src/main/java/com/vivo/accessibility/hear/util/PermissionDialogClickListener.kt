/*
 * Dismisses the dialog and reports true to the callback when this listener was built with which
 * equal to 0, whatever button index is passed in.
 */
package com.vivo.accessibility.hear.util

import android.content.DialogInterface

/**
 * 权限说明框的按钮：0 取消（用户拒绝），1 去设置
 */
class PermissionDialogClickListener(
    private val callback: PermissionUserFunctionCallback?,
    private val which: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, button: Int) {
        dialog?.dismiss()
        callback?.onPermissionResult(which == 0)
    }
}
