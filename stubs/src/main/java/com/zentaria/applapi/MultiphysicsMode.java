// Stand-in for the Zentaria host API: a multiphysics interface: an interface made of other interfaces.
package com.zentaria.applapi;

public interface MultiphysicsMode extends ApplMode {
    /** How the interfaces are joined. */
    enum MultiphysicsType {
        COUPLED
    }

    /** The interfaces of that type that the multiphysics interface is made of. */
    ApplMode[] getSubModes(String type);

    MultiphysicsType getMultiphysicsType();
}
