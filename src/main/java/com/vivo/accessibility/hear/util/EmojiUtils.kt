/*
 * Detects and strips characters that match one fixed pattern of surrogate-pair ranges and symbol
 * code point ranges; the pattern is compiled once and shared by both methods.
 */
package com.vivo.accessibility.hear.util

import java.util.regex.Matcher
import java.util.regex.Pattern

object EmojiUtils {


    private val emojiPattern = Pattern.compile(
        "[\ud83c\udd70-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udd00-\ud83e\uddff]|[\u2300-\u27bf]|[\u2b00-\u2bff]|[\u2190-\u21ff]" +
                "|[\u2900-\u297f]|[\u203c]|[\u00a9\u00ae]",
        Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE
    )

    fun containsEmoji(source: CharSequence): Boolean {
        return emojiPattern.matcher(source).find()
    }

    fun replaceEmojiWithString(source: String): String {
        // Returns the same source instance when nothing matches; otherwise returns a copy with
        // every match removed.
        val matcher: Matcher = emojiPattern.matcher(source)
        if (matcher.find()) {
            return matcher.replaceAll("")
        }
        return source
    }
}
