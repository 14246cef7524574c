/*
 * String extensions; JvmName exposes them to Java as static methods of StringUtilKt.
 */
@file:JvmName("StringUtilKt")

package com.vivo.accessibility.hear.util

val specialChars = listOf('①', '②', '③', '④', '⑤', '⑥', '⑦', '⑧', '⑨')

/**
 * Removes the circled digits one to nine and keeps every other character, e.g. "②cat" gives "cat".
 */
fun String.filterSerialNum(): String {
    val builder = StringBuilder()
    toCharArray().forEach {
        if (!specialChars.contains(it)) builder.append(it)
    }
    return builder.toString()
}

fun String.indexOfAll(pattern: String): List<Int> {
    return StringUtil.indexOfAll(this, pattern)
}
