package unnamed;

/**
 * Leaves handleResponse to subclasses; each gets the request message and listener.
 */
public abstract class AbstractResponseHandler implements ResponseHandler {
    public abstract void handleResponse(String requestMessage, ConnectionListener listener);
    
}
