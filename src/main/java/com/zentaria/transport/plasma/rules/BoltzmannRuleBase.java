package com.zentaria.transport.plasma.rules;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.transport.crosssection.ReactionUtil;
import com.zentaria.transport.util.PlasmaDB;

/**
 * When the Boltzmann model's mole fractions are to sum to one, resets them to the imported species: 1E-5 for every
 * species but the first, which takes the remainder.
 */
public class BoltzmannRuleBase extends FeatureEventBase {

	public BoltzmannRuleBase() {
		super(PlasmaDB.Res.BoltzmannModel.name(), PlasmaDB.Res.sumisone.name(), "BoltzmannRule");
	}

	protected void handle(EventArgs e) {
		if (e.getFeature().getString(PlasmaDB.Res.sumisone.name()).equals("1")) {
			ReactionUtil.setCrossSectionGrid((AppContext) e.getPhysics().getApp());
		}
	}
}
