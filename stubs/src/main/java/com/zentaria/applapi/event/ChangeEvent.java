// Stand-in for the Zentaria host API: a change of an entity's property, with the entity that changed.
package com.zentaria.applapi.event;

import com.zentaria.model.internal.ModelEntity;

public class ChangeEvent extends EventArgs {
    public ChangeEvent(com.zentaria.applapi.events.EventArgs args) {
        super(args);
    }

    public ModelEntity getSource() {
        return getArgs().getSource();
    }
}
