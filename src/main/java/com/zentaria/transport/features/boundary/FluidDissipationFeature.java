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
	public FluidDissipationFeature(AppContext paramAppContext) {
		super(paramAppContext);
	}

	@Override
	public void defineEquations(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature) {
		PhysicsProp localPhysicsProp = paramAppContext.getModelApplProp(getPropName());
		LocalSelection localLocalSelection = paramAppContext.getModelApplMode().selection();
		SpaceDim localSpaceDim = paramAppContext.getSDim(paramAppl2Model.getFrame());
		Frame localFrame = paramAppContext.getFrame(FrameType.spatial);
		if (localPhysicsProp.isActive(TransportDB.Var.delid.name())) {
			Expression localExpression1 = paramAppl2Model.getVar(TransportDB.Var.delid);
			String str = localFrame.varNameSuffix();
			Expression localExpression2 = new Expression("h" + str);
			Expression localExpression3 = paramAppl2Model.getPhysicsVar(PhysicsDB.Var.W);
			Expression localExpression4 = paramAppl2Model.getVar(TransportDB.Var.epsilon_p);
			Expression localExpression5 = paramAppl2Model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
			Expression localExpression6 = localSpaceDim.coordinates();
			Expression localExpression7 = localExpression5.grad(localSpaceDim);
			if (paramAppContext.getSDim(paramAppl2Model.getFrame()).getType() == SDimType.AXI2D) {
				localExpression5 = ExprUtil.axisymmetric(new Expression(localExpression5));
				localExpression7.at(new int[] { 0, 1 }).element().setValue("0");
				localExpression7.at(new int[] { 1, 1 }).element().setValue("0");
			}
			Expression localExpression8 = localExpression7.divide(localExpression7.derivative());
			Expression localExpression9 = localExpression3.times(localExpression4.pow("2")).times(localExpression5.dot(localExpression6));
			localExpression1 = localExpression1.times(localExpression2).times(localExpression9.norm()).times(localExpression8).finish();
			paramAppl2Model.addWeak(localExpression1, localLocalSelection, new boolean[0]);
		}
	}
}
