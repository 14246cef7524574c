package com.vivo.speechsdk.core.portinglayer.bean;

import java.io.Serializable;

/**
 * One chunk of synthesized PCM handed to the caller, with the slice status and the text span
 * (offset of total characters) it covers.
 */
public class TtsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] data;
    private final int length;
    private int status;
    private int slice;
    private int offset;
    private int total;

    public TtsInfo(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public TtsInfo(byte[] data, int length, int status, int slice, int offset, int total) {
        this(data, length);
        this.status = status;
        this.slice = slice;
        this.offset = offset;
        this.total = total;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal() {
        return total;
    }
}
