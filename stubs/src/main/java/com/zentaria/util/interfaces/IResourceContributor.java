// Stand-in for the Zentaria host API: what a plug-in implements to name its resource bundles.
package com.zentaria.util.interfaces;

import java.net.URL;
import java.util.Enumeration;

public interface IResourceContributor {
    String getPluginName();

    /** Base name of the bundle of texts. */
    String getResource();

    /** Base name of the bundle of error messages. */
    String getErrorResource();

    Enumeration<URL> findResources(String path, String filePattern);
}
