/*
 * Sets up an inlet or outlet boundary feature for a flow model, choosing one of two sets of
 * TransportDB variables at construction from the entrance flag. defineVariables declares the
 * boundary parameters and, unless the initial-pressure parameter is active, a local velocity
 * variable built from a and the velocity field. finish turns that local variable into an ODE whose
 * unknown is the boundary pressure, driving it toward the V0 value or toward Area times Uav.
 * defineEquations fills a Workspace from the velocity and pressure fields and adds buildFlux minus
 * buildStiffness as a weak term, with an optional zero-velocity constraint. The suffix links the
 * local variables, the ODE name and the pressure reference, so finish relies on the variables
 * defineVariables created.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.ScopedVariable;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Ode;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsUtil;
import com.zentaria.transport.util.TransportDB;

import java.util.Vector;

public class InletOutletBoundary implements ModelHook, PhysicsHook
{

	/**
	 * True selects the entrance variable set and negates the velocity product in defineVariables;
	 * false selects the exit set.
	 */
	private boolean entrance = false;
	private VariableDataBase lengthVar = null;
	private VariableDataBase initialPressureVar = null;
	private VariableDataBase inletVelocityVar = null;
	private VariableDataBase pressureVar = null;
	private VariableDataBase diffusionZVar = null;
	/**
	 * Appended to the local-variable names and to the ODE name, so entrance and exit features can
	 * share one model without name clashes.
	 */
	private String suffix = null;


	public InletOutletBoundary(boolean entrance_in, String suffix_in)
	{		
		entrance = entrance_in;
		
		if(entrance)
		{
			lengthVar = TransportDB.Var.Lentr;
			initialPressureVar = TransportDB.Var.p0_entr;
			inletVelocityVar = TransportDB.Var.Vinl;
			pressureVar = TransportDB.Var.Pinl;
			diffusionZVar = TransportDB.Var.Dzentr;
		}
		else
		{
			lengthVar = TransportDB.Var.Lexit;
			initialPressureVar = TransportDB.Var.p0_exit;
			inletVelocityVar = TransportDB.Var.Vout;
			pressureVar = TransportDB.Var.Pout;
			diffusionZVar = TransportDB.Var.Dzexit;
		}
		
		suffix = suffix_in;

	}

	/**
	 * Returns at once on an empty selection. Uav, then V0, then initial pressure are tested in
	 * that order, so only the first active one is defined in the if-chain.
	 */
	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat)
	{
		
		if(feat.selection().isEmpty())
			return;
		
		if(feat.isActive(TransportDB.Var.Uav.name()))
		{
			Expression Uavt = new Expression(feat.getString(TransportDB.Var.Uav.name()));

			m.defineVariable(TransportDB.Var.Uav,Uavt,suffix,new Appl2Model.VarAssign[] {Appl2Model.VarAssign.explicit});

		}
		else if(feat.isActive(TransportDB.Var.V0.name()))
		{
			Expression V0t = new Expression(feat.getString(TransportDB.Var.V0.name()));
			
			m.defineVariable(TransportDB.Var.V0,V0t,suffix,new Appl2Model.VarAssign[] {Appl2Model.VarAssign.explicit});
						
			// The Dz parameter is read only in 2D non-axisymmetric models and only in the V0
			// branch.
			if(ctx.getNSDims() == 2 && !ctx.isAxisymmetric())
			{
				Expression dzexpr = new Expression(feat.getString(diffusionZVar.name()));
				m.defineVariable(diffusionZVar,dzexpr,suffix,new Appl2Model.VarAssign[] {Appl2Model.VarAssign.explicit});
			}
			
		}
		else if(feat.isActive(initialPressureVar.name()))
		{
			m.addParameter(initialPressureVar.name(),feat,m.newVarInfo().doPlot(false));
		}


		// The length parameter is added whenever the selection is not empty, whichever branch ran
		// above.
		m.addParameter(lengthVar.name(),feat,m.newVarInfo().doPlot(false));

		// This is a separate test, so an active initial pressure suppresses the velocity variable
		// even when Uav or V0 is also active.
		if(!feat.isActive(initialPressureVar.name()))
		{
			VariableRef velocity = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
			// With no velocity field, the velocity variable and Area are both left undefined.
			if(velocity == null)
				return;

			Expression Vel_n = (m.variable(VariableDB.ApiVar.a)).dot(velocity);

			// At the entrance the sign is flipped, so the same prescribed value means flow in the
			// opposite direction to a.
			if(entrance)
				Vel_n = Vel_n.neg();

			// hasParam is checked first, so a feature without the Dz parameter skips this scaling.
			if(feat.hasParam(diffusionZVar.name()) && feat.isActive(diffusionZVar.name()))
			{
				Expression  diffRe = m.localVariable(diffusionZVar,suffix,feat.selection());
				Vel_n = Vel_n.mult(diffRe);
			}


			// dz scaling needs dz among the mode's property tags and active. buildFlux and
			// buildStiffness instead test whether ctx.getProp returns non-null.
			boolean dzPresent = false;
			if(com.zentaria.util.methods.ArrayUtil.contains(ctx.getModelApplMode().prop().tags(), TransportDB.Var.dz.name())
					&& ctx.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name()))
				dzPresent=true;
			if(dzPresent)
			{
				Expression dz = m.variable(TransportDB.Var.dz);
				Vel_n = Vel_n.mult(dz);
			}

			// The velocity variable is defined in the spatial frame. finish reads it back under
			// the same name and suffix.
			m.defineLocalVariable(inletVelocityVar,suffix,Vel_n,feat.selection(),ctx.getFrame(FrameType.spatial),new Appl2Model.VarAssign[0]);
			
			if(feat.isActive(TransportDB.Var.Uav.name()))
			{
				// Area is the constant 1, so in finish the Uav target reduces to Uav itself.
				m.defineLocalVariable(TransportDB.Var.Area,suffix,new Expression("1"),feat.selection(),ctx.getFrame(m.frameType()),new Appl2Model.VarAssign[0]);
			}
		}

	}

	/**
	 * Returns without adding anything if either field is missing. The Workspace must be fully
	 * filled before buildFlux and buildStiffness, which only read from it.
	 */
	public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature feat)
	{		
		InletOutletBoundary.Workspace wksp = new InletOutletBoundary.Workspace();
		wksp.velocityField = m.getField(PhysicalQuantityID.VELOCITY, new String[0]);
		wksp.pressureField = m.getField(PhysicalQuantityID.PRESSURE, new String[0]);
		if(wksp.velocityField == null || wksp.pressureField == null)
			return;

		SpaceDim spc = ctx.getSDim(m.frameType());
		LocalSelection sel = feat.getSelection();

		String modelID = ctx.getModelApplMode().identifierDot();
		wksp.velocityGradient = wksp.velocityField.grad(spc);
		wksp.velocityTrace = wksp.velocityGradient.transpose();
		wksp.velocityDerivative = (wksp.velocityField.test()).grad(spc);
		wksp.pressureDerivative = (wksp.pressureField.test()).grad(spc);
		wksp.velocityNorm = wksp.velocityField.grad(spc).sum();
		wksp.lengthScale = m.variable(lengthVar);
		wksp.meshVar = m.localVariable(VariableDB.ApiVar.a,"mesh",sel);
		wksp.viscosityTerm = getViscosity(m,feat);
		wksp.densityTerm = getDensity(m,feat);


		// With an active initial pressure the parameter is used directly. Otherwise a root-scoped
		// variable is built from the model identifier, pressureVar and suffix, the same pieces
		// finish uses to name its ODE.
		if(feat.isActive(initialPressureVar.name()))
		{
			wksp.initialPressure = m.variable(initialPressureVar);
		}
		else
		{

			wksp.initialPressure = new ScopedVariable(modelID+pressureVar+suffix).withScope(m.rootScope());
		}



		// The stiffness part is subtracted from the flux, and the result is expanded from the
		// frame's dimension up to getSDimMax before being added.
		Expression boundary = buildFlux(m,ctx,feat,wksp).minus(buildStiffness(m,ctx,feat,wksp)).expand(spc, ctx.getSDimMax());

		m.addWeak(boundary,feat.selection(),new boolean[0]);

		// The constraint is added only when the option string is exactly "1".
		if(feat.getString(TransportDB.Res.ConstrainEndPointsToZero.name()).equals("1"))
		{
			// A copy is narrowed to exterior entities one dimension below the feature, so the
			// velocity is pinned to zero on the boundary's end points without altering the
			// feature's own selection.
			Selection selNew = SelectionUtil.copy(feat.selection());
			selNew.geom(selNew.geom(),feat.getEdim(),feat.getEdim()-1,new String[]{"exterior"});
			selNew.set(feat.selection().entities(feat.getEdim()));
			Expression zeroarr = wksp.velocityField;
			m.addConstraint(zeroarr,zeroarr.test(),selNew,VariableInfo.constraint(wksp.velocityField.dofName(),feat));
		}

	}

	/**
	 * Pressure times the 3x3 identity, minus mu times (grad u + its transpose), is dotted with the
	 * test gradient and summed, then scaled by the length variable. From this, (mesh a · test u)
	 * times the initial pressure is subtracted.
	 */
	protected Expression buildFlux(Appl2Model m, AppContext ctx, PhysicsFeature feat, InletOutletBoundary.Workspace wksp)
	{
		SpaceDim spc = ctx.getSDim(m.frameType());
		Expression bnddeflux = (wksp.pressureField.mult(ExprUtil.identity(3,new SpaceDim[] {spc})));
		bnddeflux = wksp.viscosityTerm.mult((wksp.velocityGradient.plus(wksp.velocityTrace))).neg().plus(bnddeflux).dot(wksp.velocityDerivative).sum().mult(wksp.lengthScale).minus((wksp.meshVar.dot(wksp.velocityField.test())).mult(wksp.initialPressure));


		boolean dzPresent = false;
		if(ctx.getProp(TransportDB.Var.dz.name()) != null
				&& ctx.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name()))
			dzPresent=true;
		if(dzPresent)
		{
			Expression dz = m.variable(TransportDB.Var.dz);
			// The dz term subtracts 12·mu·L/dz² times u·test u. For example, mu=0.001, L=1 and
			// dz=0.01 give 12·0.001/0.0001 = 120.
			bnddeflux = bnddeflux.minus(wksp.viscosityTerm.mult("12").mult(wksp.lengthScale).div(dz.pow("2")).mult(wksp.velocityField).dot(wksp.velocityField.test()));
		}


		// Finally rho·L times the summed velocity gradient, weighted by the pressure test
		// function, is subtracted.
		bnddeflux = bnddeflux.minus((wksp.densityTerm.mult(wksp.lengthScale)).mult(wksp.velocityNorm).mult((wksp.pressureField.test())));
		return bnddeflux;
	}

	/**
	 * Builds L·grad p plus initial pressure times mesh a, with an optional 12·mu·L/dz² u term. It
	 * is dotted with the pressure test gradient, reduced by a mu·L velocity-gradient term, then
	 * scaled by velScale·rho/(sqrt(frame metric)·mu) and over 2.
	 */
	protected Expression buildStiffness(Appl2Model m, AppContext ctx, PhysicsFeature feat, InletOutletBoundary.Workspace wksp)
	{
		
		Frame frame = ctx.getFrame(FrameType.spatial);
		SpaceDim spc = ctx.getSDim(m.frameType());
		Expression velScale = PhysicsUtil.velocityScale(ctx,m, wksp.velocityField);
		Expression bndcoef = PhysicsUtil.frameMetric(frame);
		Expression bndstiff = wksp.lengthScale.mult(wksp.pressureField.grad(spc)).plus((wksp.initialPressure).mult(wksp.meshVar));

		
		boolean dzPresent = false;
		if(ctx.getProp(TransportDB.Var.dz.name()) != null
				&& ctx.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name()))
			dzPresent=true;
		if(dzPresent)
		{
			Expression dz = m.variable(TransportDB.Var.dz);
			bndstiff = bndstiff.plus(wksp.viscosityTerm.mult("12").mult(wksp.lengthScale).div(dz.pow("2")).mult(wksp.velocityField));
		}


		bndstiff = bndstiff.dot(wksp.pressureDerivative).minus((wksp.viscosityTerm.mult(wksp.lengthScale)).mult(wksp.velocityGradient.mult(wksp.pressureDerivative).multDim(spc).minus(wksp.velocityTrace.mult(wksp.pressureDerivative.minusDim(spc)).sum())));
		bndstiff = bndstiff.mult(velScale.mult(wksp.densityTerm).div(bndcoef.apply("sqrt")).div(wksp.viscosityTerm).over("2"));
		return bndstiff;
	}

	/**
	 * Skipped when the initial pressure is active or the selection is empty. If neither V0 nor Uav
	 * is active, Expr stays empty and the ODE is created with no equation entries.
	 */
	public void finish(Appl2Model m, AppContext ctx, PhysicsFeature feat)
	{
		if(feat.isActive(initialPressureVar.name()) || feat.selection().isEmpty())
			return;

		LocalSelection sel = feat.selection();		
		Expression Vel_n = m.localVariable(inletVelocityVar,suffix,sel);
		Vector Expr = new Vector();

		if(feat.isActive(TransportDB.Var.V0.name()))
		{		
			Expr.add(Vel_n.minus(m.localVariable(TransportDB.Var.V0,suffix,feat.selection())));
		}
		else if(feat.isActive(TransportDB.Var.Uav.name()))
		{		
			Expression Uavt = m.localVariable(TransportDB.Var.Uav,suffix,feat.selection());

			Expr.add(Vel_n.minus( (m.localVariable(TransportDB.Var.Area,suffix,sel)).mult(Uavt)));
		}


		String modelID = ctx.getModelApplMode().identifierDot();
		String odeName = pressureVar.name()+suffix;
		Ode ode = m.createOde(modelID+odeName,false);

		ScopedVariable odeRefInp = new ScopedVariable(modelID+odeName);
		odeRefInp.withScope(ctx.getModelApplMode().shortScopeDot());

		// The ODE unknown has the same name as the ODE, the model identifier plus pressureVar's
		// name and suffix.
		m.setOdeEquations(ode,new String[] {modelID+odeName}, Expr);

		// Publishes the ODE unknown as an explicit global variable over the whole model.
		m.defineGlobalVariable(null,odeRefInp,"",m.globalSelection(),new Appl2Model.VarAssign[] {Appl2Model.VarAssign.explicit});

	}


	/**
	 * Both accessors return the model's rho and mu variables. feat is not read.
	 */
	public Expression getDensity(Appl2Model m, PhysicsFeature feat)
	{			
		return m.variable(TransportDB.Var.rho);
	}
	public Expression getViscosity(Appl2Model m, PhysicsFeature feat)
	{			
		return m.variable(TransportDB.Var.mu);
	}

	/**
	 * Plain holder filled fresh in each defineEquations call and read by buildFlux and
	 * buildStiffness.
	 */
	public static class Workspace
	{
		public VariableRef velocityField;
		public VariableRef pressureField;
		public Expression densityTerm;
		public Expression viscosityTerm;
		public Expression velocityGradient;
		public Expression velocityTrace;
		public Expression velocityDerivative;
		public Expression pressureDerivative;
		public Expression velocityNorm;
		public Expression initialPressure;
		public Expression lengthScale;
		public Expression meshVar;
	}


}
