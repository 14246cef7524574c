/*
 * Collects recognised phrases for one practice attempt into a display string and checks them
 * against the view model's current target word. The outcome is stored on the view model, and
 * nextWord reads it to decide whether to advance.
 */
package com.vivo.accessibility.hear.util

import com.vivo.accessibility.hear.viewmodel.AvatarPracticeViewModel

/**
 * 练习数据处理类
 */
class PracticeDataHelper(val viewModel: AvatarPracticeViewModel) {

    private val separator = " | "
    /**
     * Holds the partial results of the current attempt; checkFinalResult clears it.
     */
    private val wordBuilder = StringBuilder()

    /**
     * 获取用于展示在对话框中的词组
     */
    fun getWordForShow(result: String): String {
        // Adds the separator only between entries, so "a" followed by "b" shows as "a | b".
        if (wordBuilder.isNotEmpty()) {
            wordBuilder.append(separator)
        }
        return wordBuilder.append(result).toString()
    }

    /**
     * 最终结果匹配校验
     */
    fun checkFinalResult(text: String, matchResult: (success: Boolean) -> Unit) {
        // Matches if the target appears in the collected phrases or in the final text. The buffer
        // is cleared after the callback runs, so the next attempt starts empty.
        val success = (wordBuilder.isNotEmpty() && wordBuilder.contains(viewModel.currentForMatchWord)) ||
                text.contains(viewModel.currentForMatchWord)
        viewModel.lastMatched = success
        matchResult.invoke(success)
        wordBuilder.clear()
    }

    /**
     * 识别正确时进入下一个词汇（并保存进度），识别错误时留在当前词汇再练一次
     */
    fun nextWord() {
        // Reads lastMatched as stored by checkFinalResult, so it has to be called after that
        // check.
        if (viewModel.lastMatched) {
            viewModel.onNext()
        }
    }
}
