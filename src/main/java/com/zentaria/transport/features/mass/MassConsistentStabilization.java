/*
 * Adds consistent stabilization, meaning streamline and crosswind artificial diffusion, to the
 * species equations of a mass transport interface. When enabled, the object registers itself as
 * its own model and physics hook, and it is always its own feature hook. defineParameters,
 * setDefaults and defineDependencies declare the two boolean switches and the glim and Ck inputs.
 * defineVariables and defineEquations later read those switches back from the application
 * property. For each valid space dimension, defineEquations builds a residual, a tau and a test
 * operator for each species. It sums them into the streamline and crosswind variables that
 * defineVariables adds to the model.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropFeature;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelWrapper;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.physics.util.PhysicsExpressions;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.exceptions.FlException;

public class MassConsistentStabilization extends ApplPropFeature
implements ModelHook, FeatureHook, PhysicsHook
{
	/**
	 * When false, getModelHooks and getPhysicsHooks return empty arrays, so neither
	 * defineVariables nor defineEquations is reached through those hooks; getFeatureHooks ignores
	 * this flag.
	 */
	private boolean enabled;

	/**
	 * Builds the feature with stabilization enabled, the same as passing true to the two-argument
	 * constructor.
	 */
	public MassConsistentStabilization(AppContext context)
			throws FlException
	{
		super(MassTransportDB.Res.MassConsistentStabilization.name(), 
				MassTransportDB.Res.MassConsistentStabilization.descr(), context);
		this.enabled = true;
	}
	
	public MassConsistentStabilization(AppContext context, boolean enabled)
			throws FlException
	{
		super(MassTransportDB.Res.MassConsistentStabilization.name(), 
				MassTransportDB.Res.MassConsistentStabilization.descr(), context);
		this.enabled = enabled;
	}

	@Override
	public ModelHook[] getModelHooks(PhysicsProp applProp, AppContext context)
	{
		// An empty array rather than null, so callers can iterate without a check.
		if (!this.enabled) {
			return new ModelHook[0];
		}		
		return new ModelHook[] { this };
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp modelProp, AppContext context)
	{
		if (!this.enabled) {
			return new PhysicsHook[0];
		}
		return new PhysicsHook[] { this };
	}

	/**
	 * Returned whatever the enabled flag is, so the property setup below always takes part.
	 */
	protected FeatureHook[] getFeatureHooks()
	{
		return new FeatureHook[] { this };
	}

	/**
	 * Adds the streamline and crosswind variables, already built by defineEquations, to the model.
	 * Each is added only when its switch is active on the application property and only for valid
	 * space dimensions.
	 */
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
	{
		PhysicsProp applProp = context.getModelApplProp(getName());

		// A null feature means the stabilization covers the whole application-mode selection.
		LocalSelection sel = feature == null ? 
				context.getModelApplMode().selection() : feature.selection();
				
		for (SpaceDim sDim : model.spaceDims()) {
			if (sDim.isValid()) {
				if (applProp.isActive(MassTransportDB.Var.massSD.name()))
					model.define(model.expression(MassTransportDB.Var.streamline), sel, sDim);
				
				if (applProp.isActive(MassTransportDB.Var.massCD.name()))
					model.define(model.expression(MassTransportDB.Var.crosswind), sel, sDim);
			}
		}
	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
	{
	}

	/**
	 * Ties the massSD and massCD variables to their boolean resources being "1", and makes glim
	 * and Ck depend only on the crosswind switch. When a DiffusionModel property exists, both
	 * switches are also conditioned on that model being MixtureAveraged or FicksLaw.
	 */
	public void defineDependencies(PropertyBuilder builder, AppContext context)
	{
		builder.addProperty(MassTransportDB.Var.massSD.name(), MassTransportDB.Res.massStreamlineDiffusion.name(), 
				new String[] { "1" }, false);
		builder.addProperty(MassTransportDB.Var.massCD.name(), MassTransportDB.Res.massCrosswindDiffusion.name(), 
				new String[] { "1" }, false);
		
		if (context.hasProp(MassTransportDB.Res.DiffusionModel.name())) {
			builder.addConditional(context, MassTransportDB.Res.DiffusionModel.name(), 
					MassTransportDB.Res.massStreamlineDiffusion.name(),
					MassTransportDB.Res.DiffusionModel.name(), 
					new String[] { MassTransportDB.Res.MixtureAveraged.name(), MassTransportDB.Res.FicksLaw.name() }, true);
			
			builder.addConditional(context, MassTransportDB.Res.DiffusionModel.name(), 
					MassTransportDB.Res.massCrosswindDiffusion.name(),
					MassTransportDB.Res.DiffusionModel.name(), 
					new String[] { MassTransportDB.Res.MixtureAveraged.name(), MassTransportDB.Res.FicksLaw.name() }, true);
		}	
		
		builder.addProperty(MassTransportDB.Var.glim.name(), MassTransportDB.Res.massCrosswindDiffusion.name(),
				new String[] { "1" }, false);
		builder.addProperty(MassTransportDB.Var.Ck.name(), MassTransportDB.Res.massCrosswindDiffusion.name(),
				new String[] { "1" }, false);
	}

	public void setDefaults(PropertyBuilder builder, AppContext context)
	{
		// Both stabilizations are on by default, matching the "1" values that defineDependencies
		// treats as active.
		builder.setDefault(MassTransportDB.Res.massStreamlineDiffusion.name(), "1");
		builder.setDefault(MassTransportDB.Res.massCrosswindDiffusion.name(), "1");
		// The default glim divides a 0.1 mol/m^3 concentration scale by the element-size variable
		// helem, prefixed with the application mode's identifierDot(); helem itself is only
		// defined by defineEquations when crosswind diffusion is on.
		builder.setDefault(MassTransportDB.Var.glim.name(), "0.1[mol/m^3]/" + context.getModelApplMode().identifierDot()
				+ MassTransportDB.Var.helem.name());
		// Ck only scales beta in the crosswind term used when containsDiffusion is set.
		builder.setDefault(MassTransportDB.Var.Ck.name(), "0.5");
	}

	public void defineGroups(PropertyBuilder builder, AppContext context)
	{
	}

	/**
	 * Declares the two switches as boolean specs and registers the four variables whose
	 * availability defineDependencies controls.
	 */
	public void defineParameters(PropertyBuilder builder, AppContext context)
	{
		builder.addSpec(MassTransportDB.Res.massStreamlineDiffusion.name(),
				new BooleanSpec(MassTransportDB.Res.massStreamlineDiffusion.descr()));
		builder.addSpec(MassTransportDB.Res.massCrosswindDiffusion.name(),
				new BooleanSpec(MassTransportDB.Res.massCrosswindDiffusion.descr()));

		builder.addVariable(MassTransportDB.Var.massSD);
		builder.addVariable(MassTransportDB.Var.massCD);
		builder.addVariable(MassTransportDB.Var.glim);
		builder.addVariable(MassTransportDB.Var.Ck);
	}

	public void defineOptions(PropertyBuilder builder, AppContext context)
	{
	}

	/**
	 * Builds the stabilization terms. Per species, it forms a strong residual (Res), a
	 * stabilization parameter tauMass and a test operator TestOp. The streamline term sums
	 * -TestOp*tau*Res over species. The crosswind term uses one of two shock-capturing forms,
	 * chosen by the mode flags below.
	 */
	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
	{
		LocalSelection sel = feature == null ?
				context.getModelApplMode().selection() : feature.selection();
		
		PhysicsProp applProp = context.getModelApplProp(getName());
		Frame frame = context.getFrame(model.modelIndex());
		// Shared hidden, non-plotted info for the internal helper variables defined below.
		VariableInfo info = model.variableInfo().setHide(true).doPlot(false);
		
		final String varNameSuffix = frame.varNameSuffix();
		String emetric2Name = "emetric2" + varNameSuffix;
		String emetricName = "emetric" + varNameSuffix;

		// The three mode flags are exclusive, and the checks run in order: diluted-species ids win
		// first, then a missing Migration property gives noMigration. containsDiffusion is set
		// only when Migration exists and DiffusionModel also exists.
		boolean dilutedSpecies = false;
		boolean noMigration = false;
		boolean containsDiffusion = false;
		
		if (context.getModelApplMode().getApplmodeID().equals("DilutedSpecies") || 
				context.getModelApplMode().getApplmodeID().equals("ReactingFlowDS")) {
			dilutedSpecies = true;
		} else if (!context.hasProp(MassTransportDB.Res.Migration.name())) {
			noMigration = true;
		} else if (context.hasProp(MassTransportDB.Res.DiffusionModel.name())) {
			containsDiffusion = true;
		}
		
		boolean mixtureAveraged = false;
		boolean ficksLaw = false;
		
		// Any diffusion-model value other than the two named ones leaves both flags false, so dc
		// later stays the plain unit tensor.
		if (containsDiffusion) {
			String model2D = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name())
											.getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
			
			if (model2D.equals(MassTransportDB.Res.MixtureAveraged.name()))
			{
				mixtureAveraged = true;
			} else if (model2D.equals(MassTransportDB.Res.FicksLaw.name())) {
				ficksLaw = true;
			}
		}		
		
		PhysicalQuantityID quantityID = PhysicalQuantityID.CONCENTRATION;
		
		// With a diffusion model the unknowns are mass fractions, so rho and mu below become real
		// expressions; otherwise they stay "0".
		if (containsDiffusion) {
			quantityID = PhysicalQuantityID.MASSFRACTION;
		}
		
		VariableRef[] u_refs = model.refsFor(quantityID);
		String[] varNames = PhysicalQuantityNames.getNames(context, quantityID);
		// Builds the model's velocity as a vector variable of the model's space dimension and
		// normalizes it, ready for the convection terms below.
		Expression u = new VectorVariable(context.getSDim(model.modelIndex()),
				new ModelWrapper(model), MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());
		ExprUtil.normalize(u);

		Expression T = model.expression(MassTransportDB.Var.T);
		Expression rho = new Expression("0");
		Expression mu = new Expression("0");
		// beta collects squared crosswind contributions across species and is only read in the
		// containsDiffusion branch after the species loop.
		Expression beta = new Expression("0");
		
		if (containsDiffusion)
		{
			rho = model.expression(MassTransportDB.Var.rho);
			mu = model.expression(PhysicsDB.Var.F);
		}
		
		boolean convection = false;
		boolean migration = false;
		boolean conservativeFlux = false;
		
		// Without a Migration property, convection and migration are both forced on. Otherwise a
		// missing Convection property counts as on, and each present flag is on only when its
		// value is "1".
		if (noMigration)
		{
			convection = true;
			migration = true;
		} else {
			convection = !context.hasProp(MassTransportDB.Res.Convection.name()) ? true : 
				context.getModelApplProp(MassTransportDB.Res.Convection.name())
						.getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1");
			migration = context.getModelApplProp(MassTransportDB.Res.Migration.name())
						.getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1");
		}
		
		// conservativeFlux is read only in these two modes; in all other cases it stays false and
		// u is used as the convective velocity.
		if (dilutedSpecies || noMigration) {
			conservativeFlux = context.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name())
					.getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).get().equals(
							MassTransportDB.Var.cons.name());
		}
		
		boolean analysisIsTransient = model.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient });
		boolean useStreamlineDiffusion = applProp.isActive(MassTransportDB.Var.massSD.name());
		boolean useCrosswindDiffusion = applProp.isActive(MassTransportDB.Var.massCD.name());
		
		boolean approximateResidual = context.getModelApplProp(MassTransportDB.Res.Residual.name())
				.getString(MassTransportDB.Res.Residual.name())
				.equals(MassTransportDB.Res.ApproximatedResidual.name());
		// Only the value 1 selects the linear residual branch below; every other value uses the
		// nonlinear form.
		int modelLinearity = model.linearity();
		
		// Indexed like u_refs; entries for species skipped by the zero-component test stay null,
		// which the second crosswind loop relies on by using the same test.
		Expression[] dc_resVar = new Expression[u_refs.length];
		Expression[] crosswindResVar = new Expression[u_refs.length];
		Expression[] dc_test_M = new Expression[u_refs.length];
		Expression[] dc_TauMaxJac = new Expression[u_refs.length];
		
		for (SpaceDim sDim : model.spaceDims()) {
			if (sDim.isValid()) {		
				// helem, glim and Ck are defined before the species loop because glim is later
				// fetched back via model.expression.
				if (useCrosswindDiffusion) {
					Expression helem = new Expression("h" + varNameSuffix);
					model.define(MassTransportDB.Var.helem, helem, 
							sel, sDim, model.variableInfo().doPlot(false));
					model.define(MassTransportDB.Var.glim, 
							new Expression(applProp.getString(MassTransportDB.Var.glim.name())), 
							sel, sDim, model.variableInfo().doPlot(false));
					model.define(MassTransportDB.Var.Ck, 
							new Expression(applProp.getString(MassTransportDB.Var.Ck.name())), 
							sel, sDim, info);
				}
					
				Expression trVar = new Expression("0");
				Expression trCrosswind = new Expression("0");
				Expression normStress;

				// normStress comes from the first species, or from the second when the first has a
				// zero first component.
				if (!u_refs[0].component(new int[] { 0 }).isZero()) {
					normStress = PhysicsExpressions.getTerm(context, model, u_refs[0]);
				} else {
					normStress = PhysicsExpressions.getTerm(context, model, u_refs[1]); 
				}
								
				Expression gmgLevel;
				
				// The GMG level expression is shared with the heat transport stabilization.
				gmgLevel = com.zentaria.transport.features.heat.HeatConsistentStabilizationFeature
						.buildGmgLevelExpression(context, model);

				if (useStreamlineDiffusion || useCrosswindDiffusion) {  
					for (int i = 0; i < u_refs.length; i++) { 			
						// Species whose first component is zero get no residual, tau or
						// stabilization terms.
						if (!u_refs[i].component(new int[] { 0 }).isZero()) {
							
							String plotGroupName = MassTransportDB.Res.Plotgroup.descr() + "#" + varNames[i];
							VariableInfo resInfo = model.variableInfo().group(plotGroupName);
							
							// dc becomes rho*Dm times the unit tensor for mixture-averaged
							// diffusion, or the normalized rho*Df for Fick's law. Without a
							// diffusion model it is the normalized D. dav is scaled by rho only in
							// the diffusion case.
							Expression dc = ExprUtil.unitTensor(3, new SpaceDim[] { sDim });
							Expression dav = model.expression(MassTransportDB.Var.Dav, "_" + varNames[i], sel);		

							if (containsDiffusion) {
								if (mixtureAveraged) {
									dc = (rho.times(model.expression(MassTransportDB.Var.Dm,
												"_" + varNames[i], sel)).times(dc));
								} 
								
								if (ficksLaw) {
									dc = (rho.times(model.expression(MassTransportDB.Var.Df,
												"_" + varNames[i], sel)));
									ExprUtil.normalize(dc);
								}
								dav = rho.times(dav);
							} else {
								dc = model.expression(MassTransportDB.Var.D, "_" + varNames[i], sel);
								ExprUtil.normalize(dc);
							}
							
							dc = dc.times(getUnitFactor(model, sel));
							
							Expression lambda = model.expression(MassTransportDB.Var.DT, "_" + varNames[i], sel);
							
							// Reaction
							Expression r = model.expression(MassTransportDB.Var.R, "_" + varNames[i], sel);
							
							Expression glim = model.expression(MassTransportDB.Var.glim);
							// Second derivative of the species, used only by the approximate
							// nonlinear residual.
							Expression resVar = u_refs[i].spaceDerivative(sDim).spaceDerivative(sDim);
							Expression streamlineCoefficient;
							// Coefficient of the transient term: 1 normally, rho with a diffusion
							// model.
							Expression mu_over_rho = new Expression("1"); 
							Expression dc_mu_over_rho = ExprUtil.zeroVector(sDim);
							Expression u_rho = ExprUtil.zeroVector(sDim);
							Expression u_conv_sdim = ExprUtil.zeroVector(sDim);
							Expression lambda_T = ExprUtil.zeroVector(sDim);
							ExprUtil.identity(sDim);

							if (containsDiffusion) {
								mu_over_rho = rho;
							}
							
							if (containsDiffusion) {
								// With a diffusion model, the drift starts as -dc*grad(mu)/mu and
								// a thermal term -DT*grad(T)/T is added later through its
								// divergence.
								dc_mu_over_rho = (dc.times(mu.spaceDerivative(sDim)).div(mu).negate());
								lambda_T = (lambda.times(T.spaceDerivative(sDim)).div(T).negate());
							}
							
							// A conservative convective form puts u in the drift, replacing any
							// diffusion drift; otherwise u is the convective velocity. Under a
							// diffusion model, u_rho is rho*u either way.
							if (convection)
							{
								if (conservativeFlux) {
									dc_mu_over_rho = u;
								} else {
									u_rho = u;
								}
								if (containsDiffusion) {
									u_rho = (rho.times(u));
								}

								// Taken before the frame correction, so the residual uses the
								// lab-frame velocity while the streamline coefficient uses the
								// relative one.
								u_conv_sdim = u_rho;
								
								if (sDim.isMovingFrame()) {    // Convective velocity relative to the moving frame
									if (containsDiffusion)
									{
										u_rho = (u_rho.minus(sDim.frameVelocity().times(rho)));
									} 
									else
									{
										u_rho = (u_rho.minus(sDim.frameVelocity()));
									}	
								}
							}
							
							// Migration drift subtracts z*um*F*grad(V), with an extra factor rho
							// under a diffusion model; um is scaled by getUnitCoefficient.
							if (migration) {
								
								Expression z = model.expression(MassTransportDB.Var.z,"_" + varNames[i], sel);
								Expression um = 
									model.expression(MassTransportDB.Var.um,"_" + varNames[i], sel).times(getUnitCoefficient(model, sel));
								Expression volt = getVelocityField(model, sel);
								Expression faradayConstant = model.constant(PhysicalConstantID.FARADAY_CONSTANT);
								
								if (!containsDiffusion) {
									dc_mu_over_rho = (dc_mu_over_rho.minus(z.times(um).times(faradayConstant).times(volt.spaceDerivative(sDim))));
								} else {
									dc_mu_over_rho = (dc_mu_over_rho.minus(rho.times(z).times(um).times(faradayConstant).times(volt.spaceDerivative(sDim))));
								}
							}
							
							// Effective transport direction b = drift + convective velocity; it
							// drives emetric, tau, the test operator and the crosswind projection.
							streamlineCoefficient = dc_mu_over_rho.plus(u_rho);

							// Residual assembly: a transient term, then the diffusion term in one
							// of three forms. The linear exact form subtracts div(dc)·grad(c); the
							// linear approximate form omits it. The nonlinear forms subtract
							// dc:Hessian (approximate) or div(dc*grad(c)) (exact).
							if (analysisIsTransient) {
								dc_resVar[i] = mu_over_rho.times(u_refs[i].valueAt(sDim));
							} else {
								dc_resVar[i] = new Expression("0");
							}
							
							if (modelLinearity == 1) {
								if (!approximateResidual) {
									dc_resVar[i] = (dc_resVar[i].minus(dc.divergence(sDim).dot(u_refs[i].spaceDerivative(sDim))));
								}
							} else {
								if (approximateResidual) {
									dc_resVar[i] = (dc_resVar[i].minus(dc.doubleDot(resVar)));
								} else {
									dc_resVar[i] = (dc_resVar[i].minus(dc.times(u_refs[i].spaceDerivative(sDim)).divergence(sDim)));
								}
							}
							
							dc_resVar[i] = dc_resVar[i].plus(u_refs[i].times(dc_mu_over_rho).divergence(sDim));
							dc_resVar[i] = dc_resVar[i].plus(u_conv_sdim.dot(u_refs[i].spaceDerivative(sDim)));
							dc_resVar[i] = dc_resVar[i].plus(lambda_T.divergence(sDim));

							// The reaction rate enters with a minus sign, so Res = accumulation +
							// transport - R.
							dc_resVar[i] = dc_resVar[i].minus(r);
							
							dc_resVar[i] = defineResultVariable(model, varNames[i], 
									dc_resVar[i], sel, sDim, resInfo);
							
							// Components of b, passed to the element-metric call.
							Expression cr[] = ExprUtil.toArray(streamlineCoefficient.slice(new int[0]));
							Expression c = new Expression("4");

							// tau = (transient + 4*emetric(b) + 4*Dav^2*emetric2/normStress^2 +
							// (div drift)^2)^-0.5. The transient term is (4/max(timestep,
							// 0.05/sqrt(steady part/4)))^2, so a timestep of 0.1 above that bound
							// adds (4/0.1)^2 = 1600.
							if (analysisIsTransient) {
								dc_TauMaxJac[i] = (c.div(ExprUtil.call("max", new Expression[] {
										new Expression("timestep"),
										ExprUtil.call(emetricName, cr).plus(dav.pow("2"))
												.div(normStress.pow("2"))
												.times(new Expression(emetric2Name))
												.plus(dc_mu_over_rho.divergence(sDim).pow("2").div(c)).apply("sqrt")
												.inverse().times("0.05") })).pow("2"));
							} else {
								dc_TauMaxJac[i] = new Expression("0");
							}

							// Stationary pure convection example: if emetric(b) is 100, tau =
							// (4*100)^-0.5 = 0.05.
							dc_TauMaxJac[i] = dc_TauMaxJac[i].plus(c.times(ExprUtil.call(emetricName, cr)));
							dc_TauMaxJac[i] = (dc_TauMaxJac[i].plus(c.times(dav.pow("2")).div(normStress.pow("2"))
									.times(new Expression(emetric2Name))));
							dc_TauMaxJac[i] = dc_TauMaxJac[i].plus(dc_mu_over_rho.divergence(sDim).pow("2"));
							// nojac keeps tau out of the Jacobian, so Newton sees it as a frozen
							// coefficient.
							dc_TauMaxJac[i] = (dc_TauMaxJac[i].pow("-0.5").apply("nojac"));
							
							dc_TauMaxJac[i] = model.define(MassTransportDB.Var.tauMass, "_" + varNames[i], dc_TauMaxJac[i], 
									sel, sDim, new VariableInfo[] { info });

							// Test operator = div(drift)*test + drift·grad(test) +
							// u_rho·grad(test), with all coefficients frozen by nojac.
							if (useStreamlineDiffusion) {
								dc_test_M[i] = (dc_mu_over_rho.divergence(sDim).apply("nojac").times(u_refs[i].test()));
								dc_test_M[i] = dc_test_M[i].plus(dc_mu_over_rho.apply("nojac").dot(u_refs[i].test().spaceDerivative(sDim)));
								dc_test_M[i] = (dc_test_M[i].plus(u_rho.apply("nojac").dot(u_refs[i].test().spaceDerivative(sDim))));

								dc_test_M[i] = model.define(MassTransportDB.Var.TestOp, "_" + varNames[i], dc_test_M[i], sel, sDim,
										new VariableInfo[] { info });

								// Each species subtracts TestOp*tau*Res, so trVar holds the summed
								// streamline contribution.
								trVar = (trVar.minus(dc_test_M[i].times(dc_TauMaxJac[i]).times(dc_resVar[i])));
							}
							
							if (useCrosswindDiffusion) {
								if (dilutedSpecies || noMigration) {
									// Gradient components for emetric; in AXI2D the second slot
									// takes component 2, skipping component 1.
									Expression[] dsDim = new Expression[context.getSDimMax()];

									for (int iSDim = 0; iSDim < context.getSDimMax(); iSDim++) {
										dsDim[iSDim] = new Expression(u_refs[i].spaceDerivative(sDim)
												.component(new int[] { iSDim }).toString());
										
										if ((iSDim == 1) && (context.getSDim(model.modelIndex()).getType() == SDimType.AXI2D)) {
											dsDim[iSDim] = new Expression(u_refs[i].spaceDerivative(sDim)
													.component(new int[] { iSDim + 1 }).toString());
										}
									}
									
									// gmg = max(0, gmgLevel - 2*Dav*sqrt(emetric(grad c)) /
									// max(|b·grad c|, Dav*glim*emetric2^0.25)); the second max
									// argument keeps the division bounded when b·grad c vanishes.
									Expression gmg = ExprUtil.call("max", new Expression[] { new Expression("0"),
											gmgLevel.minus(dav.times("2")
											.times(ExprUtil.call(emetricName, dsDim).apply("sqrt"))
											.div(ExprUtil.call("max", new Expression[] {
													streamlineCoefficient.dot(u_refs[i].spaceDerivative(sDim)).apply("abs"),
													dav.times(glim).times(new Expression(emetric2Name).pow("0.25")) }))) });

									Expression gmg_op = gmg.apply("nojac").times("-0.5");

									gmg_op = model.define(MassTransportDB.Var.cwdhv1, "_" + varNames[i], 
											gmg_op, sel, sDim, new VariableInfo[] { info });
									
									// Length scale: 1/(glim*emetric2^0.25) when |grad c|^2 <
									// glim^2, else emetric(grad c)^-0.5. This avoids a scale taken
									// from a nearly zero gradient.
									Expression trVar2 = new Expression(emetric2Name).pow("-0.25").div(glim);

									Expression dsDim2 = ExprUtil.call(emetricName, dsDim).pow("-0.5");

									Expression trVar3 = ExprUtil.call("if", new Expression[] {
											(u_refs[i].spaceDerivative(sDim).dot(u_refs[i].spaceDerivative(sDim))).compare("<", glim.pow("2")),
											trVar2, dsDim2 }).apply("nojac");

									trVar3 = model.define(MassTransportDB.Var.cwdhv2, "_" + varNames[i], 
											trVar3, sel, sDim, new VariableInfo[] { info });
									
									// |Res| times the crosswind part of grad(test)·grad(c), with
									// the b*b^T projection removed; the sqrt(eps) floor on |b|^2
									// keeps b = 0 from dividing by zero.
									Expression lcrossdiff = dc_resVar[i].apply("abs").times(
											((u_refs[i].test().spaceDerivative(sDim).dot(u_refs[i].spaceDerivative(sDim))))
										.minus(((u_refs[i].test().spaceDerivative(sDim).dot(streamlineCoefficient
												.times(streamlineCoefficient.transpose()).apply("nojac")
												.times(u_refs[i].spaceDerivative(sDim)))))
										.div((ExprUtil.call("max", new Expression[] {
												streamlineCoefficient.dot(streamlineCoefficient),
												new Expression("sqrt(eps)") }).apply("nojac")))));

									lcrossdiff = model.define(MassTransportDB.Var.cwdhv3, "_" + varNames[i], 
											lcrossdiff, sel, sDim, new VariableInfo[] { info });

									// Per-species contribution -0.5*gmg*lengthScale*projection,
									// summed over species.
									trCrosswind = trCrosswind.plus(gmg_op.times(trVar3).times(lcrossdiff));
								} else {
									// Other modes store max(|b|/rho, 2*|div drift|/rho) per
									// species and add (tau*Res*that)^2 to beta; the summed beta is
									// applied after the loop.
									Expression streamlineCoefficientDAV = streamlineCoefficient.dot(streamlineCoefficient)
											.apply("sqrt").div(rho); 
									Expression vmagSquared = dc_mu_over_rho.divergence(sDim).apply("abs").div(rho);

									crosswindResVar[i] = (ExprUtil.call("max", new Expression[] {
											streamlineCoefficientDAV, vmagSquared.times("2") }));

									beta = beta.plus((dc_TauMaxJac[i].times(dc_resVar[i])).times(crosswindResVar[i]).pow("2"));
								}
							}
						}
					}
				}
				// Defined once per space dimension, after all species have added to trVar.
				if (useStreamlineDiffusion) {
					model.define(MassTransportDB.Var.streamline, trVar, sel, sDim, info);
				}
				
				if (useCrosswindDiffusion) {
					// Crosswind for the diffusion-model case uses the whole species sum:
					// tauResUmax = sqrt(beta), along with the velocity-gradient tensor gij and
					// gij:gij.
					if (containsDiffusion) {
						Expression betaSqrt = beta.apply("sqrt");
						
						beta = model.define(MassTransportDB.Var.tauResUmax, betaSqrt, sel, sDim, info);
						
						Expression gij = TransportExpressions.getVelocityGradientTensor(model, context, feature);
						gij = model.define(TransportDB.Var.gij, gij, sel, sDim, info);
						Expression gij_gij = gij.doubleDot(gij);
						gij_gij = model.define(TransportDB.Var.gijij, gij_gij, sel, sDim, info);

						Expression coeff = getUnitFactor(model, sel);
						Expression c_k = model.expression(MassTransportDB.Var.Ck);

						// Reuses crosswindResVar from the first loop, so the skip test must match
						// the one there.
						for (int i = 0; i < u_refs.length; i++) {
							if (!u_refs[i].component(new int[] { 0 }).isZero())
							{
								Expression dav = model.expression(MassTransportDB.Var.Dav, "_" + varNames[i], sel);
								dav = dav.times(coeff);
								
								Expression tmpc1 = (c_k.times(beta));
								Expression tmpc2 = (crosswindResVar[i]);
								Expression tmpc4 = ((gij_gij)).pow("-0.25");

								// nuh = 0.5*min(Ck*sqrt(beta), q)*min((gij:gij)^-0.25,
								// q*normStress/(2*Dav)), with q the species' crosswindResVar,
								// frozen by nojac.
								Expression nuh = new Expression("0.5").times(
										ExprUtil.call("min", new Expression[] { tmpc1, tmpc2 }))
										.times(ExprUtil.call("min", new Expression[] { tmpc4,
												tmpc2.times(normStress).div(dav.times("2")) })).apply("nojac");
								
								nuh = model.define(MassTransportDB.Var.nuh, "_" + varNames[i], 
										nuh, sel, sDim, new VariableInfo[] { info });

								// Projects grad(c) through gij and dots it with rho*grad(test),
								// giving the crosswind diffusion form scaled by nuh.
								Expression cwproj = ((gij).times(u_refs[i].spaceDerivative(sDim)))
										.dot(rho.times(u_refs[i].test().spaceDerivative(sDim)));
								cwproj = model.define(MassTransportDB.Var.cwProj, "_" + varNames[i], 
										cwproj, sel, sDim, new VariableInfo[] { info });
								
								trCrosswind = (trCrosswind.minus(nuh.times(cwproj)));						
							}
						}
					}
					// Stays "0" when no crosswind branch added anything, for example when every
					// species was skipped.
					model.define(MassTransportDB.Var.crosswind, trCrosswind, sel, sDim, info);
				}
			}
		} 
	}

	/**
	 * Defines the per-species Res variable with a copy of the plot-group info, so each species
	 * gets its own info instance.
	 */
	protected Expression defineResultVariable(Appl2Model model, String varNameSuffix, Expression e, 
			Selection sel, SpaceDim sDim, VariableInfo resInfo) {
		Expression ret = model.define(MassTransportDB.Var.Res, 
				"_" + varNameSuffix, e, sel, sDim, new VariableInfo[] { resInfo.copy() });
		return ret;
	}

	/**
	 * Its space derivative is the potential gradient in the migration drift.
	 */
	protected Expression getVelocityField(Appl2Model model, Selection sel) {
		return model.expression(MassTransportDB.Var.V);
	}
	
	/**
	 * Neutral factor applied to dc and to Dav in the crosswind viscosity; subclasses can override
	 * it to rescale units.
	 */
	protected Expression getUnitFactor(Appl2Model model, Selection sel) {
		return new Expression("1");
	}
	
	/**
	 * Neutral factor applied to the mobility um in the migration drift.
	 */
	protected Expression getUnitCoefficient(Appl2Model model, Selection sel) {
		return new Expression("1");
	}
	
}
