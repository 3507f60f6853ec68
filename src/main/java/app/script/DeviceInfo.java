/*
 * Reports what the phone offers: optional APIs by whether their classes load, the platform from a
 * system property, and touch support and size from the canvas the pages are drawn on.
 */
package app.script;

import ketabche.RoozayeBarooni;

/**
 * What the phone offers.
 */
public class DeviceInfo {

    public static boolean hasBluetooth() {
        return loads("javax.bluetooth.LocalDevice");
    }

    public static boolean hasLocation() {
        return loads("javax.microedition.location.LocationProvider");
    }

    private static boolean loads(String className) {
        try {
            // Catching Throwable turns any failure to load, such as an absent API's class, into
            // false instead of an error for the caller.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static String getPlatform() {
        return System.getProperty("microedition.platform");
    }

    public static DisplayInfo getDisplayInfo() {
        return new DisplayInfo();
    }

    /**
     * The screen the pages are drawn on.
     */
    public static class DisplayInfo {

        public boolean isTouch() {
            return RoozayeBarooni.instance.getCanvas().hasPointerEvents();
        }

        public String getScreenSize() {
            PageCanvas canvas = RoozayeBarooni.instance.getCanvas();
            // Width before height, e.g. "240x320".
            return canvas.getWidth() + "x" + canvas.getHeight();
        }
    }
}
