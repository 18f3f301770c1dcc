/*
 * Defines an exclusive wall feature that acts one dimension below the highest space dimension. Its
 * contributions are chosen from two string settings, LiquidBoundaryCondition and
 * GasBoundaryCondition, together with the RANS model read from an optional TurbulenceProperty.
 * getModelHooks and getPhysicsHooks rebuild their hook lists on every call, and the two lists
 * differ: slip, gas outlet and the k-epsilon extras appear only among the model hooks.
 * defineOptions and getAutoMeshSuggestion both test whether the turbulence model type is RANS, the
 * first to relabel the no-slip option and the second to choose mesh refinement.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.equations.GasBoundaryEquations;
import com.zentaria.transport.boundary.FluidBoundaryFeature;
import com.zentaria.transport.boundary.NoSlipWallFunction;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.GasBubbleBoundary;
import com.zentaria.transport.dispersed.GasConcentration;
import com.zentaria.transport.dispersed.GasDensityFlux;
import com.zentaria.transport.dispersed.GasOutlet;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class WallFeature2 extends ApplFeatureImpl implements FeatureHook {

	public WallFeature2(AppContext ac)
	{
		super(TransportDB.Res.Wall.name(), TransportDB.Res.Wall.descr(), TransportDB.Res.Wall.shortName(), ac);
	}

	public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext ac)
	{
        // Without a TurbulenceProperty the model stays none, so the switch below falls to its
        // default branch.
        TurbModelEnum.RANSModel model = TurbModelEnum.RANSModel.none; 
        
        if(ac.hasProp(TransportDB.Res.TurbulenceProperty.name()))
        {
        	TurbulenceProperty tp = (TurbulenceProperty) ac.getProp(TransportDB.Res.TurbulenceProperty.name());
        	model = tp.getRansModel(ac);
        }
        
        Vector<ModelHook> hooks = new Vector<ModelHook>();
        
        if(physicsFeature.getString(TransportDB.Res.LiquidBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name()))
        {
        	// For k-epsilon the wall gets a fluid boundary feature, a wall function and an ep_w
        	// assignment, while any other model, including none, only assigns ubnd.
        	switch(model)
        	{
        	case keps:
        		hooks.add(new FluidBoundaryFeature(false));
        		hooks.add(new NoSlipWallFunction(true));
        		hooks.add(new VariableAssign(TransportDB.Var.ep_w));
        		break;
        	default:
        		hooks.add(new VariableAssign(TransportDB.Var.ubnd));
        	}
        }
        else if(physicsFeature.getString(TransportDB.Res.LiquidBoundaryCondition.name()).equals(TransportDB.Res.Slip.name()))
        {
        	hooks.add(new FluidBoundaryFeature(false));
        }
        
        // The gas condition is checked separately from the liquid one, so one liquid hook set can
        // be combined with at most one gas hook, and a value matching none of the three names adds
        // no gas hook.
        if(physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasConcentration.name()))
        {
        	hooks.add(new GasConcentration());
        }
        else if(physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasOutlet.name()))
        {
        	hooks.add(new GasOutlet());
        }
        else if(physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasFlux.name()))
        {
        	hooks.add(new GasDensityFlux());
        }
        
		return hooks.toArray(new ModelHook[hooks.size()]);
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext ac)
	{
        TurbModelEnum.RANSModel model = TurbModelEnum.RANSModel.none; 
        
        if(ac.hasProp(TransportDB.Res.TurbulenceProperty.name()))
        {
        	TurbulenceProperty tp = (TurbulenceProperty) ac.getProp(TransportDB.Res.TurbulenceProperty.name());
        	model = tp.getRansModel(ac);
        }
        
        Vector<PhysicsHook> hooks = new Vector<PhysicsHook>();
        
        // The choices mirror getModelHooks but are narrower: k-epsilon adds only the wall
        // function, and slip adds nothing here.
        if(physicsFeature.getString(TransportDB.Res.LiquidBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name()))
        {
        	switch(model)
        	{
        	case keps:
        		hooks.add(new NoSlipWallFunction(true));
        		break;
        	default:
        		hooks.add(new VariableAssign(TransportDB.Var.ubnd));
        	}
        }
        
        // GasOutlet has no branch here, so only the concentration and flux conditions add a
        // physics hook.
        if(physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasConcentration.name()))
        {
        	hooks.add(new GasConcentration());
        }
        else if(physicsFeature.getString(TransportDB.Res.GasBoundaryCondition.name()).equals(TransportDB.Res.GasFlux.name()))
        {
        	hooks.add(new GasDensityFlux());
        }
        
		return hooks.toArray(new PhysicsHook[hooks.size()]);
	}

	public int[] getDimensions(AppContext ac, int physics)
	{
		// For example, this returns {2} when the highest space dimension is 3.
		return new int[] {ac.getSDimMax()-1};
	}

	public IApplFeature.Type getType()
	{
		return IApplFeature.Type.EXCLUSIVE;
	}

	protected FeatureHook[] getFeatureHooks()
	{
		// A new GasBubbleBoundary keyed by the wall name and a new StandardFeatureHook are created
		// on each call and returned together with this object.
		return new FeatureHook[] {this, new GasBubbleBoundary(TransportDB.Res.Wall.name()), new StandardFeatureHook()};
	}

	public void defineDependencies(PropertyBuilder b, AppContext ac)
	{
		// Both calls tie the ba input to a controlling setting: either of the two liquid choices,
		// but only GasConcentration among the gas choices.
		b.addDependency(VariableDB.ApiRes.ba.descr(), TransportDB.Res.LiquidBoundaryCondition.name(),
				new String[] {TransportDB.Res.NoSlip.name(), TransportDB.Res.Slip.name()},false);
		b.addDependency(VariableDB.ApiRes.ba.descr(), TransportDB.Res.GasBoundaryCondition.name(),
				new String[] {TransportDB.Res.GasConcentration.name()},false);
	}

	public void setDefaults(PropertyBuilder b, AppContext ac)
	{
		// Only the liquid condition gets a default here; GasBoundaryCondition is not given one in
		// this class.
		b.setDefault(TransportDB.Res.LiquidBoundaryCondition.name(), TransportDB.Res.NoSlip.name());
	}

	public void defineGroups(PropertyBuilder b, AppContext ac)
	{
		b.addGroup(TransportDB.Res.LiquidBoundaryCondition.descr(), new String[] {TransportDB.Res.LiquidBoundaryCondition.name()}).expand();
	}

	public void defineParameters(PropertyBuilder b, AppContext ac)
	{
		b.addDescription(TransportDB.Res.LiquidBoundaryCondition.name(), TransportDB.Res.LiquidBoundaryCondition.descr());
	}

	public void defineOptions(PropertyBuilder b, AppContext ac)
	{
		boolean hasTurbulenceProperty = false;
		// The RANS flag needs both a TurbulenceProperty and a TurbulenceModelType equal to RANS;
		// this check compares getProp with null, while the hook methods use hasProp.
		if(ac.getProp(TransportDB.Res.TurbulenceProperty.name())!=null)
		{
			if(ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()))
			
				hasTurbulenceProperty = true;
		}
		FlStringList ffsl = new FlStringList(0);
		FlStringList sfsl = new FlStringList(0);
		
		ffsl.add(TransportDB.Res.Slip.name());
		sfsl.add(TransportDB.Res.Slip.descr());
		
		// with RANS turbulence the no-slip option is shown as wall functions
		if(hasTurbulenceProperty)
		{
			// Only the description changes with turbulence; the stored value stays NoSlip, so a
			// saved choice is still among the allowed values when the turbulence model is
			// switched.
			ffsl.add(TransportDB.Res.NoSlip.name());
			sfsl.add(TransportDB.Res.WallFunctions.descr());
		}
		else
		{
			ffsl.add(TransportDB.Res.NoSlip.name());
			sfsl.add(TransportDB.Res.NoSlip.descr());
		}
		// The two lists are filled in step, Slip first, so names and descriptions line up by
		// index.
		b.setAllowedValues(TransportDB.Res.LiquidBoundaryCondition.name(), new String[][] {ffsl.toArray(), sfsl.toArray()});
	}

	public LicenseType[] licenseRequirements()
	{
		return new LicenseType[] {};
	}

	@Override
	public DomainType[] getDomainTypes(int i, AppContext ac) {
		// The same pair of domain types is returned for every index i.
		return new DomainType[]{DomainType.f,DomainType.m};
	}
	
	public StudyHandler createStudyHandler(StudyFeature sf, PhysicsFeature pf, AppContext ac) {
		StudyHandler sh=new StudyHandler();
		sh.addHandler(new BoundaryEquations(ac, sf, pf));
		sh.addHandler(new GasBoundaryEquations(ac, sf, pf));
		return sh;
	}

	public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature pf, IApplMode iap) {
		AutoMeshSuggestion ams = new AutoMeshSuggestion();
		// A slip wall returns the empty suggestion at once, with no preferred table and no
		// boundary layer.
		if(pf.getString(TransportDB.Res.LiquidBoundaryCondition.name()).equals(TransportDB.Res.Slip.name()))
		{
			return ams;
		}
        boolean hasTurbulenceProperty = false;
        // The cast requires the passed mode to be an AppContext; otherwise a ClassCastException is
        // thrown.
        AppContext ac = (AppContext) iap;
		if(ac.getProp(TransportDB.Res.TurbulenceProperty.name())!=null)
		{
			if(ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()))
				hasTurbulenceProperty = true;
		}
		if(hasTurbulenceProperty)
		{
			// The RANS case uses the FINER CFD table and passes 5, 1.2 and 2.5 to
			// addBoundaryLayer, whereas the other case uses FINE with 2, 1.2 and 5.0.
			ams.addPreferredTable(pf.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINER);
			ams.addBoundaryLayer(pf.getApplmode().selection(), pf.selection(), 5, 1.2, 2.5);
		}
		else
		{
			ams.addPreferredTable(pf.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
			ams.addBoundaryLayer(pf.getApplmode().selection(), pf.selection(), 2, 1.2, 5.0);
		}
		return ams;
	}

}
