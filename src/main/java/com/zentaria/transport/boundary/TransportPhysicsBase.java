/*
 * Base for transport physics that defines shared flow variables and builds weak-form terms of the
 * momentum and continuity equations. defineVariables registers density and, unless the viscosity
 * model computes it, a viscosity parameter. It then defines shear rate, a zero body force, speed,
 * vorticity, cell Reynolds number and kinematic viscosity on the feature selection. loadFlowState
 * fills an expression bundle that the term methods read, so it must run before them. Subclasses
 * can override getSelection and the term methods.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.MaterialUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

public abstract class TransportPhysicsBase implements ModelHook, PhysicsHook {
	/**
	 * Hook for subclasses; loadFlowState uses it to choose where the stress tensor is taken.
	 */
	protected Selection getSelection(PhysicsFeature fea, AppContext ctx) {
		return fea.selection();
	}

	protected void loadFlowState(ExpressionBundle expr, AppContext ctx, Appl2Model model, PhysicsFeature fea) {
		Selection sel = this.getSelection(fea, ctx);
		expr.velocityTerm = model.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
		expr.pressureTerm = model.quantity(PhysicalQuantityID.PRESSURE, new String[0]);
		expr.densityTerm = model.var(Var.rho);
		expr.viscosityTerm = model.var(Var.mu);
		expr.wallTerm = TransportExpressions.getStressTensor(model, sel);
	}

	@Override
	public void finish(Appl2Model model, AppContext ctx, PhysicsFeature fea) {
	}

	@Override
	public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature fea) {
		// Density is always registered, announced for "Particle".
		model.parameter(MaterialUtil.propertyName(fea, PhysicalQuantityID.DENSITY, new String[0]), fea,
				model.varOptions().announce("Particle"));
		// These viscosity models define the viscosity themselves
		if (!fea.getString(Var.mu.matName()).equals(Res.PowerLaw.name())
				&& !fea.getString(Var.mu.matName()).equals(Res.Carreau.name())
				&& !fea.getString(Var.mu.matName()).equals(Res.SutherlandsLaw.name())) {
			model.parameter(MaterialUtil.propertyName(fea, PhysicalQuantityID.DYNAMICVISCOSITY, new String[0]), fea,
					model.varOptions().announce("Particle"));
		}
		Expression u = model.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
		// grad(u) + grad(u)^T
		Expression strain = u.grad(ctx.getSDim(model.frame())).plus(u.grad(ctx.getSDim(model.frame())).transpose());
		// Shear rate = sqrt(0.5 S:S + eps); eps keeps the root's argument above zero when the flow
		// is at rest. Example: simple shear u = (g·y, 0) gives off-diagonal entries g in S, so S:S
		// = 2g² and the rate is sqrt(g² + eps), close to g.
		Expression eps = strain.contract(strain).times("0.5").plus("eps").apply("sqrt");
		model.defineVar(Var.sr, eps, fea.selection(), new VarAssign[0]);
		// F starts as a zero vector and is marked addable, so other features can add forces to it.
		model.defineVar(Var.F, ExprUtil.zeroVector(ctx.getSDim(model.frame())), fea.selection(),
				new VarAssign[] { VarAssign.ADDABLE });
		Expression U = u.dot(u).apply("sqrt");
		model.defineVar(Var.U, U, fea.selection(), new VarAssign[0]);
		Expression curl = u.curl(ctx.getSDim(model.frame()));
		// The vorticity vector is defined, and its norm gives the magnitude.
		Expression vor = model.defineVar(Var.vorticity, curl, fea.selection(), new VarAssign[0]).norm();
		model.defineVar(Var.vort_magn, vor, fea.selection(), new VarAssign[0]);
		Expression mu = model.var(Var.mu);
		Expression rho = model.var(Var.rho);
		// Example: rho = 1000, U = 0.1, h = 0.01 and mu = 1e-3 give 1000·0.1·0.01/0.004 = 250.
		Expression cellRe = rho.times(U).times("h").divide(mu.times("4"));
		model.defineVar(Var.cellRe, cellRe, fea.selection(), new VarAssign[0]);
		Expression mu2 = model.var(Var.mu);
		model.defineVar(Var.nu, mu2.divide(rho), fea.selection(), new VarAssign[0]);
	}

	protected Expression getForceTerm(Appl2Model model, PhysicsFeature fea, AppContext ctx, ExpressionBundle expr) {
		// Body-force term: F dotted with the velocity test function.
		return model.var(Var.F).dot(expr.velocityTerm.test());
	}

	protected Expression getDivergenceTerm(Appl2Model model, AppContext ctx, ExpressionBundle expr, boolean isAxial,
			PhysicsFeature fea) {
		SpaceDim sdim = ctx.getSDim(model.frame());
		// Stress from the bundle contracted with the gradient of the velocity test function.
		return TransportExpressions.getCompressibleFullTerm(model, ctx, fea, expr).contract(expr.velocityTerm.test().grad(sdim));
	}

	// Weak form of the continuity equation; the projection method also adds the correction equations
	protected Expression getContinuityTerm(Appl2Model model, PhysicsFeature fea, AppContext ctx,
			ExpressionBundle expr) {
		// Compressible handling needs the compressibility property to exist and be set to the
		// CompressibleMALT03 option.
		boolean isComp = (ctx.getProp(Res.CompressibilityProperty.name()) != null)
				&& ctx.getModelApplProp(Res.CompressibilityProperty.name())
						.getParamValue(Res.Compressibility.name()).getString()
						.equals(Res.CompressibleMALT03.name());
		// Projection applies only when an equation form operation exists and its analysis ID is
		// the projection method.
		boolean isProjection = (ctx.getEquationFormOperation() != null)
				&& ctx.getEquationFormOperation().getAnalysisID()
						.equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
		SpaceDim sdim = ctx.getSDim(model.frame());
		Expression velocity = expr.velocityTerm;
		Expression pressure = expr.pressureTerm;
		// In the projection case, the corrected pressure and velocity replace the bundle's values
		// in the differences and test functions below.
		if (isProjection) {
			pressure = model.quantity(PhysicalQuantityID.CORRECTEDPRESSURE, new String[0]);
			velocity = model.quantity(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
		}
		Expression masssource2;
		if (isProjection) {
			// Returned term: (rho u - timestep grad(p - p_c)) tested against the gradient of the
			// pressure test function.
			masssource2 = expr.densityTerm.times(expr.velocityTerm)
					.minus(new Expression("timestep").dot(expr.pressureTerm.minus(pressure).grad(sdim)))
					.dot(expr.pressureTerm.grad(sdim).test());
			Expression identitymatrix = ExprUtil.identity(3, new SpaceDim[] { sdim });
			Expression corrgrad = expr.pressureTerm.minus(pressure).times(identitymatrix)
					.contract(velocity.test().grad(sdim))
					.plus(expr.densityTerm.dot(expr.velocityTerm.minus(velocity)).dot(velocity.test()).divide("timestep"));
			Expression corrdiv = expr.pressureTerm.minus(pressure).times(pressure.test());
			// The two correction equations go straight into the model instead of being returned.
			model.addWeak(corrgrad.inDimension(ctx.getSDim(FrameType.spatial), ctx.getSDimMax()), fea.selection(),
					new boolean[0]);
			model.addWeak(corrdiv.inDimension(ctx.getSDim(FrameType.spatial), ctx.getSDimMax()), fea.selection(),
					new boolean[0]);
		} else {
			// Weak form -rho div(u) q with q the pressure test function.
			masssource2 = expr.densityTerm.times(expr.velocityTerm.div(sdim)).times(expr.pressureTerm.test()).neg();
			if (isComp) {
				// Adding -(u · grad rho) q makes the total -(rho div u + u · grad rho) q =
				// -div(rho u) q, the full compressible mass balance.
				masssource2 = masssource2.minus(expr.velocityTerm.dot(expr.densityTerm.grad(sdim)).times(expr.pressureTerm.test()));
			}
		}
		return masssource2;
	}
}
