package Util;

/**
 * <p>
 * Klasa do operacji na liczbach binarnych.
 * </p><br>
 * Przykład:<br><br>
 * Binary binary = new Binary(0);<br>
 * binary.is(15) - sprawdza czy liczba zawiera 15,<br>
 * binary.is(5) - sprawdza czy liczba zawiera 5,<br>
 * binary.set(8) - ustawia w binary liczbe 8,<br>
 * binary.unset(4) - unsetuje z binary liczbe 4.<br>
 *
 * <br>Operacja na bitach<br><br>
 *
 * liczba 0 | 1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 ......<br>
 * oznacza nr bitu ³¹ ³º ... ² ¹ ° <br><br>
 *
 *
 * Dla liczb ze znakiem pierwszy bit oznacza czy liczba jest większa 0, czy
 * mniejsza. bit ustawiony na 1 oznacza że liczba jest mniejsza od zera. dla
 * dodatniej ma wartość 0 <br>
 * <br>Prz:<br><br>
 * Binary b = new Binary(-1)<br>
 * ZAPIS: 11111111 11111111 11111111 11111111<br>
 * <br>
 */
public class Binary {

    /**
     * wartość
     */
    private int value;

    /**
     * Tworzy liczbę binarna o wartości value
     * @param value
     */
    public Binary(int value) {
        this.value = value;
    }

    /**
     * Sprawdza czy liczba zawiera v
     * @param v
     * @return
     */
    public boolean is(int v) {
        // True only when every bit of v is set. With value 13 (1101), is(5) is true and is(3) is
        // false. is(0) is always true.
        return ((value & v) == v);
    }

    /**
     * Ustawia w liczbie v
     * @param v
     */
    public void set(int v) {
        value |= v;
    }

    public boolean isBitNumber(int n) {
        // Java masks the shift count to 5 bits, so n = 32 tests bit 0.
        return is(1 << n);
    }

    public void setBitNumber(int n) {
        set(1 << n);
    }

    /**
     * Usuwa z liczby v.
     * @param v
     */
    public void unset(int v) {
        value &= ~v;
    }

    @Override
    public String toString() {
        return Integer.toBinaryString(value);
    }

    public int getInt(int begin, int end) {
        // Mask of end-begin low bits. For begin 4 and end 8 it is 2^4-1 = 15, returning bits 4..7.
        // For 0..32, 2^32 cast to int is 0, and 0-1 = -1 keeps all bits.
        int bits = (int) (long) Math.pow(2, end - begin);
        bits -= 1;
        return (value >> begin) & bits;
    }

    public void setInt(int begin, int end, int pole) {
        int bits = 0;
        // Builds a mask of bits begin..end-1. For i = 31 the long 2^31 cast to int gives the sign
        // bit.
        for (int i = begin; i < end; i++) {
            bits += (int) (long) Math.pow(2, i);
        }
        // The field is cleared before pole is ORed in. Bits of pole wider than the field are
        // dropped, so setInt(4, 8, 0x1F) stores 0xF.
        unset(bits);
        set((pole << begin) & bits);
    }

    public int getInt() {
        return getInt(0, 32);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Binary other = (Binary) obj;
        if (this.value != other.value) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + this.value;
        return hash;
    }

}
