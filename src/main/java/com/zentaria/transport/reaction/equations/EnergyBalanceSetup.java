/*
 * Builds a lumped temperature equation for the reactor. defineVariables wraps five feature strings
 * as model variables. defineEquations reads them back, together with reactor volume and pressure,
 * and assembles one ODE residual for the scoped temperature. It also recreates a global
 * initial-value node. finish substitutes T with its ODE state and declares that state on the same
 * ODE named "ODE". Both defineEquations and finish return at once when the physics is synchronized
 * with another physics.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.Ode;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB;

import java.util.Vector;

public class EnergyBalanceSetup implements ModelHook, PhysicsHook
{	
	public void defineVariables(Appl2Model ctxApl2Odel, AppContext ctxAppContext, PhysicsFeature ctxPhysicsFeature)
	{
		String varName;
		VariableInfo vinfo;
		Expression expr;

		// One VariableInfo is shared by all five variables below, each with full scope and
		// plotting off.
		vinfo = ctxApl2Odel.newVariableInfo().useFullScope(true).doPlot(false);

		// Each value is read from the feature under the enum constant's exact name, then wrapped
		// unchanged as an Expression.
		varName = RelDB.Var.ws.name();
		expr = new Expression(ctxPhysicsFeature.getString(varName));
		ctxApl2Odel.setVariable(RelDB.Var.ws, expr, vinfo);

		varName = RelDB.Var.Cpheat.name();
		expr = new Expression(ctxPhysicsFeature.getString(varName));
		ctxApl2Odel.setVariable(RelDB.Var.Cpheat, expr, vinfo); // specific heat

		varName = RelDB.Var.Qheat.name();
		expr = new Expression(ctxPhysicsFeature.getString(varName));
		ctxApl2Odel.setVariable(RelDB.Var.Qheat, expr, vinfo);

		varName = RelDB.Var.Qext.name();
		expr = new Expression(ctxPhysicsFeature.getString(varName));
		ctxApl2Odel.setVariable(RelDB.Var.Qext, expr, vinfo);

		varName = RelDB.Var.T0.name();
		expr = new Expression(ctxPhysicsFeature.getString(varName));
		ctxApl2Odel.setVariable(RelDB.Var.T0, expr, vinfo);
	}

	public void defineEquations(Appl2Model ctxApl2Odel, AppContext ctxAppContext, PhysicsFeature ctxPhysicsFeature)
	{
		// builds the temperature ODE of the reactor energy balance and its initial values
        Physics ctxPhysics = ctxAppContext.getModelApplMode();
        boolean bSyncWithModule = MultiphysicsSync.isSynchronized(ctxPhysics); // synchronized with another physics
		if (bSyncWithModule)
		{
			// Returning here leaves both the ODE and the temperature init node untouched.
			return;
		}
		Selection physicsSelection = ctxApl2Odel.physicsSelection();
		String strMixtureType = ctxAppContext.getModelApplProp(RelDB.Res.mixture.name()).getString(RelDB.Res.mixture.name());
		String strReactorType = ctxAppContext.getModelApplProp(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name());
		// heat capacity, temperature, heat source, volume and pressure variables
		Expression Cpheat_expr = ctxApl2Odel.getVariable(RelDB.Var.Cpheat);
		Expression T0_expr = ctxApl2Odel.getVariable(RelDB.Var.T0);
		Expression ws_expr = ctxApl2Odel.getVariable(RelDB.Var.ws);
		Expression Qheat_expr = ctxApl2Odel.getVariable(RelDB.Var.Qheat);
		Expression Qext_expr = ctxApl2Odel.getVariable(RelDB.Var.Qext);
		Expression Volume_expr = ctxApl2Odel.getVariable(RelDB.Var.Vr);
		Expression Pressure_expr = ctxApl2Odel.getVariable(RelDB.Var.p);
        // Volume times heat capacity becomes the coefficient of the temperature derivative in the
        // non-plug-flow branch.
        Expression vrCp_expr = Volume_expr.times(Cpheat_expr);
        // Diffusion and convection are fixed at zero, and only the diffusion term enters the
        // residual.
        Expression Diffusion_expr = new Expression("0");
        Expression Convection_expr = new Expression("0");

        // T is taken in the "ode" scope over the physics selection, the same scoped name that
        // finish declares as the ODE state.
        Expression T_expr = ctxApl2Odel.getScopedVariable(RelDB.Var.T, "ode", physicsSelection); 
		Expression RHS_expr, LHS_expr;

        LHS_expr = new Expression("0");
		// Plug flow uses Cp*dT - ws - Qheat - Qext directly, with no volume factor and no
		// total-flux term.
		if (strReactorType.equals(RelDB.Res.plugflow.name()))
		{
            LHS_expr = LHS_expr.plus(Cpheat_expr.times(T_expr.diff(ctxAppContext.getSDim(ctxApl2Odel.geomIndex()))).minus(ws_expr).minus(Qheat_expr).minus(Qext_expr));
            RHS_expr = LHS_expr;
		}
		else
		{
            // For other reactor types the extra terms start as 0 - ws - Qheat - Qext.
            Expression dQtot_expr = ReactionUtil.totalFluxVariable(ctxApl2Odel, ctxAppContext);
            RHS_expr = Diffusion_expr.minus(ws_expr).minus(Qheat_expr).minus(Qext_expr);
			if (strMixtureType.equals(RelDB.Res.gas.name()))
			{
				// Gas mixtures also subtract Vr times the derivative of p.
				RHS_expr = RHS_expr.minus(Volume_expr.times(Pressure_expr.diff(ctxAppContext.getSDim(ctxApl2Odel.geomIndex()))));
			}

			// Only the two CSTR variants and semibatch subtract the total flux; any other type
			// keeps the terms without it.
			if (strReactorType.equals(RelDB.Res.cstrvol.name()) || strReactorType.equals(RelDB.Res.cstrmass.name())
					|| strReactorType.equals(RelDB.Res.semibatch.name()))
			{

				RHS_expr = RHS_expr.minus(dQtot_expr);
			}

			LHS_expr = vrCp_expr.times(T_expr.diff(ctxAppContext.getSDim(ctxApl2Odel.geomIndex())));
			// For a gas CSTR the residual becomes Vr*Cp*dT - ws - Qheat - Qext - Vr*dp - dQtot.
			RHS_expr = LHS_expr.plus(RHS_expr);
		}

		// finish fetches this same "ODE" object to set its state, so the names must match.
		Ode ode = ctxApl2Odel.getOde("ODE", true);
		Vector vRHS = new Vector();
		vRHS.add(RHS_expr);
		ctxApl2Odel.setOdeEquations(ode, new String[]
		{ T_expr.toString().trim() }, vRHS);

		String sanitizeTag = "_"+ctxPhysics.tag();

		//remove T_init feature first
		String initTag = "init_"+RelDB.Var.T.name()+sanitizeTag;
		// The node tag combines T's name with the physics tag, so each physics instance rebuilds
		// its own node from the current T0 on every call.
		ctxAppContext.getModel().init().remove(initTag);
		Init initNode = (Init)ctxAppContext.getModel().init().create(initTag);
		initNode.setDerivedFrom(ctxPhysics);
		// T starts at T0, and the variable named T plus "t" starts at zero.
		initNode.set(T_expr.toString(), T0_expr.toString()).set(T_expr.toString().trim()+"t", "0");
		// The initial values apply to the whole model rather than a selection.
		initNode.selection().global();

	}

	public void finish(Appl2Model ctxApl2Odel, AppContext ctxAppContext, PhysicsFeature ctxPhysicsFeature)
	{
        Physics ctxPhysics = ctxAppContext.getModelApplMode();
        boolean bSyncWithModule = MultiphysicsSync.isSynchronized(ctxPhysics); // synchronized with another physics
		if (bSyncWithModule) 
		{
			return;
		}
		// substitute the temperature with its ODE state variable
		Expression expr;

		String quant = RelDB.Var.T.name();
		// The name is the model's variable prefix, then T's name, then "ode".
		String sodeExp = ctxApl2Odel.varPrefix() + quant + "ode";
		expr = new Expression(sodeExp);
		// Every use of T in this physics now refers to the ODE variable, with no extra
		// assignments.
		ctxApl2Odel.substituteVariable(RelDB.Var.T, expr, new Appl2Model.VarAssign[0]);

		expr = ctxApl2Odel.getScopedVariable(RelDB.Var.T, "ode", ctxApl2Odel.physicsSelection());

		Ode ode = ctxApl2Odel.getOde("ODE", true);
		// Declares the scoped T as the state of the ODE that defineEquations filled with the
		// residual.
		ode.state(new String[]
		{ expr.toString().trim() });
	}
}
