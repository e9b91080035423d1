/*
 * Pins LongMath's compare, longHashCode and max, and FloatHashes.floatHashCode, to exact expected
 * values.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UtilTest {
    @Test
    public void compareOrdersLongs() {
        assertEquals(-1, LongMath.compare(-5L, 3L));
        assertEquals(0, LongMath.compare(7L, 7L));
        // MAX_VALUE against MIN_VALUE must give 1, where a plain subtraction would overflow to a
        // negative.
        assertEquals(1, LongMath.compare(Long.MAX_VALUE, Long.MIN_VALUE));
    }

    @Test
    public void longHashCodeFoldsHighBitsIntoLow() {
        // The upper 32 bits 0x12345678 are XORed with the lower 0x0F0F0F0F, the same fold
        // Long.hashCode uses.
        assertEquals(0x12345678 ^ 0x0F0F0F0F, LongMath.longHashCode(0x123456780F0F0F0FL));
    }

    @Test
    public void maxTakesLargestAndRejectsNoValues() {
        assertEquals(-2L, LongMath.max(-9L, -2L, -30L));
        // With no arguments the empty varargs array must be rejected, not answered with a default.
        assertThrows(IllegalArgumentException.class, () -> LongMath.max());
    }

    @Test
    public void floatHashCodeIsTheFloatsOwnHash() {
        assertEquals(Float.valueOf(1.5f).hashCode(), FloatHashes.floatHashCode(1.5f));
    }
}
