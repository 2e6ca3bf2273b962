/*
 * Checks one known-answer vector with a 128-bit key, then checks that decoding restores the
 * plaintext in place.
 */
package Util.Encrypt;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RijndaelTest {

    /**
     * Turns each pair of hex digits into one byte; an odd last digit is dropped.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void fips197KnownAnswerFor128BitKey() {
        Rijndael rijndael = new Rijndael(128);
        rijndael.initialize(hex("000102030405060708090a0b0c0d0e0f"));
        byte[] data = hex("00112233445566778899aabbccddeeff");
        // Sixteen bytes make exactly one whole block, so setExtend plays no part here.
        rijndael.encode(data, 0, data.length);
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), data);
        rijndael.decode(data, 0, data.length);
        assertArrayEquals(hex("00112233445566778899aabbccddeeff"), data);
    }
}
