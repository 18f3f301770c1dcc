// Stand-in for the Zentaria host API: gives the text that the plug-ins' resource bundles give a key (the key itself
// where no bundle has it).
package com.zentaria.util.methods;

import com.zentaria.util.interfaces.IResourceContributor;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FlLocale {
    private static final List<ResourceBundle> BUNDLES = new ArrayList<>();

    private FlLocale() {
    }

    /** Loads the bundles that a plug-in names (the host does this when it loads the plug-in). */
    public static synchronized void addContributor(IResourceContributor contributor) {
        for (String name : new String[]{contributor.getResource(), contributor.getErrorResource()}) {
            ResourceBundle bundle = ResourceBundle.getBundle(name);
            if (!BUNDLES.contains(bundle)) {
                BUNDLES.add(bundle);
            }
        }
    }

    /** The text of the key; the flag (whether to fall back on the key) is the stand-in's only behaviour anyway. */
    public static String getString(String key, boolean keyIfMissing) {
        return getString(key);
    }

    public static synchronized String getString(String key) {
        for (ResourceBundle bundle : BUNDLES) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException e) {
                // try the next bundle
            }
        }
        return key;
    }
}
