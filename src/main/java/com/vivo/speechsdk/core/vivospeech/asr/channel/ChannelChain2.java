package com.vivo.speechsdk.core.vivospeech.asr.channel;

/**
 * <p>
 * 识别通道接口
 *
 */
public interface ChannelChain2 {

    /**
     * 添加Handler。保证位于第一个。
     *
     * @param name    Handler的名称。
     * @param handler 需要添加的Handler。
     */
    ChannelChain2 addFirst(String name, ChannelHandler handler);

    /**
     * 发送事件。
     *
     * @param event 需要执行的事件。
     * @param data  事件传递的数据。
     */
    ChannelChain2 fireEvent(String event, Object data) throws RuntimeException;

}
