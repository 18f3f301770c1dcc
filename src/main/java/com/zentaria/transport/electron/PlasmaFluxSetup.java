/*
 * Adds an inflow contribution, and optionally a convective contribution, to the weak equation of
 * one species, and defines three zero-valued flux variables for that species in a plot group. The
 * species is that of the feature two container levels up, whose variable and display names come
 * from SpeciesUtil2. finish does nothing.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ExpressionContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VectorExpression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;

public class PlasmaFluxSetup implements ModelHook, PhysicsHook {
	
	public void defineEquations(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {
		
		// Two container levels up is the mass-transport feature whose species variable receives
		// these contributions.
		PhysicsFeature massTransport = 
			(PhysicsFeature) featureInstance.getContainer().getContainer();
		
		Expression nameExpr = new Expression(
				SpeciesUtil2.getVariableName(massTransport));
		
		// Set flux.
		engine.addContribution(engine.featureVariable(
				PlasmaDB.Var.influx.name(), featureInstance).mul(nameExpr.test()), 
				featureInstance.selection(), true);
		
		// The convective term is added only when the Convection parameter equals 1. It is density
		// times the species variable times velocity, dotted with the API normal, times the species
		// test function.
		if (model.getModelApplProp(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).getInt() == 1){
			
			// Create the velocity array.
			VectorExpression uExpr = new VectorExpression(model.getSDim(engine.geom()), new ExpressionContext(engine), 
					MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());
			
			Expression u = engine.apiVariable(VariableDB.ApiVar.normal);

			Expression rhoExpr = engine.variable(MassTransportDB.Var.rho);
			
			// Add the convective term if the expression is not zero.
			if (!nameExpr.component(0).isZero()){
				// When the first component of the species expression is zero, this term is not
				// added.
				engine.addContribution(rhoExpr.mul(nameExpr.mulVector(uExpr).dot(u).mul(nameExpr.test())), 
						featureInstance.selection(), true);
			}
		}
	}

	@Override
	public void finish(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {
		
	}
	
	@Override
	public void defineVariables(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {
		
		// Create a flux plotgroup.
		String speciesName = SpeciesUtil2.getSpeciesName(
				(PhysicsFeature) featureInstance.getContainer().getContainer());
		
		// The plot group is named as the Plotgroup description, "#", then the species name. Each
		// variable also gets "_" plus the species name, so for species X the names end in _X.
		String plotgroupName = MassTransportDB.Res.Plotgroup.descr() + "#"  + speciesName;
		VariableInfo info = engine.variableInfo().group(plotgroupName);
		
		// Create some variables.
		Expression sfluxi = new Expression("0");
		engine.assignWithSuffix(PlasmaDB.Var.sfluxi, "_" + speciesName, sfluxi, featureInstance.selection(), info.copy());
		
		Expression sefluxi = new Expression("0");
		engine.assignWithSuffix(PlasmaDB.Var.sefluxi, "_" + speciesName, sefluxi, featureInstance.selection(), info.copy());

		// Particle flux.
		Expression nJi = new Expression("0");
		engine.assignWithSuffix(PlasmaDB.Var.nJi, "_" + speciesName, nJi, featureInstance.selection(), info.copy());
	}

}
