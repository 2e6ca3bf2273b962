/**
 * Informacje projektu.
 */
public class Info {

    /**
     * Wersja oprogramowania.
     */
    public static final String VERSION = "1.6.7";

    /**
     * Holds only constants and is never instantiated.
     */
    private Info() {
    }
}
