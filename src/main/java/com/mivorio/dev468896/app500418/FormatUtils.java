/*
 * Turns numbers into display strings: seconds into clock-style durations, byte counts into the
 * largest fitting unit, and ratios into whole percentages. The two byte formatters share the unit
 * tables and prefer localized unit names from resources, falling back to the built-in names.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.content.res.Resources;

public final class FormatUtils {

    /**
     * Throws IllegalArgumentException when narrowing changes the value; for example 3000000000L
     * becomes negative as an int, so it is rejected.
     */
    public static int toIntExact(long value) {
        if ((int) value != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }

    /**
     * Takes seconds; 3725 gives "1:02:05", 125 gives "2:05", and zero or any negative value gives
     * "0:00".
     */
    public static String formatDuration(int duration) {
        String result;
        if (duration >= 60 * 60) {
            result = String.format("%d:%02d:%02d",
                    duration / (60 * 60),
                    duration % (60 * 60) / 60,
                    duration % 60);
        } else if (duration > 0) {
            result = String.format("%d:%02d",
                    duration / 60,
                    duration % 60);
        } else {
            result = "0:00";
        }

        return result;
    }

    public static String formatMilliseconds(int milliseconds) {
        // Integer division drops partial seconds, so 1999 ms formats as "0:01".
        return formatDuration(milliseconds / 1000);
    }

    /**
     * Names and sizes match by index and run from largest to smallest, which the formatters'
     * first-match loops rely on.
     */
    static final String[] UNIT_NAMES = {"TB", "GB", "MB", "KB", "bytes"};
    static final long[] UNIT_SIZES =
            {1024L * 1024 * 1024 * 1024, 1024 * 1024 * 1024, 1024 * 1024, 1024L, 1L};

    /**
     * The format receives completed and total in the unit chosen for total, then the unit name;
     * total 3145728 with completed 1048576 gives 1.0, 3.0 and "MB". A total below one byte keeps
     * the fallback text.
     */
    public static String formatByteRange(Context context, long completed, long total, String format) {
        String[] units = UNIT_NAMES;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                try {
                    String[] resUnits = res.getStringArray(R.array.bytesizes);
                    // Localized names are used only when they cover every size; a shorter array
                    // would index past its end.
                    if (resUnits != null && resUnits.length >= UNIT_SIZES.length) {
                        units = resUnits;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (units == null || units.length < UNIT_SIZES.length) {
            units = UNIT_NAMES;
        }
        String result = "0 of <unknown> bytes";
        double remainder = (double) total;
        for (int i = 0, size = UNIT_SIZES.length; i < size; i++) {
            double unit = remainder / (double) UNIT_SIZES[i];
            if (unit >= 1.0) {
                result = String.format(format,
                        completed / (double) UNIT_SIZES[i],
                        unit,
                        units[i]);
                break;
            }
        }
        return result;
    }

    /**
     * The format receives the value in the largest unit not exceeding size, then its name; 1536
     * gives 1.5 and "KB", and sizes below one keep the fallback text.
     */
    public static String formatByteSize(Context context, long size, String format) {
        String[] units = UNIT_NAMES;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                try {
                    String[] resUnits = res.getStringArray(R.array.bytesizes);
                    if (resUnits != null && resUnits.length >= UNIT_SIZES.length) {
                        units = resUnits;
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (units == null || units.length < UNIT_SIZES.length) {
            units = UNIT_NAMES;
        }
        String result = "<unknown> bytes";
        double remainder = (double) size;
        for (int i = 0, iEnd = UNIT_SIZES.length; i < iEnd; i++) {
            double unit = remainder / (double) UNIT_SIZES[i];
            if (unit >= 1.0) {
                result = String.format(format, unit, units[i]);
                break;
            }
        }
        return result;
    }

    public static String formatPercent(int completed, int total) {
        // Rounds to a whole number, so 1 of 3 gives "33%"; a zero total divides doubles by zero
        // and prints an infinite or NaN value.
        return String.format("%.0f%%", (double) completed / (double) total * 100.0);
    }
}
