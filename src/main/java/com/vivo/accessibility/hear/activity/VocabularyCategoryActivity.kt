/*
 * Shows the vocabulary categories in a VocabularyCategoryLayout built in code and filled from
 * VocabularyLocalDataConfig. Tapping a category opens VocabularyActivity for it and reports the
 * click. Stay time between onResume and onPause is reported as in VocabularyActivity, but without
 * a second_page entry.
 */
package com.vivo.accessibility.hear.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.ui.VocabularyCategoryLayout
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker
import com.vivo.accessibility.hear.viewmodel.repo.VocabularyLocalDataConfig

class VocabularyCategoryActivity : BaseVigourCompactActivity() {
    var categoryLayout: VocabularyCategoryLayout? = null
    /**
     * Belongs to each instance, unlike VocabularyActivity's timestamp, which is shared through its
     * companion.
     */
    private var resumeTimestamp: Long = 0

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, VocabularyCategoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
        categoryLayout = VocabularyCategoryLayout(this)
        categoryLayout?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentLayout(categoryLayout)
        setCenterTitle(getString(R.string.hear_avatar_vocabulary))

        categoryLayout?.run {
            // The click callback receives the category string, which becomes the title of the
            // launched VocabularyActivity and the tracked event value.
            onItemClickListener = {
                VocabularyActivity.launch(this@VocabularyCategoryActivity, it)
                VocabularyTracker.trackVocabularyBtnEvent(
                    VocabularyTracker.BTN_NAME_VOCABULARY,
                    it,
                    VocabularyTracker.BTN_NAME_VOCABULARY
                )
            }
        }
        // initLocalConfig runs before LOCAL_CONFIG is read, so setData sees the loaded
        // configuration.
        VocabularyLocalDataConfig.initLocalConfig()
        categoryLayout?.setData(VocabularyLocalDataConfig.LOCAL_CONFIG)
        // Posts a CategoryAnimRunnable with code 3 for the next animation frame, after the data
        // has been set.
        categoryLayout?.postOnAnimation(CategoryAnimRunnable(this, 3))
    }

    override fun onResume() {
        super.onResume()
        resumeTimestamp = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        val map: HashMap<String, String> = HashMap()
        val funcType = getString(R.string.hear_app_track_vocabulary)
        map["func_type"] = funcType
        map["duration"] =
            (SystemClock.elapsedRealtime() - resumeTimestamp).toString()
        VocabularyTracker.trackPageStayDuration(map)
    }
}
