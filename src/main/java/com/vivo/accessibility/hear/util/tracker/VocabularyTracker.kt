/*
 * Builds analytics events for the vocabulary, practice, learning-page and translation screens and
 * hands each one to VCodeReportUtil.reportTraceEvent, with the same leading argument and the
 * flavor check as the last argument. The button names and the translation toast text come from
 * string resources loaded by initConst. Until initConst runs, those fields stay empty, so any
 * event that reports them carries empty values.
 */
package com.vivo.accessibility.hear.util.tracker

import android.content.Context
import com.vivo.accessibility.hear.HearApplicationStarter
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.FlavorUtil
import com.vivo.accessibility.lib.vcode.VCodeReportUtil

object VocabularyTracker {
    var BTN_NAME_VOCABULARY = ""
    private var translateNoSupportTip = ""
    var BTN_NAME_PRACTICE = ""

    @JvmStatic
    fun trackPageStayDuration(params: Map<String, String>) {
        VCodeReportUtil.getInstance().reportTraceEvent(
            2, "A678|10101", params, FlavorUtil.isFlavorVivo()
        )
    }

    /**
     * Sends the duration as a decimal string, for example 1500 becomes "1500", because every
     * parameter value is a string.
     */
    fun trackPracticeGuideTime(time: Long) {
        VCodeReportUtil.getInstance().reportTraceEvent(
            2,
            "A678|10083",
            hashMapOf("duration" to time.toString()),
            FlavorUtil.isFlavorVivo()
        )
    }

    /**
     * The boolean is encoded as "1" for a match and "2" for a miss, never as "0".
     */
    fun trackPracticeRecognizeResult(word: String, result: Boolean) {
        VCodeReportUtil.getInstance().reportTraceEvent(
            2, "A678|10082", hashMapOf(
                "word" to word,
                "result" to if (result) "1" else "2"
            ), FlavorUtil.isFlavorVivo()
        )
    }

    @JvmStatic
    fun trackLearnPageClick(
        funcType: String
    ) {
        VCodeReportUtil.getInstance().reportTraceEvent(
            2, "A678|10079", hashMapOf(
                "from" to "1",
                "func_type" to funcType
            ), FlavorUtil.isFlavorVivo()
        )
    }

    /**
     * funcType defaults to the localized vocabulary label, which is read when each call is made,
     * so calls made before initConst send an empty func_type.
     */
    @JvmStatic
    fun trackVocabularyBtnEvent(
        btnName: String, wordName: String = "", funcType: String = BTN_NAME_VOCABULARY
    ) {
        val map = hashMapOf("btn" to btnName, "func_type" to funcType)
        // The Thesaurus key is only present when a word name is given, so an empty name leaves
        // that key out instead of sending an empty value.
        if (wordName.isNotEmpty()) {
            map["Thesaurus"] = wordName
        }
        VCodeReportUtil.getInstance().reportTraceEvent(
            2, "A678|10080", map, FlavorUtil.isFlavorVivo()
        )
    }

    @JvmStatic
    fun trackTranslateFailed(content: String) {
        VCodeReportUtil.getInstance().reportTraceEvent(
            2, "A678|10081", hashMapOf(
                "content" to content,
                "toast" to translateNoSupportTip
            ), FlavorUtil.isFlavorVivo()
        )
    }

    /**
     * If the application instance is not available yet, the btn value falls back to an empty
     * string instead of failing.
     */
    @JvmStatic
    fun trackLearnPageEnter() {
        VCodeReportUtil.getInstance().reportTraceEvent(
            2, "A678|10069", hashMapOf(
                "page" to "setting_home",
                "btn" to (HearApplicationStarter.getInstance().application?.getString(R.string.hear_app_learn_page)
                    ?: "")
            ), FlavorUtil.isFlavorVivo()
        )
    }

    /**
     * Has to run with a Context before the tracking methods are used, because they read these
     * fields instead of resolving the resources themselves.
     */
    fun initConst(context: Context) {
        BTN_NAME_VOCABULARY = context.getString(R.string.hear_app_track_vocabulary)
        translateNoSupportTip = context.getString(R.string.hear_app_translate_no_support)
        BTN_NAME_PRACTICE = context.getString(R.string.hear_app_track_practice)
        context.getString(R.string.hear_app_track_page_translate)
    }
}
