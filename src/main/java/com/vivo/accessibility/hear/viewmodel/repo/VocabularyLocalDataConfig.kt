/*
 * Holds the fixed list of vocabulary categories, each pairing a JSON file path with a localized
 * title and an icon resource. initLocalConfig fills the shared list once. LOCAL_CONFIG hands out
 * that live list itself, while getTitleList copies out the titles. Both readers give empty results
 * until initLocalConfig has succeeded. The order in which entries are added here is the order both
 * return.
 */
package com.vivo.accessibility.hear.viewmodel.repo

import android.content.Context

import com.vivo.accessibility.hear.HearApplicationStarter
import com.vivo.accessibility.hear.R

object VocabularyLocalDataConfig {

    /**
     * Stays empty until initLocalConfig runs while the application is available.
     */
    private val localConfig = arrayListOf<VocabularyConfig>()

    /**
     * 初始化配置
     */
    @JvmStatic
    fun initLocalConfig() {
        // A filled list is never rebuilt, so titles keep the strings resolved at the first
        // successful call even if the locale changes later.
        if (localConfig.isNotEmpty()) {
            return
        }
        // If the application is null nothing is added, the list stays empty, and a later call
        // tries again.
        val context: Context? = HearApplicationStarter.getInstance().application
        context?.run {
            // Nine entries are added in this order, and getString resolves each title through the
            // application context at this moment.
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/common_sign_language_word.json",
                    title = getString(R.string.hear_app_vocabulary_common),
                    iconResId = R.drawable.avatar_vocabulary_icon_common
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/relationship_sign_language_word.json",
                    title = getString(R.string.hear_app_vocabulary_relationship),
                    iconResId = R.drawable.avatar_vocabulary_icon_relationship
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/profession_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_profession),
                    iconResId = R.drawable.avatar_vocabulary_icon_profession
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/digital_metering_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_digital),
                    iconResId = R.drawable.avatar_vocabulary_icon_digital
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/time_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_time),
                    iconResId = R.drawable.avatar_vocabulary_icon_time
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/food_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_food),
                    iconResId = R.drawable.avatar_vocabulary_icon_food
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/place_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_place),
                    iconResId = R.drawable.avatar_vocabulary_icon_place
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/traffic_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_traffic),
                    iconResId = R.drawable.avatar_vocabulary_icon_traffic
                )
            )
            localConfig.add(
                VocabularyConfig(
                    fileName = "vocalbulary/natural_landscape_sign_language_word.json",
                    title = getString(R.string.hear_app_vocalbulary_natural),
                    iconResId = R.drawable.avatar_vocabulary_icon_natural
                )
            )
        }
    }

    /**
     * 全部词汇本地数据配置
     */
    val LOCAL_CONFIG: ArrayList<VocabularyConfig>
        get() = localConfig

    /**
     * 获取标题全部数据
     */
    fun getTitleList(): List<String> {
        // Builds a fresh list on each call, with one title per entry in config order. Before
        // initialization it is empty, and editing the result leaves localConfig untouched.
        return arrayListOf<String>().apply {
            localConfig.forEach {
                add(it.title)
            }
        }
    }

}
