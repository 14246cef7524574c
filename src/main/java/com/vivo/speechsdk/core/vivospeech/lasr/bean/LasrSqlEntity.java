package com.vivo.speechsdk.core.vivospeech.lasr.bean;

/**
 * One long-audio upload as it is stored: the file, how much of it is sent, and the ids the server
 * gave it.
 */
public class LasrSqlEntity {
    private String uuid;
    private String uri;
    private String audioId;
    private String audioType;
    private int sliceNum;
    private int uploadOffset;
    private long fileLength;
    private int blockSize;

    public String getUuid() {
        return uuid;
    }

    public String getUri() {
        return uri;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getAudioType() {
        return audioType;
    }

    public int getSliceNum() {
        return sliceNum;
    }

    public int getUploadOffset() {
        return uploadOffset;
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getBlockSize() {
        return blockSize;
    }
}
