/*
 * Handles a property-change event for a named group. It clears the NOREMOVE and NODEACTIVATE
 * entity flags on the first RadiationGroup feature of the physics once the new value is anything
 * other than 1.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.ModelEntityFlags;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.util.HeatDB;

import java.util.Iterator;

public class RadiationGroupEventHandler extends EventHandler{

    /**
     * The same name is passed to the superclass twice, and a third time with an EventHandler
     * suffix.
     */
    String groupName;
        
    public RadiationGroupEventHandler(String name) {
        super(name, name, name+ "EventHandler");
        this.groupName = name;
    }
    
    protected void handleEvent(EventArgs event) {        
        Physics physics = event.getPhysics();
        AppContext context = event.getContext();
        String rad = HeatDB.Res.RadiationGroup.name();
        PhysicsFeatureList features = physics.feature();        
        
        // Runs when this is the RadiationGroups handler or the model-level RadiationGroups string
        // is 1, and in both cases only if the new value is not 1. Example: a new value of 0 on the
        // RadiationGroups handler clears the flags.
        if((groupName.equals(HeatDB.Res.RadiationGroups.name()) || context.getModelApplProp(HeatDB.Res.RadiationGroups.name()).getString(HeatDB.Res.RadiationGroups.name()).equals("1")) && !event.getNewValue().getString().equals("1")) {
            Iterator iterator =  features.iterator();           
            while(iterator.hasNext()){           
                PhysicsFeature feature = (PhysicsFeature) iterator.next();              
                if(feature.getApplfeatureID().equals(rad)) {                    
                    feature.getEntityFlags().remove(ModelEntityFlags.NOREMOVE.getLiteral());
                    feature.getEntityFlags().remove(ModelEntityFlags.NODEACTIVATE.getLiteral());
                    // Stops at the first match, so only one feature is changed.
                    break;
                }
            }
        }        
    }    
}
