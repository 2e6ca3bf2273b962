/*
 * Unit tests for Binary's flag masks, single bit numbers up to the sign bit, and bit fields
 * written and read back by range.
 */
package Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BinaryTest {

    @Test
    public void flagsAreSetTestedAndUnset() {
        Binary binary = new Binary(0);
        binary.set(8);
        binary.set(4);
        // 12 is the mask 8|4, both set just above.
        assertTrue(binary.is(12));
        binary.unset(4);
        assertFalse(binary.is(4));
        assertTrue(binary.is(8));
        assertEquals("1000", binary.toString());
    }

    @Test
    public void bitNumbersReachBit31() {
        Binary binary = new Binary(0);
        binary.setBitNumber(31);
        binary.setBitNumber(0);
        assertEquals(Integer.toBinaryString(Integer.MIN_VALUE | 1), binary.toString());
        assertTrue(new Binary(Integer.MIN_VALUE).isBitNumber(31));
        assertFalse(new Binary(Integer.MIN_VALUE).isBitNumber(30));
    }

    @Test
    public void bitFieldIsWrittenAndReadBack() {
        Binary binary = new Binary(0xFF);
        // Writing 5 into bits 4 to 7 of 0xFF gives 0x5F, leaving the low nibble unchanged.
        binary.setInt(4, 8, 0x5);
        assertEquals(0x5, binary.getInt(4, 8));
        assertEquals(0x5F, binary.getInt());
        assertEquals(-5, new Binary(-5).getInt());
        binary = new Binary(0x12345678);
        // Bits 24 to 32 cover the top byte including the sign bit: 0x12345678 becomes 0xAB345678.
        binary.setInt(24, 32, 0xAB);
        assertEquals(0xAB345678, binary.getInt(0, 32));
    }
}
