package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Leaves handleResponse to subclasses; each gets the request message and listener.
 */
public abstract class AbstractResponseHandler implements ResponseHandler {
    public abstract void handleResponse(String requestMessage, ConnectionListener listener);

    /**
     * Hands the connection result to the listener on the main thread, since handleResponse runs on
     * a background thread and the listeners update their screens.
     */
    protected static void report(final ConnectionListener listener, final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onConnectionResult(status);
            }
        });
    }
    
}
