package unnamed;

/**
 * Receives the outcome of a Bluetooth reader connection: 0 connected, 1 failed or disconnected.
 * The drivers call it on the main thread.
 */
public interface ConnectionListener {
	void onConnectionResult(int status);
}
