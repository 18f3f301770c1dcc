// Stand-in for the Zentaria host API: helpers of the multiphysics couplings; the physics interface that holds an entity.
package com.zentaria.model.util;

import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class MultiphysicsUtil {
    private MultiphysicsUtil() {
    }

    /** The physics interface that the entity (interface, feature, or a node within one) belongs to; null for none. */
    public static Physics getContainingPhysics(ModelEntity entity) {
        for (ModelEntity e = entity; e != null; e = e.getContainer()) {
            if (e instanceof Physics) {
                return (Physics) e;
            }
            if (e instanceof PhysicsFeature) {
                return ((PhysicsFeature) e).getApplmode();
            }
        }
        return null;
    }
}
