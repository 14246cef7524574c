package com.vivo.accessibility.lib.util;

import java.util.regex.Pattern;

/**
 * Text the user may type: Chinese characters, letters, digits and punctuation. Emoji and other
 * symbols are refused.
 */
public class RegexUtil {

    private static final String ALLOWED = "\\u4e00-\\u9fa5\\u3400-\\u4dbfa-zA-Z0-9\\p{P}+=<>$^`|~￥";
    private static final Pattern COMMON_WORD = Pattern.compile("[" + ALLOWED + "]*");
    private static final Pattern EDIT_TEXT = Pattern.compile("[" + ALLOWED + "\\s]*");

    public static boolean isCommonWord(String text) {
        return text != null && COMMON_WORD.matcher(text).matches();
    }

    public static boolean isEditTextLegal(String text) {
        return text != null && EDIT_TEXT.matcher(text).matches();
    }
}
