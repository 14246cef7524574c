/*
 * Declares a listener for integer status changes, where -1 means closed.
 */
package com.vivo.accessibility.hear.ui

interface WebsocketCallback {

    companion object {

        /** 关闭 */
        const val STATUS_CLOSED = -1
    }


    /**
     * 状态变化
     */
    fun onStatusChanged(status: Int)

}
