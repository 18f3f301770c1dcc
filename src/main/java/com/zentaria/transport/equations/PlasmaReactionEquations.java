/*
 * Builds the display equations for a plasma reaction: the rate r as the forward constant times a
 * concentration product, then an optional sticking formula for that constant and an optional
 * Arrhenius expression. The builders are collected in order and added to the group together at the
 * end.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

import java.util.Vector;

public class PlasmaReactionEquations extends EquationGroup {

	public PlasmaReactionEquations(
			final AppContext appctx,
			final PhysicsFeature pf) {
		
		final Vector<EquationBuilder> equations = new Vector<EquationBuilder>();
		
		final String useProduct = pf.getString(PlasmaDB.Res.SpecifyReactionUsing.name());
		final EquationBuilder r = new EquationBuilder();
		r.append(RelDB.Var.r.symbol()).append(" = ");
		r.append(RelDB.Var.ksf.symbol()).append("\\prod_{k=1}^{Q}{").append(RelDB.Var.c.symbol()+"_k");
		r.append("^{").append("\\nu}}");
		equations.add(r.finish());
		String gammaf = RelDB.Var.gammaf.symbol();
		
	
		// Only the UseSticking value of the SpecifyReactionUsing setting adds the sticking
		// formula. Any other value leaves ksf as a plain symbol.
		if (useProduct.equals(PlasmaDB.Res.UseSticking.name())) {
			final EquationBuilder frac = new EquationBuilder();
			frac.append("\\left(").fraction(RelDB.Var.gammaf.symbol(), "1 - " + RelDB.Var.gammaf.symbol() + "/2").append("\\right)");
			final EquationBuilder sticking = new EquationBuilder();
			sticking.append(RelDB.Var.ksf.symbol()).append(" = ");
			final String MotzWise = pf.getString(PlasmaDB.Res.MotzWise.name());
			// When the MotzWise setting equals the t resource name, the gammaf/(1 - gammaf/2)
			// factor is prepended and gammaf becomes 1 in the following fraction, so the
			// coefficient appears only once.
			if (MotzWise.equals(VariableDB.ApiRes.t.name())) {
				sticking.append(frac);
				gammaf = "1";
			}
			
			// Without that factor this yields ksf = gammaf/(Gammat)^m · 1/4 · sqrt(8 R T/(pi F)).
			sticking.fraction(gammaf, "(" + RelDB.Var.Gammat.symbol() + ")^{m}");
			sticking.fraction("1", "4");
			sticking.append("\\sqrt{").
				fraction("8"+PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.symbol()+RelDB.Var.T.symbol(), "{\\pi}" + PhysicsDB.Var.F.symbol()).append("}");
			equations.add(sticking.finish());
		}
		
		//Arrhenius expression
		if (pf.getString(RelDB.Var.useArrhenius.name()).equals("1")) {
			final EquationBuilder arrhenius = new EquationBuilder();
			// Under sticking, the Arrhenius form defines gammaf, which then feeds the sticking
			// formula above instead of replacing ksf directly.
			if (useProduct.equals(PlasmaDB.Res.UseSticking.name()))
				arrhenius.append(RelDB.Var.gammaf.symbol());
			else
				arrhenius.append(RelDB.Var.ksf.symbol());
			arrhenius.append(" = ");
			arrhenius.append(RelDB.Var.af.symbol()).append(RelDB.Var.T.symbol()).append("^{");
			arrhenius.append(RelDB.Var.bf.symbol()).append("}\\textrm{exp}(-").append(RelDB.Var.ef.symbol());
			arrhenius.append("/").append(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.symbol() + RelDB.Var.T.symbol()).append(")");
			equations.add(arrhenius);
		}
		
		addEquations(equations.toArray(new EquationBuilder[0]));
	}

}
