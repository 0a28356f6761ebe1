package com.renviren.datalogger6.model;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Thread that tells its ThreadCompleteListeners when its work ends. Subclasses put the work in
 * doRun(); the listeners are told even when doRun() throws.
 */
public abstract class NotifyingThread extends Thread {

    private final Set<ThreadCompleteListener> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(final ThreadCompleteListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        for (ThreadCompleteListener listener : listeners) {
            listener.notifyOfThreadComplete(this);
        }
    }

    @Override
    public final void run() {
        try {
            doRun();
        } finally {
            notifyListeners();
        }
    }

    public abstract void doRun();
}
