/*
 * Feeds a RecyclerView with title and content rows for a privacy dialog, inflating one item layout
 * per row. Fonts are handled in two places: a NORMAL typeFace makes each ViewHolder apply
 * FontsUtil typefaces once at creation, plus a smaller title size when RomVersionUtil.isRom13(),
 * while any other style is applied to the title on every bind. Without night-mode support, fixed
 * light colors are set on each bind.
 */
package com.vivo.accessibility.lib.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.lib.R
import com.vivo.accessibility.lib.util.FontsUtil
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.RomVersionUtil

/**
 * Row i pairs titleList[i] with contentList[i]. typeFace is a Typeface style; any style other
 * than NORMAL is passed to setTypeface(DEFAULT, style).
 */
class PrivacyDialogAdapter(private val titleList: List<String>, val contentList: List<String>, private val typeFace: Int, private val supportNightMode: Boolean, private val context: Context) : RecyclerView.Adapter<PrivacyDialogAdapter.ViewHolder>() {
    private val logTag = "PrivacyDialogAdapter"

    /**
     * Passes 1, the value of Typeface.BOLD, so rows bind with a bold default title.
     */
    constructor(listTitleOther: List<String>, listContentOther: List<String>, supportNightMode: Boolean, context: Context) : this(listTitleOther, listContentOther, 1, supportNightMode, context) {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (typeFace != Typeface.NORMAL) {
            holder.tvTitle.setTypeface(Typeface.DEFAULT, typeFace)
        }
        holder.tvTitle.text = titleList[position]
        holder.tvContent.text = contentList[position]
        // Only this path sets colors; with night mode supported, the layout's own colors stand.
        if (!supportNightMode) {
            holder.tvTitle.setTextColor(context.getColor(R.color.common_color_user_privacy_policy_dialog_title_light))
            holder.tvContent.setTextColor(context.getColor(R.color.common_color_user_privacy_policy_dialog_content_light))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.common_item_dialog_privacy, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        // Lists of different lengths give zero rows instead of an index error; for example, 3
        // titles and 2 contents show nothing.
        return if (titleList.size == contentList.size) titleList.size else 0
    }

    inner class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_item_dialog_privacy_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_item_dialog_privacy_content)

        init {
            if (typeFace == Typeface.NORMAL) {
                if (RomVersionUtil.isRom13()) {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.text_size_small).toFloat())
                }
                // Each font is set in its own try, so a failure on the title still lets the
                // content font be applied; a failure is logged and that view keeps its current
                // typeface.
                try {
                    tvTitle.setTypeface(FontsUtil.setHanYiTypeface(60, 0))
                } catch (e: Exception) {
                    Logit.e(logTag, "getTypeface exception: " + e.message)
                }
                try {
                    tvContent.setTypeface(FontsUtil.setHanYiTypeface(55, 0))
                } catch (e: Exception) {
                    Logit.e(logTag, "getTypeface exception: " + e.message)
                }
            }
        }
    }

}
