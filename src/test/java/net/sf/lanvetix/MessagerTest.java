/*
 * Checks messages read through the messager of a class: locale lookup with fallback to the base
 * bundle, MessageFormat arguments, and both answers for a missing key. releaseAll after each test
 * keeps the returnNull flag set in missingKey from reaching other tests through the cache.
 */
package net.sf.lanvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import net.sf.lanvetix.impl.MessagerImpl;

import org.junit.After;
import org.junit.Test;

public class MessagerTest {

	@After
	public void release() {
		MessagerFactory.releaseAll();
	}

	@Test
	public void readsTheBundleOfTheClassPackage() {
		Messager messager = MessagerFactory.getMessager(MessagerTest.class);
		assertEquals("Hello, Ann!", messager.getMessage("greeting", new Object[] {"Ann"}));
		assertEquals("Bonjour, Ann !", messager.getMessage(Locale.FRENCH, "greeting", new Object[] {"Ann"}));
		// The French bundle lacks this key, so the base bundle's text is returned.
		assertEquals("only in the base bundle", messager.getMessage(Locale.FRENCH, "plain"));
		// Without arguments the pattern comes back unformatted.
		assertEquals("Hello, {0}!", MessagerFactory.getMessager("net.sf.lanvetix").getMessage("greeting"));
		assertTrue(messager.isPresent("greeting"));
		assertTrue(messager.isPresent(Locale.FRENCH, "plain"));
	}

	@Test
	public void missingKey() {
		MessagerImpl messager = (MessagerImpl) MessagerFactory.getMessager(MessagerTest.class);
		// A missing key answers "!" plus the key, which isPresent counts as absent.
		assertEquals("!missing", messager.getMessage("missing"));
		assertFalse(messager.isPresent("missing"));
		messager.setReturnNull(true);
		assertNull(messager.getMessage(Locale.FRENCH, "missing"));
		// A null message skips MessageFormat entirely, so the arguments are ignored.
		assertNull(messager.getMessage("missing", new Object[] {"Ann"}));
		assertFalse(messager.isPresent(Locale.FRENCH, "missing"));
	}
}
