/*
 * Supplies the flow-specific pieces that StabilizedFlowBase assembles into a stabilized
 * formulation. There are four unknowns: pressure at index 0, then three velocity components at
 * 1–3. initFields reads the compressibility, Stokes-flow and turbulence settings and caches
 * velocity, pressure, density, viscosity and derived terms in fields that every other method
 * reads. It returns false if velocity or pressure is missing. The fill methods write string
 * entries into arrays indexed that way, while buildTau, buildResidual and defineStabilizationEq
 * define the hidden variables tau_c and tau_m, the residuals and the crosswind coefficient.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.physics.util.StabilizationUtil;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;

public class StabilizationFeature2
extends StabilizedFlowBase
{
	private boolean stokesFlow;
	private boolean isCompressible;
	private boolean turbulent;
	private VariableRef velocity;
	private VariableRef pressure;
	private Expression density;
	/**
	 * Molecular viscosity mu, plus muT when a RANS model is active.
	 */
	private Expression viscosity;
	/**
	 * "0" when incompressible; otherwise (∂rho/∂p)/rho, stored as betaT. If rho is proportional to
	 * p, this equals 1/p.
	 */
	private Expression thermalTerm;
	/**
	 * Comes from StabilizationUtil.gradientTerm and divides the viscosity in both tau terms and in
	 * the crosswind limit.
	 */
	Expression gradientTerm;
	Expression elementSize;

	@Override
	protected TransportDB.Res getStabilizationRes()
	{
		return TransportDB.Res.Stabilization;
	}

	@Override
	protected TransportDB.Res getStreamlineRes() {
		return TransportDB.Res.StreamlineDiffusion;
	}

	@Override
	protected TransportDB.Res getCrosswindRes() {
		return TransportDB.Res.CrosswindDiffusion;
	}

	@Override
	protected TransportDB.Var getStreamlineVar() {
		return TransportDB.Var.streamlinens;
	}

	@Override
	protected TransportDB.Var getCrosswindVar() {
		return TransportDB.Var.crosswindns;
	}

	@Override
	protected boolean initFields(Appl2Model model, AppContext context) {
		this.isCompressible = isCompressible(context);
		this.stokesFlow = isStokesFlow(context);
		this.turbulent = false;
		// Turbulent only when the turbulence property exists and its RANS model is not none.
		if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
			this.turbulent = ((TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context) != TurbModelEnum.RANSModel.none;
		this.velocity = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
		this.pressure = model.getQuantity(PhysicalQuantityID.PRESSURE, new String[0]);
		// Returning false here leaves every later field unset, so the base class must not go on to
		// assemble.
		if ((this.velocity == null) || (this.pressure == null)) return false;
		Expression[] components = ExprUtil.components(this.velocity);
		this.velocityComps = components;
		this.velocityGrad = ExprUtil.components(this.velocity.gradient(new int[0]));
		Expression[] coordsGrad = ExprUtil.components(this.coords.gradient(new int[0]));
		// Dots row i of the velocity gradient with row i of the coordinate gradient, so coordsGrad
		// needs at least as many rows as velocityGrad.
		for (int i = 0; i < this.velocityGrad.length; i++)
			this.velocityGrad[i] = this.velocityGrad[i].dot(coordsGrad[i]);
		// One continuity equation plus three momentum equations; the loops and the tau vector
		// depend on this count.
		this.numEqs = 4;
		this.density = model.getVar(TransportDB.Var.rho);
		this.viscosity = model.getVar(TransportDB.Var.mu);
		if (this.turbulent)
			this.viscosity = this.viscosity.plus(model.getVar(TransportDB.Var.muT));
		this.thermalTerm = new Expression("0");
		if (this.isCompressible) {
			this.thermalTerm = this.density.diff(this.pressure).divide(this.density);
			this.thermalTerm = model.assignVar(TransportDB.Var.betaT, this.thermalTerm, this.selection, new Appl2Model.VarAssign[0]);
		}
		this.gradientTerm = StabilizationUtil.gradientTerm(context, model, this.velocity);
		this.elementSize = computeElementSize(this.meshSize, this.velocityGrad);
		return true;
	}

	@Override
	protected Expression buildTau(Appl2Model model, AppContext context) {
		Expression[] tauTerms = computeTauTerms(model, context);
		// Hidden, not plotted and encrypted; the same settings are used for ck and the crosswind
		// variable.
		VariableInfo hidden = model.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);
		Expression tauC = model.defineVar(TransportDB.Var.tau_c, tauTerms[0], this.selection, hidden);
		Expression tauM = model.defineVar(TransportDB.Var.tau_m, tauTerms[1], this.selection, hidden);
		// Entry 0 gets tau_c and entries 1–3 get tau_m. The three momentum slots are filled even
		// in 2D.
		Expression tau = new Expression(this.spaceDim, null, null, new int[] { this.numEqs });
		tau.at(new int[] { 0 }).setValue(tauC.toString()).setFlag(true);
		for (int i = 1; i <= 3; i++) {
			tau.at(new int[] { i }).setValue(tauM.toString()).setFlag(true);
		}
		return tau;
	}

	@Override
	protected void fillDiagonal(Appl2Model model, AppContext context, String[][] masses) {
		// Momentum rows get rho on the diagonal. Row 0 gets rho·betaT, which is "0" when
		// incompressible because thermalTerm stays "0".
		for (int i = 1; i <= this.numEqs - 1; i++)
			masses[i][i] = this.density.toString();
		masses[0][0] = this.density.times(this.thermalTerm).toString();
	}

	@Override
	protected void fillJacobian(Appl2Model model, AppContext context, String[][][] jacobians, Expression masses) {
		// For each velocity component u_i, row i starts from masses·u_i, then the momentum
		// diagonal is overwritten with rho·u_i. Under Stokes flow it is overwritten with 0, which
		// drops convection. The coupling entries follow: for i=0, [1][0]=1 is the pressure term in
		// the x-momentum row, and [0][1] is rho (compressible) or 1.
		for (int i = 0; i < this.velocityComps.length; i++) {
			jacobians[i] = masses.times(this.velocityComps[i]).toMatrix(new int[0]);
			if (this.stokesFlow) {
				jacobians[i][1][1] = "0";
				jacobians[i][2][2] = "0";
				jacobians[i][3][3] = "0";
			} else {
				jacobians[i][1][1] = this.density.times(this.velocityComps[i]).toString();
				jacobians[i][2][2] = this.density.times(this.velocityComps[i]).toString();
				jacobians[i][3][3] = this.density.times(this.velocityComps[i]).toString();
			}
			jacobians[i][(i + 1)][0] = "1";
			jacobians[i][0][(i + 1)] = (this.isCompressible ? this.density.toString() : "1");
		}
	}

	@Override
	protected void fillSource(Appl2Model model, AppContext context, String[] sources) {
		boolean levelSet = context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getParamValue(TransportDB.Res.MultiphaseFlowModel.name()).getString().equals(TransportDB.Res.TwoPhaseFlowLevelSet.name());
		boolean phaseField = context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getParamValue(TransportDB.Res.MultiphaseFlowModel.name()).getString().equals(TransportDB.Res.TwoPhaseFlowPhaseField.name());
		sources[0] = "0";
		// The base volume force is F + rho·g; multiphase and turbulence terms are added to it
		// below.
		Expression volumeForce = model.getVar(TransportDB.Var.F).plus(this.density.times(model.getVar(TransportDB.Var.g)));
		// Phase field is checked first; it adds G times the gradient of the phase-field variable.
		if (phaseField) {
			Expression phaseFieldGrad = model.getQuantity(PhysicalQuantityID.PHASEFIELDVARIABLE, new String[0]).grad(this.spaceDim);
			volumeForce = volumeForce.plus(model.getVar(TransportDB.Var.G).times(phaseFieldGrad));
		} else if (levelSet) {
			Expression sigma = model.getVar(TransportDB.Var.sigma);
			Expression delta = model.getVar(TransportDB.Var.delta);
			Expression interfaceNormal = model.getVar(TransportDB.Var.intnorm);
			// For level set, adds the divergence of sigma times the unit-vector/normal
			// outer-product term times delta, wrapped in ppr.
			volumeForce = volumeForce.plus(sigma.times(ExprUtil.unitVector(3, new SpaceDim[] { this.spaceDim }).dot(interfaceNormal.times(interfaceNormal.transpose()))).times(delta).divergence(this.spaceDim).apply("ppr"));
		}
		// Compressible turbulent flow adds -2/3·grad(rho·max(k,0)). The max keeps a negative k
		// from reversing the term, and the term is skipped if there is no k quantity.
		if (this.isCompressible && this.turbulent) {
			VariableRef k = model.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
			if (k != null) {
				Expression kPositive = ExprUtil.function("max", new Expression[] { k, new Expression("0") });
				volumeForce = volumeForce.plus(this.density.times(kPositive).grad(this.spaceDim).times("-2/3"));
			}
		}
		// Three components are read whatever the dimension, so the force must always convert to a
		// three-entry array.
		sources[1] = volumeForce.toArray(new int[0])[0];
		sources[2] = volumeForce.toArray(new int[0])[1];
		sources[3] = volumeForce.toArray(new int[0])[2];
	}

	@Override
	protected void fillVelocity(Appl2Model model, AppContext context, String[] variables) {
		// Slot 0 is the pressure name with surrounding whitespace trimmed; slots 1 and on are the
		// velocity components in order.
		variables[0] = this.pressure.toString().trim();
		for (int i = 1; i <= this.velocityComps.length; i++)
			variables[i] = this.velocity.at(new int[] { i - 1 }).toString();
	}

	@Override
	protected void fillPressureGrad(Appl2Model model, AppContext context, String[][] gradients) {
		Expression pressureGradient = this.pressure.grad(this.spaceDim);
		Expression velocityGradient = this.velocity.grad(this.spaceDim);
		// Row layout matches the unknowns: the pressure gradient, then one row of the velocity
		// gradient per component. fillDerivatives repeats this for the test functions.
		gradients[0] = pressureGradient.toArray(new int[0]);
		gradients[1] = velocityGradient.toMatrix(new int[0])[0];
		gradients[2] = velocityGradient.toMatrix(new int[0])[1];
		gradients[3] = velocityGradient.toMatrix(new int[0])[2];
	}

	@Override
	protected void fillDerivatives(Appl2Model model, AppContext context, String[][] gradients) {
		Expression pressureTestGradient = this.pressure.derivative().grad(this.spaceDim);
		Expression velocityTestGradient = this.velocity.derivative().grad(this.spaceDim);
		gradients[0] = pressureTestGradient.toArray(new int[0]);
		gradients[1] = velocityTestGradient.toMatrix(new int[0])[0];
		gradients[2] = velocityTestGradient.toMatrix(new int[0])[1];
		gradients[3] = velocityTestGradient.toMatrix(new int[0])[2];
	}

	@Override
	protected Expression buildStress(Appl2Model model, AppContext context) {
		Expression velocityGradient = this.velocity.grad(this.spaceDim);
		Expression viscousStress = velocityGradient.plus(velocityGradient.transpose());
		if (this.isCompressible) {
			viscousStress = viscousStress.plus(this.velocity.divergence(this.spaceDim).times(ExprUtil.identity(3, new SpaceDim[] { this.spaceDim })).times("-2/3"));
		}
		viscousStress = viscousStress.times(this.viscosity).divergence(this.spaceDim);
		// The pressure slot is "0" because the continuity equation has no viscous term.
		return new Expression(this.spaceDim, null, new String[] { "0", ExprUtil.components(viscousStress)[0].toString(), ExprUtil.components(viscousStress)[1].toString(), ExprUtil.components(viscousStress)[2].toString() });
	}

	@Override
	protected Expression buildResidual(Appl2Model model, AppContext context, Expression operator) {
		// Momentum residuals come from operator entries 1 and 2. Entry 3 is used only in 3D or
		// axisymmetry; otherwise res_w stays "0".
		Expression operatorU = new Expression(operator.toArray(new int[0])[1]);
		Expression resU = model.assignVar(TransportDB.Var.res_u, operatorU, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		Expression operatorV = new Expression(operator.toArray(new int[0])[2]);
		Expression resV = model.assignVar(TransportDB.Var.res_v, operatorV, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		Expression resW = new Expression("0");
		if ((this.threeD) || (this.isAxi)) {
			Expression operatorW = new Expression(operator.toArray(new int[0])[3]);
			resW = model.assignVar(TransportDB.Var.res_w, operatorW, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		}
		// rho's time derivative enters only when the model is both time-dependent and
		// compressible; in every other case it starts at "0".
		Expression resP = this.timeDependent ? this.isCompressible ? new Expression(this.density.timeDerivative(this.spaceDim)) : new Expression("0") : new Expression("0");
		resP = resP.plus(this.velocity.divergence(this.spaceDim).times(this.density));
		// In the compressible case, res_p = ∂rho/∂t + rho·div(u) + u·grad(rho); in the
		// incompressible case it is just rho·div(u).
		if (this.isCompressible) resP = resP.plus(this.velocity.dot(this.density.grad(this.spaceDim)));
		resP = model.assignVar(TransportDB.Var.res_p, resP, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		return new Expression(this.spaceDim, null, new String[] { resP.toString(), resU.toString(), resV.toString(), resW.toString() });
	}

	@Override
	protected void defineStabilizationEq(Appl2Model model, AppContext context, StabilizedFlowBase.Terms terms) {
		VariableInfo hidden = model.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);
		Expression localExpression1 = this.elementSize.pow(this.sqNorm).apply("sqrt");
		Expression localExpression2 = matrixNorm(this.velocity.dot(this.coords));
		// ck is read as a string setting of the stabilization property and defined on the mode's
		// whole selection, unlike the other variables, which use this.selection.
		String ckSetting = context.getModelApplProp(getStabilizationRes().name()).getString(TransportDB.Var.ck.name());
		Expression ck = model.defineVar(TransportDB.Var.ck, new Expression(ckSetting), context.getModelApplMode().selection(), hidden);
		Expression localExpression4 = new Expression(terms.velocityGrad.toArray(new int[0])[0]).times("0.5").over(this.sqNorm.apply("sqrt").times(this.density)).pow("2");
		for (int i = 1; i <= this.numEqs - 1; i++) {
			localExpression4 = localExpression4.plus(new Expression(terms.gradTerm.toArray(new int[0])[i]).times(new Expression(terms.velocityGrad.toArray(new int[0])[i])).pow("2"));
		}
		Expression localExpression5 = localExpression4.apply("sqrt");
		// Computes 0.5 / min(ck/that root, sqrt(elementSize^sqNorm)) / min(matrix norm of
		// u·coords, rho/gradientTerm/sqrt(elementSize^sqNorm)/4/viscosity), wrapped in nojac.
		Expression localExpression6 = new Expression("0.5").over(ExprUtil.function("min", new Expression[] { ck.over(localExpression5), localExpression1 })).over(ExprUtil.function("min", new Expression[] { localExpression2, this.density.over(this.gradientTerm).over(localExpression1).divide("4").over(this.viscosity) })).apply("nojac");
		Expression localExpression7 = terms.tauNum.over(terms.tauDen.over(terms.tauVel.transpose()));
		// The crosswind coefficient is that value times scale, divided by tauNum/(tauDen/tauVel
		// transposed).
		Expression crosswind = localExpression6.finish().times(this.scale).divide(localExpression7);
		model.defineVar(getCrosswindVar(), crosswind, this.selection, hidden);
	}

	private boolean isCompressible(AppContext context) {
		// The existence check comes before the choice is read. The result is true only when the
		// choice equals the CompressibleMALT03 name that CompressibilityFeature offers.
		return (context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name()));
	}

	private boolean isStokesFlow(AppContext context) {
		// True only when the parameter's string is exactly "1".
		return context.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
	}

	// Returns the continuity and momentum stabilization parameters, in that order
	private Expression[] computeTauTerms(Appl2Model model, AppContext context) {
		Expression localExpression1;
		// Stokes flow sets the element-size term to 0, removing the convective contribution from
		// both tau terms.
		if (this.stokesFlow)
			localExpression1 = new Expression("0");
		else
			localExpression1 = this.elementSize;
		// tau_c = 0.5·sqrt(4·(mu/(rho·gradientTerm))²·tauConst + element term)/sqNorm, wrapped in
		// nojac.
		Expression tauC = new Expression("4").times(this.viscosity.over(this.density.times(this.gradientTerm)).pow("2")).times(this.tauConst).plus(localExpression1).apply("sqrt").over(this.sqNorm).apply("nojac").times("0.5");
		Expression timestepSquared = new Expression("timestep").pow("2");
		// Takes the larger of timestep² and 2.5e-3/(element term + (mu/rho)²·tauConst), so the
		// transient term has a bounded denominator.
		Expression localExpression4 = ExprUtil.function("max", new Expression[] { timestepSquared, localExpression1.plus(this.viscosity.over(this.density).pow("2").times(this.tauConst)).reciprocal().times("2.5e-3") });
		Expression tauM = this.timeDependent ? this.density.pow("2").over(localExpression4) : new Expression("0");
		// tau_m = 0.5/sqrt(transient + 4·mu²·tauConst/gradientTerm² + rho²·element term). For
		// steady Stokes flow, only the middle term is left, giving
		// gradientTerm/(4·mu·sqrt(tauConst)).
		tauM = tauM.plus(new Expression("4").times(this.viscosity.pow("2")).over(this.gradientTerm.pow("2")).times(this.tauConst)).plus(this.density.pow("2").times(localExpression1)).apply("sqrt").reciprocal().times("0.5").apply("nojac");
		return new Expression[] { tauC, tauM };
	}
}
