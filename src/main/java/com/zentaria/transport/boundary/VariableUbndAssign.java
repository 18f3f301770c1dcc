package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.e;
import com.zentaria.applapi.l;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class VariableUbndAssign implements l{
	
	private VariableDataBase variable;
	
	public VariableUbndAssign(VariableDataBase variable){
		this.variable = variable;
	}
	public void a(Appl2Model model, e context,
			PhysicsFeature feature) {
		model.a(variable.name(), 
				feature, 
				model.f().doPlot(false));
		k var = model.a(variable);
		k ubnd =  model.a(ApiVar.a).e(var).m();
		
		model.a(TransportDB.Var.ubnd, ubnd, feature.selection(), VarAssign.f);
		
		
	}



}
