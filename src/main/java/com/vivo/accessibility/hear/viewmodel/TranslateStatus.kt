package com.vivo.accessibility.hear.viewmodel

/**
 * 翻译连接/结果状态：code 取 TranslateViewModel.STATUS_*，message 为服务端提示
 */
data class TranslateStatus(var code: Int, var message: String)
