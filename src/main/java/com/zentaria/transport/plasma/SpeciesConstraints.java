/*
 * Adds constraints on species variables. It takes the active species features of the application
 * mode, excluding electrons. For each one whose FromMassConstraint flag is "0", it adds a
 * constraint tying the species variable to the result of the feature's constraint function. It
 * then lets the base class add its own equations. The feature declares no subfeatures.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ConstraintFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesConstraints extends ConstraintFeature {

	public SpeciesConstraints(AppContext ac) {
		super(VariableDB.ApiRes.SpeciesConstraint, ac);
	}

	@Override
	public void defineEquations(Appl2Model m2, AppContext ac, PhysicsFeature pf) {
		// Active Species features are found in the current mode, and the electron species is then
		// filtered out.
		PhysicsFeature[] speciesNodes = SpeciesUtil2.withoutElectrons(ReactionUtil.findActiveFeatures(ac.getModelApplMode(), RelDB.Res.Species.name()));

		// Constrain every species that is not set by the mass constraint
		for (PhysicsFeature speciesNode : speciesNodes) {
			// Species taken from the mass constraint carry a value other than "0" and get no
			// constraint here.
			if (speciesNode.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("0")) {
				// The target variable is the short scope prefix plus the species name, looked up
				// relative to this feature.
				String destName = ac.getModelApplMode().shortScopeDot() + SpeciesUtil2.getSpeciesName(speciesNode);
				VariableRef var2 = m2.variables().lookup(destName, pf);
				Expression srcEx = new Expression(SpeciesUtil2.getVariableName(speciesNode));
				VariableInfo vinfo = VariableInfo.constraint(var2.getName(), pf).src2dst(true);
				// The constraint is x − f(x), where x is the species variable and f is the
				// feature's constraint function, so it is zero exactly when f leaves x unchanged.
				Expression cstr = srcEx.minus(srcEx.apply(getConstraintFunction(pf, true)));
				// The constraint acts on the feature's selection and uses the test form of the
				// same expression.
				m2.addConstraint(cstr, cstr.test(), pf.selection(), vinfo);
			}
		}
		// Base-class equations are added after all the per-species constraints.
		super.defineEquations(m2, ac, pf);
	}

	@Override
	public ApplFeatureImpl[] getSubFeatures(AppContext ac) {
		return new ApplFeatureImpl[] {};
	}

}
