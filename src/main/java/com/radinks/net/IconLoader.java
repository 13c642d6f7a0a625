package com.radinks.net;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the toolbar icons, PNG files that lie on the classpath beside this class.
 */
public class IconLoader {

	/**
	 * A relative name resolves in this class's package, so the icon file lies beside this class.
	 */
	public Icon getIcon(String name) {
		return new ImageIcon(getClass().getResource(name));
	}
}
