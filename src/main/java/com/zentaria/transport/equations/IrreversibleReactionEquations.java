/*
 * Builds the display equations for an irreversible reaction feature. When the feature's reaction
 * type is irrev, it emits a rate q as the forward rate constant times a product of concentrations
 * raised to nu. If the af entry is active, it also emits an Arrhenius expression for that
 * constant. For any other reaction type the group stays empty.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

import java.util.Vector;

public class IrreversibleReactionEquations extends EquationGroup {
	
	public IrreversibleReactionEquations(
			final AppContext appctx,
			final PhysicsFeature pf) {
		// The product index letter is i under the ReactionEngineering application mode and k under
		// any other mode, and both the \prod bound and the concentration subscript use it.
		final String index = appctx.getApplModeID().getID().equals(RelDB.Res.ReactionEngineering.name()) ? "i" : "k"; 
		final Vector<EquationBuilder> equations = new Vector<EquationBuilder>();
		
		if (pf.getString(RelDB.Var.rType.name())
				.equals(RelDB.Res.irrev.name())) {
			// Equation for irreversible reactions

			final EquationBuilder q = new EquationBuilder();
			q.append(RelDB.Var.q.symbol()).append(" = ");
			q.append(RelDB.Var.ksf.symbol());

			q.append("\\prod_{" + index + "=1}^{Q}")
				.append(RelDB.Var.c.symbol() + "_" + index)
				.append("^{\\nu}");
			equations.add(q.finish());
			
			// This writes ksf = af T^bf exp(-ef/(R_g T)), with the gas constant written as the
			// literal R_g.
			if (pf.isActive(RelDB.Var.af.name())) { 
				// Arrhenius expression
				final EquationBuilder arrhenius = new EquationBuilder();
				arrhenius.append(RelDB.Var.ksf.symbol()).append(" = ");
				arrhenius.append(RelDB.Var.af.symbol()).append(RelDB.Var.T.symbol()).append("^{");
				arrhenius.append(RelDB.Var.bf.symbol()).append("}\\textrm{exp}(-").append(RelDB.Var.ef.symbol());
				arrhenius.append("/").append("R_g").append(RelDB.Var.T.symbol()).append(")");
				equations.add(arrhenius.finish());
			}
		}
		addEquations(equations.toArray(new EquationBuilder[0]));
	}
}
