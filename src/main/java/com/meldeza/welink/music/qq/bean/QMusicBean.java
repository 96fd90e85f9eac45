package com.meldeza.welink.music.qq.bean;

/**
 * A song's album picture (encoded image bytes) as the phone sends it.
 */
public class QMusicBean {
    private byte[] picBitData;

    public byte[] getPICBitData() {
        return picBitData;
    }

    public void setPICBitData(byte[] data) {
        this.picBitData = data;
    }
}
