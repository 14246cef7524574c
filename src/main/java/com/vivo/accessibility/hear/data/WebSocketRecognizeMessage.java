/*
 * Carries one frame of recognition input: a base map, an encoding name, an fps value, a raw byte
 * payload, a timestamp and a save flag. An instance is built either empty and filled with init, or
 * fully through the five-argument constructor. release clears the payload fields so the same
 * object can be refilled by another init call.
 */
package com.vivo.accessibility.hear.data;

import java.util.Arrays;
import java.util.Map;

public class WebSocketRecognizeMessage {

    public Map<String, String> base;

    public String encoding;

    public int fps;

    public byte[] data;

    public Long timestamp;

    public int save;

    public WebSocketRecognizeMessage() {

    }


    public WebSocketRecognizeMessage(Map<String, String> base, String encoding, int fps, byte[] data, Long timestamp) {
        this.base = base;
        this.encoding = encoding;
        this.fps = fps;
        this.data = data;
        this.timestamp = timestamp;
    }

    /**
     * Reassigns base, encoding, fps and data and returns this for chaining; timestamp and save
     * keep whatever they held before.
     */
    public WebSocketRecognizeMessage init(Map<String, String> base, String encoding, int fps, byte[] data) {
        this.base = base;
        this.encoding = encoding;
        this.fps = fps;
        this.data = data;

        return this;

    }

    public Map<String, String> getBase() {
        return base;
    }

    public byte[] getData() {
        return data;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getFps() {
        return fps;
    }

    public int getSave() {
        return save;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setBase(Map<String, String> base) {
        this.base = base;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setSave(int save) {
        this.save = save;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Drops the references to the map and byte array and zeroes fps, but keeps timestamp and save.
     */
    public void release() {
        base = null;
        encoding = null;
        fps = 0;
        data = null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WebSocketRecognizeMessage{");
        sb.append("base=").append(base);
        sb.append(", encoding='").append(encoding).append('\'');
        sb.append(", fps=").append(fps);
        // Arrays.toString lists every byte of data, so the output grows with the payload; a null
        // array prints as null.
        sb.append(", data=").append(Arrays.toString(data));
        sb.append(", timestamp=").append(timestamp);
        sb.append(", save=").append(save);
        sb.append('}');
        return sb.toString();
    }
}
