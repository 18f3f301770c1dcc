/*
 * Listens for changes to a feature's turbulence model type and rewrites the options of the
 * viscosity properties mu, mu1 and mu2. It does this on the fluid properties and non-isothermal
 * flow features, whichever of them exist in the context. Power law and Carreau are offered only
 * when the turbulence model is None.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.PropertyEvent;
import com.zentaria.applapi.util.ResourceProperty;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.methods.ArrayUtil;

public class UpdateViscosityModelEvent extends PropertyEvent {
	public UpdateViscosityModelEvent(String argFeatureTag) {
		super(
			argFeatureTag,
			Res.TurbulenceModelType.name(),
			"UpdateViscosityModelPropEvent");
	}

	protected void handleEvent(EventArgs argEventArgs) {
		// Power law and Carreau viscosity models are only offered when no turbulence model is selected
		ResourceDataBase[] vis = new ResourceDataBase[0];
		if (argEventArgs.getValue().equals(Res.None.name())){
			vis = new ResourceDataBase[] { Res.PowerLaw, Res.Carreau };
		}	
		AppContext actx = argEventArgs.getContext();
		
		String[] features = { Res.FluidProperties.name(),
				              Res.NonIsothermalFlowModel.name() };
		String[] variables = { Var.mu.name(),
				               Var.mu1.name(),
				               Var.mu2.name() };
		ApplFeatureImpl f = null;
		// Features not present in the context are skipped.
		for (String s : features) {
			if (ArrayUtil.contains(actx.getFeatureNames(), s)) {
				f = actx.getFeature(s);
				for (ResourceProperty p : f.getChildren(ResourceProperty.class, false)) {
					if (ArrayUtil.contains(variables, p.getName())) {
						p.setResources(vis);
						// Both refreshes run after each matching property, so the new option list
						// is shown at once.
						f.refreshProperties(actx);
						f.refreshSettings(actx);
					}	
				}
			}
		}
	}
}
