/*
 * Adds a radiation term between a boundary shell and an ambient temperature, one dimension below
 * the model's largest spatial dimension. The contribution is de · epsilon_rad · σ · (Tamb⁴ − T⁴) ·
 * test(T). Tamb is a user parameter with a default of 293.15. epsilon_rad is defined as a feature
 * variable and is supplied through a PropertyVariableHandler in the feature hooks. The feature is
 * contributing, requires no license, and shows its equations through OutOfPlaneHeatEquations.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.PropertyVariableHandler;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.util.HeatDB.Res;
import com.zentaria.transport.util.HeatDB.Var;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class ShellRadiationFeature extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {
	public ShellRadiationFeature(AppContext context) {
		super(Res.ShellRadiation, context);
	}

	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		Expression stefanBoltzmann = model.constant(PhysicalConstantID.STEFAN_BOLTZMANN);
		Expression de = model.variable(Var.de);
		VariableRef temperature = model.dependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
		// Tamb is read directly as a feature variable, while de and epsilon_rad are resolved
		// through model.variable.
		Expression ambientTemperature = model.featureVariable(Var.Tamb.name(), feature);
		// Example: with Tamb = 293.15 and T = 303.15, Tamb⁴ − T⁴ ≈ 7.385e9 − 8.446e9 ≈ −1.06e9.
		// Multiplied by σ this is about −60.1, and the result is then scaled by de and
		// epsilon_rad, so the term is negative whenever T is above Tamb.
		model.addContribution(de.times(model.variable(Var.epsilon_rad)).times(stefanBoltzmann)
				.times(ambientTemperature.pow("4").minus(temperature.pow("4")))
				.times(temperature.test()), feature.selection(), new boolean[] { false });
	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
	}

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// Makes epsilon_rad available to model.variable in defineEquations; its value comes from
		// the handler added in getFeatureHooks.
		model.defineFeatureVariable(Var.epsilon_rad, feature, new Appl2Model.VarAssign[0]);
	}

	public void defineDependencies(PropertyBuilder builder, AppContext context) {
	}

	public void setDefaults(PropertyBuilder builder, AppContext context) {
		// Default ambient temperature, given as a string.
		builder.setDefault(Var.Tamb.name(), "293.15");
	}

	public void defineGroups(PropertyBuilder builder, AppContext context) {
	}

	public void defineParameters(PropertyBuilder builder, AppContext context) {
		builder.describeVariable(Var.Tamb);
	}

	public void defineOptions(PropertyBuilder builder, AppContext context) {
	}

	protected FeatureHook[] getFeatureHooks() {
		// This feature comes first, followed by the epsilon_rad handler with an empty resource
		// list.
		Vector handlers = new Vector();
		handlers.add(this);
		handlers.add(new PropertyVariableHandler(Var.epsilon_rad, new ResourceDataBase[0]));
		return (FeatureHook[]) handlers.toArray(new FeatureHook[0]);
	}

	public int[] getDimensions(AppContext context, int index) {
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
		// Empty, so the feature lists no license requirement.
		return new LicenseType[0];
	}

	public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context) {
		return new OutOfPlaneHeatEquations(context, feature, study);
	}
}
