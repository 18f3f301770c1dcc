/*
 * Turns pseudo-time stepping on and off and, when it is on, builds the extra variables and weak
 * terms a stationary flow solve needs for it. The property builder callbacks declare the
 * parameters UsePseudoTime, CFLNumbExpr and locCFL, with their defaults, choices and dependencies.
 * defineVariables then builds locCFL and time_step_inv from the velocity relative to the spatial
 * frame, a length scale that depends on the turbulence model, and gmg_level. defineEquations reads
 * both variables back to add damping terms for velocity, pressure and each turbulence variable. It
 * only runs that step when the switch is "1" and a stationary analysis exists.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplProperty;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.GeomSequence;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;
import com.zentaria.util.exceptions.FlException;

public class PseudoTimeFeature extends ApplProperty implements ModelHook, FeatureHook, PhysicsHook
{
	/**
	 * When true, the model and physics hook getters return empty arrays, so the variables and
	 * equations below are never contributed; the feature hooks stay registered either way.
	 */
	private boolean disabled;

	public PseudoTimeFeature(AppContext appContext, boolean disabled) throws FlException
	{
		super(Res.PseudoTimeProperty.name(), Res.PseudoTimeProperty.descr(), appContext);

		this.disabled = disabled;
	}

	/**
	 * Returns this object as the only model hook unless the feature was built disabled;
	 * getPhysicsHooks below follows the same rule.
	 */
	@Override
	public ModelHook[] getModelHooks(PhysicsProp appModeProps, AppContext appContext)
	{
		if (disabled)
			return new ModelHook[0];
		else
			return new ModelHook[] { this };
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp appModeProps, AppContext appContext)
	{
		if (disabled)
			return new PhysicsHook[0];
		else
			return new PhysicsHook[] { this };
	}

	/**
	 * Unlike the other two getters, this ignores disabled, so the parameter definitions in the
	 * define and set methods are always registered.
	 */
	@Override
	protected FeatureHook[] getFeatureHooks()
	{
		return new FeatureHook[] { this };
	}

	/**
	 * Makes CFLNumbExpr active only while UsePseudoTime is "1", and locCFL active only while
	 * CFLNumbExpr is Manual, so the manual expression appears only in that mode.
	 */
	public void defineDependencies(PropertyBuilder propBuilder, AppContext appContext)
	{
		propBuilder.addDependency(Res.CFLNumbExpr.name(), Res.UsePseudoTime.name(), new String[] { "1" }, false);

		propBuilder.addDependency(Var.locCFL.name(), Res.CFLNumbExpr.name(), new String[] { Res.Manual.name() }, false);
	}

	public void defineGroups(PropertyBuilder propertyBuilder, AppContext appContext)
	{
	}

	public void defineOptions(PropertyBuilder optBuilder, AppContext appContext)
	{
		// The first row holds the stored choice names and the second row holds their descriptions,
		// in the same order.
		optBuilder.setAllowedValues(Res.CFLNumbExpr.name(),
		             new String[][] { { Res.Automatic.name(), Res.Manual.name() }, { Res.Automatic.descr(), Res.Manual.descr() } });
	}

	public void setDefaults(PropertyBuilder defaultsBuilder, AppContext appContext)
	{
		defaultsBuilder.setDefault(Res.UsePseudoTime.name(), "0");
		defaultsBuilder.setDefault(Res.CFLNumbExpr.name(), Res.Automatic.name());
		// This default is the same ramp that getCflExpression builds automatically for a 2D
		// turbulent model, so switching to Manual starts from that behaviour.
		defaultsBuilder.setDefault(Var.locCFL.name(),
		                  "1.3^min(niterCMP-1,9)+if(niterCMP>25,9*1.3^min(niterCMP-25,9),0)+if(niterCMP>50,90*1.3^min(niterCMP-50,9),0)");
	}

	public void defineParameters(PropertyBuilder descrBuilder, AppContext appContext)
	{
		descrBuilder.setSpec(Res.UsePseudoTime.name(), new BooleanSpec(Res.UsePseudoTime.descr()));
		descrBuilder.setDescription(Res.CFLNumbExpr.name(), Res.CFLNumbExpr.descr());
		descrBuilder.addVariableDescription(Var.locCFL);
	}

	public void defineVariables(Appl2Model a2mm, AppContext appContext, PhysicsFeature fea)
	{
		Selection sel = getSelection(appContext, fea);
		SpaceDim sDim = appContext.getSDim(FrameType.spatial);
		RANSModel turbModel = RANSModel.none;
		if (appContext.hasProp(Res.TurbulenceProperty.name()))
			turbModel = ((TurbulenceProperty)appContext.getProp(Res.TurbulenceProperty.name())).getRansModel(appContext);
		// Tested separately from pseudoEnabled because the CFL expression choice is needed only
		// once the feature is found to be on.
		boolean manual = ((appContext.getProp(Res.PseudoTimeProperty.name()) != null) && appContext.getModelApplProp(Res.PseudoTimeProperty.name()).getString(Res.CFLNumbExpr.name()).equals(Res.Manual.name()));
		boolean threeDim = (appContext.getSDimMax() == 3);

		VariableInfo varInfo = a2mm.newVariableInfo().setHide(false).doPlot(false);

		//Get the velocity variable
		VariableRef varVel = a2mm.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);

		// Without a velocity variable there is nothing to scale a time step by, so no variables
		// are defined at all.
		if (varVel == null)
			return;

		boolean pseudoEnabled = (appContext.getProp(Res.PseudoTimeProperty.name()) != null) && (appContext.getModelApplProp(Res.PseudoTimeProperty.name()).getString(Res.UsePseudoTime.name()).equals("1"));
		if (pseudoEnabled)
		{
			Expression[] velocities = ExprUtil.components(varVel.toExpression(new int[0]));
			Frame spatial = appContext.getFrame(FrameType.spatial);
			Expression[] sds = ExprUtil.components(sDim.velocityVariable().toExpression(new int[0]));
			// Subtracts the spatial frame's velocity component by component, so the time step uses
			// the flow speed relative to a moving mesh; sds is indexed with the velocity count, so
			// both have the same number of components.
			for (int i = 0; i < velocities.length; i++)
				velocities[i] = velocities[i].minus(sds[i]);
			String frameSuffix = spatial.varNameSuffix();
			// The function name takes the spatial frame's suffix, so the metric is evaluated in
			// that frame.
			Expression emetric = ExprUtil.call("emetric" + frameSuffix, velocities);
			Expression cflExpr = getCflExpression(appContext, manual, turbModel, threeDim);
			a2mm.defineVariable(Var.locCFL, cflExpr, sel, varInfo);

			Expression rho = a2mm.getVariable(Var.rho);
			Expression mu = a2mm.getVariable(Var.mu);
			String dim = String.valueOf(a2mm.spaceDimension());
			Expression l_mix_le;
			switch (turbModel)
			{
				// Also used for any model not listed. The length scale is a quarter of the
				// smallest extent of the geometry's bounding box.
				case none:
				default:
				{
					// Smallest bounding box extent as the length scale
					GeomSequence geomSeq = a2mm.getModel().geom(sel.geom());
					double[] bb = geomSeq.getBoundingBox();
					double minDim = Double.MAX_VALUE;
					// The box is stored as min/max pairs per axis; for {0,2,0,0.5} the extents are
					// 2 and 0.5, so minDim is 0.5, and with a scale factor of 1 the length scale
					// is 0.125.
					for (int i = 0; i < bb.length; i += 2)
					{
						double size = bb[(i + 1)] - bb[i];
						if (minDim > size)
							minDim = size;
					}
					minDim *= geomSeq.geomScaleFactor();
					l_mix_le = new Expression(String.valueOf(minDim)).times("0.25");
					break;
				}
				// k-epsilon and k-omega reuse their mixing-length limit, while SA and low-Re
				// k-epsilon use half of lref.
				case keps:
				case komega:
					l_mix_le = a2mm.getVariable(Var.l_mix_lim).times("0.25");
					break;
				case SA:
				case lowRekeps:
				    l_mix_le = a2mm.getVariable(Var.lref).times("0.5");
				    break;
			}
			// Squared so that mu/rho divided by it gives an inverse viscous time scale, with the
			// same units as the convective term.
			l_mix_le = l_mix_le.pow("2");
			Expression cfld = null;
			// Scales the convective term by two raised to a power that depends on gmg_level; the
			// 2D and 3D branches keep the power at zero on the first one or two levels, then let
			// it grow with the level.
			if ("2".equals(dim))
				cfld = new Expression("2").raiseTo(ExprUtil.call("if", new Expression[] { new Expression("gmg_level<2"), new Expression("0"), new Expression("gmg_level-1") })).pow("2");
			else if ("3".equals(dim))
				cfld = new Expression("2").raiseTo(ExprUtil.call("if", new Expression[] { new Expression("gmg_level<3"), new Expression("0"), new Expression("gmg_level-2") })).pow("2");
			else
				cfld = new Expression("2").pow("gmg_level").pow("2");
		    cfld = emetric.multiply(cfld);
			// The inverse step is whichever is larger, the convective rate or the viscous rate, so
			// the smaller of the two time scales decides the pseudo time step.
			Expression timeStepExpr = ExprUtil.call("max", new Expression[] { cfld.apply("sqrt"), mu.divide(rho).divide(l_mix_le) });
			a2mm.defineVariable(Var.time_step_inv, timeStepExpr, sel, varInfo);
		}
	}

	public void defineEquations(Appl2Model a2mm, AppContext appContext, PhysicsFeature fea)
	{
		boolean pseudoEnabled = (appContext.getProp(Res.PseudoTimeProperty.name()) != null) && (appContext.getModelApplProp(Res.PseudoTimeProperty.name()).getString(Res.UsePseudoTime.name()).equals("1"));
		// The damping terms are added only when pseudo-time is on and a stationary analysis
		// exists.
		boolean isStationary = a2mm.hasAnalysis(new AnalysisID[] { ComAnalysisID.Stationary });
		Selection sel = getSelection(appContext, fea);
		if (pseudoEnabled && isStationary)
		{
			addContinuityEquations(a2mm, appContext, sel);
			addTurbulenceEquations(a2mm, appContext, sel);
		}
	}

	public void finish(Appl2Model a2m, AppContext appContext, PhysicsFeature fea)
	{
	}

	/**
	 * Adds one negated weak term for momentum and one for pressure. Both are scaled by ps_h, the
	 * inverse time step divided by the local CFL number.
	 */
	protected void addContinuityEquations(Appl2Model a2mm, AppContext appContext, Selection sel)
	{
		boolean compressible = (appContext.getProp(Res.CompressibilityProperty.name()) != null) && (appContext.getModelApplProp(Res.CompressibilityProperty.name()).getParamValue(Res.Compressibility.name()).getString().equals(Res.CompressibleMALT03.name()));

		//Pseudo time dependent solver
		VariableRef varVel = a2mm.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
		VariableRef varP = a2mm.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
		if ((varVel == null) || (varP == null))
			return;

		Expression rho = a2mm.getVariable(Var.rho);
		Expression correction_factor = getCflFactor(a2mm);
		Expression localCFL = a2mm.getVariable(Var.locCFL);
		// Wrapped in nojac so the time step factor is applied as a coefficient of the terms built
		// from it.
		Expression ps_h = a2mm.getVariable(Var.time_step_inv).divide(localCFL).apply("nojac");
		// Each term multiplies the difference between the variable and its nojac-wrapped copy by
		// the test function, weighted by density over the factor from getCflFactor.
		Expression transientContrib = rho.divide(correction_factor).dot(ps_h).dot(varVel.minus(varVel.applyOperator("nojac")).dot(varVel.test()));
		transientContrib = transientContrib.negate();

		// Without compressibility, pressure is weighted by a tenth of the density per atmosphere.
		Expression rhoPressure = rho.times("0.1").divide(new Expression("1[atm]"));
		// In the CompressibleMALT03 case the derivative of density with respect to pressure is
		// used instead, falling back to the fixed weight wherever that derivative is zero.
		if (compressible)
			rhoPressure = ExprUtil.call("if", new Expression[] { ExprUtil.call("d", new Expression[] { rho, varP }).binary("==", new Expression("0")), rhoPressure, ExprUtil.call("d", new Expression[] { rho, varP }) });

		Expression transientContrib_P = rhoPressure.dot(ps_h).dot(varP.minus(varP.applyOperator("nojac")).dot(varP.test()));
		transientContrib_P = transientContrib_P.negate();

		a2mm.addWeakContribution(transientContrib, sel, new boolean[] { true });
		a2mm.addWeakContribution(transientContrib_P, sel, new boolean[] { true });
	}

	/**
	 * Adds the same kind of damping term to each transport variable of the active RANS model; it
	 * returns without adding anything if any variable the model needs is missing.
	 */
	protected void addTurbulenceEquations(Appl2Model a2mm, AppContext appContext, Selection sel)
	{
		RANSModel turbModel = RANSModel.none;
		if (appContext.hasProp(Res.TurbulenceProperty.name()))
			turbModel = ((TurbulenceProperty)appContext.getProp(Res.TurbulenceProperty.name())).getRansModel(appContext);

		//Pseudo time dependent solver
		Expression localCFL = a2mm.getVariable(Var.locCFL);
		Expression ps_h = a2mm.getVariable(Var.time_step_inv).divide(localCFL).apply("nojac");
		Expression rho = a2mm.getVariable(Var.rho);
		VariableRef varKappa;
		Expression transientContrib_kappa;
		switch (turbModel)
		{
			case none:
				break;
			case keps:
			case lowRekeps:
			{
				VariableRef varK = a2mm.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
				VariableRef varEps = a2mm.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
				if ((varK == null) || (varEps == null))
					return;
				Expression transientContrib_k = rho.dot(ps_h).dot(varK.minus(varK.applyOperator("nojac")).dot(varK.test()));
				transientContrib_k = transientContrib_k.negate();
				Expression transientContrib_eps = rho.dot(ps_h).dot(varEps.minus(varEps.applyOperator("nojac")).dot(varEps.test()));
				transientContrib_eps = transientContrib_eps.negate();
				// For low-Reynolds k-epsilon the epsilon term is replaced by zero on the wall
				// boundaries that getWallBoundaryName returns.
				if (turbModel == RANSModel.lowRekeps)
				{
					String wallNames = TransportExpressions.getWallBoundaryName(a2mm, true);
					transientContrib_eps = ExprUtil.call("if", new Expression[] { new Expression(wallNames), new Expression("0"), transientContrib_eps });
				}

				a2mm.addWeakContribution(transientContrib_k, sel, new boolean[] { true });
				a2mm.addWeakContribution(transientContrib_eps, sel, new boolean[] { true });
				break;
			}
			// Here varKappa holds the specific dissipation rate, so transientContrib_kappa is the
			// k term and transientContrib_omega is the omega term.
			case komega:
			{
				VariableRef varK = a2mm.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
				varKappa = a2mm.getDependentVariable(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);
				if ((varK == null) || (varKappa == null))
					return;
				transientContrib_kappa = rho.dot(ps_h).dot(varK.minus(varK.applyOperator("nojac")).dot(varK.test()));
				transientContrib_kappa = transientContrib_kappa.negate();
				Expression transientContrib_omega = rho.dot(ps_h).dot(varKappa.minus(varKappa.applyOperator("nojac")).dot(varKappa.test()));
				transientContrib_omega = transientContrib_omega.negate();

				a2mm.addWeakContribution(transientContrib_kappa, sel, new boolean[] { true });
				a2mm.addWeakContribution(transientContrib_omega, sel, new boolean[] { true });
				break;
			}
			// The Spalart-Allmaras term carries no density factor, unlike the other models.
			case SA:
			{
				varKappa = a2mm.getDependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
				if (varKappa == null)
					return;
				transientContrib_kappa = ps_h.multiply(varKappa.minus(varKappa.applyOperator("nojac"))).multiply(varKappa.test());
				transientContrib_kappa = transientContrib_kappa.negate();
				a2mm.addWeakContribution(transientContrib_kappa, sel, new boolean[] { true });
			}
		}
	}

	/**
	 * Divides the density in the momentum term; it is 1 here, so the momentum term is unscaled
	 * unless a subclass overrides it.
	 */
	protected Expression getCflFactor(Appl2Model a2mm)
	{
		return new Expression("1");
	}

	/**
	 * Uses the feature's own selection when a feature is given, and the whole application mode's
	 * selection when it is null.
	 */
	private Selection getSelection(AppContext appContext, PhysicsFeature fea)
	{
		if (fea == null)
			return appContext.getModelApplMode().selection();
		else
			return fea.selection();
	}

	/**
	 * The manual choice uses the user's locCFL string as written. Otherwise the CFL number grows
	 * with the nonlinear iteration count niterCMP, in three stages, each capped by min(...,9).
	 */
	protected Expression getCflExpression(AppContext appContext, boolean bManual, RANSModel turbModel, boolean is3D)
	{
		PhysicsProp pseudoTimeProp = appContext.getModelApplProp(Res.PseudoTimeProperty.name());
		Expression cflExpr;
		if (bManual)
			cflExpr = new Expression(pseudoTimeProp.getString(Var.locCFL.name()));
		else if (turbModel != RANSModel.none)
		{
			// 3D turbulent runs move the second and third stages to iterations 30 and 60; 2D
			// turbulent runs use 25 and 50. Runs without turbulence start at niterCMP rather than
			// niterCMP-1 and use 20 and 40. Each 1.3^9 cap is about 10.6, so the stages top out
			// near 10.6, 95.4 and 954, about 1060 in all.
			if (is3D)
				cflExpr = new Expression("1.3^min(niterCMP-1,9)+if(niterCMP>30,9*1.3^min(niterCMP-30,9),0)+if(niterCMP>60,90*1.3^min(niterCMP-60,9),0)");
			else
				cflExpr = new Expression("1.3^min(niterCMP-1,9)+if(niterCMP>25,9*1.3^min(niterCMP-25,9),0)+if(niterCMP>50,90*1.3^min(niterCMP-50,9),0)");
		}
		else
			cflExpr = new Expression("1.3^min(niterCMP,9)+if(niterCMP>20,9*1.3^min(niterCMP-20,9),0)+if(niterCMP>40,90*1.3^min(niterCMP-40,9),0)");
		return cflExpr;
	}
}
