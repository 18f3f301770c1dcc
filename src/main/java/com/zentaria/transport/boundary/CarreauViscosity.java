/*
 * Adds the Carreau viscosity option to a feature. It registers four parameters in a group and
 * shows that group only when the feature's viscosity selection is Carreau. In that case it defines
 * the viscosity variable from those parameters and the shear rate. The option is offered only
 * under the CFD or microfluidics license types. The constructor picks one of three variable sets,
 * so separate instances serve the plain, "1" and "2" variants, and the group name carries the
 * matching suffix.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.VariableKey;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.license.LicenseType;

public class CarreauViscosity implements FeatureHook, PhysicsHook {
	/**
	 * Set once in the constructor and read by every hook, so each instance works on a single
	 * variant.
	 */
	private VariableDataBase viscosity;
	private VariableDataBase zeroShearViscosity;
	private VariableDataBase infiniteShearViscosity;
	private VariableDataBase relaxationTime;
	private VariableDataBase powerLawIndex;
	private String groupSuffix;

	public CarreauViscosity() {
		this(0);
	}

	/**
	 * Only subId 0, 1 and 2 are mapped; any other value leaves every field, including groupSuffix,
	 * null.
	 */
	public CarreauViscosity(int subId) {
		if (subId == 0) {
			this.groupSuffix = "";
			this.zeroShearViscosity = Var.mu0;
			this.infiniteShearViscosity = Var.mu_inf;
			this.relaxationTime = Var.lam_car;
			this.powerLawIndex = Var.n_car;
			this.viscosity = Var.mu;
		} else if (subId == 1) {
			this.groupSuffix = "1";
			this.zeroShearViscosity = Var.mu01;
			this.infiniteShearViscosity = Var.mu_inf1;
			this.relaxationTime = Var.lam_car1;
			this.powerLawIndex = Var.n_car1;
			this.viscosity = Var.mu1;
		} else if (subId == 2) {
			this.groupSuffix = "2";
			this.zeroShearViscosity = Var.mu02;
			this.infiniteShearViscosity = Var.mu_inf2;
			this.relaxationTime = Var.lam_car2;
			this.powerLawIndex = Var.n_car2;
			this.viscosity = Var.mu2;
		}
	}

	@Override
	public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature fea) {
		// Nothing is defined unless this variant's viscosity selection equals the Carreau option.
		if (fea.getString(this.viscosity.matName()).equals(Res.Carreau.name())) {
			// The four inputs are read as feature parameters with plotting turned off.
			Expression mu0 = model.parameter(this.zeroShearViscosity.name(), fea, model.varOptions().doPlot(false));
			Expression muInf = model.parameter(this.infiniteShearViscosity.name(), fea, model.varOptions().doPlot(false));
			Expression lambda = model.parameter(this.relaxationTime.name(), fea, model.varOptions().doPlot(false));
			Expression n = model.parameter(this.powerLawIndex.name(), fea, model.varOptions().doPlot(false));
			// Example: mu0 = 1, mu_inf = 0, lambda = 1, shear rate 1 and n = 0 give (1 + 1)^(-1/2)
			// ≈ 0.707; n = 1 makes the exponent zero, so mu equals mu0 at any shear rate.
			Expression gammadot = model.var(Var.sr);
			// mu = mu_inf + (mu0 - mu_inf) * (1 + (lambda * gammadot)^2)^((n - 1) / 2)
			Expression mu = muInf.plus(mu0.minus(muInf).dot(new Expression("1").plus(lambda.dot(gammadot).pow("2")).pow(
					n.minus("1").divide("2"))));
			model.defineVar(this.viscosity, mu, fea.selection(), new Appl2Model.VarAssign[0]);
		}
	}

	@Override
	public void defineDependencies(PropertyBuilder pSetup, AppContext ctx) {
		// The group name must match the one built in defineGroups; the dependency ties the group
		// to the viscosity selection taking the Carreau value.
		pSetup.addDependency(Res.Carreau.name() + "_group" + this.groupSuffix, this.viscosity.matName(),
				new String[] { Res.Carreau.name() }, false);
	}

	@Override
	public void setDefaults(PropertyBuilder pSetup, AppContext ctx) {
		// Only the zero-shear viscosity gets a default here.
		pSetup.setDefault(this.zeroShearViscosity.name(), "1e-3[Pa*s]");
	}

	@Override
	public void defineGroups(PropertyBuilder pSetup, AppContext ctx) {
		pSetup.addGroup(Res.Carreau.name() + "_group" + this.groupSuffix,
				new String[] { this.zeroShearViscosity.name(), this.infiniteShearViscosity.name(),
						this.powerLawIndex.name(), this.relaxationTime.name() });
	}

	@Override
	public void defineParameters(PropertyBuilder pSetup, AppContext ctx) {
		pSetup.addVariable(this.zeroShearViscosity);
		pSetup.addVariable(this.infiniteShearViscosity);
		pSetup.addVariable(this.powerLawIndex);
		pSetup.addVariable(this.relaxationTime);
	}

	@Override
	public void defineOptions(PropertyBuilder propertyBuilder, AppContext ctx) {
		// Offers Carreau as a choice on this variant's viscosity key, limited to the two listed
		// license types.
		propertyBuilder.addLicensedOption(new VariableKey(this.viscosity, new ResourceDataBase[0]).key(), Res.Carreau.name(),
				new LicenseType[] { LicenseType.CFD, LicenseType.MICROFLUIDICS });
	}
}
