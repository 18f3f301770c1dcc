/*
 * Defines an exclusive boundary feature for heavy species inlets, applied one dimension below the
 * maximum space dimension and requiring the plasma license. A mixture specification setting picks
 * among mass fraction, mole fraction, molar concentration, number density and density. Each choice
 * is linked to its own inlet variable and tied to the setting value of the same name. New
 * SpeciesBoundaryFeature instances serve as both model and physics hooks. isApplicable limits the
 * feature to species whose sisDef is "1" and whose sType is not the electron name.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SelfInterface;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.electron.SpeciesBoundaryFeature;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;

public class InletHeavySpeciesFeature extends ApplFeatureImpl implements SelfInterface, FeatureHook {

    public InletHeavySpeciesFeature(AppContext appcontext) {
	super(PlasmaDB.Res.InletHeavySpecies, appcontext);
    }
    
    public int[] getDimensions(AppContext appcontext, int index) {
	// Boundaries have one dimension less than the domain, for example 2 in a 3D model.
	return new int[] { appcontext.getSDimMax() - 1 };
    }
    
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext appcontext) {
 	// The model hooks and physics hooks each get their own SpeciesBoundaryFeature instance.
 	return new ModelHook[] {new SpeciesBoundaryFeature() };
   }
    public IApplFeature.Type getType() {
	return IApplFeature.Type.EXCLUSIVE;
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext appcontext) {
	return new PhysicsHook[] {new SpeciesBoundaryFeature() };
    }
   public LicenseType[] licenseRequirements() {
	return new LicenseType[] { LicenseType.PLASMA };
    }
    
    protected FeatureHook[] getFeatureHooks() {
	return new FeatureHook[] { this };
    }
    public void defineDependencies(PropertyBuilder propbuilder, AppContext appcontext) {
	// Each of the five dependencies uses a setting value equal to its own resource name, so a
	// parameter and the choice it belongs to share one name.
	propbuilder.addDependency(PlasmaDB.Res.MassFraction.name(), MassTransportDB.Res.MixtureSpecification.name(), new String[] {PlasmaDB.Res.MassFraction.name() }, false);
	propbuilder.addDependency(PlasmaDB.Res.MoleFraction.name(), MassTransportDB.Res.MixtureSpecification.name(), new String[] {PlasmaDB.Res.MoleFraction.name() }, false);
	propbuilder.addDependency(PlasmaDB.Res.MolarConcentration.name(), MassTransportDB.Res.MixtureSpecification.name(), new String[] {PlasmaDB.Res.MolarConcentration.name() }, false);
	propbuilder.addDependency(PlasmaDB.Res.NumberDensity.name(), MassTransportDB.Res.MixtureSpecification.name(), new String[] {PlasmaDB.Res.NumberDensity.name() }, false);
	propbuilder.addDependency(PlasmaDB.Res.Density.name(), MassTransportDB.Res.MixtureSpecification.name(), new String[] {PlasmaDB.Res.Density.name() }, false);
    }
    public void setDefaults(PropertyBuilder propbuilder, AppContext appcontext) {
	// Mass fraction is the default and is the first entry of the option list in defineOptions.
	propbuilder.setDefault(MassTransportDB.Res.MixtureSpecification.name(), PlasmaDB.Res.MassFraction.name());
    }
    
    public void defineGroups(PropertyBuilder propbuilder, AppContext appcontext) {
	// Each choice name maps to its inlet variable: MassFraction to wIn, MoleFraction to xIn,
	// MolarConcentration to cIn, NumberDensity to nIn and Density to rhoIn.
	propbuilder.addLink(PlasmaDB.Res.MassFraction.name(), new String[] { PlasmaDB.Var.wIn.name() });
	propbuilder.addLink(PlasmaDB.Res.MoleFraction.name(), new String[] { PlasmaDB.Var.xIn.name() });
	propbuilder.addLink(PlasmaDB.Res.MolarConcentration.name(), new String[] { PlasmaDB.Var.cIn.name() } );
	propbuilder.addLink(PlasmaDB.Res.NumberDensity.name(), new String[] { PlasmaDB.Var.nIn.name() });
	propbuilder.addLink(PlasmaDB.Res.Density.name(), new String[] { PlasmaDB.Var.rhoIn.name() });
    }
    public void defineParameters(PropertyBuilder propbuilder, AppContext appcontext) {
	propbuilder.addSetting(MassTransportDB.Res.MixtureSpecification.name(), MassTransportDB.Res.MixtureSpecification.descr());
	// w0 is registered alongside the five inlet variables but has no link in defineGroups.
	propbuilder.addVariable(MassTransportDB.Var.w0);
	propbuilder.addVariable(PlasmaDB.Var.xIn);
	propbuilder.addVariable(PlasmaDB.Var.wIn);
	propbuilder.addVariable(PlasmaDB.Var.nIn);
	propbuilder.addVariable(PlasmaDB.Var.cIn);
	propbuilder.addVariable(PlasmaDB.Var.rhoIn);
    }
    
    public void defineOptions(PropertyBuilder propbuilder, AppContext appcontext) {
        // The order here sets the order of the choices, with MassFraction first to match the
        // default.
        propbuilder.setOptionList(MassTransportDB.Res.MixtureSpecification.name(), new PlasmaDB.Res[] { PlasmaDB.Res.MassFraction, 	PlasmaDB.Res.MoleFraction, PlasmaDB.Res.MolarConcentration, PlasmaDB.Res.NumberDensity, PlasmaDB.Res.Density });
    }
    
    public boolean isApplicable(Physics physics, ParameterContainer container) {
	// Both values are read as strings. The container is cast to PhysicsFeature, so any other
	// container type throws ClassCastException.
	String s = ((PhysicsFeature) container).getString(RelDB.Var.sisDef.name());
	String s1 = ((PhysicsFeature) container).getString(RelDB.Var.sType.name());
	// For example, sisDef "1" with sType set to the electron name yields false, and sisDef "0"
	// yields false whatever the type.
	if (s.equals("1") && !(s1.equals(RelDB.Res.electron.name())))
	    return true;
	else
	    return false;
    }
    
    public String[] getDependencies(IApplMode appmode) {
	// No dependencies are declared for any mode.
	return new String[0];
    }
    public SelfInterface getSelfInterface() {
	return this;
    }
}
