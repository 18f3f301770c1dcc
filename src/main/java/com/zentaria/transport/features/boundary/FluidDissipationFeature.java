/*
 * Adds a weak-form dissipation term on the mode's selection, but only when the delid variable is
 * active in the property. The term is delid times the mesh-size variable, times the norm of
 * W·epsilon_p²·(u·x), times the velocity gradient divided by its test-function derivative. In
 * axisymmetric 2D, the velocity is replaced by its axisymmetric form and two gradient entries are
 * zeroed before the term is built.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.TransportDB;

public class FluidDissipationFeature 
extends StabilizationCondition
{
	public FluidDissipationFeature(AppContext context) {
		super(context);
	}

	@Override
	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		PhysicsProp prop = context.getModelApplProp(getPropName());
		LocalSelection selection = context.getModelApplMode().selection();
		SpaceDim spaceDim = context.getSDim(model.getFrame());
		Frame frame = context.getFrame(FrameType.spatial);
		if (prop.isActive(TransportDB.Var.delid.name())) {
			Expression delid = model.getVar(TransportDB.Var.delid);
			String suffix = frame.varNameSuffix();
			// Refers to the mesh-size variable by name: "h" followed by the spatial frame's
			// suffix.
			Expression meshSize = new Expression("h" + suffix);
			Expression localExpression3 = model.getPhysicsVar(PhysicsDB.Var.W);
			Expression epsilonP = model.getVar(TransportDB.Var.epsilon_p);
			Expression velocity = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
			Expression coordinates = spaceDim.coordinates();
			Expression velocityGrad = velocity.grad(spaceDim);
			if (context.getSDim(model.getFrame()).getType() == SDimType.AXI2D) {
				velocity = ExprUtil.axisymmetric(new Expression(velocity));
				velocityGrad.at(new int[] { 0, 1 }).element().setValue("0");
				velocityGrad.at(new int[] { 1, 1 }).element().setValue("0");
			}
			Expression localExpression8 = velocityGrad.divide(velocityGrad.derivative());
			Expression localExpression9 = localExpression3.times(epsilonP.pow("2")).times(velocity.dot(coordinates));
			// finish() closes the built product before it is handed to addWeak.
			delid = delid.times(meshSize).times(localExpression9.norm()).times(localExpression8).finish();
			model.addWeak(delid, selection, new boolean[0]);
		}
	}
}
