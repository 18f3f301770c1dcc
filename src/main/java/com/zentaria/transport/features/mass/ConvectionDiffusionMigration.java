/*
 * Defines the domain feature for species moved by convection, diffusion and migration in an
 * electric potential, and derives a cell Peclet number for each species. The two constructors
 * differ only in which potential quantity they store: the electric potential or the ionic-phase
 * potential. That choice is passed to the potential and conductivity hooks and is used by
 * defineVariables. getModelHooks and getPhysicsHooks return overlapping hook lists, and the
 * physics list ends with the feature itself, so its own variable definitions run as a physics
 * hook.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelReference;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.SecondaryFeature;
import com.zentaria.applapi.potential.PotentialVariables;
import com.zentaria.applapi.util.MaterialListParam;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.ElectrolyteEquations;
import com.zentaria.transport.diffusion.ConductivityVariables;
import com.zentaria.transport.diffusion.ConvectiveFlux;
import com.zentaria.transport.model.diffusion.DiffusionCoefficient;
import com.zentaria.transport.diffusion.IonicMigration;
import com.zentaria.transport.diffusion.MaterialPropertyList;
import com.zentaria.transport.diffusion.GroupedPlotSetup;
import com.zentaria.transport.util.MassTransportDB;

public class ConvectionDiffusionMigration extends AbstractSpeciesFeature implements PhysicsHook {

	/**
	 * Potential whose gradient drives migration in defineVariables and which PotentialVariables
	 * and ConductivityVariables receive; each constructor sets it once.
	 */
	protected IPhysicalQuantity potentialQuantity;

	public ConvectionDiffusionMigration(AppContext c) {
		super(MassTransportDB.Res.ConvectionDiffusionMigration, c, PhysicalQuantityID.CONCENTRATION);
		this.potentialQuantity = PhysicalQuantityID.ELECTRICPOTENTIAL;
	}

	public ConvectionDiffusionMigration(ResourceDataBase details, AppContext c) {
		super(details, c, PhysicalQuantityID.CONCENTRATION);
		this.potentialQuantity = PhysicalQuantityID.ELECTRICPOTENTIALIONICPHASE;
	}

	public ModelHook[] getModelHooks(PhysicsFeature f, AppContext c) {

		return new ModelHook[] { new GroupedPlotSetup(PhysicalQuantityID.CONCENTRATION, c),
				new PotentialVariables(this.potentialQuantity, c),
				new DiffusionCoefficient(MassTransportDB.Var.D,
						PhysicalQuantityID.CONCENTRATION), new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION),
				new IonicMigration(), new ConductivityVariables(this.potentialQuantity, MassTransportDB.Var.J), };
	}

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature f, AppContext c) {

		return new PhysicsHook[] { new GroupedPlotSetup(PhysicalQuantityID.CONCENTRATION, c), new DiffusionCoefficient(MassTransportDB.Var.D,
				PhysicalQuantityID.CONCENTRATION), new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION),
				new IonicMigration(), new ConductivityVariables(this.potentialQuantity, MassTransportDB.Var.J), this };
	}

	@Override
	public int[] getDimensions(AppContext c, int modeNr) {
		// Domain feature, so it acts at the full maximum space dimension rather than on
		// boundaries.
		return new int[] { c.getSDimMax() };
	}

	protected SecondaryFeature[] getSecondaryFeatures() {
		return new SecondaryFeature[] { new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION), new IonicMigration() };
	}

	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] {
				new MaterialPropertyList(MassTransportDB.Var.D,
						PhysicalQuantityID.CONCENTRATION), new IonicMigration(),
				new MaterialListParam(MassTransportDB.Res.DiffusionMaterialList).withDefault(VariableDB.ApiRes.DomainMaterial) };
	}

	@Override
	public EquationDisplay createEquationDisplay(StudyFeature stepFeature, PhysicsFeature f, AppContext c) {
		boolean savenull = true;
		boolean unscaledD = false;
		return new ElectrolyteEquations(c, stepFeature, savenull, unscaledD);
	}

	public void defineVariables(final Appl2Model model, AppContext c, final PhysicsFeature feature) {
		Expression phi = model.quantityVariable(this.potentialQuantity, new String[0]);
		String[] names = PhysicalQuantityNames.of(c, PhysicalQuantityID.CONCENTRATION);
		VariableRef[] concRef = model.dependentVariables(PhysicalQuantityID.CONCENTRATION);
		Expression F = model.constant(PhysicalConstantID.FARADAY_CONSTANT);
		// Runs once per concentration dependent variable. names[i] supplies the suffix for looking
		// up D, z and um and for naming cellPe, so names must have at least as many entries as
		// concRef.
		for (int i = 0; i < concRef.length; i++) {
			Expression Ds = model.speciesVariable(MassTransportDB.Var.D, "_" + names[i], feature.selection());
			Expression z = model.speciesVariable(MassTransportDB.Var.z, "_" + names[i], feature.selection());
			Expression u = model.speciesVariable(MassTransportDB.Var.um, "_" + names[i], feature.selection());
			// The plot group key is the Plotgroup description plus "#" and the species name, so
			// each species' Peclet number lands in its own group.
			String plotgroup = "" + MassTransportDB.Res.Plotgroup.descr() + "#" + names[i];
			VariableInfo info = model.variableInfo().group(plotgroup);

			// Cell Peclet number of each species
			Expression u_ = ((Expression) new VectorVariable(c.getSDim(model
					.frame()), new ModelReference(
					model), MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size()))
					.minus(z.times(u).times(F).times(phi.grad(model.spaceDim())));
			// u_ is the fluid velocity u minus the migration velocity z*um*F*grad(phi). epsilon is
			// the diffusivity along u_: u_ᵀ D u_ divided by |u_|² plus eps, which keeps the
			// quotient defined where u_ is zero.
			Expression epsilon = u_.transpose().times(Ds).times(u_).divide((u_.transpose().times(u_).plusSymbol("eps")));
			// cellPe = h*|u_|/epsilon; for example, h = 0.1, |u_| = 2 and epsilon = 0.01 give
			// 0.1*2/0.01 = 20.
			Expression cellPe = new Expression("h").times((u_.norm())).divide(epsilon);
			model.defineSpeciesVariable(MassTransportDB.Var.cellPe, "_" + names[i], cellPe, feature.selection(), new VariableInfo[] { info
					.copy() });

		}
		// gradV is defined once after the loop, using the frame's space dimension, and is shared
		// by all species.
		Expression gradV = phi.grad(c.getSDim(model.frame()));
		model.defineVariable(MassTransportDB.Var.gradV, gradV, feature.selection(), model.variableInfo());
	}
}
