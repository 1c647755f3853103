// Formats byte counts for display, e.g. 1572864 as "1.5 MB".
package kh.android.dir.util;

public class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Steps of 1024; bytes are shown whole, larger units with one decimal.
     */
    public static String format(long bytes) {
        // Negative counts stay in bytes, e.g. -5 gives "-5 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        // TB is the largest unit: 2^50 bytes gives "1024.0 TB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // The default locale formats the number, so the decimal mark may be a comma.
        return String.format("%.1f %s", size, UNITS[unit]);
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }
}
