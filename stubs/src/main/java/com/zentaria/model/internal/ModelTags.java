// Stand-in for the Zentaria host API: the kinds of tag that the host puts on model entities.
package com.zentaria.model.internal;

public enum ModelTags {
    OverwrittenBy
}
