/*
 * Wall boundary feature for a flow interface. It reads the selected BoundaryCondition option and
 * the RANS turbulence model from the context, then builds the model-hook list (velocity
 * constraints and wall variables) and the physics-hook list (wall functions, sources, slip terms)
 * for that pair. The property methods form a matching set: defineOptions lists the selectable
 * options, defineDependencies switches parameters on per option, and defineParameters adjusts
 * parameter specs for swirl flow. getAutoMeshSuggestion picks a mesh size and boundary-layer
 * settings from the same model. The empty protected add methods let subclasses append hooks,
 * options or layers.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ApplFeatureBase;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.QuantityDefault;
import com.zentaria.applapi.variables.VariableDB.ApiRes;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable.PredefinedTables;
import com.zentaria.model.operations.HAutoTable.Size;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.boundary.ElectroosmoticFeature;
import com.zentaria.transport.boundary.ElectroosmoticSlipSettings;
import com.zentaria.transport.boundary.EddyViscosityModel;
import com.zentaria.transport.boundary.FluidBoundaryFeature;
import com.zentaria.transport.boundary.GasFlowConstraint;
import com.zentaria.transport.boundary.NoSlipWallFunction;
import com.zentaria.transport.boundary.SlipFeature;
import com.zentaria.transport.boundary.SpalartAllmarasModel;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.VelocityBoundaryCondition;
import com.zentaria.transport.boundary.WallCorrection;
import com.zentaria.transport.boundary.WallElementSetBuilder;
import com.zentaria.transport.boundary.WallTurbulenceSource2;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider.TransportAnalysisID;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Implements FeatureHook and passes itself in getFeatureHooks, so one object supplies both the
 * hook lists and the property definitions.
 */
public class WallFeature4 extends ApplFeatureBase implements FeatureHook {

	/**
	 * True only when a SwirlFlow property exists and its value is "1". It is recomputed at the
	 * start of getModelHooks, getPhysicsHooks and defineParameters, so it reflects the context of
	 * the latest of those calls.
	 */
	protected boolean swirlFlow;

	/**
	 * Name, description and short name all come from the Wall resource entry.
	 */
	public WallFeature4(AppContext context) throws FlException {
		super(TransportDB.Res.Wall.name(), TransportDB.Res.Wall.descr(), TransportDB.Res.Wall.shortName(), context);
	}

	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
		// With no turbulence property the model stays none, so every model switch below takes its
		// default branch.
		RANSModel model = RANSModel.none;
		if (context.hasProp(Res.TurbulenceProperty.name())) {
			model = ((TurbulenceProperty) context.getProp(Res.TurbulenceProperty.name())).getRansModel(context);
		}

		// The null check on getProp comes first, so getModelApplProp is only reached when the
		// property exists; any value other than "1" leaves the flag false.
		this.swirlFlow = context.getProp(Res.SwirlFlow.name()) != null
				&& context.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1");
		Vector hooks = new Vector();
		String property = Res.BoundaryCondition.name();
		// wallVariable stays null for every model except keps and komega, and only those two
		// branches pass it on.
		Var wallVariable = null;
		switch (model) {
		case keps:
			wallVariable = Var.ep_w;
			break;
		case komega:
			wallVariable = Var.om_w;
		}

		// The branches compare the same option string, so at most one runs; an option matching
		// none of them adds no hooks here.
		if (feature.getString(property).equals(Res.NoSlip.name())) {
			switch (model) {
			case keps:
			case komega:
				// Wall-function models choose between a basic wall hook and a constrained-variable
				// hook, depending on whether the feature uses the constraint form.
				if (!ApplFeatureUtil.usesConstraintForm(feature)) {
					this.addBasicWall(hooks);
				} else {
					hooks.add(new ConstrainedVariable());
				}

				// The wall-function hook and the wall-variable assignment follow the velocity hook
				// in both forms.
				hooks.add(new NoSlipWallFunction());
				hooks.add(new VariableAssign(wallVariable));
				break;
			default:
				// Laminar, low-Re and SA models assign the boundary velocity ubnd directly instead
				// of using wall functions.
				hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.ubnd));
				// Under the projection method the corrected velocity gets the same value, so both
				// velocity fields share one wall condition.
				if (this.isProjectionMethod(context)) {
					hooks.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, Var.ubnd));
				}
			}
		} else if (feature.getString(property).equals(Res.Slip.name())) {
			if (!ApplFeatureUtil.usesConstraintForm(feature)) {
				this.addBasicWall(hooks);
			} else {
				hooks.add(new ConstrainedVariable());
			}
		} else if (feature.getString(property).equals(Res.MovingWall.name())) {
			// Same structure as NoSlip, but every hook carries the wall velocity uwall.
			switch (model) {
			case keps:
			case komega:
				if (!ApplFeatureUtil.usesConstraintForm(feature)) {
					this.addBasicWallWithVar(hooks, Var.uwall);
				} else {
					hooks.add(new ConstrainedVariable(Var.uwall));
				}

				hooks.add(new NoSlipWallFunction(Var.uwall));
				hooks.add(new VariableAssign(wallVariable));
				break;
			default:
				hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uwall));
				if (this.isProjectionMethod(context)) {
					hooks.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, Var.uwall));
				}
			}
		} else if (feature.getString(property).equals(Res.LeakingWall.name())) {
			hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uleak));
			if (this.isProjectionMethod(context)) {
				hooks.add(new VariableAssign(PhysicalQuantityID.CORRECTEDVELOCITY, Var.uleak));
			}
		} else if (feature.getString(property).equals(Res.SlidingWall.name())) {
			// SlidingWall never takes the constrained-form path; models without wall functions get
			// the eddy-viscosity hook from addSlidingWall.
			switch (model) {
			case keps:
			case komega:
				this.addBasicWallWithVar(hooks, Var.ubnd);
				hooks.add(new NoSlipWallFunction(Var.ubnd));
				hooks.add(new VariableAssign(wallVariable));
				break;
			default:
				this.addSlidingWall(hooks, Var.ubnd);
			}
		} else if (feature.getString(property).equals(Res.ElectroosmoticVelocity.name())
				|| feature.getString(property).equals(Res.SlipVelocity.name())) {
			// Both slip-type options assign ubnd and mark the assignment forced with
			// setForced(true), unlike the other assignments in this method.
			hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.ubnd).setForced(true));
		}

		// Wall terms of the low-Reynolds k-epsilon and Spalart-Allmaras models
		if (feature.getString(property).equals(Res.NoSlip.name())
				|| feature.getString(property).equals(Res.MovingWall.name())
				|| feature.getString(property).equals(Res.SlidingWall.name())) {
			// lowRekeps adds a k0 assignment, a wall element set and a gas-flow constraint. SA
			// adds the constraint and the SA hook, then falls into a default that only breaks.
			switch (model) {
			case lowRekeps:
				hooks.add(new VariableAssign(Var.k0));
				hooks.add(new WallElementSetBuilder());
				hooks.add(new GasFlowConstraint());
				break;
			case SA:
				hooks.add(new GasFlowConstraint());
				hooks.add(new SpalartAllmarasModel());
			default:
				break;
			}
		}

		// Subclass constraints are appended after all built-in hooks, so they come last in the
		// returned array.
		this.addCustomConstraints(feature, context, property, hooks);
		return (ModelHook[]) hooks.toArray(new ModelHook[hooks.size()]);
	}

	/**
	 * Physics-side counterpart of getModelHooks with the same option and model dispatch. Slip adds
	 * no physics hooks here.
	 */
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
		this.swirlFlow = context.getProp(Res.SwirlFlow.name()) != null
				&& context.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1");
		RANSModel model = RANSModel.none;
		if (context.hasProp(Res.TurbulenceProperty.name())) {
			model = ((TurbulenceProperty) context.getProp(Res.TurbulenceProperty.name())).getRansModel(context);
		}

		String property = Res.BoundaryCondition.name();
		Vector hooks = new Vector();
		if (feature.getString(property).equals(Res.NoSlip.name())) {
			switch (model) {
			case keps:
			case komega:
				hooks.add(new NoSlipWallFunction());
				break;
			default:
				// Models without wall functions use the VarAssign.f form of the velocity
				// assignment for NoSlip.
				hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.ubnd, VarAssign.f));
			}
		} else if (feature.getString(property).equals(Res.SlidingWall.name())) {
			// SlidingWall adds its velocity condition for every model; keps and komega also get a
			// wall function, and their case falls into an empty default.
			hooks.add(new VelocityBoundaryCondition());
			switch (model) {
			case keps:
			case komega:
				hooks.add(new NoSlipWallFunction());
			default:
			}
		} else if (feature.getString(property).equals(Res.MovingWall.name())) {
			hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uwall));
			switch (model) {
			case keps:
			case komega:
				hooks.add(new NoSlipWallFunction());
			default:
			}
		} else if (feature.getString(property).equals(Res.LeakingWall.name())) {
			// LeakingWall uses the f form with uleak for every model.
			hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uleak, VarAssign.f));
		} else if (feature.getString(property).equals(Res.ElectroosmoticVelocity.name())) {
			hooks.add(new ElectroosmoticFeature());
		} else if (feature.getString(property).equals(Res.SlipVelocity.name())) {
			hooks.add(new SlipFeature());
		}

		// Low-Re walls add a wall turbulence source and an f-form k0 assignment; SA adds only the
		// wall correction.
		if (feature.getString(property).equals(Res.NoSlip.name()) || feature.getString(property).equals(Res.MovingWall.name())
				|| feature.getString(property).equals(Res.SlidingWall.name())) {
			switch (model) {
			case lowRekeps:
				hooks.add(new WallTurbulenceSource2());
				hooks.add(new VariableAssign(Var.k0, VarAssign.f));
				break;
			case SA:
				hooks.add(new WallCorrection());
			default:
			}
		}

		this.addCustomSources(feature, context, property, hooks);
		return (PhysicsHook[]) hooks.toArray(new PhysicsHook[hooks.size()]);
	}

	public int[] getDimensions(AppContext context, int index) {
		// Returns a single dimension one below the model's maximum: 2 in a 3D model, 1 in a 2D
		// model.
		return new int[] { context.getSDimMax() - 1 };
	}

	public IApplFeature.Type getType() {
		// Returns EXCLUSIVE.
		return IApplFeature.Type.EXCLUSIVE;
	}

	@Override
	public DomainType[] getDomainTypes(int index, AppContext context) {
		return new DomainType[] { DomainType.f, DomainType.m };
	}

	/**
	 * Defaults are a temperature of 273[K] and a three-component zero electric field. The list
	 * also includes this object and a StandardFeatureHook.
	 */
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] {
				new QuantityDefault(PhysicalQuantityID.TEMPERATURE, new String[][] { { "273[K]" } }),
				new QuantityDefault(PhysicalQuantityID.ELECTRICFIELD,
						new String[][] { { "0" }, { "0" }, { "0" } }),
				new ElectroosmoticSlipSettings(), this, new StandardFeatureHook() };
	}

	/**
	 * Each activateFor call ties a parameter to the BoundaryCondition values that make it visible.
	 */
	public void defineDependencies(PropertyBuilder builder, AppContext context) {
		RANSModel model = RANSModel.none;
		if (context.hasProp(Res.TurbulenceProperty.name())) {
			model = ((TurbulenceProperty) context.getProp(Res.TurbulenceProperty.name())).getRansModel(context);
		}

		String property = Res.BoundaryCondition.name();
		// uwall is active for both MovingWall and SlipVelocity.
		builder.activateFor(Var.uwall.name(), property, new String[] { Res.MovingWall.name(), Res.SlipVelocity.name() }, false);
		builder.activateFor(Var.uleak.name(), property, new String[] { Res.LeakingWall.name() }, false);
		builder.activateFor(Var.uvw.name(), property, new String[] { Res.SlidingWall.name() }, false);
		builder.activateFor(Var.uvwwall.name(), property, new String[] { Res.SlidingWall.name() }, false);
		// vw is shown only in axisymmetric models, for SlidingWall with SwirlFlow set to "1".
		// Otherwise it is tied to "never", which matches none of the option names set in
		// defineOptions.
		if (context.isAxisymmetric()) {
			ParamActivator[] activators = new ParamActivator[] { new ParamActivator(Res.SwirlFlow.name(),
					new String[] { "1" }, Res.SwirlFlow.name()) };
			builder.activateForWhen(Var.vw.name(), property, new String[] { Res.SlidingWall.name() }, activators, false);
		} else {
			builder.activateFor(Var.vw.name(), property, new String[] { "never" }, false);
		}

		// ak is active for every built-in option except SlidingWall.
		builder.activateFor(ApiRes.ak.name(), property, new String[] { Res.MovingWall.name(), Res.NoSlip.name(),
				Res.Slip.name(), Res.LeakingWall.name(), Res.ElectroosmoticVelocity.name(),
				Res.SlipVelocity.name() }, false);
		// an covers MovingWall and NoSlip. LeakingWall is added only for the laminar case, which
		// is the only case where defineOptions offers it.
		Vector conditions = new Vector();
		conditions.add(Res.MovingWall.name());
		conditions.add(Res.NoSlip.name());
		if (model == RANSModel.none) {
			conditions.add(Res.LeakingWall.name());
		}

		builder.activateFor(ApiRes.an.name(), property, (String[]) conditions.toArray(new String[0]), false);
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
		// A new wall feature starts as NoSlip.
		builder.setDefault(Res.BoundaryCondition.name(), Res.NoSlip.name());
	}

	public void defineGroups(PropertyBuilder builder, AppContext context) {
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
		// When swirl flow is on, the leak velocity is shown in full and the wall-velocity spec
		// gets the axisymmetric description.
		this.swirlFlow = context.getProp(Res.SwirlFlow.name()) != null
				&& context.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1");
		ParamSpec wallVelocitySpec = builder.getParamSpec(Var.uvw);
		builder.getParamSpec(Var.vw);
		builder.getParamSpec(Var.uvwwall);
		ParamSpec leakSpec = builder.getParamSpec(Var.uleak);
		if (this.swirlFlow) {
			leakSpec.setShowFull(true);
			wallVelocitySpec.setDescr(Res.uvwaxi.descr());
		}

	}

	/**
	 * Builds two parallel lists, names and descriptions, which must stay the same length and order
	 * because setOptions pairs them by index.
	 */
	public void defineOptions(PropertyBuilder builder, AppContext context) {
		RANSModel model = RANSModel.none;
		boolean wallFunctions = false;
		if (context.hasProp(Res.TurbulenceProperty.name())) {
			TurbulenceProperty turbulence = (TurbulenceProperty) context.getProp(Res.TurbulenceProperty.name());
			model = turbulence.getRansModel(context);
			wallFunctions = turbulence.usesWallFunctions(context);
		}

		FlStringList names = new FlStringList(0);
		FlStringList descriptions = new FlStringList(0);
		names.append(Res.Slip.name());
		descriptions.append(Res.Slip.descr());
		names.append(Res.NoSlip.name());
		names.append(Res.SlidingWall.name());
		names.append(Res.MovingWall.name());
		// With wall functions, NoSlip, SlidingWall and MovingWall keep their names but get the
		// wall-function descriptions.
		if (wallFunctions) {
			descriptions.append(Res.WallFunctions.descr());
			descriptions.append(Res.SlidingWallWallFunctions.descr());
			descriptions.append(Res.MovingWallWallFunctions.descr());
		} else {
			descriptions.append(Res.NoSlip.descr());
			descriptions.append(Res.SlidingWall.descr());
			descriptions.append(Res.MovingWall.descr());
		}

		// The last three options are offered only without turbulence. For example, keps gives four
		// entries and the laminar case gives seven.
		if (model == RANSModel.none) {
			names.append(Res.LeakingWall.name());
			descriptions.append(Res.LeakingWall.descr());
			names.append(Res.ElectroosmoticVelocity.name());
			descriptions.append(Res.ElectroosmoticVelocity.descr());
			names.append(Res.SlipVelocity.name());
			descriptions.append(Res.SlipVelocity.descr());
		}

		// Custom options are appended before setOptions, so subclass entries appear after the
		// built-in ones.
		this.addCustomOptions(builder, context, names, descriptions);
		builder.setOptions(Res.BoundaryCondition.name(), new String[][] { names.getStrings(), descriptions.getStrings() });
	}

	@Override
	public boolean solveFor(IAnalysisOperation operation, IApplMode mode, ModelEntity entity) {
		// A Field that TransportExpressions does not allow for turbulence in this operation is
		// never solved for; every other entity defers to the base class.
		return entity instanceof Field
				&& !TransportExpressions.isAllowedForTurbulence((AppContext) mode, (Field) entity, operation)
				? false
				: super.solveFor(operation, mode, entity);
	}

	public LicenseType[] licenseRequirements() {
		// Returns an empty array.
		return new LicenseType[0];
	}

	public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode mode) {
		AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
		// Slip walls get an empty suggestion with no table or boundary layers.
		if (!feature.getString(Res.BoundaryCondition.name()).equals(Res.Slip.name())) {
			AppContext context = (AppContext) mode;
			RANSModel model = RANSModel.none;
			if (mode.hasProp(Res.TurbulenceProperty.name())) {
				model = ((TurbulenceProperty) mode.getProp(Res.TurbulenceProperty.name())).getRansModel(context);
			}

			// Stokes flow counts only when its property exists and its parameter value is "1".
			boolean stokesFlow = context.getProp(Res.StokesFlowProp.name()) != null && context.getModelApplProp(Res.StokesFlowProp.name())
					.getParamValue(Res.StokesFlowProp.name()).getString().equals("1");
			// Sizes by model: FINER for keps and komega, EXTRAFINE for lowRekeps and SA, and
			// NORMAL or FINE for other models depending on Stokes flow.
			switch (model) {
			case keps:
			case komega:
				suggestion.addPreferredTable(feature.selection(), PredefinedTables.CFD, Size.FINER);
				break;
			case lowRekeps:
			case SA:
				suggestion.addPreferredTable(feature.selection(), PredefinedTables.CFD, Size.EXTRAFINE);
				break;
			default:
				if (stokesFlow) {
					suggestion.addPreferredTable(feature.selection(), PredefinedTables.CFD, Size.NORMAL);
				} else {
					suggestion.addPreferredTable(feature.selection(), PredefinedTables.CFD, Size.FINE);
				}
			}

			// Boundary layers use the same model and Stokes flag, so table size and layers stay
			// consistent.
			this.addBoundaryLayers(feature, suggestion, model, stokesFlow);
		}

		return suggestion;
	}

	public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
		return new BoundaryEquations(context, studyFeature, feature);
	}

	private boolean isProjectionMethod(AppContext context) {
		// False when no equation-form operation is set; otherwise it compares the operation's
		// analysis id with ProjectionMethod.
		return context.getEquationFormOperation() != null
				&& context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisID.ProjectionMethod);
	}

	/**
	 * Called for NoSlip and Slip walls without constraint form; subclasses may replace the hook it
	 * adds.
	 */
	protected void addBasicWall(Vector<ModelHook> hooks) {
		hooks.add(new FluidBoundaryFeature(false));
	}

	/**
	 * Variant used when the wall velocity comes from a specific variable, such as uwall or ubnd.
	 */
	protected void addBasicWallWithVar(Vector<ModelHook> hooks, VariableDataBase variable) {
		hooks.add(new FluidBoundaryFeature(false, variable));
	}

	/**
	 * Used only for SlidingWall when the model is neither keps nor komega.
	 */
	protected void addSlidingWall(Vector<ModelHook> hooks, VariableDataBase variable) {
		hooks.add(new EddyViscosityModel(false, variable));
	}

	/**
	 * Extension point; it does nothing here, and whatever a subclass adds lands after all built-in
	 * model hooks.
	 */
	protected void addCustomConstraints(PhysicsFeature feature, AppContext context, String property, Vector<ModelHook> hooks) {
	}

	/**
	 * Extension point for physics hooks, called after all built-in physics hooks.
	 */
	protected void addCustomSources(PhysicsFeature feature, AppContext context, String property, Vector<PhysicsHook> hooks) {
	}

	/**
	 * Receives the name and description lists before they are set, so entries added here must be
	 * appended to both in the same order.
	 */
	protected void addCustomOptions(PropertyBuilder builder, AppContext context, FlStringList names, FlStringList descriptions) {
	}

	protected void addBoundaryLayers(PhysicsFeature feature, AutoMeshSuggestion suggestion, RANSModel model, boolean stokesFlow) {
		// Argument values per case: keps and komega use 5, 1.2 and 2.5; lowRekeps and SA use 9,
		// 1.15 and 1.0; Stokes flow uses 1, 1.2 and 10.0; other flows use 2, 1.2 and 5.0.
		switch (model) {
		case keps:
		case komega:
			suggestion.addBoundaryLayer(feature.getApplmode().selection(), feature.selection(), 5, 1.2D, 2.5D);
			break;
		case lowRekeps:
		case SA:
			suggestion.addBoundaryLayer(feature.getApplmode().selection(), feature.selection(), 9, 1.15D, 1.0D);
			break;
		default:
			if (stokesFlow) {
				suggestion.addBoundaryLayer(feature.getApplmode().selection(), feature.selection(), 1, 1.2D, 10.0D);
			} else {
				suggestion.addBoundaryLayer(feature.getApplmode().selection(), feature.selection(), 2, 1.2D, 5.0D);
			}
		}

	}
}
