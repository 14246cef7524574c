/*
 * Settings screen where the user picks a chat font size on a stepped seek bar, previews it on
 * sample messages, and saves it with the Done button. onCreate inflates one of two layouts
 * depending on the ROM check, then initView loads the stored size into fontSize and the bar, and
 * only after that does initListener attach the bar listener. setProgressByFontSize and
 * updateFontSize translate between seven bar positions (0 to 60 in steps of 10) and sizes 16, 20,
 * 24, 28, 32, 36 and 50. onResume posts margin updates that need measured widths, so they run only
 * after layout.
 */
package com.vivo.accessibility.hear.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.entity.HearMessage
import com.vivo.accessibility.hear.ui.FontSizeAdapter
import com.vivo.accessibility.hear.util.FlavorUtil
import com.vivo.accessibility.lib.util.DensityUtils
import com.vivo.accessibility.lib.util.NightModeUtil
import com.vivo.accessibility.lib.util.RomVersionUtil
import com.vivo.accessibility.lib.util.SPUtils
import com.vivo.accessibility.lib.vcode.VCodeReportUtil
import com.vivo.accessibility.lib.view.DividerItemDecoration

class FontSizeSettingsActivity : BaseVigourCompactActivity() {
    /**
     * Renders the preview messages; every size change is pushed into it.
     */
    var adapter: FontSizeAdapter? = null
    /**
     * Built only when null; initView adds it to the list.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Default 20 matches the stored-preference default and the fallback branches of both mappings.
     */
    var fontSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View
        // onResume checks the same condition and reads different view ids in each branch, so each
        // layout must contain the ids that its branch uses.
        view = if (RomVersionUtil.isRom13()) {
            View.inflate(BaseApplication.getAppContext(), R.layout.activity_font_size_settings_os2, null)
        } else {
            View.inflate(BaseApplication.getAppContext(), R.layout.activity_font_size_settings, null)
        }
        // The container must already exist once super.onCreate returns, or the !! throws.
        fragmentContainer!!.addView(view)
        window.statusBarColor = getColor(R.color.white)
        val decorView = window.decorView
        // ORing keeps the existing flags and adds dark icons for the white status bar and the
        // navigation bar.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        initView()
        initListener()
    }

    fun initListener() {
        findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Snap the progress to the nearest step of 10
                if (progress % 10 != 0) {
                    // Rounds to the nearest ten, so 14 becomes 10 and 15 becomes 20; setting
                    // progress calls this listener again with the snapped value.
                    findViewById<SeekBar>(R.id.seek_bar).progress = (progress + 5) / 10 * 10
                }
                if (seekBar != null) {
                    // Reads the bar's progress instead of the parameter so that the snapped value
                    // is used.
                    val level = seekBar.progress
                    updateFontSize(level)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
        })
    }

    fun initView() {
        setCenterTitle(getString(R.string.hear_settings_font_size))
        setTiltRightText(getString(R.string.hear_settings_font_size_finish))
        setTiltRightTextColor(getColor(R.color.os_11_common_blue))
        // If rightButton is null, no Done handler is attached and nothing is saved.
        rightButton?.setOnClickListener { v: View? -> onDoneClicked(v) }
        // Three sample messages give the adapter something to draw at the chosen size.
        val testMessages = ArrayList<HearMessage>()
        testMessages.add(HearMessage(getString(R.string.hear_font_size_msg_one), 2, 0, System.currentTimeMillis(), ""))
        testMessages.add(HearMessage(getString(R.string.hear_font_size_msg_two), 1, 0, System.currentTimeMillis(), ""))
        testMessages.add(HearMessage(getString(R.string.hear_font_size_msg_there), 1, 0, System.currentTimeMillis(), ""))
        adapter = FontSizeAdapter(testMessages)
        // The cast throws if the stored value is not an Int; 20 is used when nothing is stored.
        this.fontSize = SPUtils.get("hear_font_size", 20) as Int
        // Runs before initListener attaches the listener, so setting the bar here does not call
        // updateFontSize.
        setProgressByFontSize()
        adapter?.setFontSize(this.fontSize)
        findViewById<RecyclerView>(R.id.rvMsg).layoutManager = LinearLayoutManager(this)
        if (itemDecoration == null) {
            val space = Rect()
            // 20dp of space above each item in the preview list.
            space.top = DensityUtils.dp2px(BaseApplication.getAppContext(), 20.0f)
            itemDecoration = DividerItemDecoration(space, 0)
        }
        itemDecoration?.let { findViewById<RecyclerView>(R.id.rvMsg).addItemDecoration(it) }
        findViewById<RecyclerView>(R.id.rvMsg).adapter = adapter
    }

    fun setProgressByFontSize() {
        // An unlisted stored size such as 18 places the bar at 10, while fontSize stays 18 until
        // the bar is moved.
        when (fontSize) {
            16 -> findViewById<SeekBar>(R.id.seek_bar).progress = 0
            20 -> findViewById<SeekBar>(R.id.seek_bar).progress = 10
            24 -> findViewById<SeekBar>(R.id.seek_bar).progress = 20
            28 -> findViewById<SeekBar>(R.id.seek_bar).progress = 30
            32 -> findViewById<SeekBar>(R.id.seek_bar).progress = 40
            36 -> findViewById<SeekBar>(R.id.seek_bar).progress = 50
            50 -> findViewById<SeekBar>(R.id.seek_bar).progress = 60
            else -> findViewById<SeekBar>(R.id.seek_bar).progress = 10
        }
    }

    fun updateFontSize(level: Int) {
        // Inverse of setProgressByFontSize; the last step jumps from 36 to 50, and any value that
        // is not a listed step falls back to 20.
        fontSize = when (level) {
            0 -> 16
            10 -> 20
            20 -> 24
            30 -> 28
            40 -> 32
            50 -> 36
            60 -> 50
            else -> 20
        }
        adapter?.setFontSize(fontSize)
        // Rebinds every row so that the preview redraws at the new size.
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        if (RomVersionUtil.isRom13()) {
            // ?.let skips any of these ids that the layout does not contain.
            findViewById<View>(R.id.view1)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view2)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view3)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view4)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view5)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view6)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view7)?.let { NightModeUtil.setForbidNightMode(it) }
            findViewById<View>(R.id.view8)?.let { NightModeUtil.setForbidNightMode(it) }
            // Posting defers the update until after layout, when view1's measuredWidth is set.
            findViewById<View>(R.id.view1).post { updateSeekBarMargins(this) }
        } else {
            // Deferred for the same reason: seek_bg's measured width is read inside.
            findViewById<LinearLayout>(R.id.seek_bg).post { updateStepMargins(this) }
        }
    }

    /**
     * Saves the selected font size, reports it and closes the screen.
     *
     * @param view clicked view
     */
    private fun onDoneClicked(view: View?) {
        // This is the only place that stores the size, so leaving the screen any other way keeps
        // the previous value.
        SPUtils.putApply("hear_font_size", fontSize)
        reportData(fontSize.toString())
        finish()
    }

    /**
     * Sends one trace event whose single "size" entry is the chosen size as text, such as "24".
     */
    fun reportData(fontSize: String) {
        val singleValue: MutableMap<String, String> = HashMap()
        singleValue["size"] = fontSize
        VCodeReportUtil.getInstance().reportTraceEvent(0, "A678|2|3|10", singleValue, FlavorUtil.isFlavorVivo())
    }

    companion object {
        /**
         * Insets the bar on both sides by view1's measured width and sets its top margin from a
         * dimension resource.
         */
        private fun updateSeekBarMargins(activity: FontSizeSettingsActivity) {
            val offset = activity.findViewById<View>(R.id.view1).measuredWidth
            val params = activity.findViewById<SeekBar>(R.id.seek_bar).layoutParams as RelativeLayout.LayoutParams
            params.marginStart = offset
            params.marginEnd = offset
            params.topMargin = activity.resources.getDimensionPixelOffset(R.dimen.hear_font_size_seekbar_margin_top_os2)
            activity.findViewById<SeekBar>(R.id.seek_bar).layoutParams = params
        }

        private fun updateStepMargins(activity: FontSizeSettingsActivity) {
            val dotSize = DensityUtils.dp2px(activity, 72.0f)
            val seekBg = activity.findViewById<LinearLayout>(R.id.seek_bg)
            val width = seekBg.measuredWidth
            // Splits the free width into six gaps: with width 1000px and a 216px dotSize, (1000 -
            // 216) / 6 = 130px, with integer division.
            val offset = (width - dotSize) / 6

            // 更新 view_1
            var params = activity.findViewById<ImageView>(R.id.view_1).layoutParams as LinearLayout.LayoutParams
            params.marginStart = offset
            // Assigning the params back makes the view apply the new margin at the next layout.
            activity.findViewById<ImageView>(R.id.view_1).layoutParams = params

            // 更新 view_2
            params = activity.findViewById<ImageView>(R.id.view_2).layoutParams as LinearLayout.LayoutParams
            params.marginStart = offset
            activity.findViewById<ImageView>(R.id.view_2).layoutParams = params

            // 更新 view_3
            params = activity.findViewById<ImageView>(R.id.view_3).layoutParams as LinearLayout.LayoutParams
            params.marginStart = offset
            activity.findViewById<ImageView>(R.id.view_3).layoutParams = params

            // 更新 view_4
            params = activity.findViewById<ImageView>(R.id.view_4).layoutParams as LinearLayout.LayoutParams
            params.marginStart = offset
            activity.findViewById<ImageView>(R.id.view_4).layoutParams = params

            // 更新 view_5
            params = activity.findViewById<ImageView>(R.id.view_5).layoutParams as LinearLayout.LayoutParams
            params.marginStart = offset
            activity.findViewById<ImageView>(R.id.view_5).layoutParams = params

            // 更新 view_6
            params = activity.findViewById<ImageView>(R.id.view_6).layoutParams as LinearLayout.LayoutParams
            params.marginStart = offset
            activity.findViewById<ImageView>(R.id.view_6).layoutParams = params
        }
    }
}
