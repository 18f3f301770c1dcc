/*
 * Declares a thin conductive layer on the top spatial dimension that requires the heat transfer
 * licence. It requests thermal conductivity, density and heat capacity from materials. Its model
 * hooks are a temperature FieldContribution and a TemperatureGradientFlux. Its physics hooks are a
 * second TemperatureGradientFlux plus this object, whose defineVariables does nothing. Its
 * equation display is an OutOfPlaneHeatEquations built with fixed flags.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.MaterialPropertyUser;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.contributions.FieldContribution;
import com.zentaria.applapi.feature.NamedApplFeature;
import com.zentaria.applapi.util.MaterialPropertyRequirement;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.TemperatureGradientFlux;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class ThinConductiveLayerFeature extends NamedApplFeature implements MaterialPropertyUser, PhysicsHook{
    
    public ThinConductiveLayerFeature(AppContext context) {
        super(HeatDB.Res.ThinConductiveLayer.name(), HeatDB.Res.ThinConductiveLayer.descr(), HeatDB.Res.ThinConductiveLayer.shortName(), context);
    }
    
    public int[] getDimensions(AppContext context, int i) {
        return new int[] {context.getSDimMax()};
    }    

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
        // Each call builds new hooks, and this TemperatureGradientFlux is separate from the one in
        // getPhysicsHooks.
        return new ModelHook[] {new FieldContribution(PhysicalQuantityID.TEMPERATURE,
                                          context), new TemperatureGradientFlux()};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
        // The raw Vector is copied into a PhysicsHook array, so every added element must be a
        // PhysicsHook.
        Vector v = new Vector();
        v.add(new TemperatureGradientFlux());
        v.add(this);
        return (PhysicsHook[])v.toArray(new PhysicsHook[0]);
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[] {LicenseType.HEAT_TRANSFER};
    }
    
    public MaterialPropertyRequirement[] getPropertyRequirements() {
       // Each of the three requirements gets an empty resource array.
       MaterialPropertyRequirement thermCond = new MaterialPropertyRequirement(PhysicalQuantityID.THERMALCONDUCTIVITY, new ResourceDataBase[0]);
       MaterialPropertyRequirement dens = new MaterialPropertyRequirement(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
       MaterialPropertyRequirement cp = new MaterialPropertyRequirement(PhysicalQuantityID.HEATCAPACITY, new ResourceDataBase[0]);        
       return new MaterialPropertyRequirement[] {thermCond, dens, cp};        
    }

    public MaterialPropertyUser[] getSelfCollection() {
       // The feature is its own and only material property user.
       return new MaterialPropertyUser[] {this};
    }
    
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)  {

    }
    
    public boolean includeCoordinateSystemSetting() {
        return true;
    }

    public EquationDisplay createEquationDisplay(StudyFeature feature, PhysicsFeature phys, AppContext context) {
        return new OutOfPlaneHeatEquations(context, feature, true, false, false);
    }
}
