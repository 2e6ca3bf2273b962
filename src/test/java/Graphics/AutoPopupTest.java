/*
 * Swing tests for AutoPopup that create popups on the event thread for a field shown in a real
 * frame. They check the label text, the per-owner registration, that the owner's tooltip is
 * cleared and then restored, and that a second popup for the same field extends the first one's
 * lifetime.
 */
package Graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class AutoPopupTest {

    private JFrame frame;

    @After
    public void dispose() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private JTextField shownField() throws Exception {
        JTextField field = new JTextField(20);
        field.setToolTipText("podpowiedź");
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.add(field);
            frame.pack();
            frame.setVisible(true);
        });
        // Polls for up to 100 × 20 ms = 2 s until the field is on screen, since a popup for a
        // field that is not showing is not registered.
        for (int i = 0; i < 100 && !field.isShowing(); i++) {
            Thread.sleep(20);
        }
        return field;
    }

    private static AutoPopup popup(JTextField owner, String text) throws Exception {
        AtomicReference<AutoPopup> popup = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> popup.set(new AutoPopup(owner, 400, text)));
        return popup.get();
    }

    @Test
    public void popupShowsGetsExtraTimeAndHides() throws Exception {
        JTextField field = shownField();
        AutoPopup first = popup(field, "tekst");
        assertTrue(first.isVisible());
        assertEquals("tekst", ((JLabel) first.getComponent(0)).getText());
        assertNull(field.getToolTipText());
        assertSame(first, AutoPopup.getRegistered(field));

        // The second call at 100 ms reuses the registered popup and only changes its text; at 500
        // ms it is still visible past its 400, so its time was extended.
        Thread.sleep(100);
        popup(field, "inny");
        assertEquals("inny", ((JLabel) first.getComponent(0)).getText());
        Thread.sleep(400);
        assertTrue(first.isVisible());

        for (int i = 0; i < 100 && AutoPopup.getRegistered(field) != null; i++) {
            Thread.sleep(20);
        }
        assertNull(AutoPopup.getRegistered(field));
        assertEquals("podpowiedź", field.getToolTipText());
        assertFalse(first.isVisible());
    }

    @Test
    public void ownerNotShowingGetsNoPopup() throws Exception {
        shownField();
        JTextField hidden = new JTextField();
        popup(hidden, "tekst");
        assertNull(AutoPopup.getRegistered(hidden));
    }
}
