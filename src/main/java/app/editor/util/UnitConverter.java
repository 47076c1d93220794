package app.editor.util;

/**
 * The timeline's one scale: unitWidth pixels for every 3000 ms. MainActivity sets unitWidth once
 * per process from the preview's dimensions; it is -1 until then.
 */
public class UnitConverter {
    public static int unitWidth = -1;

    /** Milliseconds to pixels: with unitWidth 300, 4500 ms gives 450. */
    public static float toPixels(long ms) {
        return ms / 3000f * unitWidth;
    }

    /** Pixels to milliseconds, the inverse of toPixels. */
    public static long toTime(float px) {
        return (long) (px * 3000f / unitWidth);
    }
}
