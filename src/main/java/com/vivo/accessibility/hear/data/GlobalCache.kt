/*
 * Holds the chosen playback speed label in memory and in shared preferences, and maps it to a
 * numeric level. initData reads the stored label, falling back to the medium string, and passes it
 * to updateSpeedText. That method sets the label, recomputes the level and saves the label.
 */
package com.vivo.accessibility.hear.data

import com.vivo.accessibility.hear.HearApplicationStarter
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.lib.util.SPUtils

object GlobalCache {

    const val SPEED_KEY = "other_speed"
    private const val SPEED_FAST = 1
    private const val SPEED_NOR = 4
    private const val SPEED_SLOW = 7

    private var playSpeedText: String? = null
    /**
     * Read through speedForWebRtc. It stays 4 until a label is mapped, and keeps its last value
     * while the application is null.
     */
    private var speedForMessage = SPEED_NOR
    val speedForWebRtc get() = speedForMessage

    val speedText get() = playSpeedText ?: ""

    fun initData() {
        val defaultSpeed = HearApplicationStarter.getInstance().application?.getString(R.string.hear_speed_medium)
        val value = SPUtils.get(SPEED_KEY, defaultSpeed ?: "")
        // A stored value that is not a String is ignored, so the label stays null and the level
        // keeps its default.
        if (value is String) {
            updateSpeedText(value)
        }
    }

    fun updateSpeedText(speed: String?) {
        this.playSpeedText = speed
        HearApplicationStarter.getInstance().application?.let {
            // For example, a label equal to the slow string gives 7, while a null or unrecognised
            // label gives 4.
            speedForMessage = when {
                playSpeedText == it.getString(R.string.hear_speed_fast) -> SPEED_FAST
                playSpeedText == it.getString(R.string.hear_speed_slow) -> SPEED_SLOW
                else -> SPEED_NOR
            }
        }
        SPUtils.putApply(SPEED_KEY, playSpeedText)
    }

}
