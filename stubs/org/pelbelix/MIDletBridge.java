/*
 * Stand-in for the Android port's resource bridge, which is not available here.
 * Callers pass String.class, whose loader cannot see the game's resources, so the absolute
 * path is resolved through the game's own class loader.
 */
package org.pelbelix;

import java.io.InputStream;

public class MIDletBridge {
   public static InputStream getResourceAsStream(Class c, String name) {
      return MIDletBridge.class.getResourceAsStream(name);
   }
}
