package Util.Encrypt;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Szyfr Rijndael z blokiem 128 bitów (AES z javax.crypto), szyfrujący dane
 * w miejscu, bez zmiany ich długości.
 */
public class Rijndael {

    private static final int BLOCK = 16;

    /**
     * Długość klucza w bitach (128, 192 lub 256)
     */
    private final int size;
    /**
     * Both stay null until initialize runs, so it must come before encode or decode.
     */
    private Cipher encoder;
    private Cipher decoder;

    /**
     * Zaszyfrowany blok zer, do ostatniego, niepełnego bloku
     */
    private byte[] pad;

    /**
     * Czy szyfrować także ostatni, niepełny blok
     */
    private boolean extend;

    /**
     * @param size długość klucza w bitach (128, 192 lub 256)
     */
    public Rijndael(int size) {
        this.size = size;
    }

    /**
     * Ustala klucz: przycięty lub dopełniony zerami do size/8 bajtów.
     * @param key klucz
     */
    public void initialize(byte[] key) {
        try {
            // copyOf cuts or zero-fills the key to size/8 bytes, e.g. 16 bytes for size 128. A
            // size AES rejects ends as IllegalStateException.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(key, size / 8), "AES");
            encoder = Cipher.getInstance("AES/ECB/NoPadding");
            encoder.init(Cipher.ENCRYPT_MODE, spec);
            decoder = Cipher.getInstance("AES/ECB/NoPadding");
            decoder.init(Cipher.DECRYPT_MODE, spec);
            // Encrypted once per key, after encoder is ready. Its first bytes mask the tail.
            pad = encoder.doFinal(new byte[BLOCK]);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Szyfruje w miejscu dane z przedziału [offset, offset+length).
     */
    public void encode(byte[] data, int offset, int length) {
        crypt(encoder, data, offset, length);
    }

    /**
     * Odszyfrowuje w miejscu dane z przedziału [offset, offset+length).
     */
    public void decode(byte[] data, int offset, int length) {
        crypt(decoder, data, offset, length);
    }

    /**
     * Ustawia czy szyfrować ostatni, niepełny blok (XOR z zaszyfrowanym
     * blokiem zer).
     * @param extend tak(true) - nie (false)
     */
    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    private void crypt(Cipher cipher, byte[] data, int offset, int length) {
        // Length is rounded down to full 16-byte blocks: 37 gives 32, leaving 5 tail bytes.
        int whole = length - length % BLOCK;
        try {
            cipher.doFinal(data, offset, whole, data, offset);
            // Without extend the tail bytes are left as they are.
            if (extend && whole < length) {
                for (int i = whole; i < length; i++) {
                    // XOR with the same pad is its own inverse, so decode undoes encode. The tail
                    // is always under 16 bytes, so pad covers it.
                    data[offset + i] ^= pad[i - whole];
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
