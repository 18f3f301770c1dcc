// Stand-in for the Zentaria host API: a feature as the host sees it.
package com.zentaria.model.applapi;

public interface IApplFeature {
    /** Whether a feature replaces (EXCLUSIVE) or adds to (CONTRIBUTING) the features before it on an entity. */
    enum Type {
        CONTRIBUTING, EXCLUSIVE
    }
}
