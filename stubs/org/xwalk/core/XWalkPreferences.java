// Stand-in for the Crosswalk web engine: no engine-wide value changes anything here.
package org.xwalk.core;

public class XWalkPreferences {
    public static void setValue(String key, boolean enabled) {
    }
}
