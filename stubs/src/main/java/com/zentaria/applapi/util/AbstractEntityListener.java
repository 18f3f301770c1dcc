// Stand-in for the Zentaria host API: a listener that the host calls when a model entity changes.
package com.zentaria.applapi.util;

import com.zentaria.model.internal.ModelEntity;

public abstract class AbstractEntityListener implements com.zentaria.applapi.event.EntityListener {
    /** Brings what depends on the entity up to date (initialize: the entity is new). */
    public abstract void apply(ModelEntity entity, boolean initialize);
}
