/*
 * Holds one speech recognition result as a serializable value. It carries the recognized text, its
 * pinyin, a trailing punctuation string, whether this is the final result, an optional session id
 * and an optional nested TextInfo of four integer fields. The constructors chain so that shorter
 * forms fill missing strings with defaults, and every field can still be changed through setters
 * after construction.
 */
package com.vivo.speechsdk.core.portinglayer.bean;

import java.io.Serializable;

public class AsrInfo implements Serializable {

    /**
     * Explicit serial version; changing it makes previously serialized AsrInfo objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3583393058861349213L;

    private String text;
    /**
     * Every constructor except the five-argument one leaves this null, so it is set only through
     * that constructor or setTextInfo.
     */
    private TextInfo textInfo;
    private String pinyin;
    private String lastPunct;
    private boolean isLast;
    /**
     * Only the three-argument constructor and setSid assign this, so the four- and five-argument
     * constructors leave it null.
     */
    private String sid;

    /**
     * @param text   content
     * @param isLast is last result
     */
    public AsrInfo(String text, boolean isLast) {
        // Delegates with a null session id, so new AsrInfo("hi", true) ends with pinyin "",
        // lastPunct "", sid null and textInfo null.
        this(text, isLast, (String) null);
    }

    public String getLastPunct() {
        return lastPunct;
    }

    /**
     * @return content's pinyin
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * @return recognized result's session id
     **/
    public String getSid() {
        return sid;
    }

    /**
     * @return recognized result
     */
    public String getText() {
        return text;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }
    /**
     * @return is last result
     */
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public void setLastPunct(String lastPunct) {
        this.lastPunct = lastPunct;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * @param sid Result sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    @Override
    public String toString() {
        // A null textInfo is printed as the literal null rather than calling its toString.
        return "AsrInfo{" +
                "text='" + text + '\'' +
                ", textInfo=" + (textInfo == null ? "null" : textInfo.toString()) +
                ", pinyin='" + pinyin + '\'' +
                ", lastPunct='" + lastPunct + '\'' +
                ", isLast=" + isLast +
                ", sid=" + sid +
                '}';
    }

    // the third argument is the session id
    public AsrInfo(String text, boolean isLast, String sid) {
        // Result: pinyin and lastPunct are "", textInfo is null, and sid is the given session id.
        this(text, isLast, "", "");
        // Must come after the delegation, because the four-argument constructor has no sid
        // parameter and leaves it null.
        this.sid = sid;
    }

    /**
     * Leaves textInfo and sid null; a caller that needs a session id sets it afterwards through
     * setSid.
     */
    public AsrInfo(String text, boolean isLast, String pinyin, String lastPunct) {
        this.text = text;
        this.isLast = isLast;
        this.pinyin = pinyin;
        this.lastPunct = lastPunct;
    }

    /**
     * Full form that also takes a TextInfo; sid still stays null here.
     */
    public AsrInfo(String text, TextInfo textInfo, String pinyin, String lastPunct, boolean isLast) {
        this.text = text;
        this.textInfo = textInfo;
        this.pinyin = pinyin;
        this.lastPunct = lastPunct;
        this.isLast = isLast;
    }

    /**
     * Serializable holder of four integer values attached to a result through textInfo; each value
     * is 0 until its setter runs.
     */
    public static class TextInfo implements Serializable {

        private int mTextType;

        private int mBg;
        private int mEd;

        private int mSpeaker;

        public int getBg() {
            return mBg;
        }

        public int getEd() {
            return mEd;
        }

        public int getSpeaker() {
            return mSpeaker;
        }

        public int getTextType() {
            return mTextType;
        }

        public void setBg(int bg) {
            mBg = bg;
        }

        public void setEd(int ed) {
            mEd = ed;
        }

        public void setSpeaker(int speaker) {
            mSpeaker = speaker;
        }

        public void setTextType(int textType) {
            mTextType = textType;
        }

        @Override
        public String toString() {
            return "TextInfo{" +
                    "mBg=" + mBg +
                    ", mEd=" + mEd +
                    ", mSpeaker=" + mSpeaker +
                    ", mTextType=" + mTextType +
                    '}';
        }
    }

}
