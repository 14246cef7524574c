package com.vivo.speechsdk.core.vivospeech.asr.d;

/**
 * Names shared by the request Bundle, the start frame and server results. The string values go
 * over the wire, so changing one changes the protocol.
 */
public final class AsrProtocolKeys {

    /**
     * {@link android.os.Bundle#getLong(String)}  long request_id 请求id
     */
    public static final String REQUEST_ID = "request_id";

    /**
     * {@link android.os.Bundle#getInt(String)}   int mode 请求模式 见 MODE_LASR MODE_ASR MODE_NLU
     */
    public static final String MODE = "mode";

    /**
     * 请求模式取值
     */
    public static final int MODE_LASR = 0, MODE_ASR = 1, MODE_NLU = 2;

    /**
     * LASR 结束状态码
     */
    public static final int CODE_FINISH = 9;

    /**
     * {@link android.os.Bundle#getString(String)}   string nlu_info
     */
    public static final String NLU_INFO = "nlu_info";

    /**
     * {@link android.os.Bundle#getString(String)}   string business_info
     */
    public static final String BUSINESS_INFO = "business_info";

    /**
     * 开始协议中 asr 参数的 key
     */
    public static final String ASR_INFO = "asr_info";

    /**
     * {@link android.os.Bundle#getString(String)}     string front_vad_time
     */
    public static final String FRONT_VAD_TIME = "front_vad_time";

    /**
     * {@link android.os.Bundle#getString(String)}     string end_vad_time
     */
    public static final String END_VAD_TIME = "end_vad_time";

    /**
     * {@link android.os.Bundle#getString(String, String)}     string audio_type 音频类型 默认opus
     */
    public static final String AUDIO_TYPE = "audio_type";

    /**
     * {@link android.os.Bundle#getInt(String, int)}     int nbest 大于0时才写入
     */
    public static final String NBEST = "nbest";


    /**
     * {@link android.os.Bundle#getBoolean(String, boolean)}   boolean chinese2digital 表示是否中文数字转阿拉伯数字 默认否
     */
    public static final String CHINESE_TO_DIGITAL = "chinese2digital";

    /**
     * {@link android.os.Bundle#getInt(String)}   int punctuation 服务端返回的文本是否需要加标点
     */
    public static final String PUNCTUATION = "punctuation";

    /**
     * {@link android.os.Bundle#getInt(String, int)}    int eng_pgsnum 大于0时才写入
     */
    public static final String ENG_PGSNUM = "eng_pgsnum";

    /**
     * {@link android.os.Bundle#getBoolean(String, boolean)}   boolean pinyin 是否返回拼音相关信息
     */
    public static final String PINYIN = "pinyin";
    /**
     * {@link android.os.Bundle#getString(String, String)}    string lang 默认cn
     */
    public static final String LANG = "lang";

    /**
     * Key of the start frame's type field, which buildStartParams sets to "started".
     */
    public static final String TYPE = "type";

}
