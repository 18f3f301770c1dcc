/*
 * Adds a fluid feature to the heat-transfer model. It defines the effective conductivity k_eff and
 * heat capacity C_eff, velocity u, speed of sound and Mach number; when the gasLiquid option is
 * active it also defines material quantities and the enthalpy H, then adds a convective weak term.
 * defineEquations reads u, W and j, so defineVariables has to run first. When the porous-media
 * property is on, the feature's domains are split: those inside an active PorousMatrix take the
 * k_eq and C_eq variables, and the rest are treated as free fluid. In turbulent free-fluid
 * regions, kappaT is added to the conductivity equally in all directions. The property callbacks
 * set up the fluidType selector, which defaults to gasLiquid.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.QuantityName;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

import java.util.Iterator;

public class GasLiquidProperties implements ModelHook, FeatureHook, PhysicsHook
{
	@Override
	public void defineVariables(Appl2Model model, AppContext app, PhysicsFeature fea) 
	{
		// This is true only when the model has the porous-media property and its value is the
		// string "1". hasProp is checked first, so getModelApplProp is never asked for a property
		// that is absent.
		boolean readApplProp = ((app.hasProp(HeatDB.Res.HeatTransferInPorousMedia.name())) && 
				     		    (app.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name()).getString(HeatDB.Res.HeatTransferInPorousMedia.name()).equals("1")));	
		// turbulent fluid: the heat turbulence settings define kappaT where their model is active
		boolean turbulent = app.hasProp(HeatDB.Res.HeatTurbulenceProperty.name()) && app.getModelApplProp(HeatDB.Res.HeatTurbulenceProperty.name()).isActive(HeatDB.Res.ThermalTurbType.name());
		// sel is used for u and H, and for speed and Mach in the non-porous branch.
		LocalSelection sel = fea.selection();
		// Define heat capacity and thermal conductivity
		Expression k_eq = getThermalConductivity(model, fea);
		if (readApplProp){
			Physics physics = app.getModelApplMode();
			Selection feaSel = fea.selection();
			// Both selections start empty at the feature's geometric level and are filled domain
			// by domain below.
			Selection porousSel = SelectionUtil.emptyCopy(feaSel);
			Selection freeSel  = SelectionUtil.emptyCopy(feaSel);

			// Split the domains into those covered by an active porous matrix and the free ones
			int inputDim = feaSel.inputDimension();
			// For each domain, every physics feature is scanned for an active PorousMatrix whose
			// selection contains it. For example, domain 3 under an active PorousMatrix on {2,3}
			// goes to porousSel, and domain 5 goes to freeSel. The cost grows with domains times
			// features.
			for (int dom : feaSel.entities(inputDim)) {
				boolean dom_exist = false;
				Iterator itr = physics.feature().iterator();
				while (itr.hasNext()) {
					PhysicsFeature feature = (PhysicsFeature) itr.next();
					if ((feature.getApplfeatureID().equals(HeatDB.Res.PorousMatrix.name())) && (feature.isActive())) {
						for (int domain : feature.selection().entities(inputDim)) {
							if (domain == dom) dom_exist = true;
						}
					}
				}

				if (dom_exist)
					porousSel.add(new int[] {dom});
				else
					freeSel.add(new int[] {dom});
			}
			// porous conductivity and specific heat capacity
			if (!porousSel.isEmpty()) {
				// Porous domains take k_eq as a tensor and C_eq as the heat capacity. They get no
				// kappaT term, and speed and Mach are not defined for them.
				Expression term1  = model.getVar(HeatDB.Var.k_eq).copy();
				Expression k_eq_porous = ExprUtil.asTensor(term1);
				model.defineVar(HeatDB.Var.k_eff, k_eq_porous, porousSel, Appl2Model.VarAssign.MATERIAL_PROPERTY);

				Expression cp_avg = model.getVar(HeatDB.Var.C_eq);
				model.defineVar(HeatDB.Var.C_eff, cp_avg, porousSel, Appl2Model.VarAssign.MATERIAL_PROPERTY);
			}

			// free conducitivity and specific heat capacity
			if (!freeSel.isEmpty()) {
				Expression k_eq_fluid = k_eq.copy();
				if (turbulent) {
					// Turbulent conductivity is isotropic: a 3x3 identity matrix scaled by kappaT
					// and added to the fluid conductivity.
					Expression term1 = ExprUtil.identity(3, new SpaceDim[] {model.getSpaceDim()}).times(model.getVar(HeatDB.Var.kappaT));
					k_eq_fluid = k_eq_fluid.plus(term1);
				}
				Expression k_eq_complete = ExprUtil.asTensor(k_eq_fluid);
				model.defineVar(HeatDB.Var.k_eff, k_eq_complete, freeSel, Appl2Model.VarAssign.MATERIAL_PROPERTY);

				// For free domains, the heat capacity is the dot product of W and j, as in the
				// default branch.
				Expression cp_avg = model.getVar(PhysicsDB.Var.W).dot(model.getVar(PhysicsDB.Var.j));
				model.defineVar(HeatDB.Var.C_eff, cp_avg, freeSel, Appl2Model.VarAssign.MATERIAL_PROPERTY);
				// Speed of sound and Mach number are defined only on the free domains.
				defineSpeedAndMach(model, fea, freeSel);
			}
		} else {
			// 2) Default: the conductivity equals kEq
			Expression k_eq_fluid = k_eq.copy();
			// This is the same turbulent addition as in the porous branch, applied here to the
			// whole feature selection.
			if (turbulent) {
				Expression term1 =ExprUtil.identity(3, new SpaceDim[] {model.getSpaceDim()}).times(model.getVar(HeatDB.Var.kappaT));
				k_eq_fluid = k_eq_fluid.plus(term1);
			}
			Expression k_eq_complete = ExprUtil.asTensor(k_eq_fluid);			
			model.defineVar(HeatDB.Var.k_eff, k_eq_complete, fea.selection(), Appl2Model.VarAssign.MATERIAL_PROPERTY);
			// 3) Define the effective heat capacity
			Expression C_eff = model.getVar(PhysicsDB.Var.W).dot(model.getVar(PhysicsDB.Var.j));
			model.defineVar(HeatDB.Var.C_eff, C_eff, fea.selection(), Appl2Model.VarAssign.MATERIAL_PROPERTY);
			defineSpeedAndMach(model, fea, sel);
		}
		// 4) Velocity
		Expression vel = model.getQuantity(ApplFeatureUtil.quantity((ParameterContainer)fea,PhysicalQuantityID.VELOCITY),fea);
		model.defineVar(TransportDB.Var.u, vel, sel);
		// 5) Gas/liquid: material properties and enthalpy
		if (fea.isActive(HeatDB.Res.gasLiquid.name())) {
			// The quantities for heat capacity ratio, density and heat capacity are defined only
			// when the gasLiquid option is active.
			model.defineQuantity(ApplFeatureUtil.quantity(fea, PhysicalQuantityID.RATIOOFSPECIFICHEAT), fea, model.getDefaultFrame());
			//density
			model.defineQuantity(ApplFeatureUtil.quantity(fea, PhysicalQuantityID.DENSITY), fea, model.getDefaultFrame());
			//heat capacity, note not heat capacity ratio
			model.defineQuantity(ApplFeatureUtil.quantity(fea, PhysicalQuantityID.HEATCAPACITY), fea, model.getDefaultFrame());
			
			Expression W = model.getVar(PhysicsDB.Var.W);
			Expression pA = model.getVar(HeatDB.Var.pA);
			// H is pA/W, guarded so that W == 0 gives NaN instead of a division by zero. For
			// example, pA = 10 and W = 2 give H = 5.
			Expression H = ExprUtil.call("if", new Expression[] { W.binary(" == ", new Expression("0")), new Expression("NaN"),pA.div(W)});
			model.defineVar(HeatDB.Var.H, H, sel,Appl2Model.VarAssign.STATE_FUNCTION);
		}
	}

	@Override
	public void defineEquations(Appl2Model model, AppContext app, PhysicsFeature fea) 
	{
		// The weak term is -(W*j)*(grad T · u)*test(T), using the u and W*j defined in
		// defineVariables.
		VariableRef T = model.getDependentVar(PhysicalQuantityID.TEMPERATURE);
        Expression term1 = model.getVar(TransportDB.Var.u);
		Expression term2 = T.grad(model.getSpaceDim());
		Expression term3 = term2.dot(term1);      
        Expression term4 = model.getVar(PhysicsDB.Var.W);
        Expression term5 = model.getVar(PhysicsDB.Var.j);
        Expression term6 = term4.times(term5).times(term3).times(T.test());
		Expression GasLiguid_eq = term6.negate();
		
		// The optional factors dz and Ac multiply the whole term when their property exists and is
		// active, and both can apply at once. The null check keeps getModelApplProp from being
		// called for a property that is absent.
		if(app.getProp(HeatDB.Var.dz.name()) != null){
			if(app.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())){
				Expression term_dz = model.getVar(HeatDB.Var.dz);
				GasLiguid_eq = GasLiguid_eq.times(term_dz);
			}
		}
		
		if(app.getProp(HeatDB.Var.Ac.name()) != null){
			if(app.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())){
				Expression term_Ac = model.getVar(HeatDB.Var.Ac);
				GasLiguid_eq = GasLiguid_eq.times(term_Ac);
			}
		}

        // The expression is adjusted to the model's space dimension and the maximum space
        // dimension before being added on the feature selection.
        GasLiguid_eq = GasLiguid_eq.forSpaceDim(model.getSpaceDim(), app.getSDimMax());
        model.addWeakExpression(GasLiguid_eq, fea.selection());
	}

	public  void finish(Appl2Model model, AppContext app, PhysicsFeature fea) {
		// Do nothing
	}
	
	@Override
	public void defineDependencies(PropertyBuilder model, AppContext app){
		// The gasLiquid settings group is active only while fluidType equals gasLiquid.
		model.addDependency(HeatDB.Res.gasLiquid.name(),HeatDB.Res.fluidType.name(),new String[] {HeatDB.Res.gasLiquid.name()},false);
	}
	
	@Override
	public void setDefaults(PropertyBuilder model, AppContext app){
		// fluidType defaults to gasLiquid, so the gasLiquid branch in defineVariables is active
		// unless the user changes it.
		model.setDefault(HeatDB.Res.fluidType.name(), HeatDB.Res.gasLiquid.name());
	}
	
	@Override
	public void  defineGroups(PropertyBuilder model, AppContext app) {
		// Under gasLiquid, the material must supply v, rho, j and the pressure material input.
		model.addMaterialInputs(HeatDB.Res.gasLiquid.name(), new String[] {PhysicsDB.Var.v.name(), TransportDB.Var.rho.name(), PhysicsDB.Var.j.name(),new QuantityName(PhysicalQuantityID.PRESSURE).matName()});
	}
	
	@Override
	public void defineParameters(PropertyBuilder model, AppContext app) {
		model.describe(HeatDB.Res.fluidType.name(), HeatDB.Res.fluidType.descr());
	}

	@Override
	public void defineOptions(PropertyBuilder model, AppContext app) {
		String fluidTypeName = HeatDB.Res.fluidType.name();
		// The idealGas choice is tied to these four license types. No license is listed here for
		// gasLiquid.
		model.requireLicense(fluidTypeName, TransportDB.Res.idealGas.name(), new LicenseType[] {LicenseType.FLUID_FLOW, LicenseType.HEAT_TRANSFER, LicenseType.GAS_FLOW, LicenseType.THERMAL_PROCESS});
		model.addValidValues(fluidTypeName, new String[][] {{TransportDB.Res.idealGas.name(),HeatDB.Res.gasLiquid.name()}, {TransportDB.Res.idealGas.descr(),HeatDB.Res.gasLiquid.descr()}});
	}
	
	private void defineSpeedAndMach(Appl2Model model, PhysicsFeature fea,  Selection sel){
		 VariableRef T = model.getDependentVar(PhysicalQuantityID.TEMPERATURE);
	     // Without a temperature dependent variable, the method returns without defining c_s or
	     // Ma.
	     if (T==null)
	    	 return ;
		 Expression vel = model.getQuantity(ApplFeatureUtil.quantity((ParameterContainer)fea,PhysicalQuantityID.VELOCITY),fea);
		 Expression rhoInt = model.getVar(HeatDB.Var.rhoInt);
         String prefix = ApplFeatureUtil.getPrefix(fea);
         QuantityName pRef= new QuantityName(PhysicalQuantityID.PRESSURE);
         // The speed of sound is built from the derivative of rhoInt with respect to pIntArg.
         // TIntArg is replaced by T and pIntArg by the prefixed pressure name, giving c_s = sqrt(v
         // / max(drho/dp, eps)), where eps keeps the divisor positive.
         Expression derivRho = ExprUtil.call("d", new Expression[] { rhoInt, new Expression(HeatDB.Var.pIntArg.name()) });
         String rho_der_name =prefix + pRef;
         Expression term0 = ExprUtil.call("subst",new Expression[] {derivRho,new Expression(HeatDB.Var.TIntArg.name()),T});
         Expression term1 = ExprUtil.call("subst",new Expression[] {term0,new Expression(HeatDB.Var.pIntArg.name()),new Expression(rho_der_name)});
         Expression c_s = model.getVar(PhysicsDB.Var.v).div(ExprUtil.call("max",new Expression[] {term1, new Expression("eps")})).apply("sqrt");
         model.defineVar(TransportDB.Var.c_s, c_s, sel, Appl2Model.VarAssign.DERIVED_QUANTITY);	
         // The Mach number is the velocity magnitude divided by c_s, over the same selection.
         Expression Ma = vel.norm().div(c_s);
         model.defineVar(TransportDB.Var.Ma, Ma, sel, Appl2Model.VarAssign.DERIVED_QUANTITY);		    
	}
	
	// Thermal conductivity of the fluid for the given feature
	protected Expression getThermalConductivity(Appl2Model model, PhysicsFeature fea) {
		// The conductivity is read as a feature variable, so it can differ between features.
		return model.getFeatureVar(HeatDB.Var.k, fea);
	}

}
