/*
 * Implements IResourceContributor with constant strings: a plugin identifier and the dotted base
 * names of the transport message and error resource bundles.
 */
package com.zentaria.transport.resources;

import com.zentaria.util.interfaces.IResourceContributor;

import java.net.URL;
import java.util.Enumeration;

/**
 * Supplies the resource bundle names of the transport plugin.
 *
 */
public class TransportResourceContributor implements IResourceContributor {

    public String getPluginName() {
        // Also the package prefix of both bundle names returned below.
        return "com.zentaria.transport";
    }

    public String getResource() {
        return "com.zentaria.transport.resources.TransportResource";
    }

    public String getErrorResource() {
        return "com.zentaria.transport.resources.TransportError";
    }

    public Enumeration<URL> findResources(String path, String filePattern) {
        return null;
    }
}
