/*
 * When the geometry selection changes, checks whether the reaction-to-multiphysics feature still
 * points at an existing geometry. If it does not, the handler refreshes that feature's
 * definitions. If the stored geometry is then no longer a valid value, it is reset to the default
 * and synchronization is turned off.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeature;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.ArrayUtil;

public class GeomToUseHandler {

private Physics physics;

public GeomToUseHandler(Physics p) {
	physics = p;
}

public void onGeomToUseChanged(ModelEntityListEvent mele) {
	PhysicsFeature f = MultiphysicsSync.findReactionFeature(physics); 
	if (f == null) { return; }
	if (!f.getApplfeatureID().equals(RelDB.Res.ReactionToMph.name())) { return; }
	AppContext appc = (AppContext) physics.getApp();
	String geomToUse = f.getString(RelDB.Res.geomToUse.name());
	FlStringList geoms = new FlStringList(MultiphysicsSync.getGeometryNames());
	// A geometry that still exists needs no further action.
	if (geoms.contains(geomToUse)) { return; }
	String[] ids = appc.getFeatureNames();
	for (String id: ids) {
		if (id.equals(RelDB.Res.ReactionToMph.name())) {
			ApplFeature feature = appc.getFeature(id);
			feature.refresh(appc);
			feature.refreshDefaults(appc);
		}
	}
	// Valid values are read after the refresh, so they reflect the current set of geometries.
	String[] values = f.getSpec(RelDB.Res.geomToUse.name()).getValidValues(f);
	if (!ArrayUtil.contains(values, geomToUse)) {
		geomToUse = f.getSpec(RelDB.Res.geomToUse.name()).getDefault()[0][0];
		f.set(RelDB.Res.geomToUse.name(), geomToUse);
		// Synchronization is cleared because the geometry it relied on has been replaced by the
		// default.
		f.set(RelDB.Res.synchronize.name(), "0");
	}
}
}
