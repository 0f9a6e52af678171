/*
 * Declares lookup of named messages, optionally with a locale and format arguments, plus presence
 * checks and a settable name.
 */
package net.sf.lanvetix;

import java.util.Locale;

public interface Messager {
	
	String getMessage(String name);
	
	String getMessage(String name, Object[] args);
	
	String getMessage(Locale locale, String name);
	
	String getMessage(Locale locale, String name, Object[] args);
	
	boolean isPresent(String name);
	
	boolean isPresent(Locale locale,String name);

	void setName(String name);
	String getName();
}
