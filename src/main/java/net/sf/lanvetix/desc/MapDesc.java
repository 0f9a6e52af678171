/*
 * Builds and caches, per locale, a map from a property's raw values to display text. The map is
 * read from an entity class's messages under the key base.propertyName.map and is used both ways:
 * getDescription turns the property's current value into text, and parse turns text back into a
 * value. The map text is a ;-separated list of value:description pairs, and a bare value takes its
 * text from the key base.propertyName.value. The value comes from setValue or is read lazily from
 * target's property, and base defaults to target's class name. getInstance builds one without a
 * target just to obtain the map.
 */
package net.sf.lanvetix.desc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.lanvetix.Messager;
import net.sf.lanvetix.MessagerFactory;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * MapDesc 提供基于各类实体的map类型属性的描述信息描述。可以单页面显示，也可作为某描述信息的key值。
 * 主要用于一些页面显示表达中，通过一个字符串模版使一个map映射（key->value)与描达相结合来使操作更简便。
 * </p>
 * 
 * <p>
 * 通过某个实体的一个map类型的propName，映射出一组描述值的事情在web应用中比比皆是。 如某个BO类中定义了一个List问题类型的属性：Type，
 * 那么其JSP中将有如下的代码段：
 * </p>
 * 
 * <pre>
 * 性别：
 * &lt;html:select property=&quot;type&quot;&gt;
 * &lt;option value=&quot;M&quot;&gt;男&lt;/option&gt;
 * &lt;option value=&quot;F&quot;&gt;女&lt;/option&gt;
 * &lt;html:select&gt;
 * </pre>
 * 
 * <p>
 * 实现上面的代码，主要基于BO中的type的定义设置，一般针对一个SMAPLE的Type属性存在一个描述。
 * 在自己实现的时候，用于该描述的提取出来，放置在一个约定的BO类相关的或较Tag更为接近的一个位置。
 * </p>
 * 
 * <p>
 * 该描述表达式定义如下：<BR>
 * 描述表达式的key定义：[entityCls].[propName].map。如net.sf.lanvetix.desc.
 * MapDesc.desc.map,即网络BO的map描述。也可以是FORM的map描述。 描述表达式的value定义为：
 * 使用特殊的分隔符分开的value,desc序对，其中value为实体的propName的值，desc为其定义。如 M:男; F:女。 每个记录分割符为一";" 。
 * <br>
 * 当value中没有":"时，采用 [entityCls].[propName].[value] 对应的描述。
 * </p>
 * 
 * <p>
 * 该类的对应的Map信息，形如如下的内容（描述中";"不能使用）：<BR>
 * <table border=0>
 * <tr>
 * <td>&nbsp;&nbsp;</td>
 * <td>MapDesc:<BR>
 * &nbsp;&nbsp;map=M:男; F:女。<BR>
 * &nbsp;&nbsp;map.zh_TW=M:先生; F:小姐。</td>
 * </tr>
 * </table>
 * </p>
 */
public class MapDesc implements Describable {

    /**
     * Bean whose property supplies the value and, while base is unset, the class name used in
     * message keys.
     */
    private Object target;

    /**
     * Source of both the map text and the per-value descriptions; parseMap needs it to be set.
     */
    private Messager msger;

    /**
     * 用于缓存对应描述的多个Map使用
     */
    private Hashtable maps = new Hashtable();

    /**
     * target的value,或对象本身
     */
    private Object value;

    /**
     * 对应映射之中的属性的名字
     * 
     * @see #setPropertyName(String)
     */
    private String propertyName;

    /**
     * 描述表达式的key定义：[entityCls].[propName].map。 如net.sf.lanvetix.desc.MapDesc.desc.map,
     * 即网络BO的map描述。也可以是FORM的map描述。
     */
    private String base;

    private static Log log = LogFactory.getLog(MapDesc.class);

    public MapDesc() {
    }

    /**
     * 以target和propertyName构建，采用target的类名作为base，并使用target类对应的Messager。
     * 
     * @param target
     * @param propertyName
     */
    public MapDesc(Object target, String propertyName) {
        // target must not be null: its class picks both the messages and the base.
        this(target, MessagerFactory.getMessager(target.getClass()),
                propertyName, target.getClass().getName());
    }
    
    public MapDesc(Object target, String propertyName, String base) {
        this(target, MessagerFactory.getMessager(target.getClass()),
                propertyName, base);
    }
    
    /**
     * 
     * @param target
     * @param msger
     * @param propertyName 属性名
     * @param base 属性所有类名
     */
    public MapDesc(Object target, Messager msger, String propertyName, String base) {
        this.target = target;
        this.msger = msger;
        this.propertyName = propertyName;
        this.base = base;
    }
    
    /**
     * 
     * @param target
     * @param msger
     * @param value 属性对应的值
     * @param propertyName 属性名
     * @param base 属性所有类名
     */
    public MapDesc(Object target, Messager msger, Object value, String propertyName, String base){
        this.target = target;
        this.msger = msger;
        this.value = value;
        this.propertyName = propertyName;
        this.base = base;
    }

    /**
     * 获取propName对应的描述(本地化).
     * 
     * @see net.sf.lanvetix.desc.Describable#getDescription(java.util.Locale)
     */
    public String getDescription(Locale locale) {
        // Lookup order is the value's string form, then the "other" entry, then the "null" entry,
        // and a null value is looked up as the string "null". With {M=男, null=未知}, value M gives 男
        // and value X gives 未知. The result is null when none of the three keys is present.
        Map map = parseMap(locale);
        String key;
        // getValue may read the property from target here; after that the field is used directly.
        if (null != getValue())
            key = value.toString();
        else
            key = "null";        
        key = (String) map.get(key);
        if (null == key) {
            key = (String) map.get("other");
        }
        if (null == key) {
            key = (String) map.get("null"); // "null"作为其他选项的key,防止和not描述的产生冲突
        }
        return key;
    }

    public String getDescription() {
        // A null locale selects the map cached under plain "map" and is passed to the messager as
        // is.
        return getDescription(null);
    }

    /**
     * 将给定的描述转换为Map中的key值(本地化)
     * 
     * @see net.sf.lanvetix.desc.Describable#parse(java.lang.String, java.util.Locale)
     */
    public Object parse(String value, Locale locale) {
        Map map = parseMap(locale);
        try {
            // Reverse lookup that returns the first key whose description equals the text. HashMap
            // order is unspecified, so if two values share one description, either may come back.
            // A null text fails inside the loop and, like any failure, is logged and yields null.
            Iterator keys = map.keySet().iterator();
            String key = null;
            while (keys.hasNext()) {
                key = (String) keys.next();
                if (value.equals(map.get(key))) {
                    return key;
                }
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("parse error for [description =" + value
                        + ",locale=" + locale + "]", e);
            } else if (log.isInfoEnabled()) {
                log.info("parse error for [description ="   + value
                        + ",locale=" + locale + "] caused by " + e);
            }
        }
        return null;
    }

    public Object parse(String value) {
        return parse(value, null);
    }

    /**
     * @return Returns the base.
     */
    public String getBase() {
        // Derives base from target's class once and keeps it, so a later setTarget does not change
        // the base.
        if (null == base && target!=null) {
                base = target.getClass().getName();
        }
        return base;
    }

    /**
     * @return Returns the msger.
     */
    public Messager getMsger() {
        return msger;
    }

    /**
     * @return Returns the propertyName.
     */
    public String getPropertyName() {
        return propertyName;
    }
    
    /**
     * @return Returns the target.
     */
    public Object getTarget() {
        return target;
    }

    /**
     * @return Returns the value.
     */
    public Object getValue() {
        // Reads the property only while no value is held. A read that fails or returns null leaves
        // value null, so the next call tries again. A non-null result is kept even if target
        // changes.
        if (value == null) {
            if (target != null && propertyName != null) {
                try {
                    value = PropertyUtils.getSimpleProperty(target, propertyName);
                } catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Get " + propertyName + " of " + target
                                + " failed!", e);
                    } else if (log.isInfoEnabled()) {
                        log.info("Get " + propertyName + " of " + target
                                + " failed caused by " + e);
                    }
                }
            }
        }
        return value;
    }
    
    /**
     * 设置基类
     * 
     * @param base
     */
    public void setBase(String base) {
        this.base = base;
    }

    /**
     * @param msger The msger to set.
     */
    public void setMsger(Messager msger) {
        this.msger = msger;
    }

    /**
     * 设置属性名（通常属于某个类）
     * @param propertyName
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setValue(Object value) {
        this.value = value;
    }
    
    /**
     * 解析指定语言环境下的Map描述，并按语言环境缓存结果。
     */
    public Map parseMap(Locale locale) {
        String mapstr = null;
        // Cache slots are "map" for a null locale and "map." plus the locale otherwise, for
        // example map.zh_TW.
        Map map = (Map) maps.get(localeKey(locale));
        if (null != map) {
            return map;
        }
        // If the locale has no base.propertyName.map message, the shared empty map is cached for
        // that locale, and every lookup on it yields null.
        if (!msger.isPresent(locale, getKey() + "." + getSuffix())) {
            if (log.isDebugEnabled()) {
                log.debug("messager not present with key "  + getKey() + "."
                        + getSuffix());
            }
            map = EMPTY;
        } else {
            mapstr = msger.getMessage(locale, getKey() + "." + getSuffix());
            // 采用默认值，当表达式中未配置Map表达式时，对特殊值进行处理.
            if (null == mapstr || mapstr == msger.getMessage(getKey() + "." + getSuffix())) {
                map = (Map) maps.get(localeKey(null));
                if (null != map) {
                    maps.put(localeKey(locale), map);
                    return map;
                }                
            }
            // "M:男; F:女" splits into "M:男" and " F:女"; each token is trimmed, giving {M=男, F=女}.
            // Only the whole token and the key part are trimmed, so spaces after a colon stay in
            // the description.
            StringTokenizer st = new StringTokenizer(mapstr, ";");
            String val = "";
            map = new HashMap(st.countTokens());
            while (st.hasMoreTokens()) {
                try {
                    val = st.nextToken().trim(); // desc 中不能直接使用分隔符的关系。
                    int index = val.indexOf(':');
                    String desc;
                    // index > 0 needs a non-empty value before the colon; a token that starts with
                    // a colon falls through to the per-value message lookup.
                    if (index > 0) {
                        desc = val.substring(index + 1);
                        val = val.substring(0, index).trim();
                    } else if (msger.isPresent(locale,getKey() + "." + val)) {
                        desc = msger.getMessage(locale, getKey() + "." + val);
                    } else {
                        desc = null;
                    }
                    map.put(val, desc);
                } catch (Exception e) {
                    // A token that fails is skipped and the remaining tokens are still parsed.
                    if (log.isDebugEnabled()) {
                        log.debug("failed to store ("  + getKey()+ "=" + val
                                + ") caused by " + e);
                    }
                }
            }
        }
        // Both parsed maps and EMPTY are cached under the requested locale, so later calls return
        // the same instance without asking the messager again.
        maps.put(localeKey(locale), map);
        return map;
    }
    
    private String localeKey(Locale locale) {
        if (null==locale)
            return "map";
        return "map." + locale.toString();        
    }

    /**
     * 
     * 
     * @param propClass
     * @param propertyName
     * @return
     */
    public static MapDesc getInstance(Class propClass, String propertyName) {
        // The instance has no target or value, so getDescription on it always treats the value as
        // null; it is meant for parseMap and parse.
        MapDesc md = new MapDesc();
        md.setPropertyName(propertyName);
        md.setMsger(MessagerFactory.getMessager(propClass));
        md.setBase(propClass.getName());
        return md;
    }

    /**
     * 根据各值的附加特征取得描述的key。
     * 
     * @return
     */
    protected String getKey() {
        // Base a.b.User and property sex give a.b.User.sex, so the map is read from
        // a.b.User.sex.map and a bare value F from a.b.User.sex.F.
        return getBase() + "." + getPropertyName();
    }
    
    /**
     * Subclasses can override this to read the pair list from a key with a different ending.
     */
    protected String getSuffix(){
        return "map";
    }

    /**
     * One shared empty instance, cached for every locale whose map key is missing.
     */
    private static final Map EMPTY = new HashMap(0);
}
