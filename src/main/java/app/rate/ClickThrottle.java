/*
 * Click debouncing shared app-wide through static fields: a click counts as new unless it repeats
 * the previous view id within 800 ms.
 */
package app.rate;

public class ClickThrottle {
    public static int lastViewId;
    public static long lastClickTime;

    public static boolean isNewClick(int viewId) {
        long now = System.currentTimeMillis();
        // Both fields update even on a rejected click. So taps on the same id at 0, 500 and 1000
        // ms give true, false, false, because each gap is only 500 ms.
        boolean isNew = viewId != lastViewId || (now - lastClickTime) > 800L;
        lastViewId = viewId;
        lastClickTime = now;
        return isNew;
    }
}
