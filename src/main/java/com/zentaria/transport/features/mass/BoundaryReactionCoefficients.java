/*
 * Adds a boundary weak-form term that ties each species' flux to a current density through
 * per-species coefficients and the Faraday constant. The framework reaches defineEquations through
 * getModelHooks, which returns the object itself. For each species suffix, defineEquations reads
 * the concentration frame variables, the coefficient variable chosen by getVariable, the electron
 * count nm and the current density feature variable. The feature acts only on boundaries, one
 * dimension below the maximum space dimension. It also declares a coefficient variable Vib and a
 * parameter iloc whose default is "0".
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.VariableParam;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.electrode.FeatureVariableHelper;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class BoundaryReactionCoefficients extends SpeciesFeatureBase implements ModelHook

{
	/**
	 * Species suffixes that defineEquations loops over; the first constructor stores a single
	 * empty entry, so the loop body runs exactly once.
	 */
	private String[] speciesNames;

	public BoundaryReactionCoefficients(AppContext c, IPhysicalQuantity physQ) throws FlException {
		super(MassTransportDB.Res.BoundaryReactionCoefficients, c, physQ);
		this.speciesNames = new String[] { "" };
	}

	/**
	 * The base class turns these names into one field name per species by appending each name to
	 * the quantity's field name.
	 */
	public BoundaryReactionCoefficients(AppContext c, IPhysicalQuantity physQ, String[] speciesName) throws FlException {
		super(MassTransportDB.Res.BoundaryReactionCoefficients, c, physQ, speciesName);
		this.speciesNames = speciesName;
	}

	public void defineEquations(final Appl2Model model, AppContext c, PhysicsFeature feature) {

		Expression FC = model.constant(PhysicalConstantID.FARADAY_CONSTANT);

		for (String species : this.speciesNames) {
			VariableRef[] concRef = FeatureVariableHelper.getFrameVariables(c, this.physicalQuantity, species, model,
					feature);
			// A species with no frame variables is skipped, so it adds no contribution at all.
			if (concRef.length != 0) {
				Expression cMix = ExprUtil.vector(concRef);
				MassTransportDB.Var idVar = getVariable(this.physicalQuantity, species);
				Expression Vi = model.featureVariable(idVar.name(), feature);

				Expression nFx = model.featureVariable(MassTransportDB.Var.nm.name(), feature);

				Expression Id = model.featureVariable(ApplFeatureUtil.variableName((ParameterContainer) feature,
						(IPhysicalQuantity) PhysicalQuantityID.CURRENTDENSITY, new String[0]), feature);

				// The added term is -(Vi / (F * nm)) · test(c) * Id. The coefficient vector is
				// divided by the Faraday constant times nm, dotted with the test functions of
				// every concentration component, scaled by the current density and negated. It is
				// then restricted to the frame's space dimensions up to the maximum.
				model.addWeakContribution(Vi.divide(FC.times(nFx)).dot(cMix.test()).times(Id).negate()
						.restrictTo(c.getSDim(model.frame()), c.getSDimMax()), feature.selection(), new boolean[0]);

			}
		}
	}

	@Override
	public IApplFeature.Type getType() {
		return IApplFeature.Type.CONTRIBUTING;
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext c) throws FlException {
		return new PhysicsHook[] { new IndexedVariable(this.physicalQuantity, MassTransportDB.Var.Vib) };
	}

	@Override
	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext c) throws FlException {
		return new ModelHook[] { this };
	}

	@Override
	public LicenseType[] licenseRequirements() {
		return new LicenseType[] { LicenseType.ELECTROCHEMISTRY, LicenseType.BATTERIES, LicenseType.ELECTRODEPOSITION };
	}

	@Override
	public int[] getDimensions(AppContext c, int modeNr) {
		return new int[] { c.getSDimMax() - 1 };
	}

	@Override
	public void finish(Appl2Model model, AppContext c, PhysicsFeature feature) {

	}

	@Override
	protected FeatureHook[] getFeatureHooks() {
		VariableParam iloc = new VariableParam(MassTransportDB.Var.iloc, new String[][] { { "0" } });
		return new FeatureHook[] { iloc, new IndexedVariable(this.physicalQuantity, MassTransportDB.Var.Vib) };
	}

	@Override
	public DomainType[] getDomainTypes(int refDim, AppContext c) {
		return new DomainType[] { DomainType.BOUNDARY };
	}

	/**
	 * Subclasses may override this to pick a different coefficient variable per species; here
	 * every species uses Vib.
	 */
	protected MassTransportDB.Var getVariable(IPhysicalQuantity physicalQuantity, String species) {
		return MassTransportDB.Var.Vib;
	}

}
