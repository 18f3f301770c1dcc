/*
 * Sets initial values for a plasma model. The user supplies electron density and mean electron
 * energy (defaults 1E13 and 4), plus one value per extra quantity given to the constructor. At
 * model generation, defineVariables defines both inputs as variables and writes the initial values
 * of the log electron density and log electron energy density into the model's Init node. It takes
 * logarithms unless the uselog setting is linear. It then copies the initial expressions for the
 * electric potential and temperature. The quantities array is set once in the constructor and read
 * by both defineParameters and defineVariables.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.feature.InitFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Initial values for the plasma electron density and mean electron energy.
 * 
 */
public class PlasmaInitialization extends InitFeature implements FeatureHook, PhysicsHook {

	/**
	 * Extra quantities passed through the varargs constructor. The array is empty when none are
	 * given, so both loops below then do nothing.
	 */
	private IPhysicalQuantity[] quantities;

	/*
	 * Variable Settings:
	 */
	@Override
	public void setDefaults(PropertyBuilder pb, AppContext ac) {
		// Defaults are expression strings.
		pb.setDefault(PlasmaDB.Var.neinit.name(), "1E13");
		pb.setDefault(PlasmaDB.Var.ebarinit.name(), "4");
	}

	@Override
	public void defineParameters(PropertyBuilder pb, AppContext ac) {
		pb.addVar(PlasmaDB.Var.neinit);
		pb.addVar(PlasmaDB.Var.ebarinit);
		// Every extra quantity gets a parameter, although defineVariables writes initial values
		// only for potential and temperature.
		for (IPhysicalQuantity q : quantities) {
			pb.addVar(q);
		}
	}

	public PlasmaInitialization(AppContext ac, IPhysicalQuantity... quantities) throws FlException {
		super(ac);
		this.quantities = quantities;
	}

	/*
	 * Connectivity nodes:
	 */

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext ac) {
		return new PhysicsHook[] { this };
	}

	/**
	 * Returns an array with the owner object
	 */
	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this };
	}

	/*
	 * Update Model:
	 */

	/**
	 * Adds the initialization to the model
	 */
	@Override
	public void defineVariables(Appl2Model m2, AppContext ac, PhysicsFeature pf) {

		// Initialization expressions
		Expression neint = new Expression(pf.getParamValue(PlasmaDB.Var.neinit.name()).getString());
		Expression neinitEx = m2.defineVar(PlasmaDB.Var.neinit, neint, pf.getSelection(), m2.varAssign().announce(true));

		Expression ebarinit = new Expression(pf.getParamValue(PlasmaDB.Var.ebarinit.name()).getString());

		Expression ebarinitEx = m2.defineVar(PlasmaDB.Var.ebarinit, ebarinit, pf.getSelection());

		// Initialization feature in the interface
		Init init = m2.getInit();

		// Check the uselog mode
		boolean uselog = ac.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name()).equals(RelDB.Res.linear.name());

		// Logarithmic form by default, plain values in linear mode
		String neinit = neinitEx.apply("log").toString();
		// The energy density is ebarinit times neinit. With the defaults this gives log(4 × 1E13)
		// = log(4E13) in log mode, or 4E13 in linear mode.
		String ebarInit = (ebarinitEx.times(neinitEx)).apply("log").toString();

		if (uselog) {
			neinit = neinitEx.toString();
			ebarInit = (ebarinitEx.times(neinitEx)).toString();
		}

		// The values go into the dependent variables the model assigns to the log electron density
		// and log electron energy density quantity IDs.
		init.set(m2.quantityVar(PhysicalQuantityID.LOGELECTRONDENSITY).toString(), neinit);
		init.set(m2.quantityVar(PhysicalQuantityID.LOGELECTRONENERGYDENSITY).toString(), ebarInit);

		for (IPhysicalQuantity q : quantities) {
			// The parameter is read for every quantity, including those whose value the check
			// below then discards.
			Expression sourceExpr = new Expression(pf.getParamValue(q.varName()).getString());
			String destinationVar = m2.quantityVar(q).toString();

			// Only the electric potential and the temperature are initialized
			if (q.hasSameID(PhysicalQuantityID.ELECTRICPOTENTIAL) || q.hasSameID(PhysicalQuantityID.TEMPERATURE)) {
				init.set(destinationVar, sourceExpr.toString());
			}
		}

		// Initial values registered on the feature by other means are added after the ones set
		// here.
		PhysicalQuantityNames.addInitialValues(pf, init);
	}
}
