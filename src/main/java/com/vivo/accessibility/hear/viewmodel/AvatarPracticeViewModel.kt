/*
 * Runs one practice session over a word list. initData loads the list on an IO thread and posts
 * the starting word, while recognition outcomes arrive through lastMatched, onFailed and onNext.
 * Observers follow onDataChanged, replayVideo and allFinished. Each word passed by onNext is
 * marked mastered, appended to statusList, and the whole list is written to shared preferences as
 * JSON. The companion's TMP_FOR_INTENT_DATA is a static hand-off list. It keeps its contents until
 * clearTmpData runs, and while it is non-empty initData uses it instead of querying by category.
 */
package com.vivo.accessibility.hear.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.vivo.accessibility.hear.data.vocabulary.VocabularyStatus
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean
import com.vivo.accessibility.hear.util.GsonUtils
import com.vivo.accessibility.hear.viewmodel.repo.VOCABULARY_LOCAL_KEY
import com.vivo.accessibility.lib.util.SPUtils
import com.vivo.accessibility.lib.util.ThreadManager

class AvatarPracticeViewModel : ViewModel() {
    // Starts from the statuses already stored, so words mastered in earlier sessions stay mastered
    private val statusList = arrayListOf<VocabularyStatus>().apply {
        val statusJson = SPUtils.get(VOCABULARY_LOCAL_KEY, "") as String
        if (statusJson.isNotEmpty()) addAll(GsonUtils.fromJson(statusJson, Array<VocabularyStatus>::class.java))
    }
    private var wordList = arrayListOf<VocabularyWordBean>() //词汇列表
    private var currentIndex = 0 //当前词汇选中下标
    private var playMode = 0 //播放模式

    var onDataChanged = MutableLiveData<VocabularyWordBean?>() //当前词汇live data
    var allFinished = MutableLiveData<Int>() //一次循环播放结束
    var replayVideo = MutableLiveData<Boolean>()

    private var masteredCount = 0 //已识记数量
    private var failCount = 0 //失败计数

    companion object {
        const val KEY_VOCABULARY_CATEGORY = "key_vocabulary_category" //当前选中的词汇类型
        const val KEY_CURRENT_SELECTED_INDEX = "key_current_selected_index" //当前分类选中的单词下标
        const val KEY_TAB_INDEX = "key_tab_index" //tab导航界面显示的字母下标

        /**
         * Clears the list before copying, so the hand-off list never mixes words from two callers.
         */
        fun resetDataForTmpData(list: List<VocabularyWordBean>) {
            clearTmpData()
            TMP_FOR_INTENT_DATA.addAll(list)
        }

        val TMP_FOR_INTENT_DATA = ArrayList<VocabularyWordBean>()

        fun clearTmpData() {
            TMP_FOR_INTENT_DATA.clear()
        }
    }

    /**
     * Reads the word at currentIndex, so it is only valid after initData has filled wordList. A
     * null word gives "".
     */
    val currentForMatchWord: String
        get() {
            return wordList[currentIndex].word ?: ""
        }

    /**
     * The lookup and list building run off the main thread, so the result reaches the UI only
     * through postValue.
     */
    fun initData(intent: Intent) {
        ThreadManager.getInstance().executeOnIoThread {
            VocabularyUtils.updateLocalVocabularyData()
            if (TMP_FOR_INTENT_DATA.isEmpty()) {
                val category =
                    intent.getStringExtra(KEY_VOCABULARY_CATEGORY) ?: VocabularyConst.TAB_ALL
                wordList = VocabularyUtils.queryWords(category).toCollection(ArrayList())
            } else {
                wordList = ArrayList()
                wordList.addAll(TMP_FOR_INTENT_DATA)
            }
            // An out-of-range index falls back to 0, for example index 7 with five words starts at
            // the first word. The chosen entry is read directly, so the list must hold at least
            // one word.
            currentIndex = intent.getIntExtra(KEY_CURRENT_SELECTED_INDEX, 0)
            if (currentIndex < 0 || currentIndex >= wordList.size) {
                currentIndex = 0
            }
            wordList[currentIndex].onSelected = true
            onDataChanged.postValue(wordList[currentIndex])
        }
    }


    /**
     * 最近一次最终识别是否与当前词汇匹配，由 PracticeDataHelper.checkFinalResult 写入
     */
    var lastMatched = false

    /**
     * 识别正确，且除当前词汇外已没有未识记的词汇：本轮练习到此结束
     */
    fun isCurrentWordEnd(): Boolean =
        lastMatched && wordList.none { it !== wordList[currentIndex] && it.getMastered() == 0 }

    /**
     * 结束本轮：当前词汇记为已识记并保存，onNext 找不到下一个词汇时发出 allFinished
     */
    fun endStudy() = onNext()

    /**
     * 停止识别：清掉当前词汇的失败计数和匹配结果
     */
    fun stopRecognize() {
        failCount = 0
        lastMatched = false
    }

    /**
     * Only every second consecutive failure triggers a replay, after which the count starts over.
     * Failures 1 and 2 post true, and a third failure just brings the count back to 1.
     */
    fun onFailed() {
        failCount++
        if (failCount >= 2) {
            failCount = 0
            replayVideo.postValue(true)
        }
    }

    fun onNext() {
        failCount = 0
        val currentWord = wordList[currentIndex]
        currentWord.setMastered(1)
        val local = VocabularyStatus(currentWord.id, 1)
        // Added to the stored statuses, and the whole list is serialised again. In mode 1 the same
        // word can be appended again on a later pass.
        statusList.add(local)
        // Counts calls to onNext, not distinct words, and setResult depends on this count.
        masteredCount++
        SPUtils.putApply(
            "local_vocabulary_status_key", GsonUtils.toJson(statusList)
        )
        //判断是否有未识记的单词
        var target: VocabularyWordBean? = null
        // Searches forward from the current word, then wraps to the start. With five words,
        // current index 3, word 4 mastered and word 0 not mastered, the target is word 0.
        if (playMode != 1) {
            //查找下一个未识记的
            for (i in currentIndex + 1 until wordList.size) {
                val word = wordList[i]
                if (word.getMastered() == 0) {
                    target = word
                    break
                }
            }
            //如果后面未找到，则查找前面
            if (target == null) {
                for (i in 0 until currentIndex) {
                    val word = wordList[i]
                    if (word.getMastered() == 0) {
                        target = word
                        currentIndex = i
                        break
                    }
                }
            }
        } else {
            if (wordList.size != 1) {
                var nextItem = currentIndex + 1
                if (nextItem >= wordList.size) {
                    nextItem = 0
                }
                target = wordList[nextItem]
            }
        }

        // No unmastered word is left, so the session ends with the number of words passed in this
        // session, and the selection is left unchanged.
        if (target == null) {
            //所有的识记完成
            allFinished.postValue(masteredCount)
            return
        }
        currentIndex = wordList.indexOf(target)
        // Exactly one entry is flagged as selected afterwards, the one at the new currentIndex.
        for (i in wordList.indices) {
            wordList[i].onSelected = i == currentIndex
        }
        onDataChanged.postValue(target)
    }

    /**
     * RESULT_OK is returned as soon as at least one word was passed this session, even if others
     * remain unmastered.
     */
    fun setResult(activity: Activity) {
        activity.setResult(if (masteredCount > 0) Activity.RESULT_OK else Activity.RESULT_CANCELED)
    }
}
