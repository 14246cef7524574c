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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public int getSliceNum() {
        return sliceNum;
    }

    public void setSliceNum(int sliceNum) {
        this.sliceNum = sliceNum;
    }

    public int getUploadOffset() {
        return uploadOffset;
    }

    public void setUploadOffset(int uploadOffset) {
        this.uploadOffset = uploadOffset;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }
}
