// Stand-in for the Zentaria host API: the context of a multiphysics interface: an interface made of other interfaces.
package com.zentaria.applapi;

import com.zentaria.model.internal.physics.Physics;

import java.util.Map;

public class MultiphysicsMode extends AppContext {
    /** How the interfaces are joined. */
    public enum MultiphysicsType {
        COUPLED
    }

    public MultiphysicsMode(Physics physics, int sdim, boolean axisymmetric, Map<String, String> settings) {
        super(physics, sdim, axisymmetric, settings);
    }

    /** The interfaces of that type that the multiphysics interface is made of (the stand-in's model holds no other). */
    public ApplMode[] getSubModes(String type) {
        return new ApplMode[0];
    }

    public MultiphysicsType getMultiphysicsType() {
        return MultiphysicsType.COUPLED;
    }
}
