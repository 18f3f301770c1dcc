/*
 * Declares a stabilization property for a transport interface and turns it into
 * artificial-diffusion terms in the model. defineParameters, setDefaults and defineOptions declare
 * four on/off switches, three method choices and six tuning values. defineDependencies ties each
 * method and tuning value to its switch or method value, so it is active only in that setting.
 * defineVariables copies each active tuning value into a user-defined model variable.
 * defineEquations fetches those variables by the same keys and adds negated, h-scaled
 * gradient-times-test-gradient contributions for the density, number density and velocity fields.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyFeatureBase;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * One instance serves as its own model, feature and physics hook, so every framework callback
 * lands on this object and shares its property lookup.
 */
public class StabilizationFeature3 extends PropertyFeatureBase implements ModelHook, FeatureHook, PhysicsHook
{

	public StabilizationFeature3(AppContext aCtx) throws FlException
	{
		// The name and description come from the Stabilization resource entry. Later lookups use
		// getPropertyName() to find the stored values of this property.
		super(TransportDB.Res.Stabilization.name(), TransportDB.Res.Stabilization.descr(), aCtx);
	}

	@Override
	public ModelHook[] getModelHooks(PhysicsProp aProp, AppContext aCtx)
	{
		// Returns a new one-element array on each call. The hook holds no per-call state beyond
		// what it reads from the context.
		return new ModelHook[] { this };
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp aActProp, AppContext aCtx)
	{
		return new PhysicsHook[] { this };
	}

	@Override
	protected FeatureHook[] getFeatureHooks()
	{
		return new FeatureHook[] { this };
	}

	@Override
	public void defineDependencies(PropertyBuilder aPB, AppContext aCtx)
	{

		// Makes delsdmt depend on the StreamlineDiffusion_mt switch having the value "1", so the
		// tuning value applies only when that switch is on. The next three calls pair the other
		// tuning values with their switches in the same way.
		aPB.addDependency(TransportDB.Var.delsdmt.name(), TransportDB.Res.StreamlineDiffusion_mt.name(),
				new String[] { "1" }, false);

		aPB.addDependency(TransportDB.Var.delidmt.name(), TransportDB.Res.IsotropicDiffusion_mt.name(),
				new String[] { "1" }, false);

		aPB.addDependency(TransportDB.Var.delsddpt.name(), TransportDB.Res.StreamlineDiffusion_dpt.name(),
				new String[] { "1" }, false);
		aPB.addDependency(TransportDB.Var.deliddpt.name(), TransportDB.Res.IsotropicDiffusion_dpt.name(),
				new String[] { "1" }, false);

		// The method strings are chained to their switches as well, so isActive on a method in
		// defineEquations also reflects its switch.
		aPB.addDependency(TransportDB.Res.StreamlineDiffusion_mtMethod.name(),
				TransportDB.Res.StreamlineDiffusion_mt.name(), new String[] { "1" }, false);

		aPB.addDependency(TransportDB.Res.StreamlineDiffusion_dptMethod.name(),
				TransportDB.Res.StreamlineDiffusion_dpt.name(), new String[] { "1" }, false);
		aPB.addDependency(TransportDB.Res.IsotropicDiffusion_dptMethod.name(),
				TransportDB.Res.IsotropicDiffusion_dpt.name(), new String[] { "1" }, false);
		// Activator on the separate SolveForInterfacialArea setting being "1". Only the
		// deliddptscalen dependency below uses it.
		ParamActivator pAct1 = new ParamActivator(TransportDB.Res.SolveForInterfacialArea.name(), new String[] { "1" },
				TransportDB.Res.SolveForInterfacialArea.name());

		// The density scale is needed only by the OrdoH2 branch of defineEquations, which is the
		// only branch that divides by it.
		aPB.addDependency(TransportDB.Var.deliddptscalerhogeff.name(),
				TransportDB.Res.IsotropicDiffusion_dptMethod.name(),
				new String[] { TransportDB.Res.OrdoH2.name() }, false);

		// the number density scale is only used when the interfacial area is solved for
		aPB.addDependencyWithActivators(TransportDB.Var.deliddptscalen.name(),
				TransportDB.Res.IsotropicDiffusion_dptMethod.name(),
				new String[] { TransportDB.Res.OrdoH2.name() }, new ParamActivator[] { pAct1 }, false);

	}

	@Override
	public void setDefaults(PropertyBuilder aPB, AppContext aCtx)
	{

		// With all four switches at "0", none of the checks in defineEquations passes. Two compare
		// a switch with "1", and the method strings they test are inactive through the
		// dependencies above.
		aPB.setDefault(TransportDB.Res.StreamlineDiffusion_mt.name(), "0");

		aPB.setDefault(TransportDB.Res.IsotropicDiffusion_mt.name(), "0");

		aPB.setDefault(TransportDB.Res.StreamlineDiffusion_dpt.name(), "0");

		aPB.setDefault(TransportDB.Res.IsotropicDiffusion_dpt.name(), "0");

		aPB.setDefault(TransportDB.Res.StreamlineDiffusion_mtMethod.name(), TransportDB.Res.AnisotropicDiffusion.name());

		aPB.setDefault(TransportDB.Res.StreamlineDiffusion_dptMethod.name(), TransportDB.Res.AnisotropicDiffusion.name());
		// OrdoH2 is the default, so the two scale variables become eligible as soon as
		// IsotropicDiffusion_dpt is switched on.
		aPB.setDefault(TransportDB.Res.IsotropicDiffusion_dptMethod.name(), TransportDB.Res.OrdoH2.name());

		// Defaults are expression strings that defineVariables later wraps in Expression objects.
		aPB.setDefault(TransportDB.Var.delsdmt.name(), "0.25");
		aPB.setDefault(TransportDB.Var.delidmt.name(), "0.5");

		aPB.setDefault(TransportDB.Var.delsddpt.name(), "0.25");
		aPB.setDefault(TransportDB.Var.deliddpt.name(), "0.25");

		// The unit makes |∇ρ|/scale come out in 1/m in the OrdoH2 term, since |∇ρ| carries kg/m^4.
		aPB.setDefault(TransportDB.Var.deliddptscalerhogeff.name(), "1[kg/m^3]");
		// Unitless divisor for |∇n| in the OrdoH2 number-density term.
		aPB.setDefault(TransportDB.Var.deliddptscalen.name(), "1000");
	}

	/**
	 * No parameter groups are defined for this property.
	 */
	@Override
	public void defineGroups(PropertyBuilder aPB, AppContext aCtx)
	{
	}

	@Override
	public void defineParameters(PropertyBuilder aPB, AppContext aCtx)
	{

		// The switches are boolean properties. The method choices are string properties whose
		// allowed values are fixed in defineOptions. The tuning values are variable properties.
		aPB.addBooleanProperty(TransportDB.Res.StreamlineDiffusion_mt.name(),
				new BooleanSpec(TransportDB.Res.StreamlineDiffusion_mt.descr()));
		aPB.addStringProperty(TransportDB.Res.StreamlineDiffusion_mtMethod.name(),
				TransportDB.Res.StreamlineDiffusion_mtMethod.descr());

		aPB.addBooleanProperty(TransportDB.Res.IsotropicDiffusion_mt.name(),
				new BooleanSpec(TransportDB.Res.IsotropicDiffusion_mt.descr()));
		aPB.addVariableProperty(TransportDB.Var.delsdmt);
		aPB.addVariableProperty(TransportDB.Var.delidmt);

		aPB.addBooleanProperty(TransportDB.Res.StreamlineDiffusion_dpt.name(),
				new BooleanSpec(TransportDB.Res.StreamlineDiffusion_dpt.descr()));
		aPB.addStringProperty(TransportDB.Res.StreamlineDiffusion_dptMethod.name(),
				TransportDB.Res.StreamlineDiffusion_dptMethod.descr());

		aPB.addBooleanProperty(TransportDB.Res.IsotropicDiffusion_dpt.name(),
				new BooleanSpec(TransportDB.Res.IsotropicDiffusion_dpt.descr()));
		aPB.addStringProperty(TransportDB.Res.IsotropicDiffusion_dptMethod.name(),
				TransportDB.Res.IsotropicDiffusion_dptMethod.descr());

		aPB.addVariableProperty(TransportDB.Var.delsddpt);
		aPB.addVariableProperty(TransportDB.Var.deliddpt);

		aPB.addVariableProperty(TransportDB.Var.deliddptscalerhogeff);
		aPB.addVariableProperty(TransportDB.Var.deliddptscalen);

	}

	@Override
	public void defineOptions(PropertyBuilder aPB, AppContext aCtx)
	{

		// The first row holds the stored values and the second row holds the descriptions shown
		// for them, matched by index. Both streamline methods offer only AnisotropicDiffusion.
		aPB.setAllowedValues(TransportDB.Res.StreamlineDiffusion_mtMethod.name(),
				new String[][] { { TransportDB.Res.AnisotropicDiffusion.name() },
						{ TransportDB.Res.AnisotropicDiffusion.descr() } });

		aPB.setAllowedValues(TransportDB.Res.StreamlineDiffusion_dptMethod.name(),
				new String[][] { { TransportDB.Res.AnisotropicDiffusion.name() },
						{ TransportDB.Res.AnisotropicDiffusion.descr() } });

		// OrdoH and OrdoH2 are the two branches that defineEquations distinguishes for
		// dispersed-phase isotropic diffusion.
		aPB.setAllowedValues(TransportDB.Res.IsotropicDiffusion_dptMethod.name(),
				new String[][] { { TransportDB.Res.OrdoH.name(), TransportDB.Res.OrdoH2.name() },
						{ TransportDB.Res.OrdoH.descr(), TransportDB.Res.OrdoH2.descr() } });

	}

	@Override
	public void defineVariables(Appl2Model aModel, AppContext aCtx, PhysicsFeature aFeat)
	{
		// Every assignment below uses the current mode's selection, so the variables are defined
		// on the same domain as the contributions in defineEquations.
		LocalSelection Sel = aCtx.getModelApplMode().selection();

		PhysicsProp p = aCtx.getModelApplProp(getPropertyName());

		// Only active tuning values are assigned, as user-defined expressions parsed from the
		// property string. A switched-off term leaves its variable unassigned here.
		if (p.isActive(TransportDB.Var.deliddpt.name()))
		{
			aModel.assignVariable(TransportDB.Var.deliddpt,
					new Expression(aCtx.getModelApplProp(getPropertyName()).getString(TransportDB.Var.deliddpt.name())),
					Sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
		}

		if (p.isActive(TransportDB.Var.delsddpt.name()))
		{
			aModel.assignVariable(TransportDB.Var.delsddpt,
					new Expression(aCtx.getModelApplProp(getPropertyName()).getString(TransportDB.Var.delsddpt.name())),
					Sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
		}

		if (p.isActive(TransportDB.Var.deliddptscalen.name()))
		{
			aModel.assignVariable(TransportDB.Var.deliddptscalen,
					new Expression(
							aCtx.getModelApplProp(getPropertyName()).getString(TransportDB.Var.deliddptscalen.name())),
					Sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
		}

		if (p.isActive(TransportDB.Var.deliddptscalerhogeff.name()))
		{
			aModel.assignVariable(TransportDB.Var.deliddptscalerhogeff,
					new Expression(aCtx.getModelApplProp(getPropertyName())
							.getString(TransportDB.Var.deliddptscalerhogeff.name())),
					Sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
		}

		if (p.isActive(TransportDB.Var.delidmt.name()))
		{
			aModel.assignVariable(TransportDB.Var.delidmt,
					new Expression(aCtx.getModelApplProp(getPropertyName()).getString(TransportDB.Var.delidmt.name())),
					Sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
		}

		if (p.isActive(TransportDB.Var.delsdmt.name()))
		{
			aModel.assignVariable(TransportDB.Var.delsdmt,
					new Expression(aCtx.getModelApplProp(getPropertyName()).getString(TransportDB.Var.delsdmt.name())),
					Sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
		}

		if (p.isActive(TransportDB.Res.StreamlineDiffusion_dptMethod.name()))
		{
		}

	}

	/**
	 * No post-processing is needed after variables and equations are defined.
	 */
	@Override
	public void finish(Appl2Model aModel, AppContext aCtx, PhysicsFeature aFeat)
	{
	}

	@Override
	public void defineEquations(Appl2Model aModel, AppContext aCtx, PhysicsFeature aFeat)
	{

		PhysicsProp p = aCtx.getModelApplProp(getPropertyName());
		LocalSelection sel = aCtx.getModelApplMode().selection();
		SpaceDim sd = aCtx.getSDim(aModel.getGeometry());
		// Reads the interfacial-area flag from its own property. It is true only when the stored
		// string is exactly "1".
		Boolean bSolveInt = aCtx.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name())
				.getString(TransportDB.Res.SolveForInterfacialArea.name()).equals("1");
		// Reused to hold each method string tested below.
		String str;

		// isotropic diffusion for the dispersed phase
		if (p.isActive(TransportDB.Res.IsotropicDiffusion_dptMethod.name()))
		{
			// OrdoH adds −h·deliddpt·sqrt(|u+uslip|²+eps)·(∇ρ·∇ρ̂). Example: u+uslip=(3,4) gives
			// about 5, so with the default 0.25 the coefficient is 1.25h.
			if ((str = p.getString(TransportDB.Res.IsotropicDiffusion_dptMethod.name()))
					.equals(TransportDB.Res.OrdoH.name()))
			{

				// Velocity and density come from physical-quantity IDs rather than variable names,
				// so the field used is whatever quantity the model maps to that ID.
				VariableRef vU = aModel.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
				Expression esl = aModel.getVariable(TransportDB.Var.uslip);

				Expression edell = aModel.getVariable(TransportDB.Var.deliddpt);
				VariableRef vrho = aModel.getQuantity(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
				// The field gradient is dotted with its test-function gradient, which gives the
				// weak form of a Laplacian. The negation sets the sign of the added diffusion.
				Expression rhogeff1 = vrho.grad(sd);
				Expression rhogeff1dT = vrho.test().grad(sd);

				Expression eh = new Expression("h");

				Expression eu = vU.plus(esl);
				// eps keeps the square root away from zero, where its derivative would be
				// unbounded.
				Expression ev2 = eu.dot(eu);

				aModel.addContribution(
						eh.times(edell).times(ev2.plusConstant("eps").apply("sqrt")).times(rhogeff1.dot(rhogeff1dT))
								.negate().forDimension(sd, aCtx.getSDimMax()),
						sel, new boolean[0]);
				// The same isotropic term is applied to number density, with ug in place of
				// u+uslip.
				if (bSolveInt)
				{
					VariableRef vn = aModel.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
					Expression uB = aModel.getVariable(TransportDB.Var.ug);
					Expression n_TN1 = vn.grad(sd);
					Expression n_TN1dT = vn.test().grad(sd);

					aModel.addContribution(eh.times(edell).times(uB.dot(uB).plusConstant("eps").apply("sqrt"))
							.times(n_TN1.dot(n_TN1dT)).negate().forDimension(sd, aCtx.getSDimMax()),
							sel, new boolean[0]);
				}
			} else if (str.equals(TransportDB.Res.OrdoH2.name()))
			{
				// OrdoH2 uses h/2, divides by the density scale and also multiplies by
				// sqrt(|∇ρ|²+eps). The added diffusion therefore grows with the density gradient
				// itself.
				VariableRef vU = aModel.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
				Expression esl = aModel.getVariable(TransportDB.Var.uslip);
				Expression edell = aModel.getVariable(TransportDB.Var.deliddpt);
				Expression espow = aModel.getVariable(TransportDB.Var.deliddptscalerhogeff);
				VariableRef vrho = aModel.getQuantity(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
				Expression rhogeff1 = vrho.grad(sd);
				Expression rhogeff1dT = vrho.test().grad(sd);

				// Half the element size here, against the full h in OrdoH.
				Expression eh = new Expression("h").divideByConstant("2");

				Expression eu = vU.plus(esl);
				Expression ev2 = eu.dot(eu);

				aModel.addContribution(eh.times(edell).divide(espow).times(ev2.plusConstant("eps").apply("sqrt"))
						.times(rhogeff1.dot(rhogeff1).plusConstant("eps").apply("sqrt"))
						.times(rhogeff1.dot(rhogeff1dT)).negate().forDimension(sd, aCtx.getSDimMax()),
						sel, new boolean[0]);

				// Uses deliddptscalen, whose activator requires the same SolveForInterfacialArea
				// "1" that this check tests.
				if (bSolveInt)
				{
					VariableRef vn = aModel.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
					Expression n_TN1 = vn.grad(sd);
					Expression n_TN1dT = vn.test().grad(sd);
					Expression espow2 = aModel.getVariable(TransportDB.Var.deliddptscalen);
					Expression uB = aModel.getVariable(TransportDB.Var.ug);
					Expression ev2s = uB.dot(uB);

					aModel.addContribution(eh.times(edell).divide(espow2).times(ev2s.plusConstant("eps").apply("sqrt"))
							.times(n_TN1.dot(n_TN1).plusConstant("eps").apply("sqrt"))
							.times(n_TN1.dot(n_TN1dT)).negate().forDimension(sd, aCtx.getSDimMax()),
							sel, new boolean[0]);
				}
			}
		}

		// streamline diffusion for the dispersed phase
		if (p.isActive(TransportDB.Res.StreamlineDiffusion_dptMethod.name())
				&& (str = p.getString(TransportDB.Res.StreamlineDiffusion_dptMethod.name()))
						.equals(TransportDB.Res.AnisotropicDiffusion.name()))
		{

			// Adds −h·delsddpt·(u·∇ρ)(u·∇ρ̂)/sqrt(|u|²+eps) with u = velocity + uslip, so
			// diffusion acts only along the flow. Example: u=(2,0) and ∇ρ=(0,5) give u·∇ρ=0, so a
			// gradient across the flow gets no extra diffusion.
			VariableRef vU = aModel.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
			Expression esl = aModel.getVariable(TransportDB.Var.uslip);

			Expression esdiff = aModel.getVariable(TransportDB.Var.delsddpt);
			VariableRef vrho = aModel.getQuantity(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
			Expression rhogeff1 = vrho.grad(sd);
			Expression rhogeff1dT = vrho.test().grad(sd);

			Expression eh = new Expression("h");

			Expression eu = vU.plus(esl);
			Expression ev2 = eu.dot(eu);

			aModel.addContribution(eh.times(esdiff)
					.times(eu.dot(rhogeff1).times(eu.dot(rhogeff1dT)).divide(ev2.plusConstant("eps").apply("sqrt")))
					.negate().forDimension(sd, aCtx.getSDimMax()),
					sel, new boolean[0]);

			// The same streamline term is applied to number density, with ug as the direction.
			if (bSolveInt)
			{

				VariableRef vn = aModel.getQuantity(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
				Expression uB = aModel.getVariable(TransportDB.Var.ug);
				Expression n_TN1 = vn.grad(sd);
				Expression n_TN1dT = vn.test().grad(sd);

				aModel.addContribution(eh.times(esdiff)
						.times(uB.dot(n_TN1).times(uB.dot(n_TN1dT)).divide(uB.dot(uB).plusConstant("eps").apply("sqrt")))
						.negate().forDimension(sd, aCtx.getSDimMax()),
						sel, new boolean[0]);
			}
		}

		// isotropic diffusion for the momentum equation
		if ((str = p.getString(TransportDB.Res.IsotropicDiffusion_mt.name())).equals("1"))
		{

			// Adds −h·delidmt·|rhol·phil|·|U|·(∇U:∇Û). abs keeps the coefficient non-negative even
			// if the product is negative.
			VariableRef vU = aModel.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
			Expression erhol = aModel.getVariable(TransportDB.Var.rhol).times(aModel.getVariable(TransportDB.Var.phil));
			Expression edell = aModel.getVariable(TransportDB.Var.delidmt);

			Expression eh = new Expression("h");
			// The test-function tensor is taken from this same expression, so the axisymmetric
			// clearing below must come before the contraction to reach both sides.
			Expression eUgrid = vU.grad(aCtx.getSDim(aModel.getGeometry()));
			// the (1,1) gradient entry is cleared for axisymmetric geometries
			if (aCtx.getSDim(aModel.getGeometry()).getType() == SDimType.AXI2D)
				eUgrid.component(new int[] { 1, 1 }).entry().assign("0");

			aModel.addContribution(eh.times(edell).times(erhol.apply("abs")).times(vU.norm())
					.times(eUgrid.contract(eUgrid.testFunction())).negate().forDimension(sd, aCtx.getSDimMax()),
					sel, new boolean[0]);

		}

		// streamline diffusion for the momentum equation
		if ((str = p.getString(TransportDB.Res.StreamlineDiffusion_mt.name())).equals("1"))
		{

			// Only AnisotropicDiffusion adds a term. Any other stored method string leaves this
			// switch without effect.
			if ((str = p.getString(TransportDB.Res.StreamlineDiffusion_mtMethod.name()))
					.equals(TransportDB.Res.AnisotropicDiffusion.name()))
			{

				VariableRef vU = aModel.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
				Expression eUgrid = vU.grad(aCtx.getSDim(aModel.getGeometry()));
				Expression eUgriddT = vU.test().grad(aCtx.getSDim(aModel.getGeometry()));
				Expression erhol = aModel.getVariable(TransportDB.Var.rhol).times(aModel.getVariable(TransportDB.Var.phil));
				Expression edell = aModel.getVariable(TransportDB.Var.delsdmt);

				Expression eh = new Expression("h");

				// Adds −h·delsdmt·|rhol·phil|·((∇Û·U)·(∇U·U))/sqrt(|U|²+eps), where the norm
				// squared is built as norm times norm. Example: U=(3,4) gives a denominator of
				// about 5.
				aModel.addContribution(
						eh.times(edell).times(erhol.apply("abs"))
								.times(eUgriddT.times(vU).dot(eUgrid.times(vU)))
								.divide(vU.norm().times(vU.norm()).plusConstant("eps").apply("sqrt")).negate().forDimension(sd,
										aCtx.getSDimMax()),
						sel, new boolean[0]);

			}
		}

	}

}
