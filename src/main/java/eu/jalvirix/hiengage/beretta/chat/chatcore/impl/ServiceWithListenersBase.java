/*
 * Keeps weakly held listeners for a service. Adding one also lets a subclass send it the current
 * state. getListeners returns the live listeners while dropping entries whose listener has been
 * collected, so a listener with no other strong reference may vanish at any time.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ServiceWithListenersBase<IListener> {

    private ArrayList<WeakReference<IListener>> mListeners = new ArrayList<>();

    public void addListener(IListener listener) {
        mListeners.add(new WeakReference<>(listener));
        provideInfoToNewListener(listener);
    }

    public void removeListener(IListener listener) {
        for (int i = mListeners.size() - 1; i >= 0 && i < mListeners.size(); i--) {
            if (mListeners.get(i).get() == listener) {
                mListeners.remove(i);
            }
        }
    }

    protected void provideInfoToNewListener(IListener listener) {
        // do nothing, override to provide info
    }

    protected List<IListener> getListeners() {
        List<IListener> listeners = new ArrayList<>();
        for (WeakReference<IListener> reference : mListeners) {
            IListener listener = reference.get();
            if (listener != null) {
                listeners.add(listener);
            }
        }
        // Cleared references return null, so this call removes them from the list.
        removeListener(null);
        return listeners;
    }
}
