/*
 * A Handler on the main looper that offers each message to a set of registered callbacks and stops
 * at the first one that returns true. Users take a unique message id from generateId and register
 * themselves once through addCallback.
 */
package app.glide.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;

public class CallbackHandler extends Handler {
    public static int nextId = 0;
    /**
     * An ArraySet, so each callback is held once and tried in the set's own iteration order, which
     * need not be the order of registration.
     */
    public Set<MessageCallback> callbacks = new androidx.collection.ArraySet<>();

    public CallbackHandler() {
        super(Looper.getMainLooper());
    }

    synchronized public static int generateId() {
        return nextId++;
    }

    public void addCallback(MessageCallback callback) {
        if (!callbacks.add(callback))
            throw new IllegalArgumentException("Callback " + callback + " already added in " + callbacks);
    }

    @Override
    public void handleMessage(Message msg) {
        for (MessageCallback callback : callbacks) {
            if (callback.handleMessage(msg))
                break;
        }
    }

    public interface MessageCallback {
        boolean handleMessage(Message message);
    }
}
