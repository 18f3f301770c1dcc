/*
 * Boundary outflow feature for mass-fraction species that adds, per species, a weak-form flux term
 * built from thermal, migration and diffusion parts. defineEquations reads the diffusion model and
 * the migration setting from the model's application properties, so both must be present when it
 * runs. The feature is exclusive and acts on boundaries one dimension below the maximum. It
 * registers itself as its only model hook and takes part in overwrite relations with the
 * all-species boundary condition.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

public class SpeciesOutflow extends ApplFeatureImpl implements ModelHook {
	/**
	 * Dimensionless quantity whose field name is listed in getOverwrittenBy.
	 */
	IPhysicalQuantity quantity;

	public SpeciesOutflow(AppContext c) {
		super(MassTransportDB.Res.Outflow.name(), MassTransportDB.Res.Outflow.descr(), MassTransportDB.Res.Outflow
				.shortName(), c);
		this.quantity = PhysicalQuantityID.DIMENSIONLESS;
	}

	public ModelHook[] getModelHooks(final PhysicsFeature f, final AppContext c) {
		return new ModelHook[] { this };
	}

	public PhysicsHook[] getPhysicsHooks(final PhysicsFeature f, final AppContext c) {
		return new PhysicsHook[0];
	}

	public int[] getDimensions(final AppContext c, final int modeNr) {
		return new int[] { c.getSDimMax() - 1 };
	}

	public IApplFeature.Type getType() {
		return IApplFeature.Type.EXCLUSIVE;
	}

	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[0];
	}

	public void defineEquations(final Appl2Model model, AppContext c, PhysicsFeature feature) {
		SpaceDim sdim = c.getSDim(model.frame());
		String[] names = PhysicalQuantityNames.of(c, PhysicalQuantityID.MASSFRACTION);
		VariableRef[] concRef = model.dependentVariables(PhysicalQuantityID.MASSFRACTION);
		String diffModel = c.getModelApplProp(MassTransportDB.Res.DiffusionModel.name())
				.getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
		Expression v = model.variable(VariableDB.ApiVar.normal);
		Expression rho = model.variable(MassTransportDB.Var.rho);
		Expression T = model.variable(MassTransportDB.Var.T);
		Expression V = model.variable(MassTransportDB.Var.V);
		Expression F = model.variable(PhysicsDB.Var.F);

		// Mean gradients of T, V and F
		Expression Tm = T.grad(sdim).applyFunction("mean");
		Expression Vm = V.grad(sdim).applyFunction("mean");
		Expression Fm = F.grad(sdim).applyFunction("mean");

		for (int i = 0; i < concRef.length; i++) {
			// A species whose first component reports zero gets no term.
			if (!concRef[i].component(new int[] { 0 }).isZero()) {
				String dtVar = "_" + names[i];
				// Des starts as the thermal part n·(DT*mean grad T/T), where v is the boundary
				// normal n.
				Expression Des = v.dot(model.speciesVariable(MassTransportDB.Var.DT, dtVar, feature.selection()).times(Tm).divide(T));
				// Migration is added only when the diffusion model is mixture-averaged or Fick's
				// law and the Migration property equals 1; the added part is n·(rho*w*z*um*mean
				// grad V).
				if ((diffModel.equals(MassTransportDB.Res.MixtureAveraged.name()) || diffModel
						.equals(MassTransportDB.Res.FicksLaw.name()))
						&& c.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(
								MassTransportDB.Res.Migration.name()).getInt() == 1) {
					Expression z = model.speciesVariable(MassTransportDB.Var.z, "_" + names[i], feature.selection());
					Expression u = model.speciesVariable(MassTransportDB.Var.um, "_" + names[i], feature.selection());
					Des = Des.plus(v.dot(rho.times(concRef[i]).times(z).times(u).times(Vm)));
				}
				// The diffusion part n·(rho*w*D*mean grad F/F) uses Dm for mixture-averaged and Df
				// for Fick's law; any other model keeps only the parts above.
				if (diffModel.equals(MassTransportDB.Res.MixtureAveraged.name())) {
					Expression Ds = model.speciesVariable(MassTransportDB.Var.Dm, "_" + names[i], feature.selection());
					Des = Des.plus(v.dot(rho.times(concRef[i]).times(Ds).times(Fm.divide(F))));

				}
				else if (diffModel.equals(MassTransportDB.Res.FicksLaw.name())) {
					Expression Ds = model.speciesVariable(MassTransportDB.Var.Df, "_" + names[i], feature.selection());
					Des = Des.plus(v.dot(rho.times(concRef[i]).times(Ds).times(Fm.divide(F))));
				}
				// Adds Des times the species test function on the feature selection.
				model.addWeakContribution(Des.times(concRef[i].test()), feature.selection(), new boolean[] { true });
			}
		}

	}
	public void finish(final Appl2Model model, AppContext c, PhysicsFeature feature) {

	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[0];
	}

	@Override
	public String[] getOverwrites(IApplMode mode, int modeNr) {
		return new String[] { MassTransportDB.Res.AllSpeciesBC.name() };
	}

	@Override
	public String[] getOverwrittenBy(IApplMode mode, int modeNr) {
		// Lists the all-species condition and this quantity's field name as the features that
		// overwrite this one.
		return new String[] { MassTransportDB.Res.AllSpeciesBC.name(), this.quantity.fieldName() };
	}

	@Override
	public EquationDisplay createEquationDisplay(StudyFeature stepFeature, PhysicsFeature f, AppContext c) {
		return new SpeciesEquations2(stepFeature, f, c);
	}
}
