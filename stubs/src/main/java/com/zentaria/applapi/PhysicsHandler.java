// Stand-in for the Zentaria host API: the physics handler role that a plug-in class declares; the files call nothing on
// it.
package com.zentaria.applapi;

public interface PhysicsHandler {
}
