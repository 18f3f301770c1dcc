/*
 * Gates a feature on the heat-transfer-in-biological-tissue property. getRequiredProps names that
 * property only when the mode defines it. isActive returns true only when the property exists and
 * its integer parameter value equals 1.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.FeatureCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.HeatDB;

public class BiologicalTissueCondition implements FeatureCondition{
    public String[] getRequiredProps(IApplMode mode) {  
        if(mode.getProp(HeatDB.Res.HeatTransferInBiologicalTissue.name())!=null)
            return new String[] {HeatDB.Res.HeatTransferInBiologicalTissue.name()};
        else 
            return new String[0];
    }

    public boolean isActive(Physics feature, ParameterContainer mec) {
        
        // Starting at -1 keeps the condition off when the property is absent. Any read value other
        // than 1, such as 0 or 2, also gives false.
        int activateIt = -1;
        
        if(feature.getApp().getProp(HeatDB.Res.HeatTransferInBiologicalTissue.name())!=null)                        
               activateIt = feature.prop(HeatDB.Res.HeatTransferInBiologicalTissue.name()).getParamValue(HeatDB.Res.HeatTransferInBiologicalTissue.name()).getInt();
        
        if(activateIt == 1)
           return true;       
        else
            return false;
    }
}
