// Stand-in for the Zentaria host API: the names of the tags that the host puts on model entities.
package com.zentaria.model.internal;

public enum ModelTags {
    OverwrittenBy
}
