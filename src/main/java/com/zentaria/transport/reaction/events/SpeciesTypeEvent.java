/*
 * Reacts to a species type change by allowing only one active solvent, updating the solventIsSet
 * flag and, under multiphysics sync, the species components. It then sets the species' c0 and rho
 * for the solvent or non-solvent case. Multiphysics events stay muted throughout, and the earlier
 * mute state is restored in finally.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

public class SpeciesTypeEvent extends FeatureEventBase {

public SpeciesTypeEvent(PhysicsFeature f) {
	super(f, RelDB.Var.sType.name(), "SpeciesTypeEvent");
}
protected void handle(EventArgs e) {
	Physics p = e.getPhysics();
	boolean muted = e.getEventManager().muteMultiphysicsEvents();
	try {
		e.getEventManager().muteMultiphysicsEvents(true);
		PhysicsFeature f = e.getFeature();
		ParamValue newVal = e.getNewValue();
		ParamValue oldVal = e.getOldValue();
		// Solvent bookkeeping runs only for an active species, and only when the solventIsSet
		// property exists.
		if (f.isActive() && p.getApp().getProp(RelDB.Res.solventIsSet.name()) != null) {
			boolean nIsLocked = f.getParamValue(RelDB.Var.cLockN.name()).getString().equals("1");
			boolean sIsLocked = f.getParamValue(RelDB.Var.cLockS.name()).getString().equals("1");
			// Making a species a solvent while another solvent exists throws, naming the current
			// solvent's tag. Otherwise the flag is set to "1".
			if (newVal.getString().equals(RelDB.Res.solvent.name())) {
				PhysicsFeature[] species = ReactionUtil.findFeatures(p, RelDB.Res.Species.name());
				PhysicsFeature solvent = SpeciesUtil.getOtherSolventFeature(species, f);
				if (solvent != null) {
					String msg = "Only_one_active_solvent_species_is_allowed_" +
							"The_current_active_solvent_species_is_x#" + solvent.getTag();
					throw new FlException(msg);
				} else {
					p.prop(RelDB.Res.solventIsSet.name()).set(RelDB.Res.solventIsSet.name(), "1");
				    if (MultiphysicsSync.isSynchronized(p)) {
				    	// Components are updated only when exactly one of the two lock flags is
				    	// "1", for example cLockN "1" with cLockS "0".
				    	if (nIsLocked != sIsLocked) {
				    		ReactionOldValueSync.syncOldValues(p);
				    		String sName = f.getString(RelDB.Var.specName.name());
				    		MultiphysicsSync.updateSpeciesComponents(p, sName, false);
				    	}
				    }
				}
			} else if (oldVal.getString().equals(RelDB.Res.solvent.name())) {
				// the species is no longer a solvent
				PhysicsFeature[] species = ReactionUtil.findFeatures(p, RelDB.Res.Species.name());
				PhysicsFeature solvent = SpeciesUtil.getOtherSolventFeature(species, f);
				// If another solvent remains, the method returns here, so the flag, c0, rho and
				// the final old-value sync are all left unchanged.
				if (solvent != null) { return; }
				p.prop(RelDB.Res.solventIsSet.name()).set(RelDB.Res.solventIsSet.name(), "0");
				if (MultiphysicsSync.isSynchronized(p)) {
			    	if (nIsLocked != sIsLocked) {
			    		ReactionOldValueSync.syncOldValues(p);
			    		String sName = f.getString(RelDB.Var.specName.name());
			    		// The flag passed here is true, whereas the branch that makes a species a
			    		// solvent passes false.
			    		MultiphysicsSync.updateSpeciesComponents(p, sName, true);
			    	}
				}
			}
		} // if solvent is defined
		// check for reference species
		if (newVal.getString().equals(RelDB.Res.solvent.name())) {
			// A solvent gets c0 "1", a concentration expression for rho and refreshed binary
			// diffusivities; any other type gets "0" for both c0 and rho.
			f.set(RelDB.Var.c0.name(), "1");
			f.set(RelDB.Var.rho.name(), SpeciesPropertyUtil.getConcentrationExpression(f));
			SpeciesPropertyUtil.updateBinaryDiffusivities(p, f);
		} else {
			f.set(RelDB.Var.c0.name(), "0");
			f.set(RelDB.Var.rho.name(), "0");
		}
		ReactionOldValueSync.syncOldValues(p);
	} finally {
		e.getEventManager().muteMultiphysicsEvents(muted);
	}
}

}
