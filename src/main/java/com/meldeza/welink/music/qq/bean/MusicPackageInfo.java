package com.meldeza.welink.music.qq.bean;

/**
 * One package of PCM on its way to the car: the data, its song and its mark (1 start, 0 data,
 * 2 end).
 */
public class MusicPackageInfo {
    private byte[] data;
    private int audioNumMark;
    private int packageIndex;
    private int pcmPackageLen;
    private int pcmReceivePackageLen;
    private int pcmReceiveTotalLen;
    private int totalLength;
    private String songID;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getAudioNumMark() {
        return audioNumMark;
    }

    public void setAudioNumMark(int audioNumMark) {
        this.audioNumMark = audioNumMark;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public void setPcmPackageLen(int pcmPackageLen) {
        this.pcmPackageLen = pcmPackageLen;
    }

    public int getPcmReceivePackageLen() {
        return pcmReceivePackageLen;
    }

    public void setPcmReceivePackageLen(int pcmReceivePackageLen) {
        this.pcmReceivePackageLen = pcmReceivePackageLen;
    }

    public void setPcmReceiveTotalLen(int pcmReceiveTotalLen) {
        this.pcmReceiveTotalLen = pcmReceiveTotalLen;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }
}
