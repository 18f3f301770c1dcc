// Stand-in for the Zentaria host API: the physics setup role that a plug-in class declares (a diffusion term that
// defines variables); the files call nothing on it.
package com.zentaria.applapi;

public interface PhysicsSetup extends DiffusionHook {
}
