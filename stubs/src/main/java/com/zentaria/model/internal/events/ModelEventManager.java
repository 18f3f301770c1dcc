// Stand-in for the Zentaria host API: the model's event manager, that features add their event hooks to.
package com.zentaria.model.internal.events;

public class ModelEventManager {
}
