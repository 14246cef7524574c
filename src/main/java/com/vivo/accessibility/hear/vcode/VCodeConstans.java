/*
 * Holds string constants for usage-analytics events: event IDs, the value sets used with them, and
 * parameter key names. No methods exist; the nested interfaces only group related values. Values
 * are plain strings, so comparisons must use equals.
 */
package com.vivo.accessibility.hear.vcode;

/**
 * VCodeConstans，vivo应用分析都定义里都在此处管理
 */
public class VCodeConstans {

    /**
     * Event IDs share the "A678|" prefix and come in two shapes, a single number after the prefix
     * or three pipe-separated numbers.
     */
    public static final String ID_APP_ENTER = "A678|10001";//打开应用首页

    public static final String ID_APP_EXIT = "A678|10002";//退出应用

    public static final String ID_LISTENER_START = "A678|1|1|10";//打开转文字

    public static final String ID_LISTENER_END = "A678|1|2|10";//退出转文字

    public static final String ID_EDIT_CLICK = "A678|1|3|10";//点击键盘，编辑文本

    public static final String ID_EDIT_SEND = "A678|1|4|10";//键盘发送

    /**
     * This and the next ID share the first three segments and differ only in the last one, so
     * matching has to use the whole string.
     */
    public static final String ID_TTS_END = "A678|1|5|10";//TTS播放结束

    public static final String ID_DOUBLE_CLICK_ENLARGE = "A678|1|5|121";//双击放大文本

    public static final String ID_FUNCTION_POP = "A678|1|5|11";//气泡长按弹出功能面板

    public static final String ID_SMALL_WIN = "A678|1|6|10";//点击最小化的小窗

    /**
     * "id" in this and the following comments marks events whose string is used as-is; the ID
     * values are opaque and should not be parsed.
     */
    public static final String ID_COMMON_WORD = "A678|1|7|10";//常用词，id

    public static final String ID_MSG_OPERATE = "A678|1|8|10";//消息操作功能圈起，id

    public static final String ID_CREATE_SHORT_CUT_LAUNCHER = "A678|1|9|10";//创建捷径 ，id

    public static final String ID_ENLARGE_REVERSE = "A678|6|1|10";//翻转到上/下一条文本，id

    public static final String ID_SPEAKER_CHANGE = "A678|2|1|10";//切换了长按说话人为随机

    public static final String ID_UPGRADE = "A678|2|2|10";//点击手动检查升级

    public static final String ID_SETTING_FONT_SIZE = "A678|2|3|10";//设置里设置了字体大小

    /**
     * The Avatar IDs from here on run in consecutive single-number form, each one distinct.
     */
    public static final String ID_AVATAR_APP_ENTER = "A678|10030"; //进入Avatar页面

    public static final String ID_AVATAR_APP_EXIT = "A678|10031"; //退出Avatar页面

    public static final String ID_AVATAR_START_RECOGNIZE = "A678|10032"; //开始识别

    public static final String ID_AVATAR_STOP_RECOGNIZE = "A678|10033"; //结束识别

    public static final String ID_AVATAR_TEMP_RESULT_SIGN_LANGUAGE = "A678|10034"; //临时识别结果

    public static final String ID_AVATAR_START_SIGN_LANGUAGE = "A678|10035"; //开始手语播报

    public static final String ID_AVATAR_STOP_SIGN_LANGUAGE = "A678|10036"; //结束手语播报

    public static final String ID_AVATAR_RESULT_SIGN_LANGUAGE = "A678|10037"; //最终识别结果

    public static final String ID_AVATAR_SIGN_LANGUAGE_FAIL = "A678|10038"; //手语识别失败

    public static final String ID_AVATAR_SIGN_LANGUAGE_EXCEPTION = "A678|10039"; //手语识别异常

    public static final String ID_AVATAR_START_KEYBOARD = "A678|10040"; //开始输入

    public static final String ID_AVATAR_STOP_KEYBOARD = "A678|10041"; //结束输入

    public static final String ID_AVATAR_TTS = "A678|10042"; //TTS播报

    public static final String ID_AVATAR_MANTRA = "A678|10043"; //口令识别开关

    public static final String ID_AVATAR_LONG_PRESS = "A678|10044"; //长按事件发送

    public static final String ID_AVATAR_LONG_PRESS_FUNCTION = "A678|10045"; //长按选择功能

    public static final String ID_AVATAR_CHANGE_TTS_ROLE = "A678|10046"; //更改发音人

    public static final String ID_AVATAR_ENTER_SETTINGS = "A678|10047"; //进入设置

    public static final String ID_AVATAR_VIDEO_GUIDE = "A678|10048"; //视频指南页面停留 time

    public static final String ID_AVATAR_VIDEO_GUIDE_DURATION = "A678|10049"; //视频指南观看进度



    /**
     * 主app退出类型常量
     */
    public interface ExitType {
        String MANUAL = "manual"; //手动退出
        String AUTO = "auto"; //自动退出——息屏
        String ABNO = "abno"; //异常退出
    }

    /**
     * TTS播放结束类型常量
     */
    public interface TtsEndType {
        String MANUAL = "manual"; //手动
        String AUTO = "auto"; //自动
        /**
         * OperateResult reuses these same "succ" and "fail" strings.
         */
        String SUCC = "succ"; //播放成功
        String FAIL = "fail"; //非正常情况导致播放停止
        String INTERRUPT = "interrupt";//打断
    }

    /**
     * 自动退出类型常量
     */
    public interface AutoExitType {
        String BACK = "1"; //返回键
        String CHECK_OUT = "2"; //切程序
        String OFF_SCREEN = "3"; //息屏
        String OTHER_REC = "4"; //开了其他转文字
        String EXIT_APP = "5"; //退出应用
        String OTHER = "6"; //其他
    }

    /**
     * 布尔类型参数常量
     */
    public interface BooleanType {
        String TRUE = "1";
        String FALSE = "0";
    }

    /**
     * 按钮名称常量
     */
    public interface BtnName {
        String NOTE = "note"; //记笔记
        String COPY = "copy";//复制消息
        String ASK_SEND = "ask_send";//键盘发问
        String ASK = "ask";//提问
        String MARK = "mark";//标星
        String DELETE = "delete";//删除
    }

    /**
     * 操作结果常量
     */
    public interface OperateResult {
        String SUCC = "succ"; //成功
        String FAIL = "fail"; //失败
    }

    /**
     * 说话人
     */
    public interface SpeakerType {
        /**
         * Speaker codes are short lowercase strings; ROLE is the only multi-letter word value.
         */
        String YUNYE = "yy"; //云野
        String XIAOMENG = "xm"; //小梦
        String YIGE = "yg";
        String ROLE = "role"; //随机
    }

    /**
     * 小窗常用词按钮常量
     */
    public interface CommonWordType {
        String INFO = "info"; //信息区域
        String BTN = "btn";//按钮区域
        String BTN_SHOW = "1";//展开
        String BTN_CLICK = "2";//点击
        String BTN_MANAGE = "3";//管理
        String BTN_ADD = "4";//新增
        String BTN_DELETE = "5";//删除
        String BTN_TOP = "6";//置顶
    }


    /**
     * 创建捷径类型常量
     */
    public interface ShortCutLauncherType {
        String FIRST_USE_CREATE = "1"; //首次使用创建
        String SETTING_CREATE = "2"; //设置里创建
        /**
         * Unlike the other two members, this is a name string rather than a numeric value.
         */
        String CHANNEL = "channel";
    }

    /**
     * 上/下一条文本常量
     */
    public interface EnlargeReverse {
        String ENLARGE_FORWARD = "1"; //上一条
        String ENLARGE_BACKWARD = "2"; //下一条
        /**
         * This member is a name, "type", while the other two are its values "1" and "2".
         */
        String ENLARGE_REVERSE_DIRECTION = "type";
    }

    /**
     * The key and value names below are spelled as they appear; changing a string changes what is
     * recorded.
     */
    public static final String KEY_ENTER_SUORCE = "source";
    public static final String ENLARGE_TEXT_NUM = "c_num";
    /**
     * This "1" value belongs with the "source" key above.
     */
    public static final String VAL_ENTER_SUORCE_CLICK = "1";
    public static final String KEY_UPGRADE_NEW = "is_new";
    public static final String KEY_FONT_SIZE = "size";
    public static final String KEY_EXIT_DUR = "duration";
}
