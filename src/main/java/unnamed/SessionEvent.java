/*
 * Event passed to session listeners, whose source is the task that fired it.
 */
package unnamed;

import java.util.EventObject;

public class SessionEvent extends EventObject {

	public SessionEvent(Object source) {
		super(source);
	}
}
