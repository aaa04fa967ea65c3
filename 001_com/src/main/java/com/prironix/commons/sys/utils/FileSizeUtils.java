/*
 * Converts byte counts into text with binary units, where 1 KB = 1024 B, or into rounded kilobyte
 * and megabyte numbers.
 */
package com.prironix.commons.sys.utils;

import java.text.DecimalFormat;

public class FileSizeUtils {

    private static final String[] FILE_SIZE_UNITS = new String[]{"B", "KB", "MB", "GB", "TB"}; // NOI18N

    /**
     * Thousands grouping and at most one decimal place.
     */
    private static final String FILE_SIZE_FORMAT = "#,##0.#"; // NOI18N

    // One formatter per thread, since a DecimalFormat must not be shared between threads.
    private static final ThreadLocal<DecimalFormat> FILE_SIZE_FORMATTER = ThreadLocal.withInitial(() -> new DecimalFormat(FILE_SIZE_FORMAT));

    private FileSizeUtils() {
        // Not to be instantiated
    }

    public static String convertSizeToHumanReadable(long lSize) {
        // Zero and negative sizes yield null rather than a string.
        if (lSize <= 0) {
            return null;
        }
        // The unit index is floor(log base 1024 of the size). Example: 1536 gives about 1.06, so
        // index 1 and the text "1.5 KB"; sizes below 1024 stay in bytes.
        final int iDigitGroups = (int) (Math.log10(lSize) / Math.log10(1024));
        return FILE_SIZE_FORMATTER.get().format(divideDigitGroups(lSize, iDigitGroups)) + " " + FILE_SIZE_UNITS[iDigitGroups];
    }
    
    public static long convertBytesToMegaBytes(long lBytes) {
        // Rounds to the nearest whole megabyte, for example 1,572,864 bytes (1.5 MB) gives 2.
        return Math.round(divideDigitGroups(lBytes, 2));
    }
    
    public static int convertBytesToKiloBytes(long lBytes) {
        return (int) Math.round(divideDigitGroups(lBytes, 1));
    }

    private static double divideDigitGroups(long lSize, int iDigitGroups) {
        return lSize / Math.pow(1024, iDigitGroups);
    }
}
