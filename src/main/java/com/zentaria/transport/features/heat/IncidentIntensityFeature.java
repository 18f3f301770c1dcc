/*
 * Ties the radiative intensities on boundaries to a wall intensity Iwall, one discrete direction
 * at a time. When filterEnabled is false, the feature adds a ParticipatingMediaCondition and
 * limits its selection to where RadiationInParticipatingMedia applies. When it is true, there is
 * no condition and the inherited selection filter is used. defineParameters and defineVariables
 * expose Iwall from the feature's input. defineEquations loops over the intensity dependent
 * variables and adds one boundary term per direction. The feature is exclusive, is overwritten by
 * features tagged ParticipatingMediaBCTag, and adds RadiativeFluxSource as a second physics hook.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureCondition;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.PropertySelectionFilter;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.physics.RadiativeFluxSource;
import com.zentaria.transport.util.HeatDB.Res;
import com.zentaria.transport.util.HeatDB.Var;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class IncidentIntensityFeature extends ApplFeatureImpl
		implements ModelHook, FeatureHook, PhysicsHook {
	/**
	 * Set only in the constructor. false turns on both the condition and the property-based
	 * selection filter, and true turns both off.
	 */
	boolean filterEnabled;

	public IncidentIntensityFeature(AppContext context, boolean filterEnabled) {
		super(Res.IncidentIntensity, context);
		this.filterEnabled = filterEnabled;
	}

	public int[] getDimensions(AppContext context, int index) {
		// One below the maximum spatial dimension, as in the other boundary features.
		return new int[] { context.getSDimMax() - 1 };
	}

	public FeatureCondition createCondition() {
		// Returns null when the filter is enabled, so no condition is attached.
		return !this.filterEnabled ? new ParticipatingMediaCondition() : null;
	}

	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
		return new ModelHook[] { this };
	}

	@Override
	public String[] getOverwrittenBy(IApplMode mode, int index) {
		// Holds exactly one tag, ParticipatingMediaBCTag.
		Vector tags = new Vector();
		tags.add(Res.ParticipatingMediaBCTag.name());
		return (String[]) tags.toArray(new String[0]);
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
		return new PhysicsHook[] { this, new RadiativeFluxSource() };
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[] { LicenseType.HEAT_TRANSFER_MODULE };
	}

	protected FeatureHook[] getFeatureHooks() {
		Vector handlers = new Vector();
		handlers.add(this);
		return (FeatureHook[]) handlers.toArray(new FeatureHook[0]);
	}

	public void defineEquations(Appl2Model model, AppContext context,
			PhysicsFeature feature) {
		// One dependent variable per discrete direction. The array length is passed to
		// HeatOrdinateFactory as the number of ordinates, so the direction set depends on it.
		VariableRef[] intensities = model.dependentVariables(PhysicalQuantityID.RADIATIVEINTENSITY);
		Expression wallIntensity = model.variable(Var.Iwall);
		// Normal vector built from the API variable b, sized to the spatial dimension of the
		// model's geometry.
		Expression normal = new Expression(context.getSDim(model.geometry()), null,
				VariableDB.ApiVar.b.name(), VariableDB.ApiVar.b.size());

		for (int i = 0; i < intensities.length; ++i) {
			Object unusedValue = null;
			Expression direction;
			// Only exactly three spatial dimensions selects the 3D ordinate set; any other count
			// uses the 2D set.
			if (context.getNSDims() == 3) {
				direction = HeatOrdinateFactory.direction3D(intensities.length, i, context.getSDim(model.geometry()));
			} else {
				direction = HeatOrdinateFactory.direction2D(intensities.length, i, context.getSDim(model.geometry()));
			}

			// Wall intensity evaluated along the i-th discrete direction
			Expression directionalWallIntensity = ExprUtil.function("subst", new Expression[] { wallIntensity,
					new Expression(context.getModelApplMode().identifierDot() + "sx"),
					new Expression(context.getModelApplMode().identifierDot() + "s" + (i + 1) + "x"),
					new Expression(context.getModelApplMode().identifierDot() + "sy"),
					new Expression(context.getModelApplMode().identifierDot() + "s" + (i + 1) + "y"),
					new Expression(context.getModelApplMode().identifierDot() + "sz"),
					new Expression(context.getModelApplMode().identifierDot() + "s" + (i + 1) + "z") });
			// The subst call swaps the generic sx, sy and sz for the i-th direction's components;
			// for i = 0, these are s1x, s1y and s1z, prefixed by the mode identifier. The if tests
			// n·s_i < 0. If true, it uses the "down" side: test(I_down) · (I_down − Iwall_i).
			// Otherwise it uses the "up" side: test(I_up) · (Iwall_i − I_up). Either result is
			// multiplied by n·s_i and simplified.
			Expression contribution = normal.dot(direction)
					.times(ExprUtil.function("if",
							new Expression[] { normal.dot(direction).binaryOp("<", new Expression("0")),
									intensities[i].side("down").test()
											.times(intensities[i].side("down").minus(directionalWallIntensity)),
									intensities[i].side("up").test()
											.times(directionalWallIntensity.minus(intensities[i].side("up"))) }))
					.simplify();

			// One contribution per direction, all on the feature's selection with an empty flag
			// array.
			model.addContribution(contribution, feature.selection(), new boolean[0]);
		}

	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
	}

	@Override
	public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature feature) {
		// The property filter keeps only the selection where RadiationInParticipatingMedia
		// applies; otherwise the inherited filter is used.
		return !this.filterEnabled
				? new PropertySelectionFilter(physics, feature,
						new String[] { Res.RadiationInParticipatingMedia.name() }, false)
				: super.getSelectionFilter(physics, feature);
	}

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// Defines Iwall from the feature's input on its selection; model.variable(Var.Iwall) in
		// defineEquations refers to this variable.
		Expression wallIntensity = model.featureVariable(Var.Iwall.name(), feature);
		model.defineVariable(Var.Iwall, wallIntensity, feature.selection(), new Appl2Model.VarAssign[0]);
	}

	public void defineDependencies(PropertyBuilder builder, AppContext context) {
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
	}

	public void defineGroups(PropertyBuilder builder, AppContext context) {
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
		builder.describeVariable(Var.Iwall);
	}

	public void defineOptions(PropertyBuilder builder, AppContext context) {
	}

	public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context) {
		EquationBuilder equation = new EquationBuilder();
		// Displays one line, I_{i,bnd} = I_wall, no matter how many directions there are.
		equation.append("I_{i,\\textrm{bnd}}").append(" = ").append("I_{\\textrm{wall}}").endLine();
		return new EquationDisplay(equation);
	}

	public IApplFeature.Type getType() {
		return IApplFeature.Type.EXCLUSIVE;
	}
}
