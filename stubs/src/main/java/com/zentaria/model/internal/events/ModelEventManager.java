// Stand-in for the Zentaria host API: the model's event manager, that features add their event hooks to: the hooks
// run on each feature added to the interface, and the listeners of added, changed and removed features.
package com.zentaria.model.internal.events;

import java.util.ArrayList;
import java.util.List;

public class ModelEventManager {
    private final List<PostInitEventHook> postInitHooks = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();

    /** A hook that the host registers on each feature added, then runs. */
    public void addPostInitHook(PostInitEventHook hook) {
        postInitHooks.add(hook);
    }

    /** A listener whose public methods of one ModelEntityEvent or ModelEntityListEvent the host calls on changes. */
    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public List<PostInitEventHook> getPostInitHooks() {
        return postInitHooks;
    }

    public List<Object> getListeners() {
        return listeners;
    }
}
