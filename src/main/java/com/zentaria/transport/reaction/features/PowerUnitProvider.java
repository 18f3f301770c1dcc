/*
 * Chooses the unit string for power-like variables from the model's reactor setting. It returns
 * null for any entity that is not a physics feature.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.IUnitProvider;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

public class PowerUnitProvider implements IUnitProvider {
    public String getUnit(ModelEntity modelEntity) {
        if (modelEntity instanceof PhysicsFeature) {
            // The context comes from the feature's application mode, and the cast requires that
            // app to be an AppContext.
            AppContext context = (AppContext) ((PhysicsFeature) modelEntity).getApplmode().getApp();
            String reactorType = context.getModelApplProp(RelDB.Res.reactor.name())
                    .getString(RelDB.Res.reactor.name());
            // A plugflow reactor gets power density units, and any other reactor value gets plain
            // power units; both strings come from the entity's own converter.
            if (reactorType.equals(RelDB.Res.plugflow.name())) {
                return modelEntity.getConverter().toString(PhysicalQuantityID.POWERDENSITY.name());
            } else {
                return modelEntity.getConverter().toString(PhysicalQuantityID.POWER.name());
            }
        } else {
            return null;
        }
    }
    public IUnitProvider clone() {
        // Uses Object.clone; if cloning is not supported the method returns null instead of
        // throwing.
        IUnitProvider provider = null;
        try {
            provider = (IUnitProvider) super.clone();
        } catch (CloneNotSupportedException exc) {
            return null;
        }
        return provider;
    }
}
