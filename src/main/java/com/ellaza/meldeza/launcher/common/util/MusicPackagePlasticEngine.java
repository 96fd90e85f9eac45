package com.ellaza.meldeza.launcher.common.util;

/** The package cutter for audio-book PCM sent to the car. */
public class MusicPackagePlasticEngine extends PackagePlasticEngine {
    public MusicPackagePlasticEngine(int packageSize) {
        super(packageSize);
    }
}
