/*
 * Orders local files or remote entries by size, with direction setting ascending or descending
 * order. The first argument's type decides the cast, so both arguments must be of the same kind.
 */
package unnamed;

import java.io.File;

public class SizeComparator extends SortComparator {

	public int compare(Object o1, Object o2) {
		if (o1 instanceof File) {
			File k1 = (File) o1;
			File k2 = (File) o2;

			// Lengths below Integer.MAX_VALUE are non-negative ints, so their difference cannot
			// overflow. Larger lengths go through Long.compare.
			if (k1.length() < Integer.MAX_VALUE && k2.length() < Integer.MAX_VALUE) {
				return direction * ((int)k1.length() - (int)k2.length());
			} else {
				return direction * Long.compare(k1.length(), k2.length());
			}
		} else {
			RemoteFile k1 = (RemoteFile) o1;
			RemoteFile k2 = (RemoteFile) o2;
			return direction * Long.compare(k1.getEntry().getSize(), k2.getEntry().getSize());
		}
	}
}
