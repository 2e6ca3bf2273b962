/*
 * Demo program that prints a version and a small flag calculation, then opens a window whose text
 * field, on Enter, sends its text to a TCP server and shows the reply or an error in a popup.
 */
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import Graphics.AutoPopup;
import Util.Binary;
import Util.TCP;

/**
 * Przykład użycia biblioteki: wysyła tekst pola do serwera echa przez TCP
 * i pokazuje odpowiedź w AutoPopup.
 * Uruchomienie: java -cp target/classes example/Example.java [host] [port]
 */
public class Example {

    public static void main(String[] args) {
        final String host = args.length > 0 ? args[0] : "localhost";
        // Host and port default to localhost:5555; a non-numeric second argument makes parseInt
        // throw before any window opens.
        final int port = args.length > 1 ? Integer.parseInt(args[1]) : 5555;

        System.out.println("Wersja: " + Info.VERSION);
        Binary binary = new Binary(0);
        binary.set(8);
        binary.set(4);
        binary.unset(4);
        // Setting 8 and 4 and then clearing 4 leaves only 8, so this prints is(8)=true,
        // is(4)=false, binary=1000, as BinaryTest expects for the same sequence.
        System.out.println("is(8)=" + binary.is(8) + ", is(4)=" + binary.is(4) + ", binary=" + binary);

        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Wersja " + Info.VERSION);
            JTextField field = new JTextField(30);
            field.addActionListener(e -> new AutoPopup(field, 2000, send(host, port, field.getText())));
            frame.add(field);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Wysyła tekst i zwraca odpowiedź serwera albo komunikat błędu.
     */
    private static String send(String host, int port, String text) {
        TCP tcp = new TCP();
        try {
            tcp.setHeader(true);
            tcp.setEnigma("jakaś flaga", 128);
            tcp.setPrintLog(true);
            tcp.createSocket(host, port, 2000);
            tcp.sendData(text.getBytes("UTF-8"));
            return new String(tcp.recData(), "UTF-8");
        } catch (IOException e) {
            // Connection and I/O failures come back as the exception message, so the popup shows
            // the error text in place of a reply.
            return e.getMessage();
        } finally {
            tcp.closeSocket();
        }
    }
}
