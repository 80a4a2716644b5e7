package unnamed;

/**
 * A card reader reached over Bluetooth: handleResponse connects to the device with the given MAC
 * address and reports the outcome to the listener.
 */
public interface ResponseHandler extends CardReader {
	void handleResponse(String macAddress, ConnectionListener listener);
}
