/*
 * Resolves the momentum balance interface of a reaction equation system in the same way the energy
 * balance is resolved. It either creates a LaminarFlow interface or activates the one already
 * named in the equation system, and returns the tag that is in use. Setup runs while multiphysics
 * events are muted, and the earlier mute state is restored afterwards.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;

public class MomentumBalanceCoupling {

	/**
	 * The new interface's tag is returned only when the momentumbalance setting exists and laminar
	 * flow is needed; otherwise the stored name is returned.
	 */
	public static String resolveMomentumBalance(Model model, Physics physics, PhysicsFeature equationSystem) {
		String reactionBalance = equationSystem.getString(RelDB.Res.momentumbalance.name());
		String geomToUse = equationSystem.getString(RelDB.Res.geomToUse.name());
		boolean needsPhysicsBalance = MultiphysicsSync.isLaminarFlowBalance(equationSystem);
		Physics balancePhysics = null;
		if (MultiphysicsSync.hasFeatureSetting(equationSystem, RelDB.Res.momentumbalance.name())) {
			if (needsPhysicsBalance) {
				balancePhysics = createLaminarFlowPhysics(model, physics, equationSystem, geomToUse);
				reactionBalance = balancePhysics.tag();
			} else {
				model.physics(reactionBalance).active(true);
			}
		}
		return reactionBalance;
	}

	/**
	 * Builds a LaminarFlow interface under a unique tag based on "chns", sets its compressibility,
	 * and adds an inlet and an outlet when the flag is "1".
	 */
	private static Physics createLaminarFlowPhysics(Model model, Physics physics, PhysicsFeature equationSystem, String geom) {

		String reactionPhysicsName = "LaminarFlow";
		String reactionPhysicsTag = model.physics().uniquetag("chns");
		Physics reactionPhysics = model.physics().create(reactionPhysicsTag, reactionPhysicsName, geom);

		// Saving the flag before muting lets the finally block put back whatever state the caller
		// had.
		boolean muted = reactionPhysics.getApp().muteMultiphysicsEvents();
		reactionPhysics.getApp().muteMultiphysicsEvents(true);
		try {

			reactionPhysics.prop(TransportDB.Res.CompressibilityProperty.name()).set(TransportDB.Res.Compressibility.name(), "CompressibleMALT03");
			if (equationSystem.getString(RelDB.Res.makeInflowOutflow.name()).equals("1")) {
				reactionPhysics.feature().create("in1", TransportDB.Res.Inlet.name());
				reactionPhysics.feature().create("out1", TransportDB.Res.Outlet.name());
			}

		} finally {
			reactionPhysics.getApp().muteMultiphysicsEvents(muted);
		}

		return reactionPhysics;
	}

}
