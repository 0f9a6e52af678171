package net.sf.lanvetix.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import net.sf.lanvetix.MessagerConfigurationException;
import net.sf.lanvetix.MessagerFactory;
import net.sf.lanvetix.desc.Describer;
import net.sf.lanvetix.impl.MessagerImpl;

/**
 * <strong>PropertyConfigurator</strong> registers the messagers and
 * describers named in a <code>lanvetix.properties</code>:
 * <code>lanvetix.messager.[name]=[bundle base name]</code> and
 * <code>lanvetix.describer.[class or package]=[Describer class name]</code>.
 */
public class PropertyConfigurator implements LanvetixConfigurator {

	/** key prefix of a named messager */
	public static final String MESSAGER_PREFIX = "lanvetix.messager.";

	/** key prefix of a bound describer */
	public static final String DESCRIBER_PREFIX = "lanvetix.describer.";

	public PropertyConfigurator() {
	}

	/**
	 * read the properties at url and register what they name
	 * @param url location of the properties
	 * @param string not used
	 * @throws MessagerConfigurationException when the file can't be read
	 */
	@Override
	public void doConfigure(URL url, String string) {
		Properties props = new Properties();
		try {
			// url must not be null here, unlike in DOMConfigurator.
			InputStream in = url.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new MessagerConfigurationException("cannot read " + url, e);
		}
		doConfigure(props);
	}

	/**
	 * register the messagers and describers that the properties name;
	 * other keys are left alone
	 * @param props the configuration
	 * @throws MessagerConfigurationException when a describer can't be made
	 */
	public void doConfigure(Properties props) {
		Enumeration names = props.propertyNames();
		// Hashtable order is unspecified, so which entries register before a failing describer
		// varies.
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			// Values are trimmed but keys are not.
			String value = props.getProperty(key).trim();
			if (key.startsWith(MESSAGER_PREFIX)) {
				String name = key.substring(MESSAGER_PREFIX.length());
				// "lanvetix.messager.app=x.Messages" caches a messager named "app" with base name
				// "x.Messages". A repeated name replaces the earlier one.
				MessagerFactory.cachedMessager(name, new MessagerImpl(name, value));
			} else if (key.startsWith(DESCRIBER_PREFIX)) {
				Describer describer;
				try {
					// Needs a public no-arg constructor. The first failure stops the loop, and
					// entries already registered stay.
					describer = (Describer) Class.forName(value).newInstance();
				} catch (Exception e) {
					throw new MessagerConfigurationException("cannot make describer " + value, e);
				}
				// "lanvetix.describer.com.x=..." binds the describer to "com.x".
				Describer.bundle(key.substring(DESCRIBER_PREFIX.length()), describer);
			}
		}
	}

}
