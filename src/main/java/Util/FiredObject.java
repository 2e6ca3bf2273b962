package Util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Obiekt, który powiadamia słuchaczy o zmianach swoich właściwości.
 */
public class FiredObject {

    /**
     * Events carry this object as their source.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Dodaje słuchacza zdarzeń tego obiektu.
     * @param listener słuchacz
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * Powiadamia słuchaczy o zmianie właściwości.
     * @param propertyName nazwa właściwości
     * @param oldValue stara wartość
     * @param newValue nowa wartość
     */
    protected void fire(String propertyName, Object oldValue, Object newValue) {
        // No event is sent when the old and new values are equal and not null.
        support.firePropertyChange(propertyName, oldValue, newValue);
    }
}
