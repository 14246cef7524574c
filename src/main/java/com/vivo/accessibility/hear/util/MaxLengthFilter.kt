/*
 * Length filter that trims input past the maximum and also reports to a callback how many
 * characters would remain after each edit; a negative value means the edit went over the limit.
 */
package com.vivo.accessibility.hear.util

import android.text.InputFilter
import android.text.Spanned

class MaxLengthFilter(max: Int, private val remainCallback: (remain: Int) -> Unit) :
    InputFilter.LengthFilter(max) {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // 可接受字符串数量
        val keep = max - (dest.length - (dend - dstart))

        val len = end - start

        // num is the room left after this edit. Example: max 10, dest 8 chars, nothing replaced, a
        // 3-char insert gives keep 2. The callback then receives -1, and only the first 2 chars
        // are inserted.
        val num = keep - len
        remainCallback.invoke(num)
        if (keep <= 0) {
            return ""
        } else if (keep >= len) {
            return null // keep original
        } else {
            // keep3 is the cut position inside source, measured from start rather than from 0.
            val keep3: Int = keep + start
            // 字符串的代理对处理
            if (Character.isHighSurrogate(source[keep3 - 1])) {
                // If the cut would split a surrogate pair, the high half is dropped too; if that
                // leaves nothing, nothing is inserted.
                if (keep3 - 1 == start) {
                    return ""
                }
                return source.subSequence(start, keep3 - 1)
            }
            return source.subSequence(start, keep3)
        }
    }

}
