package com.zentaria.transport.plasma.rules;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.PropertyEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.crosssection.CrossSectionReader;
import com.zentaria.transport.crosssection.ReactionUtil;
import com.zentaria.transport.plasma.handlers.CrossSectionImportModel;
import com.zentaria.transport.util.PlasmaDB;

import java.io.File;

/**
 * Imports the cross-section file named by the interface's cross-section import property (the block layout that
 * CrossSectionReader reads) as collisions of the Boltzmann model, numbers them after the last imported one, and resets
 * the Boltzmann model's mole fractions to the imported species.
 */
public class CrossSectionImportRuleBase extends PropertyEventBase {

	/**
	 * Listens to the Filepath of the CrossSectionImport property under the CrossSectionImportEvent
	 * name.
	 */
	public CrossSectionImportRuleBase() {
		super(PlasmaDB.Res.CrossSectionImport.name(), PlasmaDB.Res.Filepath.name(), "CrossSectionImportEvent");
	}

	protected void handle(EventArgs e) {
		Physics physics = e.getPhysics();
		String path = physics.prop(PlasmaDB.Res.CrossSectionImport.name()).getString(PlasmaDB.Res.Filepath.name());
		// An empty path imports nothing.
		if (path.equals("")) {
			return;
		}
		CrossSectionReader reader = new CrossSectionReader(new File(path));
		// Uses the same routine as the feature handler. The counter and species are stored on the
		// CrossSectionImport property.
		CrossSectionImportModel.importSections(physics, reader, PlasmaDB.Res.CollisionFeature.name(),
				physics.prop(PlasmaDB.Res.CrossSectionImport.name()));
		// The cross-section grid is reset only when a Boltzmann feature exists.
		if (ReactionUtil.findBoltzmannFeature(physics) != null) {
			ReactionUtil.setCrossSectionGrid((AppContext) physics.getApp());
		}
	}
}
