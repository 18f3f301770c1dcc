package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * This class defines the velocity condition for the walls.
 */
public class VelocityBoundaryCondition implements PhysicsHook {

	/**
	 * Define the velocity boundary conditions.
	 *
	 * @param m   The current model.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature to update.
	 */
	public void defineVariables(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
		LocalSelection sel = f.selection();
		Expression bnd_U = null;
			SpaceDim sdim = ctx.getSDim(m.getFrame());
			Expression uMesh = m.getVariable(ApiVar.normal);
		// A 2D geometry uses a tangent built from the normal, and any other geometry projects the
		// given wall velocity onto the boundary.
		if (ctx.getSDimMax()==2)
		{
			Expression meshVel = m.declareVariable(Var.uvw.name(), f, m.varOptions().doPlot(false));
			// tangential direction built from the normal components
			Expression[] meshN = ExprUtil.components(uMesh);
			// The tangent is the normal rotated by 90 degrees, e.g. n = (0,1) gives (1,0), and the
			// axisymmetric case uses the first and third components.
			String[] meshBC = ctx.isAxisymmetric()
					? new String[]{meshN[2].toString(), "0", meshN[0].negate().toString()}
					: new String[]{meshN[1].toString(), meshN[0].negate().toString(), "0"};
			meshVel = meshVel.times(new Expression(sdim, null, meshBC));
			// If the swirl component is included it will be added to the boundary condition here
			if (ctx.getProp(Res.SwirlFlow.name())!=null && 
						ctx.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1")){
				Expression swirlVel = m.declareVariable(Var.vw.name(), f, m.varOptions().doPlot(false));
				meshVel = meshVel.plus(new Expression(sdim, null, new String[]{new String("0"), swirlVel.toString(), new String("0")}));
			}
			bnd_U = meshVel;
		}
		else 
		{
			Expression meshVel = m.declareVariable(Var.uvwwall.name(), f, m.varOptions().doPlot(false));
			Expression meshN = meshVel.norm();
			// The normal part is removed, and the magnitude taken before that is reapplied: wall
			// velocity (3,0,4) with n = (0,0,1) gives (5,0,0).
			meshVel = meshVel.minus(meshVel.dot(uMesh).times(uMesh));
			// Dividing by at least sqrt(eps) avoids division by zero when the given velocity is
			// purely normal.
			Expression meshT = meshVel.divide(ExprUtil.call("max", new Expression[]{meshVel.norm(), new Expression("eps").applyFunction("sqrt")}).applyFunction("nojac"));
			bnd_U = meshT.times(meshN.applyFunction("nojac"));
		}
		m.assignVariable(Var.ubnd, bnd_U, sel, Appl2Model.VarAssign.vector);
	}
}
