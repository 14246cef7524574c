package com.vivo.accessibility.hear.util

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class TranslateFilter : InputFilter {

    // The empty pattern matched every input and so refused all typing: it now matches emoji.
    private val pattern: Pattern =
        Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\ud83e\\udd00-\\ud83e\\udfff]|[\\u2600-\\u27ff]",
            Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)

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
