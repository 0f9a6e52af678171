/*
 * Finds a MessagerFactory implementation for each context class loader and hands out Messager
 * instances, caching both in static tables. Class initialization configures once, from
 * lanvetix.properties if the context loader finds it and otherwise from lanvetix.xml; the
 * configurators shown register named messagers through cachedMessager. getFactory chooses the
 * implementation class from, in order, a system property, the first line of a service file, a key
 * in lanvetix.properties, and a built-in default. getMessager looks in the messager cache by class
 * name, then by package name, and only then asks the factory.
 */
package net.sf.lanvetix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.sf.lanvetix.config.LanvetixConfigurator;
import net.sf.lanvetix.config.DOMConfigurator;
import net.sf.lanvetix.config.PropertyConfigurator;
import net.sf.lanvetix.helper.ALog;

public abstract class MessagerFactory {

	public static final String FACTORY_PROPERTY = "net.sf.lanvetix.MessagerFactory";
	public static final String FACTORY_DEFAULT = "net.sf.lanvetix.impl.MessagerFactoryImpl";
	public static final String FACTORY_PROPERTIES = "lanvetix.properties";
	public static final String FACTORY_DOMCONFIG = "lanvetix.xml";

	protected static final String SERVICE_ID = "META-INF/services/net.sf.lanvetix.MessagerFactory";

	protected static Hashtable factories = new Hashtable();
	private static Hashtable messagers = new Hashtable();
	
	protected MessagerFactory() {
	}
	
	static {
		
		URL url = getResource(getContextClassLoader(),
				MessagerFactory.FACTORY_PROPERTIES);
		if (url != null) {
			LanvetixConfigurator config = new PropertyConfigurator();
			// Only the properties file is used when both exist; neither shown configurator uses
			// the second argument.
			config.doConfigure(url, "");
		}else{
			url = getResource(getContextClassLoader(),
					MessagerFactory.FACTORY_DOMCONFIG);
			LanvetixConfigurator config = new DOMConfigurator();
			// DOMConfigurator returns at once on a null url, so when neither file exists nothing
			// is registered here.
			config.doConfigure(url, "");
		}
	}
	public static MessagerFactory getFactory()
			throws MessagerConfigurationException {

		// The context loader is the key of the factory cache, so each loader gets its own factory.
		ClassLoader contextClassLoader = (ClassLoader) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return getContextClassLoader();
					}
				});

		// A null loader is never cached, so the lookup below runs again on every call.
		MessagerFactory factory = getCachedFactory(contextClassLoader);

		if (factory != null) {
			return factory;
		}

		String factoryClass = null;

		try {
			// A SecurityException while reading the property is swallowed so the search goes on,
			// but a class named here that cannot be made surfaces as
			// MessagerConfigurationException.
			factoryClass = System.getProperty(FACTORY_PROPERTY);

			if (factoryClass != null) {
				factory = newFactory(factoryClass, contextClassLoader);
				ALog.log("MessagerFactory.factoryClass", new Object[] {
						factoryClass, contextClassLoader });
			}
		} catch (SecurityException se) {
		}

		if (factory == null) {
			try {
				InputStream is = getResourceAsStream(contextClassLoader,
						MessagerFactory.SERVICE_ID);
				if (is != null) {
					BufferedReader rd;

					try {
						rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						rd = new BufferedReader(new InputStreamReader(is));
					}

					try {
						// Only the first line of the service file counts; if it is absent or empty
						// this step is skipped.
						factoryClass = rd.readLine();
					} finally {
						rd.close();
					}

					if (factoryClass != null && !"".equals(factoryClass)) {
						factory = newFactory(factoryClass, contextClassLoader);
					}
				}
			} catch (Exception ignored) {
			}
		}
		// The properties are read even when a factory is already found, because every entry is
		// later applied as an attribute.
		Properties props = null;
		try {
			InputStream stream = getResourceAsStream(contextClassLoader,
					FACTORY_PROPERTIES);
			if (null != stream) {
				props = new Properties();
				try {
					props.load(stream);
				} finally {
					stream.close();
				}
				
			}
		} catch (IOException ex) {

		} catch (SecurityException ignore) {

		}

		// Unlike the service-file step, a failure to make the class named here is not caught and
		// propagates.
		if (factory == null && props != null) {
			
			factoryClass = props
					.getProperty(FACTORY_PROPERTY);

			if (factoryClass != null) {
				factory = newFactory(factoryClass, contextClassLoader);
			}
		}

		if (factory == null) {
			// The default is loaded with this class's own loader, so newFactory reports a load
			// failure instead of retrying with Class.forName.
			factory = newFactory(FACTORY_DEFAULT,
					MessagerFactory.class.getClassLoader());
		}

		if (factory != null) {
			// The factory is cached before its attributes are set, and every key, including the
			// lanvetix.messager entries, becomes an attribute.
			cacheFactory(contextClassLoader, factory);
			if (props != null) {
				Enumeration names = props.propertyNames();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					String value = props.getProperty(name);
					factory.setAttribute(name, value);
				}
			}
		}

		return factory;
	}
	
	/**
	 * For class a.b.C the cache is tried with a.b.C, then with a.b; a class with no package makes
	 * lastIndexOf return -1, the substring call throws, and the catch turns that into a miss.
	 */
	public static Messager getMessager(Class clazz) throws MessagerConfigurationException {
		Messager msger = getCachedMessager(clazz.getName());
		if(null == msger){
			try{
				msger = getCachedMessager(clazz.getName().substring(0,clazz.getName().lastIndexOf(".")));
			}catch(Exception e){
				msger = null;
			}
		}
		if(null==msger){
			// What the factory returns is not put into the messager cache here.
			msger = getFactory().getInstance(clazz);
		}
		return msger;
	}
	
	public static Messager getMessager(String name) throws MessagerConfigurationException {
		Messager msger = getCachedMessager(name);
		if(null == msger){
			msger = getFactory().getInstance(name);
		}
		return msger;
	}

	/**
	 * Only the factory of this loader is released and dropped; registered messagers stay cached.
	 */
	public static void release(ClassLoader classLoader) {

		synchronized (factories) {

			MessagerFactory factory = (MessagerFactory) factories
					.get(classLoader);

			if (factory != null) {
				factory.release();
				factories.remove(classLoader);
			}
		}
	}

	/**
	 * Releases every cached factory and also empties the messager cache, so later calls rediscover
	 * and re-resolve everything.
	 */
	public static void releaseAll() {

		synchronized (factories) {
			Enumeration elements = factories.elements();
			while (elements.hasMoreElements()) {
				MessagerFactory element = (MessagerFactory) elements
						.nextElement();
				element.release();
			}
			factories.clear();
		}

		synchronized (messagers) {
			messagers.clear();
		}

	}
	
	public abstract Messager getInstance(Class clazz)
			throws MessagerConfigurationException;

	public abstract Messager getInstance(String name)
			throws MessagerConfigurationException;

	public abstract void release();

	public abstract void setAttribute(String name, Object value);

	public abstract Object getAttribute(String name);

	public abstract void removeAttribute(String name);

	public abstract String[] getAttributeNames();

	/**
	 * Thread.getContextClassLoader is called by reflection; if the method is missing the loader of
	 * this class is used, and a SecurityException from the call leaves null, which makes resource
	 * lookups use the system loader.
	 */
	protected static ClassLoader getContextClassLoader()
			throws MessagerConfigurationException {
		ClassLoader classLoader = null;

		try {

			Method method = Thread.class.getMethod("getContextClassLoader",
					null);

			try {
				classLoader = (ClassLoader) method.invoke(Thread
						.currentThread(), null);
			} catch (IllegalAccessException e) {
				throw new MessagerConfigurationException(
						"Unexpected IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				if (!(e.getTargetException() instanceof SecurityException)) {
					throw new MessagerConfigurationException(
							"Unexpected InvocationTargetException", e
									.getTargetException());
				}

			}

		} catch (NoSuchMethodException e) {

			classLoader = MessagerFactory.class.getClassLoader();
		}
		return classLoader;
	}

	private static Messager getCachedMessager(String key) {
		return (Messager) messagers.get(key);
	}

	/**
	 * Configurators register messagers here; a later put under the same key replaces the earlier
	 * one.
	 */
	public static void cachedMessager(String key, Messager messager) {
		messagers.put(key, messager);
	}

	private static MessagerFactory getCachedFactory(ClassLoader contextClassLoader) {
		MessagerFactory factory = null;

		if (contextClassLoader != null) {
			factory = (MessagerFactory) factories.get(contextClassLoader);
		}
		return factory;
	}

	private static void cacheFactory(ClassLoader classLoader,
			MessagerFactory factory) {
		// Hashtable rejects null keys and values, so null input is skipped instead of stored.
		if (classLoader != null && factory != null)
			factories.put(classLoader, factory);
	}

	/**
	 * newFactory returns a new instance of the named class, loading it with the given loader first
	 * and then with Class.forName.
	 */
	protected static MessagerFactory newFactory(final String factoryClass,
			final ClassLoader classLoader) throws MessagerConfigurationException {
		Object result = AccessController
				.doPrivileged(new PrivilegedAction() {

					@SuppressWarnings("unchecked")
					public Object run() {
						try {
							// Failures from a foreign loader fall back to Class.forName;
							// failures from this class's own loader are reported.
							if (null != classLoader) {
								try {
									Class implementationClass = classLoader
											.loadClass(factoryClass);
									return (MessagerFactory) implementationClass
											.newInstance();
								} catch (ClassNotFoundException ex) {

									if (classLoader == MessagerFactory.class.getClassLoader()) {
										throw ex;
									}
								} catch (NoClassDefFoundError exc) {

									if (classLoader == MessagerFactory.class.getClassLoader()) {
										// NoClassDefFoundError is an Error, so when rethrown here
										// it escapes the catch below and propagates unwrapped.
										throw exc;
									}
								} catch (ClassCastException cce) {

									if (classLoader == MessagerFactory.class.getClassLoader()) {
										throw cce;
									}
								}
							}
							return (MessagerFactory) Class.forName(factoryClass)
									.newInstance();

						} catch (Exception ex) {
							// run cannot throw checked exceptions, so the failure is returned as a
							// value and thrown again after the privileged block.
							return new MessagerConfigurationException(ex);
						}
					}
				});

		if (result instanceof MessagerConfigurationException) {
			throw (MessagerConfigurationException) result;
		} else {
			return (MessagerFactory) result;
		}
	}

	private static InputStream getResourceAsStream(final ClassLoader loader,
			final String name) {
		// A null loader means the system loader is searched; a missing resource yields null.
		return (InputStream) (AccessController
				.doPrivileged(new PrivilegedAction<Object>() {
					public Object run() {
						if (loader != null) {
							return loader.getResourceAsStream(name);
						} else {
							return ClassLoader.getSystemResourceAsStream(name);
						}
					}
				}));
	}
	private static URL getResource(final ClassLoader loader,
			final String name) {
		return (URL) (AccessController
				.doPrivileged(new PrivilegedAction<Object>() {
					public Object run() {
						if (loader != null) {
							return loader.getResource(name);
						} else {
							return ClassLoader.getSystemResource(name);
						}
					}
				}));
	}
	
}
