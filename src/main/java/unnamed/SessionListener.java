/*
 * Callbacks a connection task invokes on session failure, reset and success.
 */
package unnamed;

public interface SessionListener {

	public void onFailure(SessionEvent event);
	public void onReset(SessionEvent event); 
	public void onSuccess(SessionEvent event); 
}
