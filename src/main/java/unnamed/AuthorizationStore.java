/*
 * Persists authorization records; findByOrigin starts an enumeration that next continues until
 * null and closeCursor ends early.
 */
package unnamed;

public interface AuthorizationStore {
	AuthorizationRecord findRecord(String origin, String accessKey);
	void save(AuthorizationRecord rec);
	boolean remover(String origin, String authCode);
	void deleteOlder(String origin, int days);
	AuthorizationRecord findByOrigin(String origin);
	AuthorizationRecord next();
	void closeCursor();
}
