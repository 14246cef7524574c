/*
 * Returns every start position of chr in str, scanning left to right, including overlapping
 * matches.
 */
package com.vivo.accessibility.hear.util

object StringUtil {
    fun indexOfAll(str: String, chr: String): List<Int> {
        val list = mutableListOf<Int>()
        var index = 0
        while (index < str.length) {
            index = str.indexOf(chr, index)
            if (index == -1) {
                break
            }
            list.add(index)
            // Stepping one past a match allows overlaps: "aaa" with "aa" gives [0, 1].
            index++
        }
        return list
    }
}
