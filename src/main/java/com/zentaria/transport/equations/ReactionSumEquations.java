/*
 * Builds two display equations that sum stoichiometry-weighted rates over reactions j: R from the
 * rates r_j and Rsurf from the surface rates q_j. Each is finished and added in that order, and
 * the text depends only on RelDB symbols.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

import java.util.Vector;

public class ReactionSumEquations extends EquationGroup {

	public ReactionSumEquations(
			final AppContext appctx,
			final PhysicsFeature pf) {
		
		final Vector<EquationBuilder> equations = new Vector<EquationBuilder>();
		
		final EquationBuilder smallR = new EquationBuilder();
		smallR.append(RelDB.Var.R.symbol() + " = ");
		smallR.append("\\sum_{j} \\nu_{j} " + RelDB.Var.r.symbol() + "_{j}");
		equations.add(smallR.finish());
		
		final EquationBuilder bigR = new EquationBuilder();
		bigR.append(RelDB.Var.Rsurf.symbol() + " = ");
		bigR.append("\\sum_{j} \\nu_{j} " + RelDB.Var.q.symbol() + "_{j}");
		equations.add(bigR.finish());
		
		addEquations(equations.toArray(new EquationBuilder[0]));
	}

}
