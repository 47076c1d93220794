package app.util;

/** The program's static helpers for strings, views and files. */
public class AppUtils {
}
