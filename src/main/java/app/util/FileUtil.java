package app.util;

/** The program's static helpers for files, preferences, units and logging. */
public class FileUtil {
}
