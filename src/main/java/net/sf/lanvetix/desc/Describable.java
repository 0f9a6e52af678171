package net.sf.lanvetix.desc;

import java.util.Locale;

/**
 * Describable.
 */
public interface Describable {

    /**
     * 使用本地语言环境的描述.
     * 
     * @return
     */
    public String getDescription();
    
    /**
     * 根据指定的语言环境，获取指定的描述。
     * 
     * @param locale
     * @return
     */
    public String getDescription(Locale locale);

    /**
     * 使用本地化的语言环境来根据描述获取值。
     * 
     * @param value
     * @return
     */
    public Object parse(String value);
    
    /**
     * 根据语言环境，获取值.
     * @param value
     * @param locale
     * @return
     */
    public Object parse(String value, Locale locale);

}
