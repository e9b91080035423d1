/*
 * Static long helpers: a three-way compare returning -1, 0 or 1, a hash that XORs the high and low
 * 32 bits, and a varargs maximum.
 */
package app.util;

import checks.Checks;

public abstract class LongMath {
    public static int compare(long left, long right) {
        return left < right ? -1 : (left > right ? 1 : 0);
    }

    public static int longHashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }

    public static long max(long... values) {
        // At least one value is required; for example max(3, -7, 9) starts at 3, keeps 3 past -7,
        // then takes 9.
        Checks.checkArgument(values.length > 0);
        long result = values[0];
        for (int i = 1; i < values.length; i++) {
            long candidate = values[i];
            if (candidate > result) {
                result = candidate;
            }
        }
        return result;
    }
}
