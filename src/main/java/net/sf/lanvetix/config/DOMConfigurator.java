package net.sf.lanvetix.config;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.lanvetix.MessagerConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <strong>DOMConfigurator</strong> registers the messagers and describers
 * named in a <code>lanvetix.xml</code>, whose DOCTYPE <code>lanvetix.dtd</code>
 * is read from the jar: under the root <code>&lt;lanvetix&gt;</code>,
 * <code>&lt;messager name="..." config="..."/&gt;</code> and
 * <code>&lt;describer name="..." class="..."/&gt;</code>.
 */
public class DOMConfigurator implements LanvetixConfigurator {

	public DOMConfigurator() {
	}

	/**
	 * parse the XML at url and register what it names; a null url
	 * configures nothing
	 * @param url location of the XML
	 * @param string not used
	 * @throws MessagerConfigurationException when the file can't be read
	 */
	@Override
	public void doConfigure(URL url, String string) {
		if (null == url) {
			return;
		}
		Properties props = new Properties();
		try {
			// The resolver makes the DTD come from the jar rather than from the DOCTYPE's system
			// location.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver(new LanvetixEntityResolver());
			InputStream in = url.openStream();
			Element root;
			try {
				root = builder.parse(in, url.toString()).getDocumentElement();
			} finally {
				in.close();
			}
			// Elements become the same keys a properties file uses, so both formats share one
			// registration path. Matches are found at any depth, and a repeated name keeps the
			// last element's value.
			put(root, "messager", "config", PropertyConfigurator.MESSAGER_PREFIX, props);
			put(root, "describer", "class", PropertyConfigurator.DESCRIBER_PREFIX, props);
		} catch (Exception e) {
			throw new MessagerConfigurationException("cannot read " + url, e);
		}
		// Kept outside the try, so describer failures are not rewrapped as "cannot read".
		new PropertyConfigurator().doConfigure(props);
	}

	private void put(Element root, String tag, String attribute, String prefix, Properties props) {
		NodeList elements = root.getElementsByTagName(tag);
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			props.setProperty(prefix + element.getAttribute("name"), element.getAttribute(attribute));
		}
	}

}
