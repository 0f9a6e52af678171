/*
 * Checks that the properties and XML configurators both register a messager configuration and a
 * describer class by name, and that an unknown class or an absent file surfaces as
 * MessagerConfigurationException. Both positive tests write their file into the temporary folder
 * and share assertConfigured, and the registrations are global, so @After releases messagers and
 * describers.
 */
package net.sf.lanvetix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import net.sf.lanvetix.MessagerConfigurationException;
import net.sf.lanvetix.MessagerFactory;
import net.sf.lanvetix.desc.DefaultDescriber;
import net.sf.lanvetix.desc.Describer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfiguratorTest {

	/** a describer told apart from the default one */
	public static class MarkedDescriber extends DefaultDescriber {
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void release() {
		MessagerFactory.releaseAll();
		Describer.release();
	}

	/**
	 * Writes the text to a file in the temporary folder and returns its URL, the form doConfigure
	 * takes.
	 */
	private URL write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.toURI().toURL();
	}

	/**
	 * The entries are bound at different levels (this class, its package, or the parent package
	 * net.sf.lanvetix), so these checks also show that a binding on an enclosing package reaches
	 * this class.
	 */
	private void assertConfigured() {
		assertEquals("from Other", MessagerFactory.getMessager(ConfiguratorTest.class).getMessage("greeting"));
		assertTrue(Describer.getDescriber(ConfiguratorTest.class) instanceof MarkedDescriber);
	}

	@Test
	public void propertiesRegisterMessagersAndDescribers() throws Exception {
		// Here the messager is bound to this test's package and the describer to the parent
		// package; the XML test below binds them at the class and package levels instead.
		new PropertyConfigurator().doConfigure(write("lanvetix.properties",
				"lanvetix.messager.net.sf.lanvetix.config=net.sf.lanvetix.Other\n"
				+ "lanvetix.describer.net.sf.lanvetix=" + MarkedDescriber.class.getName() + "\n"), "");
		assertConfigured();
	}

	@Test
	public void xmlRegistersMessagersAndDescribers() throws Exception {
		new DOMConfigurator().doConfigure(write("lanvetix.xml",
				"<?xml version=\"1.0\"?>\n<!DOCTYPE lanvetix SYSTEM \"lanvetix.dtd\">\n<lanvetix>\n"
				+ "<messager name=\"net.sf.lanvetix.config.ConfiguratorTest\" config=\"net.sf.lanvetix.Other\"/>\n"
				+ "<describer name=\"net.sf.lanvetix.config\" class=\"" + MarkedDescriber.class.getName() + "\"/>\n"
				+ "</lanvetix>\n"), "");
		assertConfigured();
	}

	@Test
	public void unknownDescriberClassOrFileIsAConfigurationError() throws Exception {
		try {
			new PropertyConfigurator().doConfigure(write("lanvetix.properties",
					"lanvetix.describer.net.sf.lanvetix=no.such.Describer\n"), "");
			fail();
		} catch (MessagerConfigurationException e) {
			// The class-loading failure is wrapped, keeping ClassNotFoundException as the cause.
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
		try {
			// none.xml is never written, so reading it fails; only some cause is required, not a
			// particular type.
			new DOMConfigurator().doConfigure(new File(folder.getRoot(), "none.xml").toURI().toURL(), "");
			fail();
		} catch (MessagerConfigurationException e) {
			assertTrue(e.getCause() != null);
		}
	}
}
