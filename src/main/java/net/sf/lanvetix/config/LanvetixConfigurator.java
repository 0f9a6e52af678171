/*
 * Contract for configuring from a URL, with two shared string constants.
 */
package net.sf.lanvetix.config;

import java.net.URL;

public interface LanvetixConfigurator {
	static final String INHERITED = "inherited";
	static final String NULL = "null";

	public void doConfigure(URL url, String string);

}
