package com.ellaza.android.statistics;

/**
 * Stops the statistics SDK: no more events are taken, and the storage and native store stop.
 */
public final class DispatchStopTask implements Runnable {
    private final UDSDispatchController controller;

    public DispatchStopTask(UDSDispatchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.collectController != null) {
            controller.collectController.stop();
        }
        if (controller.reportController != null) {
            controller.reportController.stop();
        }
    }
}
