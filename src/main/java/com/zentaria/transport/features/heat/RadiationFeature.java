/*
 * Registers a radiation group feature that uses itself as its only model hook, has no physics or
 * feature hooks, and requires the heat transfer licence. The surfaceToSurface flag sets both its
 * dimension and the property names its activation condition checks. defineEquations installs a
 * RadiationSelection filter on the feature's selection, and finish does nothing.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class RadiationFeature extends ApplFeatureImpl implements ModelHook{
    
    /**
     * True places the feature on the top spatial dimension and false places it one below. False
     * also adds SurfaceToSurfaceRadiation to the condition's names.
     */
    boolean surfaceToSurface;
    
    public RadiationFeature(AppContext context , boolean surfToSurf) {
        super(HeatDB.Res.RadiationGroup, context);
        this.surfaceToSurface = surfToSurf;
    }
    
    public int[] getDimensions(AppContext context,int i) {
        // Example: in a 3D model, true gives {3} and false gives {2}.
        if(surfaceToSurface)
            return new int[] {context.getSDimMax()};
        else
            return new int[] {context.getSDimMax()-1};
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
        return new ModelHook[] {this};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }
    
    @Override
    public String[] getOverwrittenBy(IApplMode mode, int i) {
        // Names RadiationGroup as the overriding feature. RadiationOverrideFeature replaces this
        // with its own name.
        return new String[] {HeatDB.Res.RadiationGroup.name()};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
        return new PhysicsHook[0];
    }
    
    public LicenseType[] licenseRequirements() {
        return new LicenseType[] {LicenseType.HEAT_TRANSFER};
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {};
    }

    public ActivationCondition createCondition() {
        // RadiationGroups is always listed. SurfaceToSurfaceRadiation is listed only when the flag
        // is false.
        Vector v = new Vector();
        v.add(HeatDB.Res.RadiationGroups.name());
        if(!surfaceToSurface) {
            v.add(HeatDB.Res.SurfaceToSurfaceRadiation.name());              
        }
        return new AllPropertiesEnabledCondition((String[])v.toArray(new String[0]));
    }
    
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)  {

    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        
        feature.selection().setSelectionFilter(new RadiationSelection(context, feature));        
    }
    
}
