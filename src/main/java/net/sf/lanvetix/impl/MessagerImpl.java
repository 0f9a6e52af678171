package net.sf.lanvetix.impl;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.sf.lanvetix.AbstractMessager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <strong>MessagerImpl</strong> is the default
 * implementation of {@link net.sf.lanvetix.Messager} class
 * of lanvetix.
 */
public class MessagerImpl 
        extends AbstractMessager {
        
	/**
	 * Bundles keyed by Locale.toString(), e.g. "en_US".
	 */
	private Hashtable bundles = new Hashtable();
    
    private String config;
    
    private static Log log = LogFactory.getLog(MessagerImpl.class);

    /** formats for message */
    protected HashMap formats = new HashMap();
    
    /** default locale of this messager */
    protected Locale defaultLocale = Locale.getDefault();
    
    /**
     *  default config :
     *  <code>i18n.Resources</code>
     */
    public static final String DEFAULT_CONFIG = "i18n.Resources";

    /**
     * creates Messager with default 
     * ResourceBundle (<code>i18n.Resources</code>).
     */
    public MessagerImpl() { 
        // defaultLocale is already set by its initializer when this runs.
        setConfig(DEFAULT_CONFIG);
    }
   
    /**
     * like <code>MessagerImpl()</code>, 
     * but name of this instance is named.
     * @param name name of this instance
     */
    public MessagerImpl(String name) {
        // Loads the default config before the name is set.
        this();
        setName(name);
    }

    /**
     * creates Messager with specified
     * config resource.
     * @param name name of this instance
     * @param config name of configuration file
     */
    public MessagerImpl(String name, String config) {
        setName(name);
        setConfig(config);
    }
	
    /**
     * get config of this messager
     * @return configuration name that is used to get ResourceBundle
     */
    public String getConfig() {
        return config;
    }
    

    /**
     * set config of this messager, the default resource for
     * default locale of JVM will be added as a new ResourceBundle.
     * @param config configuration name that is used to get ResourceBundle
     */
    public void setConfig(String config) {
        this.config = config;
        try {
            // Only the bundle for the default locale is loaded here. On a missing resource the
            // error is logged and no entry is added.
            bundles.put(defaultLocale.toString(),
                ResourceBundle.getBundle(config,defaultLocale));
        } catch (MissingResourceException e) {
            if (log.isErrorEnabled()) {
                log.error(e,e);
            }
        }
    }
    
    /**
	 * get message object for specified Locale.language and key
	 * @param locale specified Locale information
	 * @param key specified key to get ResourceBundle.getString(value)
	 * @return message of this key and specified language
	 */
    public String getMessage(Locale locale, String key) {
        if (null == locale) {
            locale = defaultLocale;
        }
        try {
            ResourceBundle bundle = 
                    (ResourceBundle)bundles.get(locale.toString());
            if (null == bundle) {
                try {
                    bundle = 
                        ResourceBundle.getBundle(config,locale);
                } catch (MissingResourceException e) {
                    if (log.isDebugEnabled()) {
                        log.debug(e,e);
                    }
                    // Missing locales fall back to the default locale's bundle, and the cache
                    // below keeps it, so that locale is not looked up again.
                    bundle =
                        (ResourceBundle)bundles.get(defaultLocale.toString());                    
                }
                // If the default bundle is also missing, bundle is null here and Hashtable.put
                // throws, which the outer catch handles.
                bundles.put(locale.toString(),bundle);
            }           
            return bundle.getString(key);
        } catch (Exception e) {
            log.debug(e,e);
            // Any failure, including a missing or null key, yields null or "!" plus the key, e.g.
            // "!title".
            if (isReturnNull()) {
                return null;
            }
            return new StringBuffer()
                    .append("!")
                    .append(key)
                    .toString();
        }
    }
}
