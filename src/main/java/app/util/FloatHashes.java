/*
 * Hashes a float through its boxed Float, so the result equals Float.hashCode for that value.
 */
package app.util;

public abstract class FloatHashes extends FloatHashesBase {
    public static int floatHashCode(float f) {
        return Float.valueOf(f).hashCode();
    }
}
