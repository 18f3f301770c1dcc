/*
 * Builds two framed flux-balance formulas for species i on the u and d sides, one per side. Each
 * sets minus the dot product of the a symbol with Ds_{s,i} times that side's concentration
 * gradient equal to Ds_{s,i}/ds times a concentration difference.
 */
package com.zentaria.transport.equations;

import static com.zentaria.transport.util.MassTransportDB.Var.*;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.ExpressionBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class DiffusiveFlux extends EquationSet {
	private static String speciesSubscript = "_{i}";
	public DiffusiveFlux(String sp, StudyFeature sf, PhysicsFeature phf, AppContext ac) {
		// sp is the species symbol; the side subscripts "i, u" and "i, d" are appended to it.
		String ciu = sp + "_{i, \\textrm{u}}";
		String cid = sp + "_{i, \\textrm{d}}";
		String ci = sp + speciesSubscript;
		ExpressionBuilder jiu = new ExpressionBuilder();
		ExpressionBuilder jid = new ExpressionBuilder();
		ExpressionBuilder con1 = new ExpressionBuilder();
		ExpressionBuilder con2 = new ExpressionBuilder();
		ExpressionBuilder con3 = new ExpressionBuilder();
		ExpressionBuilder con4 = new ExpressionBuilder();

		// con1 and con2 are opposite differences (u minus d and d minus u), so the two right-hand
		// sides are negatives of each other.
		con1.append("(").append(ciu).append(" - ").append(cid).append(" )");
		con2.append("(").append(cid).append(" - ").append(ciu).append(" )");
		con3.dotProduct(" - " + VariableDB.ApiVar.a.symbol(), Ds.symbol() + "_{\\textrm{s},i}"+" \\nabla "+ciu);
		con4.dotProduct(" - " + VariableDB.ApiVar.a.symbol(), Ds.symbol() + "_{\\textrm{s},i}"+" \\nabla "+cid);
		jiu.frac(Ds.symbol() + "_{\\textrm{s},i}", ds.symbol()).appendExpression(con1);
		jid.frac(Ds.symbol() + "_{\\textrm{s},i}", ds.symbol()).appendExpression(con2);

		// Only the right-hand sides are framed; the gradient forms on the left stay plain.
		addEquation(con3.append(" = ").appendExpression(jiu.framed()));
		addEquation(con4.append(" = ").appendExpression(jid.framed()));
	}
}
