/*
 * Resolves which physics interface supplies the energy balance of a reaction equation system and
 * returns its tag. When the equation system has an energy balance setting, it either builds a new
 * heat transfer in fluids interface or activates the interface already named in that setting. When
 * there is no such setting, the stored name is returned and nothing is changed. The new interface
 * is set up while multiphysics events are muted, and the earlier mute state is restored in a
 * finally block.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;

public class EnergyBalanceCoupling {

	/**
	 * The stored energybalance string is returned as is unless the setting exists and heat
	 * transfer is needed, in which case the new interface's tag replaces it.
	 */
	public static String resolveEnergyBalance(Model model, Physics physics, PhysicsFeature equationSystem) {
		String energyBalance = equationSystem.getString(RelDB.Res.energybalance.name());
		String geomToUse = equationSystem.getString(RelDB.Res.geomToUse.name());
		boolean needsHeatTransfer = MultiphysicsSync.isHeatTransferBalance(equationSystem);
		Physics energyPhysics = null;
		if (MultiphysicsSync.hasFeatureSetting(equationSystem, RelDB.Res.energybalance.name())) {
			if (needsHeatTransfer) {
				energyPhysics = createHeatTransferPhysics(model, physics, equationSystem, geomToUse);
				energyBalance = energyPhysics.tag();
			} else model.physics(energyBalance).active(true);
		}
		return energyBalance;
	}

	/**
	 * Creates a HeatTransferInFluids interface on the given geometry under a fresh tag built from
	 * "ht", then sets its fluid, heat source, boundaries and initial temperature.
	 */
	private static Physics createHeatTransferPhysics(Model model, Physics physics, PhysicsFeature equationSystem, String geom) {
		String specName;
		String reactionPhysicsName = RelDB.Res.HeatTransferInFluids.name();
		String reactionPhysicsTag = model.physics().uniquetag("ht");
		Physics reactionPhysics = model.physics().create(reactionPhysicsTag, reactionPhysicsName, geom);

		// The current flag is saved first so that the finally block restores the caller's state,
		// which keeps any outer muting in place.
		boolean muted = reactionPhysics.getApp().muteMultiphysicsEvents();
		reactionPhysics.getApp().muteMultiphysicsEvents(true);
		try {
			specName = equationSystem.getString(RelDB.Res.massbalance.name());
			Physics flowSpecies = (Physics)model.physics().get(specName);
			String specApplMode = flowSpecies.getApplmodeID();
			boolean gas = false;
			// Ideal gas is chosen only when the reaction physics' mixture is gas and the mass
			// balance interface is in ConcentratedSpecies mode; a gas mixture with any other
			// species mode is set to gasLiquid.
			if (physics.prop(RelDB.Res.mixture.name()).getString(RelDB.Res.mixture.name()).equals(RelDB.Res.gas.name()) && specApplMode.equals(RelDB.Res.ConcentratedSpecies.name())) {
				gas = true;
			}

			// Set the fluid type: ideal gas for a concentrated gas mixture, otherwise gas/liquid
			if (gas) {
				reactionPhysics.feature("fluid1").set(HeatDB.Res.fluidType.name(), 1, TransportDB.Res.idealGas.name());
				reactionPhysics.feature("fluid1").set(PhysicsDB.Res.q.name(), 1, PhysicsDB.Res.s.name());
			} else
				reactionPhysics.feature("fluid1").set(HeatDB.Res.fluidType.name(), 1, HeatDB.Res.gasLiquid.name());
			reactionPhysics.feature("fluid1").set(PhysicsDB.Var.v.name() + VariableDB.ApiRes.d.name(), 1, VariableDB.ApiRes.l.name());
			reactionPhysics.feature().create("hs1", HeatDB.Res.HeatSource.name());
			// The heat source covers every domain of the new interface.
			reactionPhysics.feature("hs1").selection().all();

			boolean energyBalance = ReactionUtil.hasEnergyBalance(physics);
			// Set inflow/outflow boundaries
			if (equationSystem.getString(RelDB.Res.makeInflowOutflow.name()).equals("1")) {
				PhysicsFeature inflow = reactionPhysics.feature().create("in1", HeatDB.Res.TemperatureBoundary.name());
				if (energyBalance) {
					// The inlet temperature is bound to the reaction physics' scoped T0 only when
					// that physics has an energy balance.
					inflow.set(RelDB.Var.T0.name(), ReactionUtil.scopedVariableName(RelDB.Var.T0, physics));
				}
				reactionPhysics.feature().create("out1", HeatDB.Res.ConvectiveOutflow.name());
			}
			String temperature = MultiphysicsSync.getQuantityComponent(reactionPhysics, PhysicalQuantityID.TEMPERATURE);
			if (energyBalance) {
				String exp2 = ReactionUtil.scopedVariableName(RelDB.Var.T0, physics);
				// The initial temperature uses the same scoped T0 expression as the inlet, so both
				// start from one value.
				reactionPhysics.feature("init1").set(temperature, exp2);
			}

		} finally {
			reactionPhysics.getApp().muteMultiphysicsEvents(muted);
		}

		return reactionPhysics;
	}

}
