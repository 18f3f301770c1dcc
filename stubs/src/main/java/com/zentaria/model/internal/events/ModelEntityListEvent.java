// Stand-in for the Zentaria host API: the event of a list of model entities (features added or removed).
package com.zentaria.model.internal.events;

public class ModelEntityListEvent {
}
