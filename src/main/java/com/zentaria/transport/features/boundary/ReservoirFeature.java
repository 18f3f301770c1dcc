package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

/**
 * This class implements the reservoir boundary condition.
 */
public class ReservoirFeature extends MolecularFluxFeature 
{  
	/**
	 * Constructor.
	 * 
	 * @param ctx The application context in which the model hook is used.
	 */
	public ReservoirFeature(AppContext ctx) throws FlException
	{  
		super(Res.Reservoir.name(), Res.Reservoir.descr(), 
				Res.Reservoir.shortName(),ctx); 
	}
	
	/**
	 * Sub-features for this boundary feature.
	 */
	protected FeatureHook[] getFeatureHooks()

	{
		// The feature is its own and only sub-feature.
		return new FeatureHook[] {this};
	}
	
	/**
	 * The feature itself is its only physics hook.
	 * 
	 *  @param physics The physics interface to apply the feature on.
	 *  @param ctx The application context.
	 */
	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext ctx) 
	{
		Vector<PhysicsHook> phys_hooks = new Vector<PhysicsHook>();
		phys_hooks.add(this);
		return phys_hooks.toArray(new PhysicsHook[phys_hooks.size()]);
	}
	
	/**
	 * Declare feature variables.
	 * 
	 * @param build The property builder passed to the hook. 
	 * @param ctx The application context. 
	 */	
	public void defineDependencies(PropertyBuilder build, AppContext ctx) 
	{
		// p0 is active only under the Pressure condition, and n0 only under NumberDensity.
		build.setActivation(Var.p0.name(), Res.BoundaryCondition.name(),
				new String[] {Res.Pressure.name()},false);
		build.setActivation(Var.n0.name(), Res.BoundaryCondition.name(),
				new String[] {Res.NumberDensity.name()}, false);
	}
	
	/**
	 * Set default values for variables of this feature.
	 * 
	 * @param build The property builder passed to the hook. 
	 * @param ctx The application context. 
	 */
	public void setDefaults(PropertyBuilder build, AppContext ctx) 
	{
		// A new reservoir starts with the Pressure condition, and both inputs are set to 0.
		build.setDefault(Res.BoundaryCondition.name(), Res.Pressure.name());
		build.setDefault(Var.p0.name(),"0");
		build.setDefault(Var.n0.name(),"0");
	}
	
	/**
	 * Declare feature properties.
	 * 
	 * @param build The property builder passed to the hook. 
	 * @param ctx The application context. 
	 */
	public void defineGroups(PropertyBuilder build, AppContext ctx) 
	{
	}
	
	/**
	 * Set property descriptions for feature properties.
	 * 
	 * @param build The property builder passed to the hook. 
	 * @param ctx The application context. 
	 */
	public void defineParameters(PropertyBuilder build, AppContext ctx) 
	{
		build.setDescription(Res.BoundaryCondition.name(),Res.BoundaryCondition.descr());
		build.describe(Var.p0).singleCard();
		build.describe(Var.n0).singleCard();	
	}
	
	/**
	 * Set valid values for feature properties.
	 * 
	 * @param build The property builder passed to the hook. 
	 * @param ctx The application context. 
	 */
	public void defineOptions(PropertyBuilder build, AppContext ctx) 
	{
		// The first row holds the option names and the second their descriptions, in the same
		// order.
		build.setAllowedValues(Res.BoundaryCondition.name(),new String[][] {{
			Res.NumberDensity.name(), 
			Res.Pressure.name()}, 
        {Res.NumberDensity.descr(), 
        	Res.Pressure.descr()}});
	}
 
	/**
	 * Defines the total variables; nothing beyond the base class.
	 */
	@Override
	public void defineEquations(Appl2Model model,AppContext ctx,
			PhysicsFeature physics) 
	{	
		super.defineEquations(model, ctx, physics);
	}
	
	/**
	 * The function defines the secondary variables for the reservoir 
	 * boundary condition.
	 */
	@Override
	public void finish(Appl2Model model,AppContext ctx,
			PhysicsFeature physics) 
	{
		super.finish(model, ctx, physics);
	}
	
	/**
	 * The function defines physics fluxes for boundaries.
	 */
	@Override
	public void defineVariables(Appl2Model model,AppContext ctx,
			PhysicsFeature physics) 
	{
		super.defineVariables(model, ctx, physics);

		LocalSelection loc_sel = physics.selection();
		
		Expression NA =  model.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
		Expression T = model.getVariable(Var.T);
		Expression F = model.getVariable(PhysicsDB.Var.F);
		Expression Rg = model.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
		// The condition chosen determines whether J comes from p0 or from n0. Under any other
		// condition J is not defined here.
		Expression reactive_flux = new Expression("1");
		
		if (physics.getString(Res.BoundaryCondition.name())
								.equals(Res.Pressure.name()))
		{  
			Expression p0 = new Expression(physics.getString(Var.p0.name()));
			
			// The variable defined as p0 is scaled by Avogadro's constant before it is used as n0
			// in the flux.
			Expression n0 = model.defineVariable(Var.p0, p0, loc_sel, model.varOptions().doPlot(false));
			n0 = n0.times(NA);
			
			// Calculate molecular flux as J = n0/B2
			Expression B2 = Rg.times(T).times(F);
			B2 = B2.times("2*pi");
			B2 = B2.applyFunction("sqrt");
		    Expression J = n0.divideBy(B2);
		    model.defineVariable(MflDB.Var.J, J, loc_sel, model.varOptions().doPlot(false));
		    
		}
		else if (physics.getString(Res.BoundaryCondition.name())
								.equals(Res.NumberDensity.name())) 
		{
			Expression n0_in = new Expression(physics.getString(Var.n0.name()));
			Expression n0 = model.defineVariable(Var.n0, n0_in, loc_sel, model.varOptions().doPlot(false));
			// The flux is J = n0·sqrt(Rg·T / (2π·F)). For example, if Rg·T = 8π·F, the root is 2
			// and J = 2·n0.
			Expression B2 = Rg.times(T);
			B2 = B2.divideBy(F.times("2*pi"));
			B2 = B2.applyFunction("sqrt"); 
			Expression J = n0.times(B2);
			model.defineVariable(MflDB.Var.J, J, loc_sel, model.varOptions().doPlot(false));
		}
	}
}
