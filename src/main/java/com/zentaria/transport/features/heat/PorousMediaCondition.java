/*
 * Activation condition that holds only when the porous-media property exists and its integer
 * parameter of the same name equals 1.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.HeatDB;

public class PorousMediaCondition implements ActivationCondition {
    public String[] getPropNames(IApplMode mode) {
        // The property name is returned only when the mode defines it; otherwise the array is
        // empty.
        if (mode.getProp(HeatDB.Res.HeatTransferInPorousMedia.name()) != null) {
            return new String[]{HeatDB.Res.HeatTransferInPorousMedia.name()};
        }
        return new String[0];
    }

    public boolean isSatisfied(Physics physics, ParameterContainer pc) {
        // The -1 sentinel makes a missing property fail the check. A stored 0, or any value other
        // than 1, also gives false.
        int useEffectiveProperties = -1;
        if (physics.getApp().getProp(HeatDB.Res.HeatTransferInPorousMedia.name()) != null) {
            useEffectiveProperties = physics.prop(HeatDB.Res.HeatTransferInPorousMedia.name()).getParamValue(HeatDB.Res.HeatTransferInPorousMedia.name()).getInt();
        }
        if (useEffectiveProperties == 1) {
            return true;
        }
        return false;
    }
}
