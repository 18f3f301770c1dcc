/*
 * Decides when a feature is active based on the turbulence property. The feature is inactive only
 * when the turbulence model type is RANS, and that property is required only if the mode has it.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.FeatureCondition;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.TransportDB;

public class TurbulenceCondition implements FeatureCondition {
	
	/**
	 * The turbulence property is reported as required only when the mode defines it, so modes
	 * without it get an empty array.
	 */
	public String[] getRequiredProps(IApplMode applMode) {
		final String propName = TransportDB.Res.TurbulenceProperty.name();
		if (applMode.getProp(propName) != null) {
				return new String[] { propName };
		} else {
			return new String[] {};
		}
	}
	
	/**
	 * If the turbulence property is missing, model stays "" and the feature counts as active. It
	 * is inactive only when the model type equals RANS.
	 */
	public boolean isActive(Physics aPhyd, ParameterContainer params) {
		String model="";
		if(aPhyd.getApp().getProp(TransportDB.Res.TurbulenceProperty.name())!=null){
		model=aPhyd.prop(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name());
		}
		return !model.equals(TransportDB.Res.RANS.name());
	}
	
}
