/*
 * Settings for when and how often the rate prompt appears, with defaults set in the field
 * initializers. parseIntOrDefault turns a string into one of these ints, and toString prints them
 * all for logging.
 */
package app.rate;

public class RateConfig {
    public int rateTime = 101;
    public int startShow = 100;
    public int likeShow = 100;
    public int rateProportion = 100;
    public int ratePosition = 0;
    public int rateInterval = 2;
    public int rateMaxTimes = 999;
    public int rateMaxTimesPerDay = 3;
    public int sharePageShowTime = 1;
    public int homePageShowTime = 1;
    public String androidVersion;
    public String device;

    /**
     * Any Throwable is caught, including the NumberFormatException for null or text such as "abc":
     * the stack trace is printed and defaultValue returned. "12" gives 12.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable t) {
            t.printStackTrace();
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        // The labels in this output differ from the field names; for example, rateMaxTimesPerDay
        // prints as rateMaxTimesPday.
        return "RateEntity{"
                + "rateTime="
                + rateTime
                + ", rateProportion="
                + rateProportion
                + ", ratePosition="
                + ratePosition
                + ", rateInterval="
                + rateInterval
                + ", rateMaxTimes="
                + rateMaxTimes
                + ", rateMaxTimesPday="
                + rateMaxTimesPerDay
                + ", rateSharepageShowtime="
                + sharePageShowTime
                + ", rateHomepageShowtime="
                + homePageShowTime
                + ", rateAndroidVersion='"
                + androidVersion
                + '\''
                + ", rateDevice='"
                + device
                + '\''
                + ", isLikeShow="
                + likeShow
                + ", isStartShow="
                + startShow
                + '}';
    }
}
