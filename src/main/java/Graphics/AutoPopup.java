/*
 * Shows a tooltip-styled popup just below a component and hides it later from a background timer
 * thread. A static registry maps owners to live popups. Constructing a popup for an owner already
 * in the registry only updates that popup's text and sets its extraTime flag, which makes the hide
 * task wait one more delay period. While the popup is shown, the owner's own tooltip is cleared,
 * and it is restored when the popup hides.
 */
package Graphics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Wyskakuje sobie samo, a by zniknełość następuje po ustalonych liczbie
 * milisekund po ostatnim wywołaniu konstruktora.
 *
 */
public class AutoPopup extends JPopupMenu {

    /**
     * Shared by all instances; the hide task removes entries from its own thread, and the
     * copy-on-write list lets that happen while a constructor iterates.
     */
    private static List<AutoPopup> registered = new CopyOnWriteArrayList<AutoPopup>();
    private JLabel label;
    private JComponent owner;
    private int delay = 1000;
    private boolean extraTime = false;
    private TimerTask hideTask;
    private String oldToolTip = null;

    public AutoPopup(JComponent owner, int delay, String text) {
        // An owner that is not on screen gets no label, no registration and no popup.
        if (owner.isShowing() == false) {
            return;
        }
        AutoPopup existing = getRegistered(owner);
        if (existing == null) {
            registered.add(this);
            setBorder(LineBorder.createBlackLineBorder());
            this.owner = owner;
            // Kept so the hide task can put it back.
            oldToolTip = owner.getToolTipText();
            owner.setToolTipText(null);
            this.delay = delay;
            label = new JLabel();
            label.setOpaque(true);
            label.setBackground(UIManager.getDefaults().getColor("ToolTip.background"));
            label.setForeground(UIManager.getDefaults().getColor("ToolTip.foreground"));
            setText(text);
            label.setBorder(new EmptyBorder(1, 1, 1, 1));
            add(label);
            fire();
        } else {
            existing.setText(text);
            existing.setExtraTime(true);
        }
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        label.setText(text);
        // Null or empty text hides the popup rather than showing an empty box.
        setVisible(text.length() != 0);
    }

    public boolean isExtraTime() {
        return extraTime;
    }

    public void setExtraTime(boolean extraTime) {
        this.extraTime = extraTime;
    }

    public JComponent getOwner() {
        return owner;
    }

    public void setOwner(JComponent owner) {
        this.owner = owner;
    }

    public static AutoPopup getRegistered(JComponent owner) {
        AutoPopup registeredOne = null;
        for (AutoPopup autoPopup : registered) {
            if (owner.equals(autoPopup.getOwner())) {
                registeredOne = autoPopup;
                break;
            }
        }
        return registeredOne;
    }

    public void fire() {
        System.out.println("fire");
        // Shown at y equal to the owner's preferred height, so it sits under the owner.
        this.show(owner, 0, owner.getPreferredSize().height);
        final Timer hideTimer = new Timer();
        hideTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay);
                            // Each re-trigger during a wait adds one full delay; with delay 1000
                            // and one re-trigger, the popup stays about 2000 ms.
                            while (extraTime) {
                                extraTime = false;
                                Thread.sleep(delay);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setVisible(false);
                        owner.setToolTipText(oldToolTip);
                        registered.remove(AutoPopup.this);
                        // The task runs only once, so cancelling ends the timer's thread.
                        hideTimer.cancel();
                    }
                };
        hideTimer.schedule(hideTask, 0);
    }

    @Override
    public void setVisible(final boolean b) {
        super.setVisible(b);
    }

}
