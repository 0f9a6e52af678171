/*
 * Tests how MessagerFactory chooses its factory, either from a system property or from a
 * properties file found through the context class loader, and how the release calls drop cached
 * messagers. Each test changes global state (a system property, the thread's context loader and
 * the factory's caches), and the @After method puts all three back so that no test depends on the
 * order the tests run in.
 */
package net.sf.lanvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;

import net.sf.lanvetix.impl.MessagerFactoryImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessagerFactoryTest {

	/** a factory told apart from the default one */
	public static class MarkedFactory extends MessagerFactoryImpl {
	}

	/**
	 * Gives each test a fresh directory that is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captured when the test instance is built, before any test swaps the context loader, so
	 * release() can restore it and release(loader) can name the loader that messagers were cached
	 * under.
	 */
	private ClassLoader loader = Thread.currentThread().getContextClassLoader();

	@After
	public void release() {
		System.clearProperty(MessagerFactory.FACTORY_PROPERTY);
		Thread.currentThread().setContextClassLoader(loader);
		// Runs after the property and loader are restored, so the next getFactory call does not
		// reuse a factory built under this test's settings.
		MessagerFactory.releaseAll();
	}

	@Test
	public void systemPropertyChoosesTheFactory() {
		// Drops any factory an earlier test left cached; otherwise getFactory could return that
		// one and ignore the property set next.
		MessagerFactory.releaseAll();
		System.setProperty(MessagerFactory.FACTORY_PROPERTY, MarkedFactory.class.getName());
		assertTrue(MessagerFactory.getFactory() instanceof MarkedFactory);
	}

	@Test
	public void lanvetixPropertiesChoosesTheFactoryAndItsAttributes() throws Exception {
		File dir = folder.newFolder();
		FileWriter writer = new FileWriter(new File(dir, MessagerFactory.FACTORY_PROPERTIES));
		writer.write(MessagerFactory.FACTORY_PROPERTY + "=" + MarkedFactory.class.getName() + "\n"
				+ "suffix\\ attribute=Other\n");
		writer.close();
		// Makes the folder a classpath root for the context loader while keeping the original
		// loader as parent, so the test classes and bundles still resolve.
		Thread.currentThread().setContextClassLoader(
				new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader));

		MessagerFactory factory = MessagerFactory.getFactory();
		assertTrue(factory instanceof MarkedFactory);
		assertEquals("Other", factory.getAttribute(MessagerFactoryImpl.ATT_SUFFIX_KEY));
		// The test expects the suffix "Other" to steer the lookup to the text "from Other" instead
		// of the default greeting.
		assertEquals("from Other", MessagerFactory.getMessager(MessagerFactoryTest.class).getMessage("greeting"));
	}

	@Test
	public void releaseGivesFreshMessagers() {
		Messager messager = MessagerFactory.getMessager(MessagerFactoryTest.class);
		assertSame(messager, MessagerFactory.getMessager(MessagerFactoryTest.class));
		// Messagers are cached per class loader, so releasing the captured loader forces a new
		// instance on the next call.
		MessagerFactory.release(loader);
		assertNotSame(messager, MessagerFactory.getMessager(MessagerFactoryTest.class));

		MessagerFactory.cachedMessager("cached", messager);
		assertSame(messager, MessagerFactory.getMessager("cached"));
		// A messager registered by name with cachedMessager is also dropped by releaseAll.
		MessagerFactory.releaseAll();
		assertNotSame(messager, MessagerFactory.getMessager("cached"));
	}
}
