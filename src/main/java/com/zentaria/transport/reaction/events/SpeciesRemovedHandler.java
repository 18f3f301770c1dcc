/*
 * Cleans up after a species feature is removed: clears the reaction and species caches, updates
 * synchronized multiphysics components and clears the solvent-set flag when the last solvent is
 * gone. It then removes reactions that depend on the species, recomputes stoichiometry and syncs
 * old values. Finally, every experiment under each parameter-estimation feature is updated so it
 * reflects the reduced species list.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.util.RelDB;

import java.util.Iterator;

public class SpeciesRemovedHandler {

private Physics physics;

public SpeciesRemovedHandler(Physics p) {
	this.physics = p;
}

public void onSpeciesRemoved(ModelEntityListEvent mele) {
	PhysicsFeature f = (PhysicsFeature) mele.getObject();
	if (!f.getApplfeatureID().equals(RelDB.Res.Species.name())) { return; }
	ReactionUtil.clearCache();
	SpeciesUtil.clearCache();
	// Components are updated with the removed species' name only while multiphysics sync is
	// active.
	if (MultiphysicsSync.isSynchronized(physics)) {
		String sName = f.getString(RelDB.Var.specName.name());
		MultiphysicsSync.updateSpeciesComponents(physics, sName, false);
	}
	Physics p = f.getApplmode();
	// The flag is handled only if the solventIsSet property exists on the app. It is reset to "0"
	// only when the removed species had the solvent type and no other solvent feature remains.
	boolean isSet = p.getApp().getProp(RelDB.Res.solventIsSet.name()) != null;
	if (isSet) {
		String sType = f.getString(RelDB.Var.sType.name());
		if (sType.equals(RelDB.Res.solvent.name())) {
			PhysicsFeature[] species = ReactionUtil.findFeatures(p, RelDB.Res.Species.name());
			PhysicsFeature solvent = SpeciesUtil.getOtherSolventFeature(species, f);
			if (solvent == null) { 
				p.prop(RelDB.Res.solventIsSet.name()).set(RelDB.Res.solventIsSet.name(), "0");
			}
		}
	}
	// Dependent reactions are removed before stoichiometry is recomputed, and old values are
	// synced last.
	ReactionUtil2.removeDependentReactions(physics, f);
	ReactionUtil2.updateStoichiometry(physics);
	ReactionOldValueSync.syncOldValues(physics);
	Iterator fListIterator = p.feature().iterator();
	while (fListIterator.hasNext()) {
		PhysicsFeature feature = (PhysicsFeature) fListIterator.next();
		if (feature.getApplfeatureID().equals(RelDB.Res.ParameterEstimation.name())) {
			Iterator exIterator = feature.feature().iterator();
			while(exIterator.hasNext()) {
				PhysicsFeature aFeature = (PhysicsFeature) exIterator.next();
				if (aFeature.getApplfeatureID().equals(RelDB.Res.Experiment.name())) {
					ApplFeatureImpl impl = (ApplFeatureImpl) aFeature.getApplfeature();
					impl.update((AppContext)aFeature.getApplmode().getApp());								
				}
			}
		}
	}
}

}
