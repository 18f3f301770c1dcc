/*
 * Supplies a contributing feature, applied at the highest space dimension, that defines the mass
 * transfer rate mdc. It returns itself as both its physics hook and its feature hook, so the
 * property callbacks and defineVariables all run on this one object. The MassTransferModel choice
 * defaults to userdef and, through the dependencies, decides which inputs are active.
 * defineVariables reads that activity and either takes mdc as a direct input or builds it from the
 * two-film inputs kmt, c_c, c_d and M. Equation display is handed to a MultiphaseEquationBuilder.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.MultiphaseEquationBuilder;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class MassTransferFeature2 extends ApplFeatureImpl implements FeatureHook, PhysicsHook {

	public MassTransferFeature2(AppContext ac)
	{
		super(TransportDB.Res.MassTransfer.name(), TransportDB.Res.MassTransfer.descr(), TransportDB.Res.MassTransfer.shortName(), ac);
	}

	public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext ac)
	{
		return new ModelHook[0];
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext ac)
	{
		return new PhysicsHook[] {this};
	}

	public int[] getDimensions(AppContext ac, int physics)
	{
		// Only one entry is returned, ac.getSDimMax(), for example {3} in a 3D model.
		return new int[] {ac.getSDimMax()};
	}

	public IApplFeature.Type getType()
	{
		return IApplFeature.Type.CONTRIBUTING;
	}

	protected FeatureHook[] getFeatureHooks()
	{
		return new FeatureHook[] {this};
	}

	public void defineDependencies(PropertyBuilder b, AppContext ac)
	{
		// Both calls key an input set to MassTransferModel: the TwoFilmTheoryModel group to the
		// two-film choice and mdc to userdef, so each of the two values allowed in defineOptions
		// has one input set tied to it.
		b.addDependency(
				TransportDB.Res.TwoFilmTheoryModel.name(),
				TransportDB.Res.MassTransferModel.name(),
				new String[] {TransportDB.Res.TwoFilmTheoryModel.name()},
				false
				);
		b.addDependency(
				TransportDB.Var.mdc.name(),
				TransportDB.Res.MassTransferModel.name(),
				new String[] {TransportDB.Res.userdef.name()},
				false
				);
	}

	public void setDefaults(PropertyBuilder b, AppContext ac)
	{
		b.setDefault(TransportDB.Res.MassTransferModel.name(), TransportDB.Res.userdef.name());
	}

	public void defineGroups(PropertyBuilder b, AppContext ac)
	{
		b.addGroup(
				TransportDB.Res.TwoFilmTheoryModel.name(), 
				new String[] {TransportDB.Var.kmt.name(), TransportDB.Var.c_c.name(), TransportDB.Var.c_d.name(), TransportDB.Var.M.name()}
		);
	}

	public void defineParameters(PropertyBuilder b, AppContext ac)
	{
		b.addDescription(TransportDB.Res.MassTransferModel.name(), TransportDB.Res.MassTransferModel.descr());

		b.addVariableDescription(TransportDB.Var.kmt);
		b.addVariableDescription(TransportDB.Var.c_c);
		b.addVariableDescription(TransportDB.Var.c_d);
		b.addVariableDescription(TransportDB.Var.M);
		b.addVariableDescription(TransportDB.Var.mdc);
	}

	public void defineOptions(PropertyBuilder b, AppContext ac)
	{
		b.setAllowedValues(TransportDB.Res.MassTransferModel.name(), new String[][] {
				{TransportDB.Res.TwoFilmTheoryModel.name(), TransportDB.Res.userdef.name()},
				{TransportDB.Res.TwoFilmTheoryModel.descr(), TransportDB.Res.userdef.descr()}
		});
	}

	public void defineVariables(Appl2Model a2m, AppContext ac, PhysicsFeature pf)
	{
		// The activity of mdc selects the branch, and it follows the userdef choice set up in
		// defineDependencies; on that path kmt, c_c, c_d and M are never defined.
		if(pf.isActive(TransportDB.Var.mdc.name())) 
		{
			a2m.addFeatureVariable(TransportDB.Var.mdc.name(), pf, a2m.defaultVarOptions());
		}
		else
		{
			// The four two-film inputs are registered with plotting turned off, while a is not a
			// feature input and is looked up with varExpression.
			Expression kmt = a2m.addFeatureVariable(TransportDB.Var.kmt.name(), pf, a2m.defaultVarOptions().doPlot(false));
			Expression c_c = a2m.addFeatureVariable(TransportDB.Var.c_c.name(), pf, a2m.defaultVarOptions().doPlot(false));
			Expression c_d = a2m.addFeatureVariable(TransportDB.Var.c_d.name(), pf, a2m.defaultVarOptions().doPlot(false));
			Expression M   = a2m.addFeatureVariable(TransportDB.Var.M.name(), pf, a2m.defaultVarOptions().doPlot(false));
			Expression a   = a2m.varExpression(TransportDB.Var.a);

			// mdc = kmt*(c_d - c_c)*M*a
			Expression mass = kmt.times(c_d.minus(c_c)).times(M).times(a);

			a2m.addVariable(TransportDB.Var.mdc, mass, pf.selection(), new Appl2Model.VarAssign[0]);
		}

	}

	public LicenseType[] licenseRequirements()
	{
		return new LicenseType[] {};
	}

	public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature pf, AppContext ac)
	{
		return new MultiphaseEquationBuilder(ac, sf, pf);
	}

}
