// Stand-in for the Zentaria host API: one of the model types a feature offers (its variables define the type).
package com.zentaria.applapi;

public interface TypeDescriptor extends PhysicsHook {
}
