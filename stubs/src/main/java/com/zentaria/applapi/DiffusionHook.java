// Stand-in for the Zentaria host API: a diffusion term of a feature: its variables (and, where it is also a model hook,
// its equations).
package com.zentaria.applapi;

public interface DiffusionHook extends PhysicsHook {
}
