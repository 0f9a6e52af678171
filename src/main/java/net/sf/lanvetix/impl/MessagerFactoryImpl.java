package net.sf.lanvetix.impl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.sf.lanvetix.Messager;
import net.sf.lanvetix.MessagerConfigurationException;
import net.sf.lanvetix.MessagerFactory;

import org.apache.commons.lang.StringUtils;

/**
 * <strong>MessagerFactoryImpl</strong> is the
 * implementation of MessagerFactory class of lanvetix.
 * 
 * <p>Attributes :</p>
 *  - "prefix attribute" : 
 *  a prefix string used when creating a new messager whose name is not empty, 
 *  so type of this attribute is <code>String</code>, default to ""<br>
 *  - "suffix attribute" :
 *  a suffix string used when creating a new messager whose name is not empty, 
 *  so type of this attribute is <code>String</code>, 
 *  default to "i18n.Resources".
 */
public class MessagerFactoryImpl 
        extends MessagerFactory {

    /**
     * Attribute fields are initialized before this body runs, so these defaults go into the table
     * declared below.
     */
    public MessagerFactoryImpl() {
        super();

        setAttribute(ATT_PREFIX_KEY,"");
        setAttribute(ATT_SUFFIX_KEY,MessagerImpl.DEFAULT_CONFIG);
    }
    
    /** table of attributes */
    protected Hashtable attributes = new Hashtable();
    
    /** table of created messagers */
    protected Hashtable instances = new Hashtable();
    
    /**
     * get the attribute of named name<br>
     * @param name attribute name
     * @return the attribute object
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }
    
    /**
     * get attribute names of this
     * @return the array of atrribute names
     */
    public String[] getAttributeNames() {
        // Copies the keys into a snapshot, so later changes to the attributes do not affect the
        // returned array.
        Vector temp = new Vector();
        for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
            temp.addElement(e.nextElement());
        }
        
        String[] results = new String[temp.size()];
        temp.toArray(results);
        return results;
    }
    
    /**
     * get a <code>Messager</code> instance of a given class<br>
     * @param clazz a given class
     * @return Messager instance
     *         @throws MessagerConfigurationException
     */
    public Messager getInstance(Class clazz) 
            throws MessagerConfigurationException {
        String name;
        // Keeps only the package part of the class name, e.g. "net.sf.lanvetix.impl.MessagerImpl"
        // gives "net.sf.lanvetix.impl".
        try {
          name = clazz.getName().substring(0,
                  clazz.getName().lastIndexOf("."));            
        } catch (Exception e) {
            // A class in the default package (lastIndexOf gives -1) or a null class ends up here
            // and gets the default messager.
            name = null;
        }
        return getInstance(name);
    }

    /**
     * get a <code>Messager</code> instance of a given name<br> which 
     * refers to <code>config</code> attribute in it's optional 
     * two-parameter constructor.<br>
     * name is used to identify this config.
     * @param name a given config name
     * @return Messager instance
     *         @throws MessagerConfigurationException
     */
    public Messager getInstance(String name) 
            throws MessagerConfigurationException {
        /* default instance */
        Messager instance = null;
        // Null or empty names share one default messager held in the attributes, not in the
        // instances table. Release leaves it in place, removing the attribute drops it, and it
        // uses DEFAULT_CONFIG with no prefix or suffix.
        if (StringUtils.isEmpty(name)) {
            instance = (Messager)getAttribute(ATT_DEFAULT_MESSAGER_KEY);
            if (null == instance) {
                instance = new MessagerImpl(ATT_DEFAULT_MESSAGER_KEY);
                setAttribute(ATT_DEFAULT_MESSAGER_KEY,instance);
            }
            return instance;
        }

        /* real instance */
        instance = (Messager)instances.get(name);
        // Instances are cached by name alone, so changing the prefix or suffix only affects names
        // not created yet, or all names after release.
        if (instance == null) {
            String config = name;
            /* prefix */
            String fix = 
                (String)getAttribute(ATT_PREFIX_KEY);
            // A non-String prefix or suffix attribute fails with ClassCastException in the cast
            // above.
            if (!StringUtils.isEmpty(fix)) {
                config = new StringBuffer()
                        .append(fix)
                        .append(".")
                        .append(config)
                        .toString();
            }
            /* suffix */
            fix = 
                (String)getAttribute(ATT_SUFFIX_KEY);
            if (!StringUtils.isEmpty(fix)) {
                config = new StringBuffer()
                        .append(config)
                        .append(".")
                        .append(fix)
                        .toString();
            }
            // With prefix "app", name "net.sf" and the default suffix, config is
            // "app.net.sf.i18n.Resources".
            instance = new MessagerImpl(name,config);
            // put
            instances.put(name,instance);
        }

        return instance;
    }

    /**
     * release this factory and all it's messager instances
     */
    public void release() {
        instances.clear();
    }
    
    /**
     * remove this attribute
     */
    public void removeAttribute(String name) {
        attributes.remove(name);
    }
    
    /**
     * set a key/value pair to attribute table
     * @param key attribute key
     * @param value attribute value
     */
    public void setAttribute(String key, Object value) {
        // Hashtable rejects null values, so setting null removes the key instead.
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key,value);
        }
    }
    
    /** attribute key for prefix string */
    public static final String ATT_PREFIX_KEY = "prefix attribute";
    /** attribute key for suffix string */
    public static final String ATT_SUFFIX_KEY = "suffix attribute";
    /** attribute key for default Messager instance */
    public static final String ATT_DEFAULT_MESSAGER_KEY = "default messager";
}
