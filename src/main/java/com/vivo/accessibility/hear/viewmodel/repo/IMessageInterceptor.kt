package com.vivo.accessibility.hear.viewmodel.repo

import com.vivo.accessibility.hear.entity.SocketResult

/**
 * Description: 用于拦截解析到的Msg消息
 * @param message socket返回的消息体
 * @return true 拦截，false不拦截
 */
interface IMessageInterceptor {

    /**
     * Interceptors run in list order, and the first one that returns true ends all further
     * handling of the message.
     */
    fun intercept(message: SocketResult): Boolean
}
