/*
 * Defines diffusion variables for each species in a porous medium, then adds that medium's storage
 * and diffusion weak form. defineVariables creates saturation and bulk density parameters and
 * derives or reads a tortuosity. From these it builds an effective diffusion tensor and the flux,
 * magnitude and normal-flux variables for the effective, dispersive and total parts. The combined
 * tensor is then stored under Var.D. defineEquations reads De, DD and KP back by species suffix,
 * so the variables it reads must be defined before it runs.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.IndexedParam;
import com.zentaria.applapi.util.ParamValue;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

public class FluxVariableDefiner implements ModelHook, FeatureHook, PhysicsHook {
	
	/**
	 * Variable keys supplied by the caller for the tortuosity, the per-species feature value and
	 * the saturation, letting one class serve several parameter sets.
	 */
	private MassTransportDB.Var tortuosity;
	private MassTransportDB.Var concVar;
	private MassTransportDB.Var saturation;
	private IPhysicalQuantity quantity;

	public FluxVariableDefiner(MassTransportDB.Var tortuosity, MassTransportDB.Var concVar,
			MassTransportDB.Var saturation, IPhysicalQuantity quantity) {
		this.tortuosity = tortuosity;
		this.concVar = concVar;
		this.saturation = saturation;
		this.quantity = quantity;
	}

	public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
	}

	public void setDefaults(PropertyBuilder pb, AppContext ctx) {
		// Defaults are a bulk density of 1400 kg/m³ and a saturation of 0.3.
		pb.setDefault(MassTransportDB.Var.rhob.name(), "1400[kg/m^3]");
		pb.setDefault(this.saturation.name(), "0.3");
	}

	public void defineGroups(PropertyBuilder pb, AppContext ctx) {
	}

	public void defineParameters(PropertyBuilder pb, AppContext ctx) {
		pb.addParameter(MassTransportDB.Var.rhob);
		pb.addParameter(this.saturation);
	}

	public void defineOptions(PropertyBuilder pb, AppContext ctx) {
	}

	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		// Flux id follows the quantity: MASSFLUX, MOLARFLUX, or null for other quantities.
		com.zentaria.model.internal.physics.PhysicalQuantityID id = null;
		if (PhysicalQuantityID.MASSCONCENTRATION.hasSameID(this.quantity)) {
			id = PhysicalQuantityID.MASSFLUX;
		} else if (PhysicalQuantityID.CONCENTRATION.hasSameID(this.quantity)) {
			id = PhysicalQuantityID.MOLARFLUX;
		}

		// Both parameter variables are defined here, before the loop reads the saturation back
		// with getVariable.
		model.defineParamVariable(this.saturation.name(), feature, model.defaultInfo().doPlot(false));
		model.defineParamVariable(MassTransportDB.Var.rhob.name(), feature, model.defaultInfo().doPlot(false));

		VariableRef[] defs = model.getDependentVariables(this.quantity);
		String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
		Expression sat = model.getVariable(this.saturation);
		Expression dl = model.getVariable(MassTransportDB.Var.theta);
		Expression unit = model.getApiVariable(VariableDB.ApiVar.normal);
		// Boundary selection, one dimension below the space dimension, on which the normal fluxes
		// are defined.
		Selection bndSel = SelectionUtil.withDimension(feature.selection(), context.getNSDims() - 1);

		// tags[i] and defs[i] must refer to the same species, because both arrays are indexed
		// together.
		for (int i = 0; i < tags.length; i++) {
			String group = MassTransportDB.Res.Plotgroup.descr() + '#' + tags[i];
			VariableInfo var = model.defaultInfo().group(group);


			// Reads the indexed feature parameter for species i (suffix "_" + i) and defines it as
			// a per-species variable c.
			ParamValue conc = ApplFeatureUtil.getParamValue(feature, new IndexedParam(this.concVar + "_" + i, this.concVar));
			Expression c = model.defineFeatureVariable(this.concVar.name(), '_' + tags[i], conc, feature,
					model.getSpaceDim(), var.copy().doPlot(false));
			Expression dp = model.getSpeciesVariable(MassTransportDB.Var.DD, '_' + tags[i], feature.selection());


			Expression tort;
			// A user-entered tortuosity is used when that parameter is active; otherwise it is
			// derived from the theta variable and the saturation.
			if (feature.isActive(this.tortuosity.name())) {
				tort = model.defineParamComponent(this.tortuosity.name(), i, '_' + tags[i], feature,
						new VariableInfo[]{var.copy().doPlot(false)});
			} else {
				// Derived tortuosity is θ^(7/3)·s^(-2). With θ = 0.3 and s = 0.3 this gives
				// 0.3^(1/3) ≈ 0.669.
				Expression fRes = dl.pow("7/3").times(sat.pow("-2"));
				tort = model.defineSpeciesVariable(this.tortuosity, '_' + tags[i], fRes, feature.selection(),
						new VariableInfo[]{var.copy().doPlot(false)});
			}
			// Effective diffusivity is θ·τ·c, added as a model variable.
			Expression deTensor = model.defineSpeciesVariable(MassTransportDB.Var.De, '_' + tags[i],
					dl.times(tort).times(c), feature.selection(), new VariableInfo[]{var.copy().add(true)});

			// Both fluxes are the negative of their coefficient dotted with the gradient of the
			// species' dependent variable.
			Expression deflux = deTensor.dot(defs[i].grad(context.getSDim(model.getFrameType()))).neg();
			Expression dpflux = dp.dot(defs[i].grad(context.getSDim(model.getFrameType()))).neg();
			Expression de = model.defineSpeciesVariable(MassTransportDB.Var.dflux, '_' + tags[i], deflux,
					feature.selection(), new VariableInfo[]{var.copy().id(id)});
			model.defineSpeciesVariable(MassTransportDB.Var.dfluxMag, '_' + tags[i], de.norm(), feature.selection(),
					new VariableInfo[]{var.copy()});

			Expression dp1 = model.defineSpeciesVariable(MassTransportDB.Var.dpflux, '_' + tags[i], dpflux,
					feature.selection(), new VariableInfo[]{var.copy()});
			model.defineSpeciesVariable(MassTransportDB.Var.dpfluxMag, '_' + tags[i], dp1.norm(), feature.selection(),
					new VariableInfo[]{var.copy()});

			// Total flux is the sum of the effective and dispersive fluxes.
			Expression dT = model.defineSpeciesVariable(MassTransportDB.Var.tflux, '_' + tags[i], de.plus(dp1),
					feature.selection(), new VariableInfo[]{var.copy().add(true)});
			model.defineSpeciesVariable(MassTransportDB.Var.tfluxMag, '_' + tags[i], dT.norm(), feature.selection(),
					new VariableInfo[]{var.copy()});

			// Normal components n·flux exist only on the boundary selection.
			model.defineSpeciesVariable(MassTransportDB.Var.ndflux, '_' + tags[i], unit.dot(de), bndSel,
					new VariableInfo[]{var.copy()});
			model.defineSpeciesVariable(MassTransportDB.Var.ndpflux, '_' + tags[i], unit.dot(dp1), bndSel,
					new VariableInfo[]{var.copy()});
			model.defineSpeciesVariable(MassTransportDB.Var.ntflux, '_' + tags[i], unit.dot(dT), bndSel,
					new VariableInfo[]{var.copy()});

			// D = DD + I·De, with the identity scaling De so the two can be added. var is passed
			// without a copy here, as this is its last use in the iteration.
			Expression D = ExprUtil.identity(3, new SpaceDim[]{model.getSpaceDim()});
			model.defineSpeciesVariable(MassTransportDB.Var.D, '_' + tags[i], dp.plus(D.times(deTensor)),
					feature.selection(), new VariableInfo[]{var.doPlot(false)});
		}
	}

	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		VariableRef[] defs = model.getDependentVariables(this.quantity);
		String[] tags = PhysicalQuantityNames.getNames(context, this.quantity);
		Expression dl = model.getVariable(MassTransportDB.Var.theta);
		Expression rhob = model.getVariable(MassTransportDB.Var.rhob);
		Expression D3 = ExprUtil.identity(3, new SpaceDim[]{context.getSDim(model.getFrameType())});
		for (int i = 0; i < tags.length; i++) {

			Expression kp = model.getSpeciesVariable(MassTransportDB.Var.KP, '_' + tags[i], feature.selection());
			Expression dp = model.getSpeciesVariable(MassTransportDB.Var.DD, '_' + tags[i], feature.selection());
			Expression deTensor = model.getSpeciesVariable(MassTransportDB.Var.De, '_' + tags[i], feature.selection());

			// The time derivative of the species variable; in a frequency analysis it is replaced
			// by the variable times the frequency factor.
			Expression var = defs[i].timeDerivative(context.getSDim(model.getFrameType()));
			if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Frequency})) {
				Expression ev = model.getApiVariable(VariableDB.ApiVar.frequencyFactor);
				var = defs[i].times(ev);
			}
			// Weak residual -θ·ċ·v - ρb·Kp·ċ·v - (DD + I·De)∇c·∇v, so storage includes both pore
			// and sorbed parts.
			Expression res = dl.times(var).times(defs[i].test()).neg().minus(
					rhob.times(kp).times(var).times(defs[i].test())).plus(
					dp.plus(D3.times(deTensor)).neg().times(defs[i].grad(context.getSDim(model.getFrameType())))
							.dot(defs[i].grad(context.getSDim(model.getFrameType())).test()));
			model.addWeak(res, feature.selection(), new boolean[]{true});
		}
	}

	/**
	 * Nothing remains to do after the equations are added.
	 */
	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
	}
}
