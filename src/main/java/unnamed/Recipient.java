package unnamed;

/**
 * Someone a message can be sent to: a user (type 1, id is the msisdn), an app (type 2) or a group
 * (type 3).
 */
public interface Recipient {

	/**
	 * Returns 1 for a user, 2 for an app and 3 for a group.
	 */
	int getType();

	/**
	 * Returns the id that addresses this recipient on the server.
	 */
	String getIId();
}
