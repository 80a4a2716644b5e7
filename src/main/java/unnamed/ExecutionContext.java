package unnamed;

/**
 * Receives the progress of a host exchange. Codes: 1 dialling, 2 registering, 3 connecting, 4 sending,
 * 5 waiting for the answer, 6 receiving, 99 free text, 100 authorised (text = authorisation code), 101 declined.
 */
public interface ExecutionContext {
	void showStatus(int code, String text);
}
