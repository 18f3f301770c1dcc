/*
 * Fluid-properties feature whose physics hooks follow the RANS model read from the turbulence
 * property, when one exists. FluidFlowModel and ConcentrationLimits are always added. Each RANS
 * variant adds its own model and feature hooks. Density and dynamic viscosity are declared as
 * material properties, with Sutherland's law as the viscosity default.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.QuantityDescriptor;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.physics.rules.ConcentrationLimits;
import com.zentaria.transport.flow.boundary.FluidFlowModel;
import com.zentaria.transport.flow.boundary.SpalartAllmarasModel;
import com.zentaria.transport.flow.boundary.StandardKEpsilonModel;
import com.zentaria.transport.boundary.KEpsilonWallModel;
import com.zentaria.transport.boundary.KOmegaTurbulenceModel;
import com.zentaria.transport.boundary.LengthScale;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class TurbulentFluidFeature extends FluidPropertiesFeature {
	
	public TurbulentFluidFeature(AppContext c) throws FlException {
		super(c);
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature pData, AppContext c) {
		// Without a turbulence property the model stays none, and only the two base hooks are
		// returned.
		TurbModelEnum.RANSModel rans = TurbModelEnum.RANSModel.none;
		if (c.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			rans = ((TurbulenceProperty)c.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(c);
		}
		// Order of hooks: the two base hooks first, then the model-specific ones.
		final Vector<PhysicsHook> physicsRules = new Vector<PhysicsHook>();
		physicsRules.add(new FluidFlowModel());
		physicsRules.add(new ConcentrationLimits());
		switch (rans) {
		 case none:
			 break;
		 // SA and lowRekeps also add LengthScale, while keps and komega do not.
		 case SA:
			physicsRules.add(new SpalartAllmarasModel());
			physicsRules.add(new SpalartAllmarasTurbulence());
			physicsRules.add(new LengthScale());
			break;
		 case keps:
			physicsRules.add(new StandardKEpsilonModel());
			physicsRules.add(new RansTurbulence());
			break;			
		 case lowRekeps:
			physicsRules.add(new KEpsilonWallModel());
			physicsRules.add(new LowReKepsFeature());
			physicsRules.add(new LengthScale());
			break;
		 case komega:
			physicsRules.add(new KOmegaTurbulenceModel());
			physicsRules.add(new KOmegaTurbulence());
			break;
		}		
		return physicsRules.toArray(new PhysicsHook[0]);
	}
	
	
	@Override
	public QuantityDescriptor[] getPropertyDefinitions() {
		// Density offers no extra options. Viscosity offers SutherlandsLaw as an option.
		QuantityDescriptor d1 = new QuantityDescriptor(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
		QuantityDescriptor d2 = new QuantityDescriptor(PhysicalQuantityID.DYNAMICVISCOSITY,
				new ResourceDataBase[] { TransportDB.Res.SutherlandsLaw }) {
			@Override
			public void setDefaults(PropertyBuilder b, AppContext c) throws FlException {
				// The superclass defaults are set first, so the SutherlandsLaw default set after
				// them takes precedence for this property.
				super.setDefaults(b, c);
				b.setDefault(getPropertyName(), TransportDB.Res.SutherlandsLaw.name());
			}
		};
		return new QuantityDescriptor[] { d1,d2 };
	}	
	
	
	
	/**
	 * Feature hooks are a fixed set, whatever RANS model is chosen.
	 */
	@Override
	public FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] {
				new ConcentrationLimits(),
				new LengthScale(),
				new StandardKEpsilonModel(),
		};
	}
		
	
}
