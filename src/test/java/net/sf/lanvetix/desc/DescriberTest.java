/*
 * Checks Describer: rendering templates from bean properties, system properties, enums and MapDesc
 * values; binding describers by class and by package; and MapDesc mapping between codes and
 * localized descriptions. Person and Color serve as fixtures, and @After releases describers and
 * messagers because both are cached globally.
 */
package net.sf.lanvetix.desc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Map;

import net.sf.lanvetix.MessagerFactory;

import org.apache.commons.lang.enums.Enum;
import org.junit.After;
import org.junit.Test;

public class DescriberTest {

    /**
     * A commons-lang Enum whose name "RED" is what appears in the rendered text.
     */
    public static class Color extends Enum {
        public static final Color RED = new Color("RED");

        private Color(String name) {
            super(name);
        }
    }

    /**
     * getName is fixed at "Ann"; sex holds the code that MapDesc maps, for example "F" to "Female"
     * or "Femme".
     */
    public static class Person {
        private String sex;

        public Person(String sex) {
            this.sex = sex;
        }

        public String getName() {
            return "Ann";
        }

        public String getSex() {
            return sex;
        }

        public Color getColor() {
            return Color.RED;
        }

        public MapDesc getSexDescription() {
            return new MapDesc(this, "sex");
        }
    }

    @After
    public void release() {
        Describer.release();
        MessagerFactory.releaseAll();
    }

    @Test
    public void describesFromTheTemplate() {
        // The default template for Person is expected to pull in this property, giving "from env"
        // as the third part of the output.
        System.setProperty("lanvetix.test", "from env");
        // The expected text joins the name, the class name, the system property, the enum name and
        // the English sex description.
        assertEquals("Ann in net.sf.lanvetix.desc.DescriberTest$Person, from env, RED, Female, unknown",
                Describer.desc(new Person("F")));
        assertEquals("Ann: Femme", Describer.getDescriber(Person.class)
                .describe("${name}: ${sexDescription}", new Person("F"), Locale.FRENCH));
        // A null property renders as an empty string, giving "Ann: ".
        assertEquals("Ann: ", Describer.getDescriber(Person.class).describe("${name}: ${sex}", new Person(null)));
    }

    @Test
    public void bindsDescribersByClassAndPackage() {
        // Overrides only describe(Object, Locale); desc returning "bound" shows that desc goes
        // through this overload and that the class binding wins over the package one.
        Describer byClass = new DefaultDescriber() {
            public String describe(Object o, Locale locale) {
                return "bound";
            }
        };
        Describer byPackage = new DefaultDescriber();
        Describer.bundle(Person.class, byClass);
        Describer.bundle("net.sf.lanvetix", byPackage);
        assertEquals("bound", Describer.desc(new Person("F")));
        // A package binding covers any name under that package, even a class that is not defined.
        assertSame(byPackage, Describer.getDescriber("net.sf.lanvetix.desc.Other"));

        // Drops both bindings, so lookup falls back to a fresh DefaultDescriber.
        Describer.release();
        Describer unbound = Describer.getDescriber(Person.class);
        assertNotSame(byClass, unbound);
        assertTrue(unbound instanceof DefaultDescriber);
    }

    @Test
    public void mapsValuesToDescriptionsAndBack() {
        MapDesc female = new MapDesc(new Person("F"), "sex");
        assertEquals("Female", female.getDescription(Locale.ENGLISH));
        assertEquals("Femme", female.getDescription(Locale.FRENCH));
        // parse reverses the mapping in the given locale, from "Femme" back to the code "F".
        assertEquals("F", female.parse("Femme", Locale.FRENCH));
        // The code "X" has no entry, so the description falls back to "Unknown".
        assertEquals("Unknown", new MapDesc(new Person("X"), "sex").getDescription());

        // The map is keyed by code with English descriptions; an unknown class name gives null
        // instead of an empty map.
        Map map = Describer.getDescriber(Person.class).getPropDescMap(Person.class.getName(), "sex");
        assertEquals("Male", map.get("M"));
        assertEquals("Female", map.get("F"));
        assertNull(Describer.getDescriber(Person.class).getPropDescMap("no.such.Class", "sex"));
    }
}
