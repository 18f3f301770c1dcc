/*
 * Builds a wall boundary that serves as its own model hook and feature hook. The chosen boundary
 * condition (Slip, NoSlip or MovingWall) and the RANS turbulence model decide which hooks
 * getPhysicsHooks and getModelHooks return. The turbulence model is read from TurbulenceProperty
 * and is none when that property is absent. The hooks cover constraints, DG or upwind flux terms,
 * wall-function variables and wall corrections. The option, dependency and group methods build the
 * condition selector and the moving-wall velocity input. defineEquations declares the turbulence
 * variables on the boundary before the base equations, and getAutoMeshSuggestion picks a CFD mesh
 * size from the same settings.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.CommonInputFeature;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.QuantityInputFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable.PredefinedTables;
import com.zentaria.model.operations.HAutoTable.Size;
import com.zentaria.applapi.PhysicsFeatureBase;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.boundary.DgFluxInterface;
import com.zentaria.transport.boundary.GasFlowConstraint;
import com.zentaria.transport.boundary.SpalartAllmarasModel;
import com.zentaria.transport.boundary.TurbQuantityConstraints;
import com.zentaria.transport.boundary.UpwindFluxFeature;
import com.zentaria.transport.boundary.WallCorrection;
import com.zentaria.transport.boundary.WallElementSetBuilder;
import com.zentaria.transport.boundary.WallFunctionVariables;
import com.zentaria.transport.boundary.WallTurbulenceSource2;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class WallFeature2 extends PhysicsFeatureBase implements ModelHook, FeatureHook {
	/**
	 * Reset and then set on each getModelHooks call: true only when the SwirlFlow model property
	 * exists and its value is "1".
	 */
	protected boolean swirlFlow;
		
	public WallFeature2(AppContext context) {
		// Registered under the InteriorWall resource, with velocity and pressure as its
		// quantities.
		super(TransportDB.Res.InteriorWall,context, new IPhysicalQuantity[] {  PhysicalQuantityID.VELOCITY, PhysicalQuantityID.PRESSURE});
	}

	@Override
	protected Expression createQuantityVariable(Appl2Model model, AppContext context, PhysicsFeature feature, 
			IPhysicalQuantity quantity) {
		// Returns null for every quantity, so this feature supplies no quantity variable
		// expression.
		return null;
	}
	
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
		// Stays none unless a TurbulenceProperty exists, so laminar models fall to the default
		// branches below.
		RANSModel turbModel = TurbModelEnum.RANSModel.none;
		if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
			turbModel = ((TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
		
		// What kind of boundary condition?
		String bndType = TransportDB.Res.BoundaryCondition.name();
		Vector<PhysicsHook> constraints = new Vector<PhysicsHook>();
		
		// Example: NoSlip with keps gives two WallFunctionVariables, "up" and "down". NoSlip with
		// no turbulence model gives one forced velocity constraint to ubnd. Slip adds nothing in
		// this block.
		if (feature.getString(bndType).equals(TransportDB.Res.NoSlip.name())) {
			switch (turbModel) {
				case komega:
				case keps:
					constraints.add(new WallFunctionVariables("up"));
					constraints.add(new WallFunctionVariables("down"));					
					break;
				default:
					constraints.add(new TurbQuantityConstraints(
							PhysicalQuantityID.VELOCITY, TransportDB.Var.ubnd, VarAssign.FORCED));
			}
		} else if (feature.getString(bndType).equals(TransportDB.Res.MovingWall.name())) {
			// A moving wall always constrains velocity to uwall, whatever the turbulence model,
			// and keps or komega add wall-function variables on top.
			constraints.add(new TurbQuantityConstraints(
					PhysicalQuantityID.VELOCITY, TransportDB.Var.uwall));
			
			switch (turbModel) {
				case komega:
				case keps:
					constraints.add(new WallFunctionVariables("up"));
					constraints.add(new WallFunctionVariables("down"));					
					break;
				default:
					break;
			}			
		}

		// Wall correction terms for the RANS turbulence models.
		if (feature.getString(bndType).equals(TransportDB.Res.NoSlip.name()) ||
				feature.getString(bndType).equals(TransportDB.Res.MovingWall.name())) {
			// These additions come after the first block. For example, MovingWall with lowRekeps
			// returns the uwall constraint, WallTurbulenceSource2 and a forced k0 constraint.
			switch (turbModel) {
				case lowRekeps:
					// Wall boundary conditions
					constraints.add(new WallTurbulenceSource2());

					constraints.add(new TurbQuantityConstraints(
							TransportDB.Var.k0, VarAssign.FORCED));
					break;
				case SA:
					constraints.add(new WallCorrection()); break;
				default: break;
			}
		}

		return constraints.toArray(new PhysicsHook[constraints.size()]);
	}

	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
		RANSModel turbModel = TurbModelEnum.RANSModel.none;
		if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
			turbModel = ((TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);

		// Check whether swirl flow is enabled
		swirlFlow = false;
		// The presence check guards the getModelApplProp read, and swirl counts as on only when
		// the stored string is exactly "1".
		if (context.getProp(TransportDB.Res.SwirlFlow.name()) != null)
			swirlFlow = context.getModelApplProp(TransportDB.Res.SwirlFlow.name())
				.getString(TransportDB.Res.SwirlFlow.name()).equals("1");

		Vector<ModelHook> features = new Vector<ModelHook>();
		// This object goes first, so its own equations are part of every wall's model hooks.
		features.add(this);
		
		// What kind of boundary condition?
		String bndType = TransportDB.Res.BoundaryCondition.name();
		
		// Wall variables for the turbulent quantities needed by the RANS models.
		Var stackVarUp = null, stackVarDown = null;
		// The stack variables are set only for keps and komega, and are read only in the keps and
		// komega branches below, so they are never null where they are used.
		switch (turbModel) {
			case keps:
				stackVarUp = TransportDB.Var.ep_w_u; stackVarDown = TransportDB.Var.ep_w_d; break;
			case komega:
				stackVarUp = TransportDB.Var.om_w_u; stackVarDown = TransportDB.Var.om_w_d; break;
			default: break;
		}

		// Example: NoSlip with keps and no upwind flux returns this, two DgFluxInterface hooks,
		// two WallFunctionVariables, then TurbQuantityConstraints for ep_w_u ("up") and ep_w_d
		// ("down").
		if (feature.getString(bndType).equals(TransportDB.Res.NoSlip.name())) {
			switch (turbModel) {
				case komega:
				case keps:
					if (!ApplFeatureUtil.usesUpwindFlux(feature)) {
						addWallTerms(features);
					} else {
						features.add(new UpwindFluxFeature("up"));
						features.add(new UpwindFluxFeature("down"));					
					}
					features.add(new WallFunctionVariables("up"));
					features.add(new WallFunctionVariables("down"));
					features.add(new TurbQuantityConstraints(stackVarUp, "up"));
					features.add(new TurbQuantityConstraints(stackVarDown, "down"));
					break;
				default:
					features.add(new TurbQuantityConstraints(
							PhysicalQuantityID.VELOCITY, TransportDB.Var.ubnd));
			}
		} else if (feature.getString(bndType).equals(TransportDB.Res.Slip.name())) {
			// Slip adds flux terms for every turbulence model and no velocity constraint.
			if (!ApplFeatureUtil.usesUpwindFlux(feature)) {
				addWallTerms(features);
			} else {
				features.add(new UpwindFluxFeature("up"));
				features.add(new UpwindFluxFeature("down"));					
			}
		} else if (feature.getString(bndType).equals(TransportDB.Res.MovingWall.name())) {
			// The same layout as NoSlip, but each flux and wall-function hook gets uwall as its
			// base. Non-keps and non-komega models only constrain velocity to uwall.
			switch (turbModel) {
				case komega:
				case keps:
					if (!ApplFeatureUtil.usesUpwindFlux(feature)) {
						addWallTermsWithBase(features, TransportDB.Var.uwall);
					} else {
						features.add(new UpwindFluxFeature("up", TransportDB.Var.uwall));
						features.add(new UpwindFluxFeature("down", TransportDB.Var.uwall));					
					}
					features.add(new WallFunctionVariables("up", TransportDB.Var.uwall));
					features.add(new WallFunctionVariables("down", TransportDB.Var.uwall));					
					features.add(new TurbQuantityConstraints(stackVarUp, "up"));
					features.add(new TurbQuantityConstraints(stackVarDown, "down"));
					break;
				default:
					features.add(new TurbQuantityConstraints(
							PhysicalQuantityID.VELOCITY, TransportDB.Var.uwall));
			}
		}

		// Wall correction terms for the RANS turbulence models.
		if (feature.getString(bndType).equals(TransportDB.Res.NoSlip.name()) ||
				feature.getString(bndType).equals(TransportDB.Res.MovingWall.name())) {
			// Here the k0 constraint is built without VarAssign.FORCED, whereas getPhysicsHooks
			// builds it with FORCED.
			switch (turbModel) {
				case lowRekeps:
					// Wall boundary conditions
					features.add(new TurbQuantityConstraints(TransportDB.Var.k0));
					features.add(new WallElementSetBuilder());

					// Wall layer correction terms
					features.add(new GasFlowConstraint());
					break;
				case SA:
					features.add(new GasFlowConstraint());
					features.add(new SpalartAllmarasModel());
					break;
				default: break;
			}
		}

		return features.toArray(new ModelHook[features.size()]);
	}

	@Override
	public LicenseType[] licenseRequirements() {
		// Both the fluid flow and transport license types are required.
		return new LicenseType[] {LicenseType.FLUID_FLOW, LicenseType.TRANSPORT};
	}
	
	@Override
	protected FeatureHook[] getFeatureHooks() {
		Vector<FeatureHook> features = new Vector<FeatureHook>();													
		// The temperature default carries a unit. The electric field input has three components,
		// each defaulting to "0".
		features.add(new QuantityInputFeature(PhysicalQuantityID.TEMPERATURE, new String[][] {{"273[K]"}}));
		features.add(new QuantityInputFeature(PhysicalQuantityID.ELECTRICFIELD, new String[][] {{"0"}, {"0"}, {"0"}}));
		// Adding this makes the define methods below part of the feature inputs.
		features.add(this);
		features.add(new CommonInputFeature());
		
		return features.toArray(new FeatureHook[features.size()]);
	}

	@Override
	public void setDefaults(PropertyBuilder defs, AppContext context) {
		// NoSlip is the starting condition, and it is the second entry in the list built by
		// defineOptions.
		defs.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.NoSlip.name());
	}
	
	@Override
	public void defineParameters(PropertyBuilder props, AppContext context) {
		props.addProperty(TransportDB.Res.BoundaryCondition.name(), 
				TransportDB.Res.BoundaryCondition.descr());		
		// uwall is the moving-wall velocity input, shown only for MovingWall according to
		// defineDependencies.
		props.addVariable(TransportDB.Var.uwall);
	}

	@Override
	public void defineOptions(PropertyBuilder bopt, AppContext context) {
		// Only the labels depend on this flag. The option names stay the same, so a stored
		// condition stays valid when turbulence is switched on or off.
		boolean turbFlow = false;
		if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
			turbFlow = ((TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name())).isTurbulent(context);

		// Two parallel lists: entry i of descrLabels labels entry i of bndType, so additions must
		// go into both in the same order.
		FlStringList bndType = new FlStringList(0);
		FlStringList descrLabels = new FlStringList(0);
		
		// Slip
		bndType.add(TransportDB.Res.Slip.name());
		descrLabels.add(TransportDB.Res.Slip.descr());		

		// No slip
		bndType.add(TransportDB.Res.NoSlip.name());
		bndType.add(TransportDB.Res.MovingWall.name());
		if (turbFlow) {
			descrLabels.add(TransportDB.Res.WallFunctions.descr());
			descrLabels.add(TransportDB.Res.MovingWallWallFunctions.descr());
		} else {
			descrLabels.add(TransportDB.Res.NoSlip.descr());
			descrLabels.add(TransportDB.Res.MovingWall.descr());									
		}
		
		// Row 0 holds the option names and row 1 the display labels.
		bopt.setOptions(TransportDB.Res.BoundaryCondition.name(), 
				new String [][]{bndType.toArray(), descrLabels.toArray()}); 
	}
	
	@Override
	public void defineDependencies(PropertyBuilder deps, AppContext context) {
		String bndType = TransportDB.Res.BoundaryCondition.name();
		// uwall applies only to MovingWall, ak to all three conditions, and an to MovingWall and
		// NoSlip but not Slip.
		deps.addDependency(TransportDB.Var.uwall.name(), bndType, new String[] 
			{TransportDB.Res.MovingWall.name()}, false);
		deps.addDependency(VariableDB.ApiRes.ak.name(), bndType, new String[] 
			{TransportDB.Res.MovingWall.name(), 
			 TransportDB.Res.NoSlip.name(),
			 TransportDB.Res.Slip.name()}, false);
				
		Vector<String> active = new Vector<String>();
		active.add(TransportDB.Res.MovingWall.name());
		active.add(TransportDB.Res.NoSlip.name());
		deps.addDependency(VariableDB.ApiRes.an.name(), bndType, 
				active.toArray(new String [0]), false);
	}
		
	@Override
	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
	}
	
	@Override
	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// Falls back to none when no TurbulenceProperty exists, and then no turbulence variables
		// are defined.
		RANSModel turbModel = TurbModelEnum.RANSModel.none;
		if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
			turbModel = ((TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);		

		// Stays null in the default branch, and the loop below runs only when the model is not
		// none.
		IPhysicalQuantity[] depImplicitVariables = null;				
		switch (turbModel) {
			case keps:
			case lowRekeps: 
				depImplicitVariables = new IPhysicalQuantity[] {
						PhysicalQuantityID.TURBULENTKINETICENERGY, 
						PhysicalQuantityID.TURBULENTDISSIPATIONRATE};
				break;
			case SA:
				depImplicitVariables = new IPhysicalQuantity[] {
						PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, 
						PhysicalQuantityID.RECIPROCALLENGTH};
				break;
			case komega:
				depImplicitVariables = new IPhysicalQuantity[] {
						PhysicalQuantityID.TURBULENTKINETICENERGY, 
						PhysicalQuantityID.SPECIFICDISSIPATIONRATE};
				break;			
			default: break;
		}
		
		// Define quantities
		if (!turbModel.equals(TurbModelEnum.RANSModel.none))
			for (IPhysicalQuantity quantity: depImplicitVariables) {
				// Looked up with no extra name parts. A quantity with no matching variable returns
				// null and is skipped.
				VariableRef lum = model.findVariable(quantity, new String[0]);
				if (lum != null)
					model.defineVariable(lum, 
						feature.selection(), 
						VariableInfo.shape(model.getShape(lum.getShapeKey()),
								feature).id(quantity).
							announce(true).useSlit(true).
							description(quantity.descr()));
			}
		
		// Called after the turbulence variables are declared, so the base equations come after
		// them.
		super.defineEquations(model, context, feature);
	}

	@Override
	public void defineGroups(PropertyBuilder spaceDepVars, AppContext context) {
		// The "_stack" group holds uwall and is nested inside the main group, right after the
		// condition selector.
		spaceDepVars.addGroup(TransportDB.Res.BoundaryCondition.name()+"_stack",
				new String[] {TransportDB.Var.uwall.name()});			
		spaceDepVars.addGroup(TransportDB.Res.BoundaryCondition.descr(),
				new String[] {TransportDB.Res.BoundaryCondition.name(),
				TransportDB.Res.BoundaryCondition.name()+"_stack"}).end();
	}
	
	/**
	 * Adds one flux interface for each side of the wall, labelled "up" and "down".
	 */
	protected void addWallTerms(Vector<ModelHook> features) {
		features.add(new DgFluxInterface("up"));
		features.add(new DgFluxInterface("down"));		
	}
	
	/**
	 * Like addWallTerms, but each side gets a base variable. getModelHooks passes uwall for moving
	 * walls.
	 */
	protected void addWallTermsWithBase(Vector<ModelHook> features, VariableDataBase base) {
		features.add(new DgFluxInterface("up", base));
		features.add(new DgFluxInterface("down", base));		
	}

	@Override
	public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode model) {
		// Slip walls get an empty suggestion with no preferred table.
		AutoMeshSuggestion meshSuggestion = new AutoMeshSuggestion();
		if (!feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Slip.name())) {
			// The cast requires the model passed in to also be an AppContext, and throws
			// ClassCastException otherwise.
			AppContext context = (AppContext) model;
			
			RANSModel turbModel = TurbModelEnum.RANSModel.none;
			if (model.hasProp(TransportDB.Res.TurbulenceProperty.name()))
				turbModel = ((TurbulenceProperty) model.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
			
			// True only when the Stokes flow property exists and its parameter value is exactly
			// "1".
			boolean stokesFlow = context.getProp(TransportDB.Res.StokesFlowProp.name()) != null &&
				context.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).
					getString().equals("1");	
			// keps and komega ask for FINER, lowRekeps and SA for EXTRAFINE, and any other model
			// for NORMAL under Stokes flow or FINE otherwise.
			switch (turbModel) {
				case keps: 
				case komega: meshSuggestion.addPreferredTable(
						feature.selection(), 
							PredefinedTables.CFD,
							Size.FINER); break;
				case lowRekeps: 				
				case SA: meshSuggestion.addPreferredTable(
						feature.selection(), 
							PredefinedTables.CFD,
							Size.EXTRAFINE); break;
				default:
					if (stokesFlow) 
						meshSuggestion.addPreferredTable(
								feature.selection(), 
								PredefinedTables.CFD,
								Size.NORMAL);
					else
						meshSuggestion.addPreferredTable(
								feature.selection(), 
								PredefinedTables.CFD,
								Size.FINE);
			}
		}
		
		return meshSuggestion;
	}
	
	public EquationDisplay createEquationDisplay(
			StudyFeature study, PhysicsFeature feature, AppContext context) {
		// Each call builds a new BoundaryEquations for the given study and feature.
		return new BoundaryEquations(context, study, feature);
	}

}
