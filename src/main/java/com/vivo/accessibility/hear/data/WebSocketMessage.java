/*
 * Bundles the values for one outgoing message: a base map, an int type, avatarId with width and
 * height, optional text and audio maps, and a speed. Three chained constructors fill progressively
 * more fields. audio can be set only through its setter, and speed only through the seven-argument
 * constructor or direct field access.
 */
package com.vivo.accessibility.hear.data;

import java.util.Map;

public class WebSocketMessage {

    public Map<String, String> base;

    public int type;

    public String avatarId;
    public int width;

    public int height;

    public Map<String, String> text;

    public Map<String, String> audio;

    /**
     * 手语播放的速度，随每条消息发送
     */
    public int speed;

    /**
     * The raw Map parameter is stored unchecked into a String-to-String field, so the caller must
     * supply string keys and values. text, audio and speed keep their defaults of null, null and
     * 0.
     */
    public WebSocketMessage(Map base, int type, String avatarId, int width, int height) {
        this.base = base;
        this.type = type;
        this.avatarId = avatarId;
        this.width = width;
        this.height = height;
    }

    public WebSocketMessage(Map base, int type, String avatarId, int width, int height, Map text) {
        this.base = base;
        this.type = type;
        this.avatarId = avatarId;
        this.width = width;
        this.height = height;
        this.text = text;
    }

    /**
     * Same as the six-argument form plus the play speed.
     */
    public WebSocketMessage(Map base, int type, String avatarId, int width, int height, Map<String, String> text, int speed) {
        // Delegates to the six-argument constructor so base through text are assigned in one
        // place, then adds speed.
        this(base, type, avatarId, width, height, text);
        this.speed = speed;
    }

    public Map<String, String> getAudio() {
        return audio;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public Map<String, String> getBase() {
        return base;
    }

    public int getHeight() {
        return height;
    }

    public Map<String, String> getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public void setAudio(Map<String, String> audio) {
        this.audio = audio;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public void setBase(Map<String, String> base) {
        this.base = base;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setText(Map<String, String> text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
