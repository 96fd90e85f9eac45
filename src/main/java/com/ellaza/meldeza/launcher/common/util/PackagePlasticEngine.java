package com.ellaza.meldeza.launcher.common.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a PCM stream into packages of a fixed size for the car: plastic() buffers the bytes and
 * returns every full package, keeping the rest; getTailPackageELF() hands out what is left.
 */
public class PackagePlasticEngine {
    private final int packageSize;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static class PackageELF {
        public byte[] packageData;

        public PackageELF(byte[] packageData) {
            this.packageData = packageData;
        }
    }

    public PackagePlasticEngine(int packageSize) {
        this.packageSize = packageSize;
    }

    public synchronized List<PackageELF> plastic(byte[] pcm) {
        List<PackageELF> out = new ArrayList<>();
        if (buffer == null || pcm == null) {
            return out;
        }
        buffer.write(pcm, 0, pcm.length);
        byte[] all = buffer.toByteArray();
        int full = all.length / packageSize * packageSize;
        for (int off = 0; off < full; off += packageSize) {
            byte[] p = new byte[packageSize];
            System.arraycopy(all, off, p, 0, packageSize);
            out.add(new PackageELF(p));
        }
        buffer.reset();
        buffer.write(all, full, all.length - full);
        return out;
    }

    /** The bytes not yet sent (packageData null when there are none); the buffer is emptied. */
    public synchronized PackageELF getTailPackageELF() {
        if (buffer == null || buffer.size() == 0) {
            return new PackageELF(null);
        }
        byte[] rest = buffer.toByteArray();
        buffer.reset();
        return new PackageELF(rest);
    }

    public synchronized void destroy() {
        buffer = null;
    }
}
