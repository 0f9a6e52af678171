/*
 * Base for producing localized description text for objects, backed by one static, process-wide
 * registry of describers keyed by class or package name. getDescriber looks a name up, walking
 * from the full class name to ever shorter dotted prefixes. When nothing matches, it registers a
 * new DefaultDescriber under the full name. bundle fills the registry by hand and release empties
 * it. The overloads without a locale pass defaultLocale to the abstract locale-taking methods that
 * subclasses supply. describe(Object, Locale) fetches the object's template from its class
 * messages and then fills it in.
 */
package net.sf.lanvetix.desc;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import net.sf.lanvetix.MessagerFactory;
import net.sf.lanvetix.helper.ALog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describer提供根据规则或配置产生描述信息的接口定义和实现. 主要用于JSP到HTML页面生成时页面显示的相关描述信函的生成。
 * 例如：当页面显示各输入项出错时，错误事件本身并不能有效的表示而是需要事件中的属性含有足够的描述信息以友于事件的理解。
 * 该接口的处理对象是事件源的属性。
 * </p>
 * 
 * <p>
 * 采用的策略如下：<BR>
 * 1 为各特定的对象类型设置相应的描述处理器Describer，可通过bundle方法或配置进行。<BR>
 * 2 根据对象的类名查找其对应的specified Describer。
 *   <BR>2.1 每个对象有对应多个Property，查找Property对应的描述，首先通过Property name查找对应的Describable对象，如果不可行在调用Describer提供的基本类型的描述信息获取。
 *   <BR>2.1.1 查找Property对应的Describable对象通过property name+“.desc”来定位对应的description模版
 *   <BR>2.1.2 根据所在语言环境，获取对应的描述。如果没有特定语言环境的描述，采用属性中默认的描述。
 * 3 根据描述模版，将其中的Describable属性部分的模版进行替换。
 * </p>
 * 
 * <p>描述和其模版具有如下的表现形式：<BR>
 * 	属性的描达模版：${propName}。这里propName可代表作为属性一样访问的任何属性或描述。
 * </p>
 * 
 * <p>
 * 所有需要进行描述显示的对象，如BO对象类，提供描述信息模版（properties文件）。 默认情况下，采用对应对象类的全名称，如net.sf.lanvetix.example.UsrInfoBoBo
 * 以及在该类的根目录下定义的相应的properties文件，如/net/sf/lanvetix/example/UsrInfoBoBo.properties。 该文件中的键值有如下约定：<BR>
 * 描述键值以".desc"结尾。如net.sf.lanvetix.example.UsrInfoBoBo.desc <BR>
 * 描述属性的键值以属性的名字结尾。如net.sf.lanvetix.example.UsrInfoBoBo.usrName <BR>
 * 特本格式则可在相应的配置文件中定义。
 * </p>
 * 
 * <p>模版格式：<BR>
 * 普通格式描述：如“姓名”和“2345”这样的字符串，直接显示在描述中，既必须满足大多数情况下描述中的正文是相同的。 属性描述：如“姓名：张三”中描述属性值的部分。
 * </p>
 * 
 * <p>
 * 每个Describer对象同属一个Describer Context。即同名或相同对象的同名属性描述相同。
 * 如刚才提到的net.sf.lanvetix.example.UsrInfoBoBo.usrName对应的值.
 * </p>
 * 
 * <p>
 * 除了需要专门处理的类，一般可使用DefaultDescriber来处理。它们定义了一些常用类的描述处理和通过默认的配置文件进行描述的处理。
 * </p>
 * <p>
 * 描述模版的使用方法：如配置文件中配置了如下的模版（假设属性分别为chik,pih.name,name,birthday,im）： "In ${CLASS_NAME}：
 * ${chik}(chk)（${pih.name}）${name}， ${birthday,DATE,yyyy-MM-dd}， 在 ${im,CHOICE,0#未知|1#电脑|2#鼠标|3#键盘|4#显示器}。${im,MAP,developer}元素分别对应于模版中出现的属性。 "
 * 其中的CLASS_NAME是内置的属性， 普通类型的属性出现不带任何特殊标记，表示采用其toString进行构件工作。 多属性则采用${pih.name}这样的.形式表达，将是哪默认的处理方法来处理。
 * 特殊属性作为特殊的describable来进行处理，配置方法为：属性的表示，以逗号分隔，头部为property，第二部分为描述器的名字，后面为描述器的参数
 * 。目前支持的描述器如下所述：
 * </p>
 * <ul>
 * <li>
 * <p>
 * DATE 日期的描述，目前采用简单的短日期的描述,但这种描达可在资源文件中定义日期描述，同时整体处理的本地化描达极为方便。 该类的参数为日期的格式定义。如yyyy-MM-dd。
 * </p>
 * <p>
 * BOOLEAN<BR>
 * 在描通的描述中经常出现布尔类型的描述问题。属性值与描述的转换信息需要从配置文件中自动共获取，如例子中所述，描述从classname的配置文件中获取，通过键值获取描述信息
 * &lt;propertyName&gt;.desc.BOOLEAN.true&lt;or
 * false&gt;获取。这样的方法方便了描述的国际化（放在properties文件中），当然虽然可实现多语种，对desc文件的维护带来了一定的麻烦。
 * </p>
 * </li>
 * </ul>
 */
public abstract class Describer {
    /**
     * Shared by all subclasses; DefaultDescriber writes its debug output for undescribable
     * properties here.
     */
    protected static Log log = LogFactory.getLog(Describer.class);

    /**
     * Separator getDescriber uses to strip the last segment of a dotted name.
     */
    protected static String DELIM = ".";

    /**
     * 描述默认使用的本地化语言环境.
     */
    protected Locale defaultLocale = Locale.getDefault();


    /**
     * Describer的名字。该名字在整个系统的Describer抽象中必须是唯一的。 通常使用describer对应处理的BO类的full name。
     */
    protected String name;

    /**
     * 保存多个Describer。
     */
    protected static Hashtable instances = new Hashtable();


    public Describer() {
    }

    /**
     * 根据给定的name创建Describer。
     * 
     * @param name
     */
    public Describer(String name) {
        this.name = name;
    }

    public Describer(Locale locale, String name) {
        this.defaultLocale = locale;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    /**
     * Uses this instance's default locale, which the two-argument constructor or setDefaultLocale
     * can change.
     */
    public String getDescription(Object o, String propertyName) throws NotDescribableException {
        return getDescription(o, propertyName, defaultLocale);
    }

    public abstract String getDescription(Object o, String propertyName, Locale locale) throws NotDescribableException;

    public Map getPropDescMap(Class c, String propertyName) throws NotDescribableException {
        return getPropDescMap(c, propertyName, defaultLocale);
    }

    public abstract Map getPropDescMap(Class c, String propertyName, Locale locale) throws NotDescribableException;

    public Map getPropDescMap(String className, String propertyName) throws NotDescribableException {
        try {
            // The class is loaded by name on each call. If it cannot be found, the error goes to
            // ALog and the caller gets null instead of a map, so callers must check for null.
            return getPropDescMap(Class.forName(className), propertyName);
        } catch (ClassNotFoundException e) {
            ALog.log("desc.Describer.ClassNotFound", e);
            return null;
        }
    }

    public Map getPropDescMap(Object o, String propertyName) throws NotDescribableException {
        // Uses the runtime class of o, so a subclass instance is looked up under its own name; o
        // must not be null.
        return getPropDescMap(o.getClass(), propertyName);
    }

    public String describe(String pattern, Object o) {
        return describe(pattern, o, defaultLocale);
    }

    public abstract String describe(String pattern, Object o, Locale locale);


    public String describe(Object o) {
        // Goes through getDefaultLocale rather than the field, so a subclass overriding that
        // getter also changes the locale used here.
        return describe(o, getDefaultLocale());
    }

    /**
     * 对所给的对象，返回该对象Describer配置的对象描述.
     * 
     * @param o
     * @return
     */
    public String describe(Object o, Locale locale) {
        // The template key is the class's full name plus .desc, for example a.b.User.desc, read
        // from the messages for o's class. The text found there becomes the pattern.
        String key = MessagerFactory.getMessager(o.getClass()).getMessage(
                locale, o.getClass().getName() + ".desc");
        return describe(key, o, locale);
    }

    /**
     * @param clazz
     * @return
     */
    public static Describer getDescriber(Class clazz) {
        return getDescriber(clazz.getName());
    }

    /**
     * 根据名字获取Describer。采用递归查找策略，查找出对应的Describer。
     * 
     * @param clsName
     * @return
     */
    public static Describer getDescriber(String clsName) {
        String realName, name;
        realName = name = clsName;
        // Lookup tries the full name first, then drops one trailing segment at a time. For
        // a.b.User it tries a.b.User, then a.b, then a, so a describer bundled for a package
        // serves every class beneath it. The walk ends once no dot remains past position 0.
        Describer descer = (Describer) instances.get(name);
        while (null == descer && name.indexOf(DELIM) > 0) {
            name = name.substring(0, name.lastIndexOf(DELIM));
            descer = (Describer) instances.get(name);
        }
        if (null==descer) {
            /* 若不存在，则使用默认的Describer。 */
            descer = new DefaultDescriber(realName);
            instances.put(realName, descer);
        }
        return descer;
    }

    /**
     * Describer的手动配置接口
     * 
     * @param cls
     * @param describer
     */
    public static void bundle(Class cls, Describer describer) {
        // Replaces any describer already registered under the class's name.
        instances.put(cls.getName(), describer);
    }

    /**
     * 将该名字描述的Describer与给定的Describer相关联.
     * 
     * @param clsName
     * @param describer
     */
    public static void bundle(String clsName, Describer describer) {
        // The name may be a package prefix, which getDescriber then applies to every class under
        // it.
        instances.put(clsName, describer);
    }

    /**
     * 描述对象的快捷方式。
     * 
     * @param o
     * @return
     */
    public static String desc(Object o) {
        // Picks the describer for o's class and fills in that class's .desc template in the
        // default locale.
        return getDescriber(o.getClass()).describe(o);
    }

    /**
     * 清除所有Describer绑定。
     */
    public static void release() {
        // Also drops the DefaultDescribers that getDescriber cached, so the next lookups walk the
        // names and create them again.
        instances.clear();
    }

    public String toString() {
        return super.toString() + "[name=" + name + "]";
    }
}
