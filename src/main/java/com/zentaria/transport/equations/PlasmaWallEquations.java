/*
 * Adds two equations, ne = newall and ebar = ebarwall, each built in a fresh EquationText, wrapped
 * and added in that order.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.EquationText;
import com.zentaria.transport.util.PlasmaDB;

import java.util.Vector;

public class PlasmaWallEquations extends EquationSet {

	public PlasmaWallEquations(AppContext appContext) {
		Vector eq = new Vector();
		EquationText eqText = new EquationText();
		eqText.append(PlasmaDB.Var.ne.symbol()).append(" = ").append(PlasmaDB.Var.newall.symbol());
		eq.add(new EquationText().wrap(eqText));
		// eqText is reassigned rather than cleared, so the first wrapped equation keeps its own
		// content.
		eqText = new EquationText();
		eqText.append(PlasmaDB.Var.ebar.symbol()).append(" = ").append(PlasmaDB.Var.ebarwall.symbol());
		eq.add(new EquationText().wrap(eqText));
		addAll((EquationText[])eq.toArray(new EquationText[0]));
	}
	
}
