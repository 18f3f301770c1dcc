package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureBase;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultStdFeature;
import com.zentaria.applapi.util.QuantityInput;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.Ode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.physics.FanPressureSettings;
import com.zentaria.transport.boundary.DensityFeature;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.boundary.InletOutletBoundary;
import com.zentaria.transport.boundary.InletOutletCondition;
import com.zentaria.transport.boundary.ProjectionMethodFeature;
import com.zentaria.transport.boundary.SpalartAllmarasModel;
import com.zentaria.transport.boundary.TurbulenceFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.VariableUbndAssign;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class InletFeature extends FeatureBase
{
	public InletFeature(AppContext ctx) throws FlException
	{
		super(Res.Inlet.name(), Res.Inlet.descr(), Res.Inlet.shortName(), ctx);
	}

	public InletFeature(ResourceDataBase rb, AppContext ctx)
	{
		super(rb, ctx);
	}

	/**
	 * The hook array keeps insertion order: the condition-specific hooks first, then turbulence,
	 * velocity correction and inlet variables. If no condition branch matches, only the appended
	 * hooks are returned.
	 */
	public ModelHook[] getModelHooks(PhysicsFeature physics, AppContext ctx)
	{
		final String condString = Res.BoundaryCondition.name();
		Vector<ModelHook> hooks	= new Vector<ModelHook>();

		if(physics.getString(condString).equals(Res.PressureNoViscousStress.name()))
		{
			hooks.add(new VariableAssign(Var.p0));
			addFluidMomentum(hooks);
		}
		else if(physics.getString(condString).equals(Res.Velocity.name()))
		{
			// When u0 is not active, the boundary velocity comes from ubnd.
			if(physics.isActive(Var.u0.name()))
				hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.u0));
			else
				hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.ubnd));
		}
		else if(physics.isActive(Var.f0.name()))
		{
			hooks.add(new ProjectionMethodFeature(Var.f0));
		}
		else if(physics.getString(condString).equals(Res.MassFlow.name()))
		{
			addFluidMomentum(hooks);
			hooks.add(new MassFlowSource(physics.tag()));
			hooks.add(new PointWiseMassFlux(physics.tag()));
		}

		addTurbulenceModel(physics, ctx, condString, hooks);
		addVelocityCorrection(physics, ctx, condString, hooks);
		addInletVariables(physics, ctx, condString, hooks);

		return hooks.toArray(new ModelHook[hooks.size()]);
	}

	/**
	 * The physics features of this feature.
	 *
	 * @param physics The physics interface to apply the feature on.
	 * @param ctx The application context.
	 * @return The physics features defined for the feature...
	 */
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext ctx)
	{
		final String condString = Res.BoundaryCondition.name();
		Vector<PhysicsHook> hooks	= new Vector<PhysicsHook>();

		// make sure P, U or F BC is put on boundary
		if(physics.isActive(Var.p0.name()))
		{
			hooks.add(new VariableAssign(Var.p0));
		}
		else if(physics.isActive(Var.u0.name()))
		{
			hooks.add(new VariableAssign(Var.u0));
		}
		else if(physics.isActive(Var.U0in.name()))
		{
			hooks.add(new VariableUbndAssign(Var.U0in));
		}
		else if(physics.isActive(Var.f0.name()))
		{
			hooks.add(new ProjectionMethodFeature(Var.f0));
		}
		else if(physics.getString(condString).equals(Res.MassFlow.name()))
		{
			hooks.add(new MassFlowSource(physics.tag()));
			hooks.add(new PointWiseMassFlux(physics.tag()));
		}

		addTurbulencePhysics(physics, ctx, condString, hooks);
		addInletPhysics(physics, ctx, condString, hooks);

		return hooks.toArray(new PhysicsHook[hooks.size()]);
	}

	/**
	 * Limits the allowed selection dimension for the feature
	 *
	 * @param ctx The application context.
	 * @param physicsSDim The space dimension of the physics i.e. the highest dimension of the geometry.
	 * @return The allowed selection dimension for the feature.
	 */
	public int[] getDimensions(AppContext ctx, int physicsSDim)
	{
		// The selection is always one below the highest geometry dimension, and physicsSDim is
		// ignored. For example, a 3D model gives {2}.
		return new int[]{ctx.getSDimMax()-1};
	}

	/**
	 * No several inlets allowed  
	 * 
	 * @return IApplFeature.Type.EXCLUSIVE
	 */
	public IApplFeature.Type getType()
	{
		return IApplFeature.Type.EXCLUSIVE;
	}

	/**
	 * @param sdim The space dimension of the physics i.e. the highest dimension of the geometry.
	 * @param ctx The virtual operations context.
	 * @return Frontal domains for this boundary feature.
	 */
	@Override
	public DomainType[] getDomainTypes(int sdim, AppContext ctx)
	{
		return new DomainType[]{DomainType.f};
	}

	/**
	 * Sub-features of this boundary feature.
	 * 
	 * @return the sub-feature hooks
	 */
	protected FeatureHook[] getFeatureHooks()
	{
		// Molar mass defaults to 0.032[kg/mol] and mass flux to 0. Matching is disabled on both
		// inputs.
		Vector<FeatureHook> hooks = new Vector<FeatureHook>();

		QuantityInput molarMass = new QuantityInput(PhysicalQuantityID.MOLARMASS, new String[][]{{"0.032[kg/mol]"}});
		molarMass.setMatch(FeatureInputEvent.Match.Disable);
		hooks.add(molarMass);

		QuantityInput massFlux = new QuantityInput(PhysicalQuantityID.MASSFLUX, new String[][]{{"0"}});
		massFlux.setMatch(FeatureInputEvent.Match.Disable);
		hooks.add(massFlux);

		hooks.add(new DefaultStdFeature());
		hooks.add(new FanPressureSettings());
		hooks.add(new TurbulenceFeature(Res.BoundaryCondition.name()));
		hooks.add(new SpalartAllmarasModel());

		return hooks.toArray(new FeatureHook[hooks.size()]);
	}

	/**
	 * This feature doesn't have any license requirements
	 * 
	 * @return empty array
	 */
	public LicenseType[] licenseRequirements()
	{
		return new LicenseType[]{};
	}

	@Override
	public boolean solveFor(IAnalysisOperation isolve_op, IApplMode appl_mode, ModelEntity model_entity)
	{
		// ODE entities derived from this feature are not solved during the
		// transient-initialization analysis. Every other case follows the base class.
		if(model_entity instanceof Ode)
		{
			AppContext ctx = (AppContext)appl_mode;
			if(PhysicalQuantityNames.matchesAnalysis(ctx, 
					model_entity.getDerivedFrom(), 
					isolve_op, 
					new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization}))
				return false;
		}

		return super.solveFor(isolve_op, appl_mode, model_entity);
	}

	public EquationDisplay createEquationDisplay(StudyFeature studyf, PhysicsFeature physics, AppContext ctx) 
	{
		return new BoundaryEquations(ctx, studyf, physics);
	}

	/**
	 * Adds the turbulence model hooks for the active RANS model.
	 */
	private void addTurbulenceModel(PhysicsFeature physics, AppContext ctx, String condString, Vector<ModelHook> modHooks) 
	{
		// determine if TurbulenceFeatues needs to be added
		TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name()))
		{
			TurbulenceProperty props = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			ransModel = props.getRansModel(ctx);
		}

		switch(ransModel)
		{
		// The k-epsilon, low-Reynolds k-epsilon and k-omega models share one TurbulenceFeature.
		// Spalart-Allmaras uses its own hook.
		case keps:		// the execution will fall through to the next case
		case lowRekeps:	// the execution will fall through to the next case
		case komega:
			modHooks.add(new TurbulenceFeature(condString));
			break;
		case SA:
			modHooks.add(new SpalartAllmarasModel());
			break;
		default:	
			break;
		}
	}

	/**
	 * Adds the corrected velocity hooks, only used with the projection method.
	 */
	protected void addVelocityCorrection(PhysicsFeature physics, AppContext ctx, String condString, Vector<ModelHook> modHooks)
	{
		// A null equation-form operation counts as not fractional-step, so no correction hooks are
		// added.
		boolean isFractionalStep = ctx.getEquationFormOperation() != null && 
		ctx.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);

		if(!isFractionalStep)
			return;
		// This mirrors the velocity source chosen in getModelHooks: u0 when active, otherwise
		// ubnd.
		if(physics.getString(condString).equals(Res.Velocity.name()))
		{
			if(physics.isActive(Var.u0.name()))
			{
				modHooks.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, Var.u0));
				modHooks.add(new DensityFeature(Var.u0));
			}
			else 
			{
				modHooks.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, Var.ubnd));
				modHooks.add(new DensityFeature(Var.ubnd));
			}
		}
	}

	protected void addInletVariables(PhysicsFeature physics, AppContext ctx, String condString, Vector<ModelHook> modHooks) 
	{	
		// Laminar inflow takes precedence over an active pinput.
		if(physics.getString(condString).equals(Res.LaminarInflow.name()))
		{
			modHooks.add(new InletOutletBoundary(true, physics.tag()));
		}
		else if(physics.isActive(Var.pinput.name()))
		{
			modHooks.add(new InletOutletCondition(true, physics.getTag()));
			addFluidMomentum(modHooks);
		}
	}

	/**
	 * Adds the fluid momentum hook.
	 * @param modHooks the hooks to add to
	 */
	protected void addFluidMomentum(Vector<ModelHook> modHooks)
	{
		modHooks.add(new FluidMomentumFeature());
	}

	/**
	 * Adds the turbulence physics hooks for the active RANS model.
	 */
	private void addTurbulencePhysics(PhysicsFeature physics, AppContext ctx, String condString, Vector<PhysicsHook> physHooks) 
	{
		// determine if TurbulenceFeatues needs to be added
		TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
		if(ctx.hasProp(Res.TurbulenceProperty.name()))
		{
			TurbulenceProperty props = (TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name());
			ransModel = props.getRansModel(ctx);
		}

		switch(ransModel)
		{
		case keps:		// the execution will fall through to the next case
		case lowRekeps:	// the execution will fall through to the next case
		case komega:
			physHooks.add(new TurbulenceFeature(condString));
			break;
		default:	
			break;
		}
	}

	protected void addInletPhysics(PhysicsFeature physics, AppContext ctx, String condString, Vector<PhysicsHook> physHooks) 
	{
		if(physics.getString(condString).equals(Res.LaminarInflow.name()))
		{
			physHooks.add(new InletOutletBoundary(true, physics.tag()));
		}
		else if(physics.isActive(Var.pinput.name()))
		{
			physHooks.add(new InletOutletCondition(true, physics.tag()));
		}
	}

}
