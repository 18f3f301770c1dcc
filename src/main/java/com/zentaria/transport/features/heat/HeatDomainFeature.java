/*
 * Narrows the surface-to-ambient radiation feature to a dimension fixed at construction and to the
 * RADIATION domain type. It also installs a RadiativeBoundary as both its model hook and its
 * physics hook.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.SurfaceToAmbientRadiationFeature;
import com.zentaria.transport.physics.RadiativeBoundary;
import com.zentaria.util.exceptions.FlException;

public class HeatDomainFeature extends SurfaceToAmbientRadiationFeature {
 
    /**
     * getDimensions returns this value whatever index the caller passes.
     */
    int dimIndex;
    public HeatDomainFeature(AppContext context, ResourceDataBase propertyRef,
                             int dimIndex) {        
        super(propertyRef, context);
        this.dimIndex = dimIndex;
    }
    @Override
    public int[] getDimensions(AppContext context, int i) {
        return new int[] {dimIndex};
    }
    
    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) throws FlException {
        // Each call creates a new RadiativeBoundary, so the model hook and the physics hook are
        // separate instances.
        return new ModelHook[] {new RadiativeBoundary()};
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) throws FlException {
        return new PhysicsHook[] {new RadiativeBoundary()};
    }
    
    // Which domainTypes are covered by this surfaceToAmbientRadiation class?
    @Override
    public DomainType[] getDomainTypes(int var, AppContext context) {
        return new DomainType[] {DomainType.RADIATION};
    }    
    
}
