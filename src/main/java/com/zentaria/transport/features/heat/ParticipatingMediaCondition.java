/*
 * Gates a feature on the radiation-in-participating-media property. getRequiredProps names the
 * property only when the mode defines it. isActive returns true only for an application that is
 * neither axisymmetric nor 1D and whose property integer is 1.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.FeatureCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.HeatDB;

public class ParticipatingMediaCondition implements FeatureCondition {

    public String[] getRequiredProps(IApplMode mode) {
        if(mode.getProp(HeatDB.Res.RadiationInParticipatingMedia.name())!=null) 
            return new String[] {HeatDB.Res.RadiationInParticipatingMedia.name()};
        else 
            return new String[0];
    }

    public boolean isActive(Physics feature, ParameterContainer mec) {
        // These applications are rejected before the property is read.
        if(feature.getApp().isAxisymmetric() || feature.getApp().getSDimMax() == 1 ) 
            return false;
        
        // Starting at -1 keeps the condition off when the property is absent.
        int activateIt = -1;
        
        if(feature.getApp().getProp(HeatDB.Res.RadiationInParticipatingMedia.name())!=null) 
               activateIt = feature.prop(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).getInt();
        
        if(activateIt == 1)
           return true;       
        else
            return false;       
    }
}
