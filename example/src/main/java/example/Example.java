package example;

import java.util.Locale;

import net.sf.lanvetix.Messager;
import net.sf.lanvetix.MessagerFactory;
import net.sf.lanvetix.desc.Describer;
import net.sf.lanvetix.desc.MapDesc;

/**
 * A caller of lanvetix: its messages come from the bundle example.Messages,
 * which lanvetix.xml names for the package example.
 */
public class Example {

    private String name;

    private String sex;

    public Example(String name, String sex) {
        this.name = name;
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    /** the sex as the map example.Example.sex.map describes it */
    public MapDesc getSexDescription() {
        // The description comes from the map for this class and property, so "F" is shown through
        // that map, not as the raw value.
        return new MapDesc(this, "sex");
    }

    public static void main(String[] args) {
        Messager messager = MessagerFactory.getMessager(Example.class);
        System.out.println(messager.getMessage("greeting", new Object[] {"world"}));
        System.out.println(messager.getMessage(Locale.FRENCH, "greeting", new Object[] {"monde"}));
        // An absent key answers "!no.such.key" while the messager keeps its default of returnNull
        // false.
        System.out.println(messager.getMessage("no.such.key"));

        Example ann = new Example("Ann", "F");
        System.out.println(Describer.desc(ann));
        // The same object described with the French bundles.
        System.out.println(Describer.getDescriber(Example.class).describe(ann, Locale.FRENCH));
    }
}
