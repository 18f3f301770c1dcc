/*
 * Sets initial values for electron density and mean electron energy as an initial value feature
 * that is its own feature and physics hook. defineVariables reads the user's neinit and ebarinit
 * expressions and defines them as model variables. It then writes the initial values of two
 * dependent variables, taking the logarithm unless the model's uselog property equals the linear
 * name. createEquationDisplay shows the two starting relations, ne = neinit and ebar = ebarinit.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ExpressionBuilder;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.InitExpressions;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.features.InitialValueFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class ElectronInitFeature extends InitialValueFeature implements
	FeatureHook, PhysicsHook {

    public ElectronInitFeature(AppContext appcontext) throws FlException {
	super(appcontext);
    }

    @Override
    public void setDefaults(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	// The density default carries its unit in brackets, and the energy default is given in volts.
	propbuilder.setDefault(PlasmaDB.Var.neinit.name(), "1E13[1/m^3]");
	propbuilder.setDefault(PlasmaDB.Var.ebarinit.name(), "4[V]");
    }

    @Override
    public void defineParameters(PropertyBuilder propbuilder,
	    AppContext appcontext) {

	propbuilder.addVariable(PlasmaDB.Var.neinit);
	propbuilder.addVariable(PlasmaDB.Var.ebarinit);
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature,
	    AppContext appcontext) {
	return new PhysicsHook[] { this };
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
	return new FeatureHook[] { this };
    }

    @Override
    public void defineVariables(Appl2Model appl2model,
	    AppContext appcontext, PhysicsFeature feature) {

	// 1. log scale, 2. linear scale

	Expression init_ne_user = new Expression(feature.getParamValue(
		PlasmaDB.Var.neinit.name()).getString());
	// Only the density variable is announced, while ebarinit below gets an empty assignment list.
	Expression init_ne1 = appl2model.defineVariable(PlasmaDB.Var.neinit,
		init_ne_user, feature.getSelection(),
		appl2model.varAssign().announce(true));

	Expression init_ebar_user = new Expression(feature.getParamValue(
		PlasmaDB.Var.ebarinit.name()).getString());
	Expression init_ebar1 = appl2model
		.defineVariable(PlasmaDB.Var.ebarinit,
			init_ebar_user,
			feature.getSelection(),
			new Appl2Model.VarAssign[0]);

	// 1. log scale
	String logscale = appcontext.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name());
	// flag is true only when uselog equals the linear name, and any other value keeps the log
	// scale.
	boolean flag = logscale.equals(RelDB.Res.linear.name());

	String ne_log = init_ne1.applyFunction("log").toString();
	// The energy density value is ebar times ne. With the defaults 4[V] and 1E13[1/m^3], this
	// stores the log of their product.
	String ebar_log = init_ebar1.times(init_ne1).applyFunction("log").toString();

	// 2. linear
	if (flag) {
	    // In linear mode the same quantities are stored without the logarithm.
	    ne_log = init_ne1.toString();
	    ebar_log = init_ebar1.times(init_ne1).toString();
	}

	Init init = appl2model.getInit();
	    
	// Dependent variable names are taken from the model, so the values are stored under whatever
	// names it assigns.
	init.set(appl2model.getDependentVariable(PhysicalQuantityID.LOGELECTRONDENSITY).toString(), ne_log); 
	init.set(appl2model.getDependentVariable(PhysicalQuantityID.LOGELECTRONENERGYDENSITY).toString(), ebar_log);
	
	// Runs only after both values are set, so the init passed on is complete.
	PhysicalQuantityNames.assignInit(feature, init);
    }

    @Override
    public InitExpressions createEquationDisplay(
	    StudyFeature studyfeature, PhysicsFeature physicsfeature,
	    AppContext appcontext) {

	// Raw Vector holding the two display expressions in order, density first.
	Vector vector = new Vector();

	ExpressionBuilder expbuilder = new ExpressionBuilder()
		.append(PlasmaDB.Var.ne.symbol()).append(" = ")
		.append(PlasmaDB.Var.neinit.symbol());

	ExpressionBuilder expbuilder1 = new ExpressionBuilder()
		.append(PlasmaDB.Var.ebar.symbol()).append(" = ")
		.append(PlasmaDB.Var.ebarinit.symbol());

	vector.add(expbuilder.build());
	vector.add(expbuilder1.build());

	return new InitExpressions(vector);
    }

}
