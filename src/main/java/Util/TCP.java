package Util;

import Util.Encrypt.Rijndael;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * <p>Klasa obsługi transmisji po TCP(z możliwością szyfrowania i logowania danych)</p>
 * przykł.
 * <pre>
 * {@code
 * try {
 *      TCP tcp=new TCP();
 *      tcp.setEnigma("jakaś flaga", 128);
 *      tcp.setLogRecordFactor(new TCP.LogRecordFactor() {
 *          public LogRecord createLogRecord(int mode, byte[] data) {
 *              Date date = new Date();
 *              DefaultLogRecord record = new DefaultLogRecord(mode, data);
 *              String Log = "({0,date,yyyy.MM.dd HH:mm:ss}) "+record.getMessage();
 *              record.setMessage(Log);
 *              record.setMillis(date.getTime());
 *              return record;
 *          }
 *      });
 *      tcp.setPrintLog(true);
 *      tcp.createSocket("IP", PORT, TIMEOUT);
 *      tcp.sendData(bajty);
 *      byte[] odbiór=tcp.recData();
 *      tcp.closeSocket();
 * } catch (Exception e) {
 * System.err.println("Błąd TCP!\n");
 * }
 * }
 * </pre>
 *
 */
public class TCP extends FiredObject {

    /**
     * Property names fired to listeners, with byte counts or timeout counts as values.
     */
    public static final String PROP_DataToRead = "dataToRead";
    public static final String PROP_ReadedData = "readedData";
    public static final String PROP_ReadFinished = "readFinished";
    public static final String PROP_TimeOut = "timeOut";

    /**
     * Byte order of the 4-byte length header used by sendData and recData().
     */
    public static final int LITTE_ENDIAN = 1;
    public static final int BIG_ENDIAN = 2;

    /**
     * Początkowa wielkość bufora odbioru; bufor rośnie wraz z napływem danych
     */
    private static final int READ_CHUNK = 8192;
    /**
     * Strumień wejściowy
     */
    protected DataInputStream in;

    private Socket socket;
    /**
     * Strumień wyjściowy
     */
    protected DataOutputStream out;

    private Rijndael enigma;

    /**
     * Czy szyfrować odebrane i wysyłane dane
     */
    private boolean encode;

    /**
     * Czy wypisywać na consol logi
     */
    private boolean printLog;

    /**
     * Fabryka tworzenia wpisów
     */
    private LogRecordFactor logRecordFactor = new LogRecordFactor();
    private boolean header;
    private int counerTimeout;
    private int endianHeader;

    /**
     * Logger tej klasy
     */
    private static final Logger logger = Logger.getLogger(TCP.class.getName());

    /**
     * Defaults: no encryption, no logging, no header, little-endian.
     */
    public TCP() {
        setEncode(false);
        setPrintLog(false);
        setHeader(false);
        setEndianHeader(LITTE_ENDIAN);
    }

    public void setEnigma(byte[] key, final int size) throws UnsupportedEncodingException {
        enigma = new Rijndael(size);
        enigma.initialize(key);

        // Encodes and decodes a throwaway copy of a fixed ASCII text right after key setup. The
        // result is not used.
        final String str = "ustalono klucz prywatny";
        byte[] str_bytes = str.getBytes();
        enigma.encode(str_bytes, 0, str.length());
        enigma.decode(str_bytes, 0, str.length());

        // Setting a key switches encryption on.
        setEncode(true);
    }

    public void setEnigma(String flag, final int size) throws UnsupportedEncodingException {
        byte[] key = flag.getBytes("UTF-8");
        setEnigma(key, size);
    }

    public void setEnigma(String flag, final int size, boolean blockEx) throws UnsupportedEncodingException {
        setEnigma(flag, size);
        enigma.setExtend(blockEx);
    }

    /**
     * Tworzy gniazdo komunikacyjne.
     * @param ip adres IP
     * @param port port do segmentu
     * @param timeout maksymalna ilość millisekund do czekania na nowe dane
     * @return połączono
     * @throws UnknownHostException
     * @throws IOException
     */
    public int createSocket(String ip, int port, int timeout) throws UnknownHostException, IOException {
        socket = new Socket(ip, port);
        // The timeout is split into ten slices. With a counter of 10, recData throws on the 11th
        // consecutive timed-out read. For example, 5000 gives a 500 ms socket timeout and about
        // 5500 ms in all. A timeout below 10 gives 0, which Java treats as waiting forever.
        socket.setSoTimeout(timeout / 10);
        setCounerTimeout(10);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        // Always 1; failures are thrown instead.
        return 1;
    }

    /**
     * Zamyka zawory i połączenie z serverem.
     */
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void setLogRecordFactor(LogRecordFactor logRecordFactor) {
        this.logRecordFactor = logRecordFactor;
    }

    /**
     * Zwraca loger tej klasy
     * @return
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * Wysyła dane do strumienia wyjściowego
     * @param data
     * @return true -  jeśli wysłano
     * @throws IOException
     */
    public boolean sendData(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("Data to send is null");
        }
        if (this.isPrintLog()) {
            // The log records the plain data, before encoding.
            getLogger().log(logRecordFactor.createLogRecord(DefaultLogRecord.WRITE, data));
        }
        int size = data.length;

        // zaszyfrowane dane
        byte[] encodedData;

        // kopiowanie danych do pakietu wyjściowego
        encodedData = new byte[size];
        // Only the copy is handed to the cipher and written, so the caller's array never is.
        System.arraycopy(data, 0, encodedData, 0, size);


        if ((isEncode()) && (enigma != null)) {
            enigma.encode(encodedData, 0, size);
        }

        if (isHeader()) {
            // A 4-byte header holding the payload length precedes the payload in a single write.
            // For 300 (0x12C), little-endian sends 2C 01 00 00 and big-endian sends 00 00 01 2C.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if(getEndianHeader()==LITTE_ENDIAN){
                b.write((byte)(size));
                b.write((byte)(size>>8));
                b.write((byte)(size>>16));
                b.write((byte)(size>>24));
            }else{
                b.write((byte)(size>>24));
                b.write((byte)(size>>16));
                b.write((byte)(size>>8));
                b.write((byte)(size));
            }                
            b.write(encodedData);
            out.write(b.toByteArray());
        } else {
            out.write(encodedData);
        }
        return true;
    }

    /**
     * Odbiera paczkę danych o podanej wielkości.
     * @param size liczba bajtów do odebrania
     * @return paczka danych
     */
    public byte[] recData(int size) throws IOException {

        try {
            int len;
            int timeout = 0;

            int count = 0;
            // Starts at min(size, 8192) and doubles when full, capped at size: for 20000 the steps
            // are 8192, 16384, 20000. The long product avoids int overflow. Size 0 skips the loop.
            // A negative size fails at this allocation.
            byte[] data = new byte[Math.min(size, READ_CHUNK)];

            while (size != 0) {
                if (count == data.length) {
                    data = Arrays.copyOf(data, (int) Math.min(size, (long) data.length * 2));
                }
                // Reads at most the free space. Because the buffer never exceeds size, count ==
                // size means data.length == size.
                int less = data.length - count;
                try {
                    // -1 means the stream ended before size bytes arrived.
                    if ((len = in.read(data, count, less)) < 0) {
                        throw new IOException("Data Error Reading");
                    }
                    // Counts consecutive timeouts only; any successful read resets it.
                    timeout = 0;
                    count += len;
                    fire(PROP_ReadedData, null, count);
                } catch (IOException e) {
                    // Only an IOException whose message is exactly "Read timed out" counts as a
                    // timeout. Any other is rethrown at once.
                    if (e.getMessage().equals("Read timed out")) {
                        timeout++;
                        System.out.println("Read timed out: TCP.java: " + timeout);
                        fire(PROP_TimeOut, null, timeout);
                        // A counter of -1 retries forever.
                        if (timeout > getCounerTimeout() && getCounerTimeout() != -1) {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
                if (count == size) {
                    break;
                }
            }


            // odszyfrowywanie danych
            if ((isEncode()) && (enigma != null)) {
                // Decodes the whole buffer, which is exactly size bytes at this point.
                enigma.decode(data, 0, data.length);
            }
            if (isPrintLog()) {
                getLogger().log(logRecordFactor.createLogRecord(DefaultLogRecord.READ, data));
            }
            return data;
        } finally {
            // Fires after every call, including each 1-byte header read and failed reads.
            fire(PROP_ReadFinished, null, 1);
        }
    }

    public byte[] recData() throws IOException {
        // Starts at -1, so the header branch always runs.
        int len = -1;
        boolean oldEncode = isEncode();
        try {
            if (len == -1) {
                // nagłówek z długością odbierany bez szyfrowania
                setEncode(false);
                if (getEndianHeader() == LITTE_ENDIAN) {
                    // Java evaluates the operands left to right, so the first byte read is the
                    // least significant. Bytes 2C 01 00 00 give 300.
                    len = ((recData(1)[0]) & 0xFF)
                            + ((recData(1)[0] & 0xFF) << 8)
                            + ((recData(1)[0] & 0xFF) << 16)
                            + ((recData(1)[0] & 0xFF) << 24);
                } else {
                    len = ((recData(1)[0] & 0xFF) << 24)
                            + ((recData(1)[0] & 0xFF) << 16)
                            + ((recData(1)[0] & 0xFF) << 8)
                            + ((recData(1)[0] & 0xFF));
                }
                fire(PROP_DataToRead, null, len);
                setEncode(oldEncode);
                // A length with the top bit set is negative and is rejected: FF FF FF FF gives -1.
                if (len < 0) {
                    setEncode(oldEncode);
                    throw new IOException("Packed length error: " + len);
                }
            }
            return recData(len);
        } catch (IOException e) {
            setEncode(oldEncode);
            throw e;
        } finally {
            // Fires again after the inner calls have already fired, so one message produces
            // several ReadFinished events.
            fire(PROP_ReadFinished, null, 1);
        }
    }

    /**
     * Da o ilość danych aktualnie oczekujących w buforze
     * @return bufor
     * @throws java.io.IOException
     */
    public int availableToRead() throws IOException {
        return in.available();
    }

    @Deprecated
    public int availableToWrite() {
        // DataOutputStream.size() counts bytes written so far, not bytes waiting to be sent.
        return out.size();
    }

    /**
     * Zwraca true, wtedhy i tylko wtedy gdy dane sa szyfrowane
     * (szyfrowanie danych jest możliwe tylko po ewentualnym ustawieniu
     * klucza prywatnego za pomocą metody setEnigma(String, size). Czy dane
     * wysyłane i odbierane to dane zaszyfrowane. Jeśli tak, należy je
     * rozkodować.
     * @return czy szyfrowanie
     */
    public boolean isEncode() {
        return encode;
    }

    /**
     * Ustawia czy dane mają być szyfrowane. Jeśli dane nie będa szyfrowane
     * zostaną wysłane/ odebrane.
     * @param encode true - dane będą szyfrowane
     */
    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    /**
     * Czy będzie wypisywany log TCP
     * @return
     */
    public boolean isPrintLog() {
        return printLog;
    }

    /**
     * Ustawia czy ma być wypisywany log TCP
     * @param printLog
     */
    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    public int getCounerTimeout() {
        return counerTimeout;
    }

    public void setCounerTimeout(int counerTimeout) {
        this.counerTimeout = counerTimeout;
    }

    public void setTimeout(int timeout) throws SocketException {
        // Sets the raw socket timeout without the division by ten in createSocket. The timeout
        // counter is unchanged.
        socket.setSoTimeout(timeout);
    }

    public int getTimeout() throws SocketException {
        return socket.getSoTimeout();
    }

    /**
     * Ustawia czy nagłówek będie obecny.
     * @param header tak(true) - nie (false)
     */
    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * Zwraca czy nagłówek będzie obecny.
     * @return tak(true) - nie (false)
     */
    public boolean isHeader() {
        return header;
    }

    public int getEndianHeader() {
        return endianHeader;
    }

    public void setEndianHeader(int endianHeader) {
        this.endianHeader = endianHeader;
    }

    /**
     * Fabryka do tworzenia log log wpisów. Metoda wywołana wtedy, kiedy do buforu
     * zostaną zapisane dane lub z buforu odczytane dane. Implementacja powinna
     * zwracać obiekt LogRecord z ustawioną prawidłową wiadomością, i wszystkimi
     * innymi elementami.
     */
    public static class LogRecordFactor {

        public LogRecord createLogRecord(int mode, byte[] data) {
            return new DefaultLogRecord(mode, data);
        }
    }

    /**
     * Every record is logged at INFO level.
     */
    private static class DefaultLogRecord extends LogRecord {

        public static final int READ = 1;
        public static final int WRITE = 2;

        public DefaultLogRecord(int mode, byte[] data) {
            super(Level.INFO, getMessage(mode, data));
        }

        private static String getMessage(int mode, byte[] data) {
            // Capacity hint: the prefix plus three characters per byte.
            StringBuilder builder = new StringBuilder(7 + data.length * 3);
            switch (mode) {
                case READ:
                    builder.append("READ  : ");
                    break;
                case WRITE:
                    builder.append("WRITE : ");
                    break;
                default:
                    builder.append("      : ");
                    break;
            }
            for (int n = 0; n < data.length; n++) {
                // Each byte becomes two uppercase hex digits and a space. Formatter treats a Byte
                // as unsigned here, so -1 prints FF.
                builder.append(String.format("%02X ", data[n]));
            }
            return builder.toString();
        }

    }

}
