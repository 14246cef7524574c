/*
 * Shows a fixed common vocabulary entry above a two-column grid of other vocabulary categories,
 * and reports the chosen title through onItemClickListener. setData removes any config whose title
 * equals commonVocabularyTitle before passing the rest to VocabularyListAdapter2, so that entry
 * appears only once. Taps on both the common entry and grid cells are dropped while guideShowing
 * is true. showGuideIfNeed sets that flag and opens a tips popup below the description view, and
 * the popup's dismiss listener is built with this layout.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.ClickUtils
import com.vivo.accessibility.hear.viewmodel.repo.VocabularyConfig
import com.vivo.accessibility.lib.util.DensityUtils
import com.vivo.accessibility.lib.util.FontsUtil
import com.vivo.accessibility.lib.util.SPUtils

class VocabularyCategoryLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }


    /**
     * The callback checks guideShowing when the tap happens, so a grid tap made while the guide
     * popup is open is dropped instead of forwarded.
     */
    private val adapter = VocabularyListAdapter2(ArrayList()) {
        if (!this.guideShowing) {
            onItemClickListener?.invoke(it)
        }
    }

    private val itemCommonView: View

    val commonVocabularyTitle = context.getString(R.string.hear_app_common_vocabulary)
    var onItemClickListener: ((String) -> Unit)? = null
    private val itemDescView: View
    /**
     * Held as a Lazy so the popup is only built when showGuideIfNeed first reads guideWindow; the
     * 293dp width set here is replaced there by a width taken from the common entry.
     */
    private val guideWindowLazy = lazy {
        val guideWindow = VTipsPopupWindow(context)
        guideWindow.setHelpTips(context.getString(R.string.hear_general_guide))
        guideWindow.setArrowGravity(Gravity.TOP)
        guideWindow.width = DensityUtils.dp2px(context, 293.0F)
        guideWindow.setFocusable(true)
        guideWindow.setOnDismissListener(GuideDismissListener(this))
        guideWindow
    }
    private val guideWindow: VTipsPopupWindow by guideWindowLazy
    var guideShowing = false

    init {
        LayoutInflater.from(context).inflate(R.layout.hear_app_avatar_vocabulary_category_layout, this, true).run {

            itemCommonView = findViewById(R.id.itemCommonView)
            val rvMain = findViewById<RecyclerView>(R.id.rvMain)
            findViewById<TextView>(R.id.tvCommonItemName)?.typeface = FontsUtil.setHanYiTypeface(50, DEFAULT_VALUE)
            itemDescView = findViewById(R.id.tvCommonItemDesc)
            rvMain.layoutManager = GridLayoutManager(context, 2)
            rvMain.adapter = adapter
            // Debounced at 500 ms, and it sends commonVocabularyTitle, the same string setData
            // filters out of the grid.
            ClickUtils.applyGlobalDebouncing(itemCommonView, 500L) {
                if (!guideShowing) {
                    onItemClickListener?.invoke(commonVocabularyTitle)
                }
            }
        }
        orientation = LinearLayout.VERTICAL
    }

    fun setData(data: List<VocabularyConfig>) {
        // An empty list returns early and leaves the grid's previous items in place instead of
        // clearing them.
        if (data.isEmpty()) {
            return
        }
        var excludeCommonVocabulary = ArrayList<VocabularyConfig>()
        data.filter {
            it.title != commonVocabularyTitle
        }.mapTo(excludeCommonVocabulary){
            it
        }
        adapter.setData(excludeCommonVocabulary)
    }

    var isGuideShowChanged: (Boolean)->Unit = {}

    fun showGuideIfNeed() {
        // The guide opens only when the stored "sp_word_guide" flag is true, and true is the
        // default when nothing is stored; this method never writes the flag.
        val sp = SPUtils.get("sp_word_guide", true) as Boolean
        if (!sp) {
            return
        }
        guideShowing = true
        // The width is 85% of the common entry's measured width, so 400px gives 340px;
        // measuredWidth is 0 until the view has been measured.
        guideWindow.width = (itemCommonView.measuredWidth * 0.85f).toInt()
        val contentWidth = guideWindow.contentSize.width
        guideWindow.showAsDropDown(itemDescView, 0, DensityUtils.dp2px(context, 5.0F))
        // The arrow offset is applied after showing, using the content width read before; 300px of
        // content gives an offset of -90.
        guideWindow.setArrowOffset(-contentWidth * 3 / 10)
    }
}
