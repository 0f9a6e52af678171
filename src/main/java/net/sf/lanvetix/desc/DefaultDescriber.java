/*
 * Fills text templates from a bean's properties. describe scans a pattern for ${...} placeholders
 * and fills each one from the object's class name, from a system property, or from a bean property
 * read through getDescription. getDescription describes a property value through the value's own
 * Describable, through an Enum's name, or through toString. Any read failure becomes a
 * NotDescribableException, which describe absorbs by writing the placeholder name instead.
 * getPropDescMap hands value-to-description maps off to MapDesc.
 */
package net.sf.lanvetix.desc;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class DefaultDescriber extends Describer {
    public DefaultDescriber() {
    }

    public DefaultDescriber(String name) {
        super.setName(name);
    }

    /**
     * 根据property的类型（引用类型，原子类型），返回相应的description。 引用类型，采用相同的策略描述。
     */
    public String getDescription(Object o, String propertyName, Locale locale) throws NotDescribableException {
        try {
            // getSimpleProperty reads one plain getter; nested or indexed names such as pih.name
            // make it throw, and that lands in the catch-all below.
            Object value = PropertyUtils.getSimpleProperty(o, propertyName);
            // A Describable value describes itself in the requested locale; the Enum and toString
            // branches ignore the locale.
            if (value instanceof Describable) {
                return ((Describable) value).getDescription(locale);
            }
            if (value instanceof org.apache.commons.lang.enums.Enum) {
                // 枚举类型，返回名字
                return ((org.apache.commons.lang.enums.Enum) value).getName();
            }
            // A null value becomes the empty string, so a missing value prints as nothing.
            return toString(value, locale); // 不进行本地化
        } catch (IllegalAccessException e) {
            throw new NotDescribableException("target [" + o + "]," + "property [" + propertyName + "]", e);
        } catch (InvocationTargetException e) {
            throw new NotDescribableException("target [" + o + "]," + "property [" + propertyName + "]", e);
        } catch (NoSuchMethodException e) {
            throw new NotDescribableException("target [" + o + "]," + "property [" + propertyName + "]", e);
        } catch (Exception exp) {
            // Every failure, including unchecked ones from the getter or from a Describable, is
            // rewrapped with the same target/property message.
            throw new NotDescribableException("target [" + o + "]," + "property [" + propertyName + "]", exp);
        }
    }

    public Map getPropDescMap(Class clazz, String propName, Locale locale) throws NotDescribableException {
        // A new MapDesc is built on each call, so its per-locale cache does not outlive the call
        // and the map is parsed from the messages every time.
        return MapDesc.getInstance(clazz, propName).parseMap(locale);
    }

    /**
     * 将pattern所匹配的描述规则转化为描述。<BR>
     * 描述规则为${propName}的形式。<BR>
     * 所处理的propName为简单属性，即&lt;<jsp:getProperty>可处理的属性。
     */
    public String describe(String pattern, Object o, Locale locale) {
        StringBuffer buf = new StringBuffer();
        String property;
        int i = -1;
        // Each pass copies the literal text before the next ${, substitutes one placeholder and
        // cuts the pattern down to what follows its closing brace. For example, "Hi ${name}!" with
        // name Ann appends "Hi ", then "Ann", and leaves "!"; the last pass finds no ${, appends
        // "!" and ends, giving "Hi Ann!".
        do {
            i = pattern.indexOf("${");
            // i is 0 when the pattern starts with ${, so there is no leading text to copy.
            if (0 < i)
                buf.append(pattern.substring(0, i));
            if (0 <= i) {
                pattern = pattern.substring(i + 2);
                i = pattern.indexOf('}');
                property = pattern.substring(0, i);
                
                if (property.equals("CLASS_NAME")) {
                    buf.append(o.getClass().getName());
                } else if (property.startsWith("env.")) {
                    property = property.substring(4);
                    // An unset system property falls back to its own name, so ${env.user.home}
                    // yields "user.home" when that property is missing.
                    buf.append(System.getProperty(property, property));
                } else {
                    try {
                        Object value = getDescription(o, property, locale);
                        buf.append(toString(value, locale));
                    } catch (NotDescribableException e) {
                        if (log.isDebugEnabled()) {
                            log.debug("Not describable property [" + property + "] of target [" + o + "]", e);
                        }
                        // A property that cannot be described is shown as its bare name, so one
                        // bad placeholder does not stop the rest of the text.
                        buf.append(property);
                    }
                }

                // A closing brace at the very end of the pattern leaves nothing more to scan, so
                // the loop stops here.
                if (i + 1 < pattern.length())
                    pattern = pattern.substring(i + 1);
                else
                    break;
            } else {
                buf.append(pattern);
            }
        } while (i >= 0);
        return buf.toString();
    }

    public String toString(Object value, Locale locale) {
        // Shared by getDescription and describe; the locale is not used.
        if (null == value)
            return "";
        return value.toString();
    }

}
