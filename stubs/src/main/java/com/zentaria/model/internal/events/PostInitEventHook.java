// Stand-in for the Zentaria host API: a hook that the host registers on the model's entity lists, then runs once the
// model is loaded.
package com.zentaria.model.internal.events;

public interface PostInitEventHook {
    default void register(ModelEntityListEvent event) {
    }

    void doHook();
}
