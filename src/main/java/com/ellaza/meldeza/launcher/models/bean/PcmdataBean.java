package com.ellaza.meldeza.launcher.models.bean;

/**
 * One PCM package queued for the car: its bytes, its type (1 start, 0 data, 2 end; news uses the
 * pos for that) and its position or mode.
 */
public class PcmdataBean {
    private final byte[] pcm;
    private final int type;
    private final int pos;

    public PcmdataBean(byte[] pcm, int pos) {
        this(pcm, pos, pos);
    }

    public PcmdataBean(byte[] pcm, int type, int pos) {
        this.pcm = pcm;
        this.type = type;
        this.pos = pos;
    }

    public byte[] getPcm() { return pcm; }
    public int getType() { return type; }
    public int getPos() { return pos; }
}
