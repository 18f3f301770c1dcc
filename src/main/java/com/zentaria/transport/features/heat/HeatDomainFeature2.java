/*
 * A heat transfer domain feature that contributes no physics hooks of its own and displays
 * HeatTransferEquations for its study feature.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.features.AbstractDomainFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.util.exceptions.FlException;

public class HeatDomainFeature2 extends AbstractDomainFeature
{
    public HeatDomainFeature2(String tag, String descr, String str, AppContext context, DomainType[] domTypes) throws FlException {
        super(tag, descr, str, context, domTypes);
    }

    /**
     * This returns an empty array, so the domain adds no physics hooks.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) throws FlException {
        return new PhysicsHook[0];
    }

    public EquationDisplay createEquationDisplay(StudyFeature feature, PhysicsFeature phys, AppContext context) {
        return new HeatTransferEquations(context, phys, feature);
    }
}
