/*
 * Adds an ambient pressure input to a physics feature: the property builder gets a 100 Pa default
 * and registers it as a variable, and when the model is built it is declared as a feature
 * parameter under the pA name.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;

public class AmbientPressure implements FeatureHook, PhysicsHook {

	@Override
	public void defineDependencies(PropertyBuilder pb, AppContext ac) {
		
	}

	@Override
	public void setDefaults(PropertyBuilder pb, AppContext ac) {
		// The default string carries its unit in brackets, the same form the other boundary
		// defaults use.
		pb.setDefault(ReDB.Var.pA.name(), "100[Pa]");
	}

	@Override
	public void defineGroups(PropertyBuilder pb, AppContext ac) {
	}

	@Override
	public void defineParameters(PropertyBuilder pb, AppContext ac) {
		
		pb.addVariable(ReDB.Var.pA);
	}

	@Override
	public void defineOptions(PropertyBuilder pb, AppContext ac) {
	}

	@Override
	public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature pf) {
				
		am.declareParam(ReDB.Var.pA.name(), pf, am.declOptions());
		
	}

	}
