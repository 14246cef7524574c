/*
 * Splits the vocabulary words of one category into an unmastered tab list and a mastered tab list,
 * remembers which word each tab plays by default, and tells the UI about changes through LiveData.
 * initData fills both lists from the repository callback. onDataChangeByActivityResult moves words
 * between the lists after a detail screen returns. Both paths then call refreshSelectedVideos and
 * update the counts used by the tab titles. The two lastXxxSelected fields decide whether a
 * default word is posted again: clearing them makes the next refresh re-post the current choice.
 */
package com.vivo.accessibility.hear.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean
import com.vivo.accessibility.hear.viewmodel.repo.LocalDataRepository
import java.util.Locale

class VocabularyViewModel : ViewModel() {
    private val repository: LocalDataRepository by lazy {
        LocalDataRepository()
    }

    /**
     * Array order matches INDEX_UN_MASTERED (0) and INDEX_MASTERED (1). Each string is a format
     * pattern that getTitle fills with that tab's count.
     */
    private val tabTitles =
        arrayOf(
            BaseApplication.getApplication().getString(R.string.hear_no_mastered),
            BaseApplication.getApplication().getString(R.string.hear_mastered)
        )
    /**
     * Set only after a list is rebuilt, so a title shows the previous count until the load
     * callback finishes.
     */
    private var masteredCount = 0
    var unMasteredCount = 0

    //记录上一次被选中的视频
    private var lastMasteredSelected: VocabularyWordBean? = null
    private var lastUnMasteredSelected: VocabularyWordBean? = null

    var onMasteredVideoDefaultChanged: MutableLiveData<VocabularyWordBean> = MutableLiveData()
    var onUnMasteredVideoDefaultChanged: MutableLiveData<VocabularyWordBean> = MutableLiveData()
    var onReadCountChanged: MutableLiveData<Boolean> = MutableLiveData()

    private val unMasteredList: MutableList<VocabularyWordBean> = mutableListOf()
    private val masteredList: MutableList<VocabularyWordBean> = mutableListOf()

    //更新默认播放的视频
    private fun refreshSelectedVideos() {
        // Takes the first word flagged onSelected, compared with equals. If no word is flagged,
        // nothing is posted and the remembered word stays.
        masteredList.firstOrNull { it.onSelected }?.run {
            if (this != lastMasteredSelected) {
                onMasteredVideoDefaultChanged.postValue(this)
                lastMasteredSelected = this
            }
        }
        unMasteredList.firstOrNull { it.onSelected }?.run {
            if (this != lastUnMasteredSelected) {
                onUnMasteredVideoDefaultChanged.postValue(this)
                lastUnMasteredSelected = this
            }
        }
    }

    //返回当前已掌握的词汇的index 如果默认选择的不再已掌握中则返回-1
    fun curMasteredIndex(curMastered: VocabularyWordBean): Int {
        // Returns -1 when the word is no longer in the list, for example after it moved to the
        // other tab.
        return masteredList.indexOf(curMastered)
    }

    //返回当前未掌握的词汇的index 如果默认选择的不再未掌握中则返回-1
    fun curUnMasteredIndex(curUnMastered: VocabularyWordBean): Int {
        return unMasteredList.indexOf(curUnMastered)
    }

    companion object {
        const val INDEX_UN_MASTERED = 0
        const val INDEX_MASTERED = 1
        const val KEY_EXTRA = "title"
    }

    fun getListData(index: Int): MutableList<out VocabularyWordBean> {
        // Any index other than 0 returns the mastered list.
        return if (index == INDEX_UN_MASTERED) unMasteredList else masteredList
    }

    fun getTitle(position: Int): String {
        return when (position) {
            INDEX_UN_MASTERED -> String.format(
                Locale.CHINESE,
                tabTitles[position],
                unMasteredCount
            )
            INDEX_MASTERED -> String.format(Locale.CHINESE, tabTitles[position], masteredCount)
            else -> tabTitles[position]
        }
    }

    /**
     * Two, one for each tab.
     */
    val titleSize get() = tabTitles.size

    fun initData(intent: Intent?) {
        if (intent == null) {
            return
        }
        // Without the title extra, nothing is loaded and the lists stay as they were.
        val category = intent.getStringExtra(KEY_EXTRA)
        if (category != null) {
            // The callback rebuilds both lists from scratch. Words whose getMastered() is neither
            // 0 nor 1 land in neither list, so for values 0, 1, 0, 2 the unmastered list gets two
            // words and the mastered list gets one.
            repository.getVocabularyList(category) { list ->
                this.unMasteredList.clear()
                this.masteredList.clear()
                val unMastered = list.filter { it.getMastered() == 0 }
                unMasteredList.addAll(unMastered)
                if (unMasteredList.size > 1) {
                    unMasteredList.sortBy { it.sort }
                }
                // The selection flag goes on the lowest sort value, because the list was sorted
                // first.
                if (unMasteredList.isNotEmpty()) {
                    unMasteredList[0].onSelected = true
                    unMasteredList.forEach { it.vocabularyCategory = category }
                }

                val mastered = list.filter { it.getMastered() == 1 }
                masteredList.addAll(mastered)
                if (masteredList.size > 1) {
                    masteredList.sortBy { it.sort }
                }
                if (masteredList.isNotEmpty()) {
                    masteredList[0].onSelected = true
                    masteredList.forEach { it.vocabularyCategory = category }
                }
                refreshSelectedVideos()
                unMasteredCount = unMasteredList.size
                masteredCount = masteredList.size
                // true marks a full load; the activity-result path posts false instead.
                onReadCountChanged.postValue(true)
            }
        }
    }

    //页面详情页返回时候刷新列表的状态
    fun onDataChangeByActivityResult(tabIndex: Int) {
        //初始化默认选中
        lastMasteredSelected = null
        lastUnMasteredSelected = null
        //代表当前只实质更新了已掌握列表  只需重新设置已掌握列表的默认选中项即可
        if (tabIndex == 1) {
            // Tab 1 means only mastered-list flags changed, so no word moves and only the default
            // choice is re-posted.
            refreshSelectedVideos()
        } else {
            //代表更新了两个列表
            val masteredStatusList = unMasteredList.filter { it.isMastered() }
            val unMasteredStatusList = unMasteredList.filter { !it.isMastered() }
            unMasteredList.clear()
            if (unMasteredStatusList.isNotEmpty()) {
                unMasteredList.addAll(unMasteredStatusList)
                if (unMasteredList.size > 1) {
                    unMasteredList.sortBy { it.sort }
                }
            }
            if (masteredStatusList.isNotEmpty()) {
                masteredList.addAll(masteredStatusList)
                //如果最新获得的已掌握列表的选中情况是未选中，则选中默认首个
                if (!masteredList.any { it.onSelected }) {
                    // Flagged before sorting, so the chosen word is whatever sat at position 0
                    // before the sort, not necessarily the lowest sort value.
                    masteredList[0].onSelected = true
                }
                if (masteredList.size > 1) {
                    masteredList.sortBy { it.sort }
                }
            }
            refreshSelectedVideos()
            unMasteredCount = unMasteredList.size
            masteredCount = masteredList.size
            onReadCountChanged.postValue(false)
        }
    }

    //重新进入页面需要初始化默认选中的情况
    fun reSetLastVideoToPlay() {
        // Forgetting the last choices forces refreshSelectedVideos to post both defaults even when
        // they are unchanged.
        lastMasteredSelected = null
        lastUnMasteredSelected = null
        refreshSelectedVideos()
    }

    //设置当前选中的视频
    fun setLastVideoSelected(bean: VocabularyWordBean, index: Int) {
        // Records the word the user picked so a later refresh does not re-post it; indices other
        // than 0 and 1 are ignored.
        when (index) {
            INDEX_UN_MASTERED -> {
                lastUnMasteredSelected = bean
            }
            INDEX_MASTERED -> {
                lastMasteredSelected = bean
            }
        }
    }
}
