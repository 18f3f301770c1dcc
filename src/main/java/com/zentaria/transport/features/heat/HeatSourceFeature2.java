/*
 * Adds a heat source on exterior and interior boundaries, one dimension below the model's largest
 * spatial dimension. The feature registers itself as its own model, physics and feature hook, and
 * puts a default handler for Qb in front of itself. defineVariables exposes Qb as a feature
 * variable and defines Qbtot from it as a total over the feature's selection. defineEquations
 * builds the weak term from the feature's heat-flux quantity times the temperature test function.
 * It scales that term by dz and Ac when those variables are active.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.DefaultVariableHandler;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB.Res;
import com.zentaria.transport.util.HeatDB.Var;
import com.zentaria.util.license.LicenseType;

public class HeatSourceFeature2 extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {
	/**
	 * The array passed to the constructor, which licenseRequirements returns as the same
	 * reference.
	 */
	private LicenseType[] licenses;

	public HeatSourceFeature2(AppContext context, Res res, LicenseType[] licenses) {
		super(res, context);
		this.licenses = licenses;
	}

	public int[] getDimensions(AppContext context, int index) {
		// One below the maximum spatial dimension, so in a 3D model the feature acts on 2D
		// boundaries.
		return new int[] { context.getSDimMax() - 1 };
	}

	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
		return new ModelHook[] { this };
	}

	public IApplFeature.Type getType() {
		return IApplFeature.Type.CONTRIBUTING;
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
		return new PhysicsHook[] { this };
	}

	public LicenseType[] licenseRequirements() {
		return this.licenses;
	}

	protected FeatureHook[] getFeatureHooks() {
		// Qb starts from the single value "0". The handler comes before this feature in the
		// returned hook list.
		DefaultVariableHandler qbHandler = new DefaultVariableHandler(Var.Qb, new String[][] { { "0" } });
		return new FeatureHook[] { qbHandler, this };
	}

	public void defineDependencies(PropertyBuilder builder, AppContext context) {
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
	}

	public void defineGroups(PropertyBuilder builder, AppContext context) {
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
	}

	public void defineOptions(PropertyBuilder builder, AppContext context) {
	}

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// Qb is requested with add(true) and plotting turned off. Qbtot is then assigned with
		// TOTAL on the same selection that the contribution uses.
		Expression qb = model.featureVariableWithOptions(Var.Qb.name(), feature,
				model.variableOptions().add(true).doPlot(false));
		model.defineVariable(Var.Qbtot, qb, feature.selection(),
				new Appl2Model.VarAssign[] { Appl2Model.VarAssign.TOTAL });
	}

	@Override
	public DomainType[] getDomainTypes(int index, AppContext context) {
		return new DomainType[] { DomainType.EXTERIOR_BOUNDARY, DomainType.INTERIOR_BOUNDARY };
	}

	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		VariableRef temperature = model.dependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
		// The term uses the feature's heat-flux quantity name rather than Qb. Multiplying by the
		// temperature test function turns it into a weak-form contribution.
		Expression source = model.featureVariable(ApplFeatureUtil.quantityName((ParameterContainer) feature,
				(IPhysicalQuantity) PhysicalQuantityID.HEATFLUX, new String[0]), feature).times(temperature.test());
		// The null check on getProp guards the call to getModelApplProp, and each factor is
		// applied only when its variable is also active. With both active, the term becomes flux ·
		// test(T) · dz · Ac.
		if (context.getProp(Var.dz.name()) != null
				&& context.getModelApplProp(Var.dz.name()).isActive(Var.dz.name())) {
			source = source.times(model.variable(Var.dz));
		}

		if (context.getProp(Var.Ac.name()) != null
				&& context.getModelApplProp(Var.Ac.name()).isActive(Var.Ac.name())) {
			source = source.times(model.variable(Var.Ac));
		}

		model.addContribution(source, feature.selection(), new boolean[] { true });
	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
	}

	/**
	 * The equation display is delegated to HeatTransferEquations for this feature and study.
	 */
	public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context) {
		return new HeatTransferEquations(context, feature, study);
	}
}
