/*
 * Comparator base whose direction is 1 or -1; setDirection ignores any other value.
 */
package unnamed;

import java.util.Comparator;

abstract public class SortComparator implements Comparator {

	public int direction = 1;
	
	abstract public int compare(Object obj1, Object obj2);

	public void setDirection(int newDirection) {
		if (newDirection == 1 || newDirection == -1) {
			direction = newDirection;
		}
	}
}
