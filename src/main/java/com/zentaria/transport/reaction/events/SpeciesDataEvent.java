/*
 * Fills a species feature from preset data when its PresetSpeciesData choice changes. Any name
 * other than UserDefined (compared ignoring case) loads transport and thermo arrays from
 * SpeciesData. It then writes M, the three temperature values, the low and high coefficient sets
 * and, for Species features only, sigma, mu and epsilonkb. Multiphysics events are muted for the
 * whole handler.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.SpeciesData;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesDataEvent extends FeatureEventBase {

	public SpeciesDataEvent(PhysicsFeature feat) {
		super(feat, PlasmaDB.Res.PresetSpeciesData.name(),
				"SpeciesDataEvent");
	}

	protected void handle(EventArgs e) {
		boolean origValue = e.getApp().muteMultiphysicsEvents();
		try {
			e.getApp().muteMultiphysicsEvents(true);
			PhysicsFeature feat = e.getFeature();
			
			String speciesName = feat.getString(PlasmaDB.Res.PresetSpeciesData.name());
			
			// Both arrays stay null for UserDefined, but they are read only inside the branch
			// below.
			String[] transport = null;
			String[] thermo = null; 
			
			if (!speciesName.equalsIgnoreCase(PlasmaDB.Res.UserDefined.name())){
				SpeciesData data = new SpeciesData(feat.getApplfeatureID());
				transport = data.getTransportData(speciesName);
				thermo = data.getThermoData(speciesName);
				
				feat.set(RelDB.Var.M.name(), transport[0]);
				
				// Split the thermo coefficients into low and high temperature ranges
				String[] cp0_lo = new String[7];
				String[] cp0_hi = new String[7];
				for (int i=0; i<7; i++){
					cp0_lo[i] = thermo[3 + i];
					cp0_hi[i] = thermo[10 + i];
				}
				try {
					// The model's hist() is disabled for these writes. The inner finally
					// re-enables it even if a set throws. M is written before this and is outside
					// it.
					e.getApp().getModel().hist().disable();
					feat.set(RelDB.Var.Tlo.name(), thermo[0]);
					feat.set(RelDB.Var.Tmid.name(), thermo[2]);
					feat.set(RelDB.Var.Thi.name(), thermo[1]);
					feat.set(RelDB.Var.aLo.name(), cp0_lo);
					feat.set(RelDB.Var.aHi.name(), cp0_hi);
					// Other feature types receive only M, the temperatures and the coefficients.
					if (feat.getApplfeatureID().equals(RelDB.Res.Species.name())){
						feat.set(RelDB.Var.sigma.name(), transport[2]);
						feat.set(RelDB.Var.mu.name(), transport[3]);
						feat.set(RelDB.Var.epsilonkb.name(), transport[1]);
					}
				} finally {
					e.getApp().getModel().hist().enable();
				}
			}			
		} finally {
			e.getApp().muteMultiphysicsEvents(origValue);
		}
	}

}
