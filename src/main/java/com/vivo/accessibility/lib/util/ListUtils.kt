/*
 * Emptiness checks for nullable lists and vararg arrays.
 */
package com.vivo.accessibility.lib.util

object ListUtils {
    fun isListEmpty(list: List<Any?>?): Boolean {
        return list?.isEmpty() ?: true
    }

    fun isEmpty(vararg array: Array<Any>): Boolean {
        // True only when no arrays are passed; their contents are not checked.
        return array.isEmpty()
    }
}
