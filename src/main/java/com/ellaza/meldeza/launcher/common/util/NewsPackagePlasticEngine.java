package com.ellaza.meldeza.launcher.common.util;

/** The package cutter for news speech sent to the car. */
public class NewsPackagePlasticEngine extends PackagePlasticEngine {
    public NewsPackagePlasticEngine(int packageSize) {
        super(packageSize);
    }
}
