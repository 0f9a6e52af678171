/*
 * Resolves any system id ending in lanvetix.dtd to the copy bundled on the classpath, so parsing
 * lanvetix.xml does not need to fetch it from elsewhere.
 */
package net.sf.lanvetix.config;

import java.io.InputStream;

import net.sf.lanvetix.helper.ALog;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LanvetixEntityResolver implements EntityResolver {

  public InputSource resolveEntity(String publicId, String systemId) {
    if (systemId.endsWith("lanvetix.dtd")) {
      Class clazz = getClass();
      InputStream in =
          clazz.getResourceAsStream("/net/sf/lanvetix/config/lanvetix.dtd");
      if (in == null) {
        ALog.log("impl.LanvetixEntityResolver.dtd.not.found", new Object[] {
            clazz.getClassLoader()
        });

        // Returning null leaves the parser to resolve the id its own default way.
        return null;
      }
      return new InputSource(in);
    }
    return null;
  }
}
