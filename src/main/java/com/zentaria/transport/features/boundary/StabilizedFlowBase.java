package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.physics.util.FlowExprUtil;
import com.zentaria.transport.util.TransportDB;

/**
 * Streamline and crosswind (GLS) stabilization of a system of flow equations, the steps of
 * StabilizationFeature3.defineVariables as a template: the subclass gives the mass, convection, viscous and source
 * terms of its equations row by row; this class builds the residual, the streamline term (test operator times tau
 * times residual) and hands the crosswind terms on.
 */
public abstract class StabilizedFlowBase implements ModelHook, PhysicsHook
{
	protected LocalSelection selection;
	protected SpaceDim spaceDim;
	/** Velocity of the spatial frame. */
	protected Expression coords;
	/** Element metric operator, called on the velocity gradients. */
	protected Expression meshSize;
	protected Expression[] velocityComps;
	protected Expression[] velocityGrad;
	/** Number of stabilized equations (rows). */
	protected int numEqs;
	/** Scale of the spatial frame. */
	protected Expression sqNorm;
	/** Squared element metric of the diffusive tau term. */
	protected Expression tauConst;
	/** Metric tensor of the crosswind term. */
	protected Expression scale;
	protected boolean timeDependent;
	protected boolean threeD;
	protected boolean isAxi;

	/** The parts of the crosswind term: residual, tau, test function gradients, mass matrix and solution gradients. */
	public static class Terms
	{
		public Expression velocityGrad;
		public Expression gradTerm;
		public Expression tauNum;
		public Expression tauDen;
		public Expression tauVel;
	}

	protected abstract TransportDB.Res getStabilizationRes();

	protected abstract TransportDB.Res getStreamlineRes();

	protected abstract TransportDB.Res getCrosswindRes();

	protected abstract TransportDB.Var getStreamlineVar();

	protected abstract TransportDB.Var getCrosswindVar();

	/** Reads the solution and material variables; false where the fields are missing. */
	protected abstract boolean initFields(Appl2Model model, AppContext context);

	/** The diagonal tau matrix, one entry per equation. */
	protected abstract Expression buildTau(Appl2Model model, AppContext context);

	/** The mass matrix (time derivative coefficients). */
	protected abstract void fillDiagonal(Appl2Model model, AppContext context, String[][] masses);

	/** The convection matrices, one per velocity component, from the mass matrix. */
	protected abstract void fillJacobian(Appl2Model model, AppContext context, String[][][] jacobians, Expression masses);

	/** The source of each equation. */
	protected abstract void fillSource(Appl2Model model, AppContext context, String[] sources);

	/** The dependent variable of each equation. */
	protected abstract void fillVelocity(Appl2Model model, AppContext context, String[] variables);

	/** The gradients of the dependent variables. */
	protected abstract void fillPressureGrad(Appl2Model model, AppContext context, String[][] gradients);

	/** The gradients of the test functions of the dependent variables. */
	protected abstract void fillDerivatives(Appl2Model model, AppContext context, String[][] gradients);

	/** The viscous term of each equation. */
	protected abstract Expression buildStress(Appl2Model model, AppContext context);

	/** Defines the residual of each equation from the assembled operator; returns them as a vector. */
	protected abstract Expression buildResidual(Appl2Model model, AppContext context, Expression operator);

	/** Defines the crosswind term. */
	protected abstract void defineStabilizationEq(Appl2Model model, AppContext context, Terms terms);

	/** The element metric (emetric) of the given velocity gradients. */
	protected Expression computeElementSize(Expression metric, Expression[] gradients)
	{
		return ExprUtil.call(metric.toString(), gradients);
	}

	/** The Euclidean norm of a vector. */
	protected Expression matrixNorm(Expression vector)
	{
		return vector.dot(vector).apply("sqrt");
	}

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
	{
		PhysicsProp prop = context.getModelApplProp(getStabilizationRes().name());
		boolean streamline = prop.getString(getStreamlineRes().name()).equals("1");
		boolean crosswind = prop.getString(getCrosswindRes().name()).equals("1");
		if (!streamline && !crosswind)
			return;
		this.selection = (feature == null) ? context.getModelApplMode().selection() : feature.selection();
		this.spaceDim = context.getSDim(FrameType.spatial);
		Frame frame = context.getFrame(FrameType.spatial);
		String sfx = frame.varNameSuffix();
		this.threeD = context.getSDimMax() == 3;
		this.isAxi = context.isAxisymmetric();
		this.timeDependent = model.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient });
		this.coords = this.spaceDim.frameVelocity();
		this.meshSize = new Expression("emetric" + sfx);
		this.tauConst = new Expression("emetric2" + sfx);
		this.sqNorm = FlowExprUtil.frameScale(frame, this.threeD);
		this.scale = model.getVariable(TransportDB.Var.gij);
		if (!initFields(model, context))
			return;

		Expression tau = buildTau(model, context);

		String[][] masses = new String[this.numEqs][this.numEqs];
		for (String[] row : masses)
			java.util.Arrays.fill(row, "0");
		fillDiagonal(model, context, masses);
		Expression massMatrix = new Expression(this.spaceDim, null, masses);

		String[][][] jacobians = new String[this.velocityComps.length][][];
		fillJacobian(model, context, jacobians, massMatrix);
		String[] sources = new String[this.numEqs];
		java.util.Arrays.fill(sources, "0");
		fillSource(model, context, sources);
		String[] variables = new String[this.numEqs];
		fillVelocity(model, context, variables);
		String[][] gradients = new String[this.numEqs][];
		fillPressureGrad(model, context, gradients);
		String[][] testGradients = new String[this.numEqs][];
		fillDerivatives(model, context, testGradients);

		Expression unknowns = new Expression(this.spaceDim, null, variables);
		Expression solutionGrad = new Expression(this.spaceDim, null, gradients).transpose();
		Expression testGrad = new Expression(this.spaceDim, null, testGradients).transpose();

		// M dU/dt + sum_i A_i dU/dx_i - viscous terms - sources
		Expression operator = this.timeDependent ? massMatrix.times(unknowns.timeDerivative(this.spaceDim))
				: massMatrix.times(unknowns.timeDerivative(this.spaceDim)).times("0");
		Expression testOperator = null;
		for (int i = 0; i < this.velocityComps.length; i++) {
			Expression jacobian = new Expression(this.spaceDim, null, jacobians[i]);
			operator = operator.plus(jacobian.times(new Expression(this.spaceDim, null, solutionGrad.transpose().toStringArray(new int[] { i }))));
			Expression testTerm = jacobian.transpose().apply("nojac").times(new Expression(this.spaceDim, null, testGrad.transpose().toStringArray(new int[] { i })));
			testOperator = testOperator == null ? testTerm : testOperator.plus(testTerm);
		}
		operator = operator.minus(buildStress(model, context)).minus(new Expression(this.spaceDim, null, sources));
		Expression residual = buildResidual(model, context, operator);

		VariableInfo hidden = model.newVariableInfo().setHide(true).doPlot(false);
		if (streamline) {
			Expression streamlineTerm = testOperator.matmul(tau.binaryOp("*", residual).negate());
			model.defineVariable(getStreamlineVar(), streamlineTerm, this.selection, hidden);
		}
		if (crosswind) {
			Terms terms = new Terms();
			terms.velocityGrad = residual;
			terms.gradTerm = tau;
			terms.tauNum = testGrad;
			terms.tauDen = massMatrix;
			terms.tauVel = solutionGrad;
			defineStabilizationEq(model, context, terms);
		}
	}

	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
	{
		PhysicsProp prop = context.getModelApplProp(getStabilizationRes().name());
		LocalSelection sel = (feature == null) ? context.getModelApplMode().selection() : feature.selection();
		if (prop.getString(getStreamlineRes().name()).equals("1"))
			model.addWeak(model.getVariable(getStreamlineVar()), sel, new boolean[0]);
		if (prop.getString(getCrosswindRes().name()).equals("1"))
			model.addWeak(model.getVariable(getCrosswindVar()), sel, new boolean[0]);
	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
	{
	}
}
