/*
 * Integration tests for TCP against a loopback echo server that is started before each test. Each
 * test connects, sends data and reads the echo, then inspects the returned bytes, the raw bytes
 * the server received, listener events or log records. The echo thread and the test thread share
 * the wire buffer under its own lock.
 */
package Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TCPTest {

    private ServerSocket server;
    /** Wszystko, co serwer echa odebrał */
    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();
    private TCP tcp = new TCP();

    @Before
    public void startEcho() throws IOException {
        // Port 0 takes any free port and a backlog of 1 is enough, because the echo thread serves
        // only one connection per test.
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread echo = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[4096];
                // Each chunk is recorded before it is echoed, so by the time the test has read the
                // echo, those bytes are already in wire.
                for (int n; (n = in.read(buf)) > 0;) {
                    synchronized (wire) {
                        wire.write(buf, 0, n);
                    }
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                // koniec połączenia
            }
        });
        // Daemon, so a thread blocked in accept or read cannot keep the JVM alive after the tests.
        echo.setDaemon(true);
        echo.start();
    }

    @After
    public void stop() throws IOException {
        tcp.closeSocket();
        server.close();
    }

    private void connect() throws IOException {
        tcp.createSocket("127.0.0.1", server.getLocalPort(), 2000);
    }

    private byte[] wire() {
        synchronized (wire) {
            return wire.toByteArray();
        }
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Byte i is i*7+1, so lost or reordered bytes change the result.
            b[i] = (byte) (i * 7 + 1);
        }
        return b;
    }

    @Test
    public void plainPacketLargerThanReadBufferComesBack() throws IOException {
        // 20000 bytes is far above the 4096-byte echo buffer, so the echo arrives in several
        // chunks that recData has to join.
        byte[] data = bytes(20000);
        connect();
        assertTrue(tcp.sendData(data));
        assertArrayEquals(data, tcp.recData(data.length));
    }

    @Test
    public void headerCarriesLengthInChosenByteOrder() throws IOException {
        byte[] data = bytes(300);
        tcp.setHeader(true);
        connect();
        tcp.sendData(data);
        assertArrayEquals(data, tcp.recData());
        // 300 is 0x012C, so the little-endian default header is 44, 1, 0, 0.
        assertArrayEquals(new byte[]{44, 1, 0, 0}, Arrays.copyOf(wire(), 4));

        tcp.setEndianHeader(TCP.BIG_ENDIAN);
        tcp.sendData(data);
        assertArrayEquals(data, tcp.recData());
        // The second header follows 4 header bytes and 300 data bytes, so it sits at offset 304,
        // now in big-endian order.
        assertArrayEquals(new byte[]{0, 0, 1, 44}, Arrays.copyOfRange(wire(), 304, 308));
    }

    @Test
    public void encryptedPacketDiffersOnWireAndDecodesBack() throws IOException {
        byte[] data = bytes(37);
        tcp.setHeader(true);
        connect();
        tcp.setEnigma("flaga", 128);
        tcp.sendData(data);
        assertArrayEquals(data, tcp.recData());
        // The payload starts after the 4-byte header; of 37 bytes only 32, two whole 16-byte
        // blocks, are expected to change, and the last 5 stay plain.
        byte[] sent = Arrays.copyOfRange(wire(), 4, 4 + 37);
        assertFalse(Arrays.equals(Arrays.copyOf(data, 32), Arrays.copyOf(sent, 32)));
        assertArrayEquals(Arrays.copyOfRange(data, 32, 37), Arrays.copyOfRange(sent, 32, 37));

        tcp.setEnigma("flaga", 128, true);
        tcp.sendData(data);
        assertArrayEquals(data, tcp.recData());
        // The second packet starts at 4 + 37 + 4 = 45; the same key gives the same first 32 bytes,
        // while extend now also changes the 5-byte tail.
        byte[] sentEx = Arrays.copyOfRange(wire(), 45, 45 + 37);
        assertArrayEquals(Arrays.copyOf(sent, 32), Arrays.copyOf(sentEx, 32));
        assertFalse(Arrays.equals(Arrays.copyOfRange(data, 32, 37), Arrays.copyOfRange(sentEx, 32, 37)));
    }

    @Test
    public void listenerHearsReadProgress() throws IOException {
        List<String> events = new ArrayList<>();
        tcp.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        tcp.setHeader(true);
        connect();
        tcp.sendData(bytes(5));
        tcp.recData();
        assertTrue(events.toString(), events.contains("dataToRead=5"));
        assertTrue(events.contains("readedData=5"));
        // The listener sees the announced length and the count read, and readFinished comes last.
        assertEquals("readFinished=1", events.get(events.size() - 1));
    }

    @Test
    public void silentPeerEndsInTimeout() throws IOException {
        server.close();
        // A fresh server that never accepts replaces the echo server; the client still connects
        // through the backlog but receives nothing, so reads time out after 200.
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        List<Object> timeouts = new ArrayList<>();
        tcp.addPropertyChangeListener(e -> {
            if (TCP.PROP_TimeOut.equals(e.getPropertyName())) {
                timeouts.add(e.getNewValue());
            }
        });
        tcp.createSocket("127.0.0.1", server.getLocalPort(), 200);
        try {
            tcp.recData(1);
            fail("no timeout");
        } catch (SocketTimeoutException e) {
            // The test expects getCounerTimeout() + 1 timeout events before SocketTimeoutException
            // reaches the caller.
            assertEquals(tcp.getCounerTimeout() + 1, timeouts.size());
        }
    }

    @Test
    public void logFactoryGetsWrittenAndReadBytes() throws IOException {
        List<String> records = new ArrayList<>();
        tcp.setLogRecordFactor(new TCP.LogRecordFactor() {
            @Override
            public LogRecord createLogRecord(int mode, byte[] data) {
                records.add(mode + ":" + Arrays.toString(data));
                return super.createLogRecord(mode, data);
            }
        });
        tcp.setPrintLog(true);
        connect();
        tcp.sendData(new byte[]{1, 2});
        tcp.recData(2);
        // Mode 2 is expected for the written bytes and mode 1 for the read bytes, in that order.
        assertEquals(Arrays.asList("2:[1, 2]", "1:[1, 2]"), records);
    }

    @Test
    public void defaultLogRecordsPassTheDefaultLevel() throws IOException {
        List<String> published = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                published.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        tcp.getLogger().addHandler(handler);
        try {
            tcp.setPrintLog(true);
            connect();
            tcp.sendData(new byte[]{1, 2});
            tcp.recData(2);
        } finally {
            // Removed in finally so the handler does not stay on the logger after this test.
            tcp.getLogger().removeHandler(handler);
        }
        // Default records show each byte as two hex digits plus a space, after a WRITE or READ
        // label.
        assertEquals(Arrays.asList("WRITE : 01 02 ", "READ  : 01 02 "), published);
    }

    @Test(expected = IOException.class)
    public void nullDataIsRefused() throws IOException {
        connect();
        tcp.sendData(null);
    }
}
