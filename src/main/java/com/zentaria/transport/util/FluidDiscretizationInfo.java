/*
 * Describes the fluid discretization choices for one application field as three levels, "1"
 * (P1+P1), "2" (P2+P1) and "3" (P3+P2), limited to the subset given at construction. Each level
 * holds two shape orders, and getShapeOrder picks one by whether the field is listed in
 * pressureFieldNames. Stepping up or down follows the chain 1-2-3, but the input level comes back
 * when the target is not allowed. Stepping down from 2 also reads the streamline diffusion setting
 * from the model context at call time.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFieldDiscretizationInfo;
import com.zentaria.applapi.CommonDiscretizationInfo;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplField;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.util.methods.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class FluidDiscretizationInfo extends ApplFieldDiscretizationInfo {
	
	public static String[] velocityFieldNames = new String[] {
		PhysicalQuantityID.VELOCITY.fieldName(), PhysicalQuantityID.CORRECTEDVELOCITY.fieldName(),
		PhysicalQuantityID.TURBULENTKINETICENERGY.fieldName(), PhysicalQuantityID.TURBULENTDISSIPATIONRATE.fieldName(),
		PhysicalQuantityID.SPECIFICDISSIPATIONRATE.fieldName(), PhysicalQuantityID.RECIPROCALLENGTH.fieldName(),
		PhysicalQuantityID.PHASEFIELDVARIABLE.fieldName(),PhysicalQuantityID.PHASEFIELDHELPVARIABLE.fieldName(),
		PhysicalQuantityID.LEVELSETVARIABLE.fieldName(),
		PhysicalQuantityID.NUMBERDENSITY.fieldName(),PhysicalQuantityID.EFFECTIVEGASDENSITY.fieldName()
	};
	
	// fields discretized with the second (lower) order of a level
	public static String[] pressureFieldNames = new String[] {
		PhysicalQuantityID.PRESSURE.fieldName(), PhysicalQuantityID.CORRECTEDPRESSURE.fieldName(),
		PhysicalQuantityID.SLIPVELOCITY.fieldName(), PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION.fieldName()
	};
	
	/**
	 * Allowed levels in the caller's order; the superclass gets an empty Levels array instead, so
	 * this array is the one the level methods read.
	 */
	private FluidLevels[] levels;
	private AppContext modelContext;

	public FluidDiscretizationInfo(IApplField field, AppContext context, String defaultLevel, FluidLevels ... levels) {
		super(field, defaultLevel, new CommonDiscretizationInfo.Levels[0]);
		// Passing no levels allows all three.
		this.levels = levels.length == 0 ? FluidLevels.values() : levels;
		this.modelContext = context;
	}

	public String[] getAllowedLevels() {
		List<String> list = new ArrayList<String>();
		for (FluidLevels level : levels) list.add(level.getValue());
		return list.toArray(new String[list.size()]);
	}

	public int getShapeOrder(String levelName) {
		FluidLevels level = FluidLevels.fromValue(levelName);
		// Example: level "2" holds orders {2, 1}, so a pressure field gets 1 and any other field
		// gets 2.
		if (ArrayUtil.contains(pressureFieldNames, field.getApplFieldID()))
			return level.getOrders()[1];
		else
			return level.getOrders()[0];
	}

	public String getLowerLevel(String level) {
		FluidLevels discLev = FluidLevels.fromValue(level);
		String res = level;
		switch (discLev) {
		case P1P1:
			break;
		case P2P1:
			// P1+P1 is only offered below P2+P1 when streamline diffusion is active
			res = isStreamlineDiffusionOn() ? FluidLevels.P1P1.getValue() : FluidLevels.P2P1.getValue(); 
			break;
		case P3P2:
			res = FluidLevels.P2P1.getValue();
			break;
		}
		// A target outside the allowed subset is rejected. With levels {P2P1, P3P2} and streamline
		// diffusion on, "2" maps to "1", which is not allowed, so "2" comes back.
		if (ArrayUtil.contains(getAllowedLevels(), res)) return res; else return level;
	}

	public String getDescription() {
		return "Discretization_of_fluids";
	}

	public String[] getLevelDescriptions() {
		List<String> list = new ArrayList<String>();
		// Descriptions line up index by index with getAllowedLevels.
		for (String level : getAllowedLevels()) list.add(FluidLevels.fromValue(level).getDescription2());
		return list.toArray(new String[list.size()]);
	}

	public String getParameterName() {
		return new StringBuilder().append(VariableDB.ApiRes.ax.name()).append("_fluid").toString();
	}
	
	public String getHigherLevel(String level) {
		FluidLevels discLev = FluidLevels.fromValue(level);
		String res = level;
		switch (discLev) {
		case P1P1: 
			res = FluidLevels.P2P1.getValue();
			break;
		case P2P1:
			res = FluidLevels.P3P2.getValue();
			break;
		case P3P2:
			break;
		}
		// Only one step is tried. With levels {P1P1, P3P2}, "1" maps to "2", which is not allowed,
		// so "1" comes back rather than "3".
		if (ArrayUtil.contains(getAllowedLevels(), res)) return res; else return level;
	}

	public static enum FluidLevels {

		P1P1("1", "P1_+_P1", 1, 1), P2P1("2", "P2_+_P1", 2, 1), P3P2("3", "P3_+_P2", 3, 2);

		private String value;
		private String description;
		private int[] orders;

		/**
		 * orders[0] serves fields outside pressureFieldNames and orders[1] serves fields inside
		 * it.
		 */
		private FluidLevels(String value, String desc, int... orders) {
			this.value = value;
			this.description = desc;
			this.orders = orders;
		}

		public String getValue() {
			return value;
		}

		public String getDescription2() {
			return description;
		}
		
		public int[] getOrders() {
			return orders;
		}

		/**
		 * Exact, case-sensitive match. A null or unknown label throws a RuntimeException listing
		 * all three values, even when an instance allows fewer.
		 */
		public static FluidLevels fromValue(String label) {
			for (FluidLevels lev : FluidLevels.values())
				if (lev.getValue().equals(label)) return lev;

			List<String> list = new ArrayList<String>();
			for (FluidLevels lev : FluidLevels.values()) list.add(lev.getValue());
			throw new RuntimeException(
					new StringBuilder()
					.append("The discretization level '")
					.append(label)
					.append("' is not allowed. ").append("Allowed values are: ")
					.append(list.toString()).toString());
		}

	}
	
	private boolean isStreamlineDiffusionOn() {
		// The context is dereferenced here, so a null context fails only when stepping down from
		// P2+P1.
		Physics appl = modelContext.getModelApplMode();
		// Only the value "1" counts as on; a missing Stabilization property or StreamlineDiffusion
		// parameter means off.
		if (appl.getApp().hasProp(TransportDB.Res.Stabilization.name()) && appl.prop(TransportDB.Res.Stabilization.name()).hasParam(TransportDB.Res.StreamlineDiffusion.name()))
			if (appl.prop(TransportDB.Res.Stabilization.name()).getString(TransportDB.Res.StreamlineDiffusion.name()).equals("1"))
				return true;
		return false;
			
	}

}
