package net.sf.lanvetix;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * <strong>AbstractMessager</strong> builds every form of {@link Messager}
 * on <code>getMessage(Locale, String)</code>, which its subclass reads
 * from the bundles. A null locale stands for the subclass's default locale.
 */
public abstract class AbstractMessager implements Messager {

	private String name;

	/**
	 * While false, a missing key answers "!" plus the key, e.g. "!missing".
	 */
	private boolean returnNull = false;

	/**
	 * get the message of a key for the given locale
	 * @param locale locale of the message, null for the default locale
	 * @param name key of the message
	 * @return the message, or the missing-key form of the subclass
	 */
	public abstract String getMessage(Locale locale, String name);

	/**
	 * get the message of a key for the default locale
	 * @param name key of the message
	 * @return the message
	 */
	public String getMessage(String name) {
		// The cast picks the abstract (Locale, String) form; null stands for the default locale.
		return getMessage((Locale) null, name);
	}

	/**
	 * get the message of a key for the default locale, formatted with args
	 * @param name key of the message
	 * @param args arguments of the <code>MessageFormat</code> pattern
	 * @return the formatted message
	 */
	public String getMessage(String name, Object[] args) {
		return getMessage(null, name, args);
	}

	/**
	 * get the message of a key for the given locale, formatted with args
	 * @param locale locale of the message, null for the default locale
	 * @param name key of the message
	 * @param args arguments of the <code>MessageFormat</code> pattern
	 * @return the formatted message, null when the message is null
	 */
	public String getMessage(Locale locale, String name, Object[] args) {
		String message = getMessage(locale, name);
		// A null message happens only when the subclass answers null for a missing key; it is
		// passed on unformatted and args are ignored.
		if (null == message) {
			return null;
		}
		// Numbers and dates follow the locale given. With a null locale the pattern is formatted
		// in the JVM default locale, which is not always the default locale of the subclass.
		return new MessageFormat(message,
				null == locale ? Locale.getDefault() : locale).format(args);
	}

	/**
	 * tell whether the key is in the bundle of the default locale
	 * @param name key of the message
	 * @return true when the key is there
	 */
	public boolean isPresent(String name) {
		return isPresent(null, name);
	}

	/**
	 * tell whether the key is in the bundle of the given locale
	 * @param locale locale of the message, null for the default locale
	 * @param name key of the message
	 * @return true when the key is there
	 */
	public boolean isPresent(Locale locale, String name) {
		String message = getMessage(locale, name);
		// Both forms of a missing key count as absent, null or "!" plus the key. So a key whose
		// stored text is exactly "!" plus its own name also reads as absent.
		return null != message && !message.equals("!" + name);
	}

	/**
	 * @return the name of this messager
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name of this messager
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return true when a missing key answers null instead of "!key"
	 */
	public boolean isReturnNull() {
		return returnNull;
	}

	/**
	 * @param returnNull true to answer null for a missing key
	 */
	public void setReturnNull(boolean returnNull) {
		this.returnNull = returnNull;
	}
}
