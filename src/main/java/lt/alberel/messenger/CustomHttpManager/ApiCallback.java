package lt.alberel.messenger.CustomHttpManager;

/**
 * Callback interface for retrieving results after web call.
 */
public interface ApiCallback {
	/**
	 * Called with the response received from the server.
	 *
	 * @param result
	 * Result data received.
	 */
	void onSuccess(String result);
}
