/*
 * Callback that tells a caller whether a permission was refused by the user's own choice.
 */
package com.vivo.accessibility.hear.util

interface PermissionUserFunctionCallback {
    /**
     * 权限被拒绝后的回调，是否为用户点击的拒绝
     */
    fun onPermissionResult(denyByUser: Boolean)
}
