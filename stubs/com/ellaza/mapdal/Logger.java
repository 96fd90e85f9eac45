/* Stand-in for the map engine's log switch (com.ellaza.mapdal.Logger). */
package com.ellaza.mapdal;

public class Logger {
    private static int sPackages;

    public static void setPackage(int packages) {
        sPackages = packages;
    }
}
