/*
 * Sets up the electron energy distribution f for a plasma physics feature, either from a
 * Boltzmann-type equation or tied to an analytic form, and derives transport quantities from it.
 * The choice is made by comparing the eedf model property with the bolt resource name, and
 * defineEquations, finish and defineVariables each repeat that test. defineVariables defines the
 * moments, cross sections and Wbar, Dbar and Sb coefficients. defineEquations turns those
 * coefficients into a weak term. finish registers the global unknowns lam_<modeTag> and
 * Td_<modeTag>. defineVariables refers to those globals only through strings built the same way,
 * so their names must stay in step.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.MultiphysicsException;
import com.zentaria.transport.crosssection.ReactionUtil;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.classes.FlHashMap;

import java.util.Vector;

/**
 * Keeps no fields; its three hook methods share state only through names defined in the model and
 * through the eedf property.
 */
public class EedfVariables implements ModelHook, PhysicsHook {
	/**
	 * Adds exactly one weak contribution on physics.selection(), and the eedf property decides
	 * which one.
	 */
	public void defineEquations(Appl2Model appl2Model, AppContext appCtxt, PhysicsFeature physics) {
		Expression f = appl2Model.quantity(PhysicalQuantityID.EEDF, new String[0]);
		Expression Wbar = appl2Model.variable(PlasmaDB.Var.Wbar);
		Expression Dbar = appl2Model.variable(PlasmaDB.Var.Dbar);
		Expression Sb = appl2Model.variable(PlasmaDB.Var.Sb);
		Expression fan = appl2Model.variable(PlasmaDB.Var.fanalytic);
		// The first coordinate name of the geometry's space dimension is the independent energy
		// variable, and f is differentiated with respect to it.
		String tensoredItem = appCtxt.getSDim(appl2Model.geometryIndex()).getCoordNames()[0];
		Expression t1 = new Expression(tensoredItem);
		// Boltzmann-solved EEDF; otherwise f is tied to the analytic distribution
		if (appCtxt.getModelApplProp(PlasmaDB.Res.eedf.name()).getString(PlasmaDB.Res.eedf.name()).equals(PlasmaDB.Res.bolt.name())) {
			Expression WbarCap = Wbar.times(f);
			Expression DbarCap = Dbar.times(f.diff(t1));
			Expression partial = f.diff(t1).test();
			Expression SbCap = Sb.times(f.test());
			// In Boltzmann mode the weak integrand is (Wbar*f - Dbar*df/dt1)*test(df/dt1) +
			// Sb*test(f). Wbar, Dbar and Sb must already be defined by defineVariables.
			appl2Model.addWeak(WbarCap.minus(DbarCap).times(partial).plus(SbCap).toWeak(appCtxt.getSDim(appl2Model.geometryIndex()), appCtxt.getSDimMax()), physics.selection(), new boolean[0]);
		} else {
			Expression analytic = f.minus(fan);
			// The integrand (f - fan)*test(f) makes f equal the analytic distribution fanalytic in
			// the weak sense.
			appl2Model.addWeak(analytic.times(f.test()).toWeak(appCtxt.getSDim(appl2Model.geometryIndex()), appCtxt.getSDimMax()), physics.selection(), new boolean[0]);
		}
	}
	
	/**
	 * Adds nothing outside Boltzmann mode. In that mode defineVariables still refers to
	 * lam_<modeTag> and Td_<modeTag> by name, so this method supplies them.
	 */
	public void finish(Appl2Model appl2Model, AppContext appCtxt, PhysicsFeature physics) {
		if (!appCtxt.getModelApplProp(PlasmaDB.Res.eedf.name()).getString(PlasmaDB.Res.eedf.name()).equals(PlasmaDB.Res.bolt.name())) {
			return;
		}
		String modeTag = appCtxt.getModelApplMode().getTag();
		String tag = appCtxt.getModelApplMode().shortXmeshScopeDot();
		Vector list = new Vector();
		// unorm is defined in defineVariables as 1 minus kop(f*sqrt(y)), so it is zero exactly
		// when that integral equals one.
		list.add(appl2Model.variable(PlasmaDB.Var.unorm));
		String modeName = PlasmaDB.Var.lam.name();
		String paramName = modeName + "_" + modeTag;
		String[] banner = new String[] { tag + paramName };
		// The global is named modeName_modeTag, and its banner adds the scope prefix. For example,
		// modeTag "be" and scope "c1." give the global lam_be with banner "c1.lam_be".
		appl2Model.registerGlobal(appl2Model.globalVariable(paramName, false), banner, list);
		Vector list2 = new Vector();
		Expression ebar = appl2Model.variable(PlasmaDB.Var.ebar);
		// g minus ebar is the expression registered with Td_<modeTag>, and it vanishes when the
		// mean energy ebar equals g.
		list2.add(appl2Model.apiVariable(VariableDB.ApiVar.g).minus(ebar));
		modeName = PlasmaDB.Var.Td.name();
		paramName = modeName + "_" + modeTag;
		banner = new String[] { tag + paramName };
		appl2Model.registerGlobal(appl2Model.globalVariable(paramName, false), banner, list2);
	}
	
	/**
	 * Defines nothing at all when the physics has no collision features. Otherwise it defines, in
	 * order: the species fractions, constants, the kop integration operator, the moments of f,
	 * fanalytic, sigm, Nn, EN, E, the A1 to A3 partial integrals, Wbar, Dbar, w, and finally
	 * either Sb or Td.
	 */
	public void defineVariables(Appl2Model appl2Model, AppContext appCtxt, PhysicsFeature physics) {
		Physics phys = appCtxt.getModelApplMode();
		String modeTag = phys.getTag();
		String tag = phys.shortXmeshScopeDot();
		PhysicsFeature[] coll = ReactionUtil.collisionFeatures(phys);
		if (coll.length == 0) {
			return;
		}
		boolean isEEDF = appCtxt.getModelApplProp(PlasmaDB.Res.eedf.name()).getString(PlasmaDB.Res.eedf.name()).equals(PlasmaDB.Res.bolt.name());
		boolean isOsc = appCtxt.getModelApplProp(PlasmaDB.Res.oscillating.name()).getString(PlasmaDB.Res.oscillating.name()).equals(PlasmaDB.Res.On.name());
		Expression varG = appl2Model.apiVariable(VariableDB.ApiVar.g);
		Expression f = appl2Model.quantity(PhysicalQuantityID.EEDF, new String[0]);
		String[] frameType = physics.getParamValue(PlasmaDB.Var.x.name()).getStringArray(physics.getSpec(PlasmaDB.Var.x.name()));
		String[] dbSpecLabels = phys.prop(PlasmaDB.Res.CrossSectionImport.name()).getStringArray(PlasmaDB.Res.specLabels.name());
		// Each entered fraction expression must pair one to one with an imported species label;
		// otherwise the model cannot be built and this throws.
		if (frameType.length != dbSpecLabels.length) {
			throw new MultiphysicsException("Collision-species_mismatch._Possibly_no_collision_formula_entered_for_one_or_more_collisions");
		}
		// The capacity is ceil(1.3*n), so 4 species give ceil(5.2) = 6.
		FlHashMap map = new FlHashMap((int) Math.ceil(frameType.length * 1.3D));
		int i=0;
		while (i < frameType.length) {
			map.put(dbSpecLabels[i], frameType[i]);
			// Each species label gets its own plotted variable x_<label>, holding the expression
			// the user entered for it.
			appl2Model.defineSuffixed(PlasmaDB.Var.x, "_" + dbSpecLabels[i], new Expression(frameType[i]), appl2Model.varOptions().doPlot(true));
			i++;
		}
		boolean sumRule1 = physics.getString(PlasmaDB.Res.sumisone.name()).equals("1");
		Expression rule1Expr = new Expression("1");
		if (sumRule1) {
			// the first species fraction is one minus all the others
			i = 1;
			while (i < dbSpecLabels.length) {
				rule1Expr = rule1Expr.minus(appl2Model.suffixedVariable(PlasmaDB.Var.x, "_" + dbSpecLabels[i], appl2Model.defaultRefOptions()));
				i++;
			}
			// Replaces the loop's value for the first species. For labels A, B and C this defines
			// x_A as 1 - x_B - x_C.
			appl2Model.defineSuffixed(PlasmaDB.Var.x, "_" + dbSpecLabels[0], rule1Expr, appl2Model.varOptions().doPlot(true));
		}
		i=0;
		while (i < coll.length) {
			String name = coll[i].getString(PlasmaDB.Res.targetLabel.name());
			Expression x = appl2Model.suffixedVariable(PlasmaDB.Var.x, "_" + name, appl2Model.defaultRefOptions());
			// Each collision feature gets an internal x_<cSeqNo>, which points at the fraction of
			// that collision's target species.
			appl2Model.assignSuffixed(PlasmaDB.Var.x, x, "_" + coll[i].getString(PlasmaDB.Var.cSeqNo.name()), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
			i++;
		}
		Expression qe = appl2Model.constant(PhysicalConstantID.ELEMENTARY_CHARGE);
		Expression me = appl2Model.constant(PhysicalConstantID.ELECTRON_MASS);
		Expression ep0 = appl2Model.constant(PhysicalConstantID.PERMITTIVITY_OF_VACUUM);
		Expression kb = appl2Model.constant(PhysicalConstantID.BOLTZMANN_CONSTANT);
		Expression ne = appl2Model.featureInput(PlasmaDB.Var.ne.name(), physics, appl2Model.varOptions().doPlot(false));
		Expression beta = appl2Model.featureInput(PlasmaDB.Var.beta.name(), physics, appl2Model.varOptions().doPlot(false));
		Expression Tg = appl2Model.featureInput(PlasmaDB.Var.Tg.name(), physics, appl2Model.varOptions().doPlot(false));
		Expression init = new Expression("1E21");
		// toTd is an internal constant; dividing Td by it gives EN, and Td is also computed back
		// from EN with it.
		Expression toTd = appl2Model.define(PlasmaDB.Var.toTd, init, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
		String tensoredItem = appCtxt.getSDim(appl2Model.geometryIndex()).getCoordNames()[0];
		Expression y = new Expression(tensoredItem);
		Expression innerExpr = new Expression("2");
		Expression termC1 = qe.over(me);
		termC1 = innerExpr.times(termC1);
		termC1 = termC1.apply("sqrt");
		// gamma = sqrt(2*qe/me). It is the factor that multiplies the kop moments below.
		Expression g = appl2Model.define(PlasmaDB.Var.gamma, termC1, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
		// operator that the integrands below are applied to
		String paramName = PlasmaDB.Var.kop.name();
		String kopName = paramName + "_" + phys.tag();
		// createOperator returns the name actually created, which may differ from the requested
		// kopName. Only the returned name is used from here on. After the selection is set, the
		// operator prefix is added so that apply() can call the operator.
		kopName = appl2Model.createOperator(kopName, appCtxt.getSelectedFrameType(), appl2Model.domainLevel(), true);
		PhysicalQuantityNames.feature(appCtxt, kopName).selection().set(new int[] { 1 });
		kopName = appl2Model.operatorPrefix() + kopName;
		termC1 = f;
		innerExpr = y;
		innerExpr = innerExpr.pow("3/2");
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.apply(kopName);
		// ebar = kop(f*y^(3/2)).
		Expression ebar = appl2Model.define(PlasmaDB.Var.ebar, new Expression(termC1), new Appl2Model.VarAssign[0]);
		Expression sigm = appl2Model.variable(PlasmaDB.Var.sigm);
		termC1 = f.diff(y);
		innerExpr = y;
		Expression term3 = sigm;
		innerExpr = innerExpr.over(term3);
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.apply(kopName);
		innerExpr = g;
		innerExpr = innerExpr.divide("3");
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.neg();
		// muN = -(gamma/3)*kop(df/dy*y/sigm). sigm is used here before its definition further
		// down, which works because only the variable reference is taken.
		Expression muN = appl2Model.define(PlasmaDB.Var.muN, new Expression(termC1), new Appl2Model.VarAssign[0]);
		termC1 = f;
		innerExpr = y;
		term3 = sigm;
		innerExpr = innerExpr.over(term3);
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.apply(kopName);
		innerExpr = g;
		innerExpr = innerExpr.divide("3");
		termC1 = termC1.times(innerExpr);
		// DeN = (gamma/3)*kop(f*y/sigm), the same form as muN but using f instead of its
		// derivative and without the sign change.
		appl2Model.define(PlasmaDB.Var.DeN, new Expression(termC1), new Appl2Model.VarAssign[0]);
		termC1 = f.diff(y);
		innerExpr = y;
		innerExpr = innerExpr.pow("2");
		term3 = sigm;
		innerExpr = innerExpr.over(term3);
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.apply(kopName);
		innerExpr = g;
		innerExpr = innerExpr.over(ebar.times("3"));
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.neg();
		// mueN = -(gamma/(3*ebar))*kop(df/dy*y^2/sigm).
		appl2Model.define(PlasmaDB.Var.mueN, new Expression(termC1), new Appl2Model.VarAssign[0]);
		termC1 = f;
		innerExpr = y;
		innerExpr = innerExpr.pow("2");
		term3 = sigm;
		innerExpr = innerExpr.over(term3);
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.apply(kopName);
		innerExpr = g;
		innerExpr = innerExpr.over(ebar.times("3"));
		termC1 = termC1.times(innerExpr);
		// DenN = (gamma/(3*ebar))*kop(f*y^2/sigm).
		appl2Model.define(PlasmaDB.Var.DenN, new Expression(termC1), new Appl2Model.VarAssign[0]);
		termC1 = f;
		innerExpr = y;
		innerExpr = innerExpr.apply("sqrt");
		termC1 = termC1.times(innerExpr);
		termC1 = termC1.apply(kopName);
		termC1 = termC1.neg();
		termC1 = termC1.plus("1");
		// unorm = 1 - kop(f*sqrt(y)). finish pairs this expression with lam_<modeTag>.
		appl2Model.define(PlasmaDB.Var.unorm, termC1, new Appl2Model.VarAssign[0]);
		termC1 = ebar;
		termC1 = termC1.times("2");
		termC1 = termC1.divide("3");
		// Te = 2*ebar/3. For example, ebar = 3 gives Te = 2.
		appl2Model.define(PlasmaDB.Var.Te, new Expression(termC1), new Appl2Model.VarAssign[0]);
		// g0 is the exponent written in the eedf property under the g key, and it is used as raw
		// expression text.
		Expression g0 = new Expression(phys.prop(PlasmaDB.Res.eedf.name()).getString(PlasmaDB.Var.g.name()));
		Expression beta1 = appl2Model.variable(PlasmaDB.Var.beta1);
		Expression beta2 = appl2Model.variable(PlasmaDB.Var.beta2);
		termC1 = g0;
		innerExpr = varG;
		innerExpr = innerExpr.pow("-3/2");
		termC1 = termC1.times(innerExpr);
		innerExpr = beta1;
		termC1 = termC1.times(innerExpr);
		Expression exprTmp2 = y;
		innerExpr = beta2;
		innerExpr = innerExpr.over(varG);
		exprTmp2 = exprTmp2.times(innerExpr);
		exprTmp2 = exprTmp2.raise(g0);
		exprTmp2 = exprTmp2.neg();
		exprTmp2 = exprTmp2.apply("exp");
		termC1 = new Expression(termC1).times(exprTmp2);
		// fanalytic = g0*g^(-3/2)*beta1*exp(-(y*beta2/g)^g0), where g is the API variable varG and
		// not gamma. With g0 = 1 the exponential is exp(-y*beta2/g); with g0 = 2 it is
		// exp(-(y*beta2/g)^2).
		appl2Model.defineOn(PlasmaDB.Var.fanalytic, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
		Expression sion = appl2Model.variable(PlasmaDB.Var.sion);
		Expression sigmi = appl2Model.variable(PlasmaDB.Var.sigmi);
		Expression sigm1;
		termC1 = sigmi;
		// In Boltzmann mode sigm = sigmi + lam_<modeTag>/sqrt(y), using the global registered in
		// finish. Otherwise sigm = sigmi + qe*sion/sqrt(y).
		if (appCtxt.getModelApplProp(PlasmaDB.Res.eedf.name()).getString(PlasmaDB.Res.eedf.name()).equals(PlasmaDB.Res.bolt.name())) {
			String lamName = PlasmaDB.Var.lam.name();
			lamName = lamName + "_" + modeTag;
			innerExpr = new Expression(tag + lamName);
			term3 = innerExpr;
			innerExpr = y;
			innerExpr = innerExpr.apply("sqrt");
			term3 = term3.over(innerExpr);
			innerExpr = term3;
			termC1 = termC1.plus(innerExpr);
			sigm1 = appl2Model.defineOn(PlasmaDB.Var.sigm, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
		} else {
			innerExpr = sion;
			term3 = y;
			term3 = term3.apply("sqrt");
			innerExpr = innerExpr.over(term3);
			term3 = innerExpr;
			innerExpr = qe;
			term3 = term3.times(innerExpr);
			innerExpr = new Expression(term3);
			termC1 = termC1.plus(innerExpr);
			sigm1 = appl2Model.defineOn(PlasmaDB.Var.sigm, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
		} 
		// This applies only when the Boltzmann solve and oscillating are both on. With s = sigmi +
		// lam/sqrt(y) and v = omegaN/(gamma*sqrt(y)), sigm is overridden by (s^2 + v^2)/s. The
		// OVERRIDE flag replaces the definition made just above.
		if (isEEDF && isOsc) {
			termC1 = appl2Model.featureInput(PlasmaDB.Var.omegaN.name(), physics, appl2Model.varOptions().doPlot(false));
			innerExpr = g;
			term3 = y;
			term3 = term3.pow("1/2");
			innerExpr = innerExpr.times(term3);
			termC1 = termC1.over(innerExpr);
			Expression exprTmp23 = termC1;
			termC1 = sigmi;
			String lamName = PlasmaDB.Var.lam.name();
			lamName = lamName + "_" + modeTag;
			innerExpr = new Expression(tag + lamName);
			term3 = innerExpr;
			innerExpr = y;
			innerExpr = innerExpr.apply("sqrt");
			term3 = term3.over(innerExpr);
			innerExpr = term3;
			termC1 = termC1.plus(innerExpr);
			innerExpr = termC1;
			innerExpr = innerExpr.pow("2");
			innerExpr = innerExpr.plus(exprTmp23.pow("2"));
			termC1 = innerExpr.over(termC1);
			sigm1 = appl2Model.defineOn(PlasmaDB.Var.sigm, termC1, physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
		} 
		termC1 = new Expression("1E20");
		// Nn starts as a constant. The electron-electron branch overrides it with ne/(beta + eps).
		Expression Nn = appl2Model.defineOn(PlasmaDB.Var.Nn, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
		Expression yotta = appl2Model.variable(PlasmaDB.Var.yotta);
		// Td is referenced by its scoped name. In Boltzmann mode it is the global registered by
		// finish; otherwise the else branch at the end assigns it.
		Expression Td = new Expression(tag + PlasmaDB.Var.Td.name() + "_" + modeTag);
		Expression EN = Td.over(toTd);
		// The candidate field is sqrt(yotta/muN), and it is used only outside Boltzmann mode.
		Expression Emobility = new Expression(yotta.over(muN).apply("sqrt"));
		if (!isEEDF) {
			Emobility = appl2Model.define(PlasmaDB.Var.EN, Emobility, new Appl2Model.VarAssign[0]);
		} else {
			// In Boltzmann mode EN = Td/toTd, so EN follows the global Td_<modeTag>.
			Emobility = appl2Model.define(PlasmaDB.Var.EN, EN, new Appl2Model.VarAssign[0]);
		} 
		EN = new Expression(Td.times(Nn.over(toTd)));
		// E = Td*Nn/toTd, which equals EN*Nn in Boltzmann mode.
		Expression E = appl2Model.define(PlasmaDB.Var.E, EN, new Appl2Model.VarAssign[0]);
		innerExpr = y;
		Expression dest = innerExpr.apply("dest");
		Expression less = new Expression(y.toString() + "<" + dest.toString());
		// These build the text comparisons y<dest(y) and y>dest(y), which are used below as
		// factors inside the kop integrands.
		Expression greater = new Expression(y.toString() + ">" + dest.toString());
		Expression exprTmpKop = f.times(y.apply("sqrt"));
		termC1 = exprTmpKop.times(less);
		innerExpr = termC1;
		innerExpr = innerExpr.apply(kopName);
		termC1 = innerExpr;
		// A1 = kop(f*sqrt(y)*(y<dest(y))).
		Expression A1 = appl2Model.defineOn(PlasmaDB.Var.A1, new Expression(termC1), physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
		exprTmpKop = f.times(y.pow("3/2"));
		termC1 = exprTmpKop.times(less);
		innerExpr = termC1;
		innerExpr = innerExpr.apply(kopName);
		termC1 = innerExpr;
		// A2 = kop(f*y^(3/2)*(y<dest(y))).
		Expression A2 = appl2Model.defineOn(PlasmaDB.Var.A2, new Expression(termC1), physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
		exprTmpKop = f.times(greater);
		termC1 = exprTmpKop;
		termC1 = termC1.apply(kopName);
		// A3 = kop(f*(y>dest(y))). It is multiplied by y^(3/2) later, in Dbar.
		Expression A3 = appl2Model.defineOn(PlasmaDB.Var.A3, new Expression(termC1), physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
		Expression sige = appl2Model.variable(PlasmaDB.Var.sige);
		if (appCtxt.getModelApplProp(PlasmaDB.Res.eecolls.name()).getString(PlasmaDB.Res.eecolls.name()).equals(PlasmaDB.Res.Off.name())) {
			termC1 = g;
			innerExpr = y;
			innerExpr = innerExpr.pow("2");
			termC1 = termC1.times(innerExpr);
			term3 = sige;
			termC1 = termC1.times(term3);
			termC1 = termC1.neg();
			// Wbar = -gamma*y^2*sige.
			appl2Model.defineOn(PlasmaDB.Var.Wbar, new Expression(termC1), physics.selection(), new Appl2Model.VarAssign[0]);
			termC1 = E;
			innerExpr = Nn;
			termC1 = termC1.over(innerExpr);
			termC1 = termC1.pow("2");
			innerExpr = g;
			innerExpr = innerExpr.divide("3");
			termC1 = termC1.times(innerExpr);
			innerExpr = y;
			innerExpr = innerExpr.over(sigm1);
			termC1 = termC1.times(innerExpr);
			innerExpr = g;
			innerExpr = innerExpr.times(kb);
			innerExpr = innerExpr.times(Tg);
			innerExpr = innerExpr.times(y.pow("2"));
			innerExpr = innerExpr.times(sige);
			innerExpr = innerExpr.over(qe);
			termC1 = termC1.plus(innerExpr);
			// Dbar = (E/Nn)^2*(gamma/3)*y/sigm + gamma*kb*Tg*y^2*sige/qe. sigm1 is whichever
			// definition of sigm was made last above.
			appl2Model.defineOn(PlasmaDB.Var.Dbar, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
		} else {
			// electron-electron collisions: Coulomb logarithm and extra drift/diffusion terms
			termC1 = ep0;
			termC1 = termC1.times("2");
			term3 = qe;
			termC1 = termC1.times(term3);
			innerExpr = ebar.apply("nojac");
			termC1 = termC1.times(innerExpr);
			termC1 = new Expression(termC1.divide("3"));
			termC1 = termC1.pow("3/2");
			Expression exprTmpAng = termC1;
			innerExpr = exprTmpAng;
			innerExpr = innerExpr.times("12*pi");
			term3 = ne.apply("sqrt");
			term3 = term3.times(qe.pow("3"));
			innerExpr = new Expression(innerExpr.over(term3));
			// ang = 12*pi*(2*ep0*qe*nojac(ebar)/3)^(3/2)/(sqrt(ne)*qe^3). Its logarithm feeds ap.
			termC1 = appl2Model.defineOn(PlasmaDB.Var.ang, innerExpr, physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
			innerExpr = new Expression(qe);
			innerExpr = innerExpr.pow("2");
			innerExpr = innerExpr.times(g);
			innerExpr = innerExpr.times(termC1.apply("log"));
			term3 = ep0;
			term3 = term3.pow("2");
			term3 = term3.times("24*pi");
			innerExpr = innerExpr.over(term3);
			termC1 = innerExpr;
			// ap = qe^2*gamma*log(ang)/(24*pi*ep0^2).
			Expression ap = appl2Model.defineOn(PlasmaDB.Var.ap, termC1, physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
			termC1 = ne;
			// Adding eps keeps the denominator nonzero when beta is zero.
			innerExpr = beta.plus("eps");
			termC1 = new Expression(termC1.over(innerExpr));
			Expression Nnee = appl2Model.defineOn(PlasmaDB.Var.Nn, termC1, physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
			termC1 = new Expression(g.neg());
			termC1 = termC1.times(y.pow("2"));
			termC1 = termC1.times(sige);
			term3 = ap;
			term3 = term3.times(ne);
			term3 = term3.times(A1);
			term3 = term3.times("3");
			term3 = term3.over(Nnee);
			termC1 = termC1.minus(term3);
			// Wbar = -gamma*y^2*sige - 3*ap*ne*A1/Nnee, which overrides the plain form.
			appl2Model.defineOn(PlasmaDB.Var.Wbar, termC1, physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
			termC1 = E;
			innerExpr = Nnee;
			termC1 = termC1.over(innerExpr);
			termC1 = termC1.pow("2");
			innerExpr = g;
			innerExpr = innerExpr.divide("3");
			termC1 = termC1.times(innerExpr);
			innerExpr = y;
			innerExpr = innerExpr.over(sigm1);
			termC1 = termC1.times(innerExpr);
			innerExpr = g;
			innerExpr = innerExpr.times(kb);
			innerExpr = innerExpr.times(Tg);
			innerExpr = innerExpr.times(y.pow("2"));
			innerExpr = innerExpr.times(sige);
			innerExpr = innerExpr.over(qe);
			innerExpr = termC1.plus(innerExpr);
			termC1 = innerExpr;
			innerExpr = ap;
			innerExpr = innerExpr.times("2");
			term3 = ne;
			term3 = term3.over(Nnee);
			innerExpr = innerExpr.times(term3);
			term3 = A2;
			term3 = term3.plus(A3.times(y.pow("3/2")));
			innerExpr = innerExpr.times(term3);
			termC1 = termC1.plus(innerExpr);
			// Dbar = the plain form with Nnee in place of Nn, plus 2*ap*(ne/Nnee)*(A2 +
			// A3*y^(3/2)).
			appl2Model.defineOn(PlasmaDB.Var.Dbar, termC1, physics.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.OVERRIDE });
		} 
		termC1 = Emobility;
		innerExpr = muN;
		termC1 = termC1.apply("abs");
		termC1 = termC1.times(innerExpr);
		// w = |EN|*muN. EN here is the variable returned by whichever define branch ran above.
		appl2Model.define(PlasmaDB.Var.w, new Expression(termC1), new Appl2Model.VarAssign[0]);
		if (isEEDF) {
			Expression Rtot = appl2Model.variable(PlasmaDB.Var.Rtot);
			termC1 = g;
			String lamName = PlasmaDB.Var.lam.name();
			lamName = lamName + "_" + modeTag;
			innerExpr = new Expression(tag + lamName);
			termC1 = termC1.times(innerExpr);
			term3 = y;
			term3 = term3.apply("sqrt");
			termC1 = termC1.times(term3);
			termC1 = termC1.times(f);
			termC1 = new Expression(termC1.neg());
			// Rnorm = -gamma*lam_<modeTag>*sqrt(y)*f.
			termC1 = appl2Model.defineOn(PlasmaDB.Var.Rnorm, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
			termC1 = new Expression(Rtot.plus(termC1));
			// Sb = Rtot + Rnorm is the source term that defineEquations multiplies by test(f).
			appl2Model.defineOn(PlasmaDB.Var.Sb, termC1, physics.selection(), new Appl2Model.VarAssign[0]);
		} else {
			Td = toTd.times(Emobility.apply("abs"));
			// Outside Boltzmann mode no Td global exists, so Td_<modeTag> is assigned as
			// toTd*|EN|, with EN = sqrt(yotta/muN) from above.
			appl2Model.assignSuffixed(PlasmaDB.Var.Td, Td, new StringBuilder("_").append(modeTag).toString(), new Appl2Model.VarAssign[0]);
		} 
	}
}
