/*
 * Defines an outlet boundary feature with one mixture boundary condition: Velocity,
 * PressureNoViscousStress, or PressureNormalFlow, the default. The property methods declare the
 * inputs uc0, ud0 and p0 and show each one only for the conditions that use it. getModelHooks and
 * getPhysicsHooks read the chosen condition string back and add the matching VariableAssign hooks
 * and related hooks. The feature requires the CFD_MODULE license and uses TwoPhaseEquations as its
 * equation display.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.ConstraintSettingsFeature;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.DispersedOutletBc;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.dispersed.InitialVelocity;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class OutletFeature2 extends ApplFeatureImpl implements FeatureHook
{

	public OutletFeature2(final AppContext ctx) {
		super(Res.Outlet.name(), Res.Outlet.descr(), Res.Outlet.shortName(), ctx);
	}

	/**
	 * Maps the condition to model hooks: pressure with momentum, two velocity assignments, or
	 * pressure plus both velocities for PressureNormalFlow. A string that matches no branch adds
	 * nothing, yet DispersedOutletBc is still appended, so the array is never empty.
	 */
	public ModelHook[] getModelHooks(final PhysicsFeature dum, final AppContext ctx) {
		final Vector<com.zentaria.applapi.ModelHook> v = new Vector<com.zentaria.applapi.ModelHook>();
		if (dum.getString(Res.MixtureBoundaryCondition.name()).equals(Res.PressureNoViscousStress.name())) {
			v.add(new VariableAssign(Var.p0));
			v.add(new FluidMomentumFeature());
		}
		else if (dum.getString(Res.MixtureBoundaryCondition.name()).equals(Res.Velocity.name())) {
			v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uc0));
			// The second velocity assignment passes "d" along with ud0, which keeps it separate
			// from the uc0 assignment on the same quantity.
			v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", Var.ud0));
		}
		else if (dum.getString(Res.MixtureBoundaryCondition.name()).equals(Res.PressureNormalFlow.name())) {
			v.add(new VariableAssign(Var.p0));
			v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uc0));
			v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", Var.ud0));
		}
		v.add(new DispersedOutletBc());
		return v.toArray(new ModelHook[v.size()]);
	}

	/**
	 * For PressureNormalFlow the physics side adds InitialVelocity instead of the two velocity
	 * assignments used in getModelHooks. No DispersedOutletBc is added here, so an unmatched
	 * condition returns an empty array.
	 */
	public PhysicsHook[] getPhysicsHooks(final PhysicsFeature dum, final AppContext ctx) {
		final Vector<com.zentaria.applapi.PhysicsHook> v = new Vector<com.zentaria.applapi.PhysicsHook>();
		if (dum.getString(Res.MixtureBoundaryCondition.name()).equals(Res.PressureNoViscousStress.name())) {
			v.add(new VariableAssign(Var.p0));
		}
		else if (dum.getString(Res.MixtureBoundaryCondition.name()).equals(Res.PressureNormalFlow.name())) {
			v.add(new VariableAssign(Var.p0));
			v.add(new InitialVelocity());
		}
		else if (dum.getString(Res.MixtureBoundaryCondition.name()).equals(Res.Velocity.name())) {
			v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.uc0));
			v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", Var.ud0));
		}
		return v.toArray(new PhysicsHook[v.size()]);
	}

	/**
	 * Returns one dimension below the largest space dimension. For example, a 3D model gives 2, so
	 * the feature applies to boundary faces.
	 */
	public int[] getDimensions(final AppContext ctx, final int sdim) {
		final int[] geomdim = { ctx.getSDimMax() - 1 };
		return geomdim;
	}

	public IApplFeature.Type getType() {
		return IApplFeature.Type.EXCLUSIVE;
	}

	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this, new ConstraintSettingsFeature() };
	}

	/**
	 * uc0 and ud0 are shown only for Velocity, and p0 for both pressure conditions. Constraint
	 * settings are shown for all three choices offered in defineOptions.
	 */
	public void defineDependencies(final PropertyBuilder pb, final AppContext ctx) {
		pb.addVisibility(Var.uc0.name(), Res.MixtureBoundaryCondition.name(), new String[]{Res.Velocity.name()}, false);
		pb.addVisibility(Var.ud0.name(), Res.MixtureBoundaryCondition.name(), new String[]{Res.Velocity.name()}, false);
		pb.addVisibility(Var.p0.name(), Res.MixtureBoundaryCondition.name(), new String[]{Res.PressureNoViscousStress.name(), Res.PressureNormalFlow.name()}, false);
		pb.addVisibility(VariableDB.ApiRes.ConstraintSettings.descr(), Res.MixtureBoundaryCondition.name(), new String[]{Res.Velocity.name(), Res.PressureNoViscousStress.name(), Res.PressureNormalFlow.name()}, false);
	}

	public void setDefaults(final PropertyBuilder pb, final AppContext ctx) {
		pb.setDefault(Res.MixtureBoundaryCondition.name(), Res.PressureNoViscousStress.name());
	}
	
	/**
	 * All three inputs share one group with the condition choice; the visibility rules show only
	 * the relevant ones.
	 */
	public void defineGroups(final PropertyBuilder pb, final AppContext ctx) {
		final Vector<String> v = new Vector<String>();
		v.add(Res.MixtureBoundaryCondition.name());
		v.add(Var.uc0.name());
		v.add(Var.ud0.name());
		v.add(Var.p0.name());
		pb.addSection(Res.MixtureBoundaryCondition.descr(), v.toArray(new String[0])).asGroup();
	}

	public void defineParameters(final PropertyBuilder pb, final AppContext ctx) {
		pb.addChoice(Res.MixtureBoundaryCondition.name(), Res.MixtureBoundaryCondition.descr());
		pb.addInput(Var.uc0).singleCard();
		pb.addInput(Var.ud0).singleCard();
		pb.addInput(Var.p0).singleCard();
	}
	
	/**
	 * The names row and the descriptions row must stay in the same order, because each position
	 * pairs a stored value with its label.
	 */
	public void defineOptions(final PropertyBuilder pb, final AppContext ctx) { 
		pb.setChoices(Res.MixtureBoundaryCondition.name(), 
				new String[][]{ { Res.Velocity.name(), Res.PressureNoViscousStress.name(), Res.PressureNormalFlow.name() },
				{ Res.Velocity.descr(), Res.PressureNoViscousStress.descr(), Res.PressureNormalFlow.descr() } });
	}
	
	public LicenseType[] licenseRequirements() {
		// Returns a single license type, CFD_MODULE.
		return new LicenseType[] { LicenseType.CFD_MODULE };
	}

	public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature physics, AppContext ctx) {
		return new TwoPhaseEquations(ctx, study, physics);
	}
}
