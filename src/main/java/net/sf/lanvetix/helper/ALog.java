package net.sf.lanvetix.helper;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <strong>ALog</strong> writes the library's own log messages, whose texts
 * are kept by key in the bundle <code>net.sf.lanvetix.helper.ALog</code>.
 */
public class ALog {

	private static Log log = LogFactory.getLog(ALog.class);

	private static final String BUNDLE = "net.sf.lanvetix.helper.ALog";

	private ALog() {
	}

	/**
	 * write the text of a key, formatted with args
	 * @param key key of the text
	 * @param args arguments of the <code>MessageFormat</code> pattern
	 */
	public static void log(String key, Object[] args) {
		// The level is checked first, so the text is not looked up or formatted while info is off.
		if (log.isInfoEnabled()) {
			log.info(MessageFormat.format(text(key), args));
		}
	}

	/**
	 * write the text of a key with the throwable that caused it
	 * @param key key of the text
	 * @param cause the cause to write
	 */
	public static void log(String key, Throwable cause) {
		// Warnings are always passed on, whatever the info level.
		log.warn(text(key), cause);
	}

	private static String text(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			// An unknown key is written as the key itself, so the log line is never lost.
			return key;
		}
	}
}
