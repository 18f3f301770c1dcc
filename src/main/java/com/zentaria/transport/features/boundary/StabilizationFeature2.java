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
	private Expression viscosity;
	private Expression thermalTerm;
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
	protected boolean initFields(Appl2Model paramAppl2Model, AppContext paramAppContext) {
		this.isCompressible = isCompressible(paramAppContext);
		this.stokesFlow = isStokesFlow(paramAppContext);
		this.turbulent = false;
		if (paramAppContext.hasProp(TransportDB.Res.TurbulenceProperty.name()))
			this.turbulent = ((TurbulenceProperty)paramAppContext.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(paramAppContext) != TurbModelEnum.RANSModel.none;
		this.velocity = paramAppl2Model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
		this.pressure = paramAppl2Model.getQuantity(PhysicalQuantityID.PRESSURE, new String[0]);
		if ((this.velocity == null) || (this.pressure == null)) return false;
		Expression[] arrayOfExpression1 = ExprUtil.components(this.velocity);
		this.velocityComps = arrayOfExpression1;
		this.velocityGrad = ExprUtil.components(this.velocity.gradient(new int[0]));
		Expression[] arrayOfExpression2 = ExprUtil.components(this.coords.gradient(new int[0]));
		for (int i = 0; i < this.velocityGrad.length; i++)
			this.velocityGrad[i] = this.velocityGrad[i].dot(arrayOfExpression2[i]);
		this.numEqs = 4;
		this.density = paramAppl2Model.getVar(TransportDB.Var.rho);
		this.viscosity = paramAppl2Model.getVar(TransportDB.Var.mu);
		if (this.turbulent)
			this.viscosity = this.viscosity.plus(paramAppl2Model.getVar(TransportDB.Var.muT));
		this.thermalTerm = new Expression("0");
		if (this.isCompressible) {
			this.thermalTerm = this.density.diff(this.pressure).divide(this.density);
			this.thermalTerm = paramAppl2Model.assignVar(TransportDB.Var.betaT, this.thermalTerm, this.selection, new Appl2Model.VarAssign[0]);
		}
		this.gradientTerm = StabilizationUtil.gradientTerm(paramAppContext, paramAppl2Model, this.velocity);
		this.elementSize = computeElementSize(this.meshSize, this.velocityGrad);
		return true;
	}

	@Override
	protected Expression buildTau(Appl2Model paramAppl2Model, AppContext paramAppContext) {
		Expression[] arrayOfExpression = computeTauTerms(paramAppl2Model, paramAppContext);
		VariableInfo localVariableInfo = paramAppl2Model.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);
		Expression localExpression1 = paramAppl2Model.defineVar(TransportDB.Var.tau_c, arrayOfExpression[0], this.selection, localVariableInfo);
		Expression localExpression2 = paramAppl2Model.defineVar(TransportDB.Var.tau_m, arrayOfExpression[1], this.selection, localVariableInfo);
		Expression localExpression3 = new Expression(this.spaceDim, null, null, new int[] { this.numEqs });
		localExpression3.at(new int[] { 0 }).setValue(localExpression1.toString()).setFlag(true);
		for (int i = 1; i <= 3; i++) {
			localExpression3.at(new int[] { i }).setValue(localExpression2.toString()).setFlag(true);
		}
		return localExpression3;
	}

	@Override
	protected void fillDiagonal(Appl2Model paramAppl2Model, AppContext paramAppContext, String[][] paramArrayOfString) {
		for (int i = 1; i <= this.numEqs - 1; i++)
			paramArrayOfString[i][i] = this.density.toString();
		paramArrayOfString[0][0] = this.density.times(this.thermalTerm).toString();
	}

	@Override
	protected void fillJacobian(Appl2Model paramAppl2Model, AppContext paramAppContext, String[][][] paramArrayOfString, Expression paramExpression) {
		for (int i = 0; i < this.velocityComps.length; i++) {
			paramArrayOfString[i] = paramExpression.times(this.velocityComps[i]).toMatrix(new int[0]);
			if (this.stokesFlow) {
				paramArrayOfString[i][1][1] = "0";
				paramArrayOfString[i][2][2] = "0";
				paramArrayOfString[i][3][3] = "0";
			} else {
				paramArrayOfString[i][1][1] = this.density.times(this.velocityComps[i]).toString();
				paramArrayOfString[i][2][2] = this.density.times(this.velocityComps[i]).toString();
				paramArrayOfString[i][3][3] = this.density.times(this.velocityComps[i]).toString();
			}
			paramArrayOfString[i][(i + 1)][0] = "1";
			paramArrayOfString[i][0][(i + 1)] = (this.isCompressible ? this.density.toString() : "1");
		}
	}

	@Override
	protected void fillSource(Appl2Model paramAppl2Model, AppContext paramAppContext, String[] paramArrayOfString) {
		boolean bool1 = paramAppContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getParamValue(TransportDB.Res.MultiphaseFlowModel.name()).getString().equals(TransportDB.Res.TwoPhaseFlowLevelSet.name());
		boolean bool2 = paramAppContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getParamValue(TransportDB.Res.MultiphaseFlowModel.name()).getString().equals(TransportDB.Res.TwoPhaseFlowPhaseField.name());
		paramArrayOfString[0] = "0";
		Expression localExpression1 = paramAppl2Model.getVar(TransportDB.Var.F).plus(this.density.times(paramAppl2Model.getVar(TransportDB.Var.g)));
		if (bool2) {
			Expression localExpression2 = paramAppl2Model.getQuantity(PhysicalQuantityID.PHASEFIELDVARIABLE, new String[0]).grad(this.spaceDim);
			localExpression1 = localExpression1.plus(paramAppl2Model.getVar(TransportDB.Var.G).times(localExpression2));
		} else if (bool1) {
			Expression localExpression3 = paramAppl2Model.getVar(TransportDB.Var.sigma);
			Expression localExpression4 = paramAppl2Model.getVar(TransportDB.Var.delta);
			Expression localExpression5 = paramAppl2Model.getVar(TransportDB.Var.intnorm);
			localExpression1 = localExpression1.plus(localExpression3.times(ExprUtil.unitVector(3, new SpaceDim[] { this.spaceDim }).dot(localExpression5.times(localExpression5.transpose()))).times(localExpression4).divergence(this.spaceDim).apply("ppr"));
		}
		if (this.isCompressible && this.turbulent) {
			VariableRef localVariableRef = paramAppl2Model.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
			if (localVariableRef != null) {
				Expression localExpression6 = ExprUtil.function("max", new Expression[] { localVariableRef, new Expression("0") });
				localExpression1 = localExpression1.plus(this.density.times(localExpression6).grad(this.spaceDim).times("-2/3"));
			}
		}
		paramArrayOfString[1] = localExpression1.toArray(new int[0])[0];
		paramArrayOfString[2] = localExpression1.toArray(new int[0])[1];
		paramArrayOfString[3] = localExpression1.toArray(new int[0])[2];
	}

	@Override
	protected void fillVelocity(Appl2Model paramAppl2Model, AppContext paramAppContext, String[] paramArrayOfString) {
		paramArrayOfString[0] = this.pressure.toString().trim();
		for (int i = 1; i <= this.velocityComps.length; i++)
			paramArrayOfString[i] = this.velocity.at(new int[] { i - 1 }).toString();
	}

	@Override
	protected void fillPressureGrad(Appl2Model paramAppl2Model, AppContext paramAppContext, String[][] paramArrayOfString) {
		Expression localExpression1 = this.pressure.grad(this.spaceDim);
		Expression localExpression2 = this.velocity.grad(this.spaceDim);
		paramArrayOfString[0] = localExpression1.toArray(new int[0]);
		paramArrayOfString[1] = localExpression2.toMatrix(new int[0])[0];
		paramArrayOfString[2] = localExpression2.toMatrix(new int[0])[1];
		paramArrayOfString[3] = localExpression2.toMatrix(new int[0])[2];
	}

	@Override
	protected void fillDerivatives(Appl2Model paramAppl2Model, AppContext paramAppContext, String[][] paramArrayOfString) {
		Expression localExpression1 = this.pressure.derivative().grad(this.spaceDim);
		Expression localExpression2 = this.velocity.derivative().grad(this.spaceDim);
		paramArrayOfString[0] = localExpression1.toArray(new int[0]);
		paramArrayOfString[1] = localExpression2.toMatrix(new int[0])[0];
		paramArrayOfString[2] = localExpression2.toMatrix(new int[0])[1];
		paramArrayOfString[3] = localExpression2.toMatrix(new int[0])[2];
	}

	@Override
	protected Expression buildStress(Appl2Model paramAppl2Model, AppContext paramAppContext) {
		Expression localExpression1 = this.velocity.grad(this.spaceDim);
		Expression localExpression2 = localExpression1.plus(localExpression1.transpose());
		if (this.isCompressible) {
			localExpression2 = localExpression2.plus(this.velocity.divergence(this.spaceDim).times(ExprUtil.identity(3, new SpaceDim[] { this.spaceDim })).times("-2/3"));
		}
		localExpression2 = localExpression2.times(this.viscosity).divergence(this.spaceDim);
		return new Expression(this.spaceDim, null, new String[] { "0", ExprUtil.components(localExpression2)[0].toString(), ExprUtil.components(localExpression2)[1].toString(), ExprUtil.components(localExpression2)[2].toString() });
	}

	@Override
	protected Expression buildResidual(Appl2Model paramAppl2Model, AppContext paramAppContext, Expression paramExpression) {
		Expression localExpression1 = new Expression(paramExpression.toArray(new int[0])[1]);
		Expression localExpression2 = paramAppl2Model.assignVar(TransportDB.Var.res_u, localExpression1, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		Expression localExpression3 = new Expression(paramExpression.toArray(new int[0])[2]);
		Expression localExpression4 = paramAppl2Model.assignVar(TransportDB.Var.res_v, localExpression3, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		Expression localExpression5 = new Expression("0");
		if ((this.threeD) || (this.isAxi)) {
			Expression localExpression7 = new Expression(paramExpression.toArray(new int[0])[3]);
			localExpression5 = paramAppl2Model.assignVar(TransportDB.Var.res_w, localExpression7, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		}
		Expression localExpression6 = this.timeDependent ? this.isCompressible ? new Expression(this.density.timeDerivative(this.spaceDim)) : new Expression("0") : new Expression("0");
		localExpression6 = localExpression6.plus(this.velocity.divergence(this.spaceDim).times(this.density));
		if (this.isCompressible) localExpression6 = localExpression6.plus(this.velocity.dot(this.density.grad(this.spaceDim)));
		localExpression6 = paramAppl2Model.assignVar(TransportDB.Var.res_p, localExpression6, this.selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.RESIDUAL });
		return new Expression(this.spaceDim, null, new String[] { localExpression6.toString(), localExpression2.toString(), localExpression4.toString(), localExpression5.toString() });
	}

	@Override
	protected void defineStabilizationEq(Appl2Model paramAppl2Model, AppContext paramAppContext, StabilizedFlowBase.Terms paramTerms) {
		VariableInfo localVariableInfo = paramAppl2Model.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);
		Expression localExpression1 = this.elementSize.pow(this.sqNorm).apply("sqrt");
		Expression localExpression2 = matrixNorm(this.velocity.dot(this.coords));
		String str = paramAppContext.getModelApplProp(getStabilizationRes().name()).getString(TransportDB.Var.ck.name());
		Expression localExpression3 = paramAppl2Model.defineVar(TransportDB.Var.ck, new Expression(str), paramAppContext.getModelApplMode().selection(), localVariableInfo);
		Expression localExpression4 = new Expression(paramTerms.velocityGrad.toArray(new int[0])[0]).times("0.5").over(this.sqNorm.apply("sqrt").times(this.density)).pow("2");
		for (int i = 1; i <= this.numEqs - 1; i++) {
			localExpression4 = localExpression4.plus(new Expression(paramTerms.gradTerm.toArray(new int[0])[i]).times(new Expression(paramTerms.velocityGrad.toArray(new int[0])[i])).pow("2"));
		}
		Expression localExpression5 = localExpression4.apply("sqrt");
		Expression localExpression6 = new Expression("0.5").over(ExprUtil.function("min", new Expression[] { localExpression3.over(localExpression5), localExpression1 })).over(ExprUtil.function("min", new Expression[] { localExpression2, this.density.over(this.gradientTerm).over(localExpression1).divide("4").over(this.viscosity) })).apply("nojac");
		Expression localExpression7 = paramTerms.tauNum.over(paramTerms.tauDen.over(paramTerms.tauVel.transpose()));
		Expression localExpression8 = localExpression6.finish().times(this.scale).divide(localExpression7);
		paramAppl2Model.defineVar(getCrosswindVar(), localExpression8, this.selection, localVariableInfo);
	}

	private boolean isCompressible(AppContext paramAppContext) {
		return (paramAppContext.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (paramAppContext.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name()));
	}

	private boolean isStokesFlow(AppContext paramAppContext) {
		return paramAppContext.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
	}

	// Returns the continuity and momentum stabilization parameters, in that order
	private Expression[] computeTauTerms(Appl2Model paramAppl2Model, AppContext paramAppContext) {
		Expression localExpression1;
		if (this.stokesFlow)
			localExpression1 = new Expression("0");
		else
			localExpression1 = this.elementSize;
		Expression localExpression2 = new Expression("4").times(this.viscosity.over(this.density.times(this.gradientTerm)).pow("2")).times(this.tauConst).plus(localExpression1).apply("sqrt").over(this.sqNorm).apply("nojac").times("0.5");
		Expression localExpression3 = new Expression("timestep").pow("2");
		Expression localExpression4 = ExprUtil.function("max", new Expression[] { localExpression3, localExpression1.plus(this.viscosity.over(this.density).pow("2").times(this.tauConst)).reciprocal().times("2.5e-3") });
		Expression localExpression5 = this.timeDependent ? this.density.pow("2").over(localExpression4) : new Expression("0");
		localExpression5 = localExpression5.plus(new Expression("4").times(this.viscosity.pow("2")).over(this.gradientTerm.pow("2")).times(this.tauConst)).plus(this.density.pow("2").times(localExpression1)).apply("sqrt").reciprocal().times("0.5").apply("nojac");
		return new Expression[] { localExpression2, localExpression5 };
	}
}
