/*
 * Input filter that rejects an entire inserted chunk when the case-insensitive pattern finds a
 * match in it; returning null keeps the typed text unchanged.
 */
package com.vivo.accessibility.hear.util

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class TranslateFilter : InputFilter {

    private val pattern: Pattern =
        Pattern.compile("", Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)

    override fun filter(
        source: CharSequence, start: Int, end: Int,
        dest: Spanned?, dstart: Int, dend: Int
    ): CharSequence? {
        // Reject input that contains a match
        val clear = pattern.matcher(source)
        if (clear.find()) return ""
        return null
    }

}
