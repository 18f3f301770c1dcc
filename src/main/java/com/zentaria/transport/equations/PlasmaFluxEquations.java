/*
 * Builds two highlighted boundary flux equations, for the normal components of Gamma and Gammaeps.
 * Each sets that component equal to (1-re)/(1+re) times a thermal term minus a bracketed sum of
 * flux terms. The equations are collected in a Vector and added in order.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.EquationText;
import com.zentaria.transport.util.PlasmaDB;

import java.util.Vector;

public class PlasmaFluxEquations extends EquationSet {

	public PlasmaFluxEquations(AppContext appContext) {
		Vector eq = new Vector();
		EquationText eqText = new EquationText();
		// appendDot forms the normal component of Gamma, and the ratio (1-re)/(1+re) is built from
		// re's symbol with string prefixes.
		eqText.appendDot(PlasmaDB.Var.n.symbol(), PlasmaDB.Var.Gamma.symbol()).append(" = ").appendFraction("1-"+PlasmaDB.Var.re.symbol(), "1+"+PlasmaDB.Var.re.symbol());
		EquationText eqText2 = new EquationText();
		// The thermal term is (1/2) nue_th ne; the second equation uses 5/6 and en instead.
		eqText2.appendFraction("1","2").append(PlasmaDB.Var.nue_th.symbol()).append(PlasmaDB.Var.ne.symbol());
		eqText.append("\\left(").appendEquation(eqText2).append("\\right)");
		
		EquationText eqText3 = new EquationText();
		eqText3.append(PlasmaDB.Var.sflux.symbol()).append(" + ").append(PlasmaDB.Var.thflux.symbol());	
		eqText.append(" - \\left(").appendEquation(eqText3).append("\\right)");
		
		eq.add(eqText.highlight());		
		EquationText eqText4 = new EquationText();
		eqText4.appendDot(PlasmaDB.Var.n.symbol(), PlasmaDB.Var.Gammaeps.symbol()).append(" = ").appendFraction("1-"+PlasmaDB.Var.re.symbol(), "1+"+PlasmaDB.Var.re.symbol());
		EquationText eqText5 = new EquationText();
		eqText5.appendFraction("5","6").append(PlasmaDB.Var.nue_th.symbol()).append(PlasmaDB.Var.en.symbol());
		eqText4.append("\\left(").appendEquation(eqText5).append("\\right)");
		
		EquationText eqText6 = new EquationText();
		eqText6.append(PlasmaDB.Var.seflux.symbol()).append(" + ");
		// th_ebar multiplies thflux inside parentheses, which sets this bracket apart from the
		// first equation's plain sflux + thflux.
		eqText6.append(PlasmaDB.Var.th_ebar.symbol()+"(").append(PlasmaDB.Var.thflux.symbol()).append(")");
		eqText4.append(" - \\left(").appendEquation(eqText6).append("\\right)");
		
		eq.add(eqText4.highlight());
		
		// The raw Vector holds only EquationText objects, so the typed toArray result can be cast
		// for addAll.
		addAll((EquationText[])eq.toArray(new EquationText[0]));		
	}
	
}
