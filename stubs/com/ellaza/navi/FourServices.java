/* Stand-in for the car-service (4S) search module of the engine (com.ellaza.navi.FourServices). */
package com.ellaza.navi;

public class FourServices {
    private static final FourServices INSTANCE = new FourServices();

    public static FourServices getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
