/*
 * Decides whether a heat mode is enabled from up to three optional properties: porous-media heat
 * transfer, a general out-of-plane property, and a shallow-channel out-of-plane property.
 * getRequiredProps and isEnabled test the properties in the same order: first the porous-media and
 * out-of-plane pair, then the shallow-channel property alone, then porous media alone. isEnabled
 * reads the integer value of each property in the branch that matches. It returns false when any
 * value it read is 1, and true when none of the properties exist.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ModeFilter;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.HeatDB.Res;
import com.zentaria.transport.util.TransportDB;

public class HeatPhysicsFilter implements ModeFilter {
	public HeatPhysicsFilter() {
	}

	/**
	 * The branch order decides the result: if both porous-media and out-of-plane exist, the
	 * shallow-channel property is not listed even when it is present. If none of the three exist,
	 * the array is empty.
	 */
	public String[] getRequiredProps(IApplMode mode) {
		if (mode.getProp(Res.HeatTransferInPorousMedia.name()) != null
				&& mode.getProp(Res.outOfPlaneProperty.name()) != null) {
			String[] props = new String[] { Res.HeatTransferInPorousMedia.name(),
					Res.outOfPlaneProperty.name() };
			return props;
		} else if (mode.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null) {
			String[] props = new String[] { TransportDB.Res.ShallowChannelOutOfPlaneProperty.name() };
			return props;
		} else if (mode.getProp(Res.HeatTransferInPorousMedia.name()) != null) {
			String[] props = new String[] { Res.HeatTransferInPorousMedia.name() };
			return props;
		} else {
			String[] props = new String[0];
			return props;
		}
	}

	/**
	 * Presence is checked on physics.getApp(), but values are read through physics.prop(...). With
	 * porousMedia = 0 and outOfPlane = 1, the first branch returns false; with both 0 it returns
	 * true.
	 */
	public boolean isEnabled(Physics physics, ParameterContainer container) {
		// Placeholders only: each branch assigns the value it compares before the comparison.
		int porousMedia = -1;
		int outOfPlane = -1;
		if (physics.getApp().getProp(Res.HeatTransferInPorousMedia.name()) != null
				&& physics.getApp().getProp(Res.outOfPlaneProperty.name()) != null) {
			porousMedia = physics.prop(Res.HeatTransferInPorousMedia.name())
					.getParamValue(Res.HeatTransferInPorousMedia.name()).getInt();
			outOfPlane = physics.prop(Res.outOfPlaneProperty.name())
					.getParamValue(Res.outOfPlaneProperty.name()).getInt();
			if (porousMedia != 1 && outOfPlane != 1) {
				return true;
			} else {
				return false;
			}
		} else if (physics.getApp()
				.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null) {
			outOfPlane = physics.prop(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name())
					.getParamValue(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()).getInt();
			if (outOfPlane != 1) {
				return true;
			} else {
				return false;
			}
		} else if (physics.getApp().getProp(Res.HeatTransferInPorousMedia.name()) != null) {
			porousMedia = physics.prop(Res.HeatTransferInPorousMedia.name())
					.getParamValue(Res.HeatTransferInPorousMedia.name()).getInt();
			if (porousMedia != 1) {
				return true;
			} else {
				return false;
			}
		} else {
			// When none of the properties exist, nothing can disable the mode.
			return true;
		}
	}
}
