package com.zentaria.transport.plasma.handlers;

import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.CrossSectionData;
import com.zentaria.transport.crosssection.CrossSectionParser;
import com.zentaria.transport.crosssection.ReactionUtil;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlUniqueStrList;

import java.io.File;

/**
 * Imports the cross-section file named by the feature's file path (the keyword and data-block layout that
 * CrossSectionParser reads): one electron impact reaction per section, with its formula, collision type, mass ratio or
 * threshold and the energy and cross-section data; the target species go into the feature's species names and labels.
 */
public class CrossSectionImportModel extends FeatureEventBase {

	/**
	 * The handler reacts to changes of the feature's Filepath parameter.
	 */
	public CrossSectionImportModel(PhysicsFeature feature) {
		super(feature, PlasmaDB.Res.Filepath.name());
	}

	protected void handle(EventArgs e) {
		PhysicsFeature feature = getHookFeature();
		String path = feature.getString(PlasmaDB.Res.Filepath.name());
		// An empty path imports nothing and leaves the species and the counter as they are.
		if (path.equals("")) {
			return;
		}
		importSections(feature.getApplmode(), new CrossSectionParser(new File(path)), RelDB.Res.ElectronImpactReaction.name(),
				feature);
	}

	/**
	 * Creates one feature of the given id per section of the data and stores the target species in the container.
	 */
	public static void importSections(Physics physics, CrossSectionData data, String featureId, ParameterContainer target) {
		// The arrays, energies and cross sections are read at the same index as the reactions.
		String[] reactions = data.getReactions();
		String[] types = data.getTypeNames();
		String[] massRatios = data.getMassRatios();
		String[] thresholds = data.getThresholds();
		FlUniqueStrList species = new FlUniqueStrList();
		// the collisions are numbered after the last one imported
		String last = target.getString(PlasmaDB.Var.cSeqNo.name());
		// An empty counter starts the numbering at 0. A non-numeric value makes Integer.parseInt
		// throw.
		int seqNo = last.equals("") ? 0 : Integer.parseInt(last);
		for (int i = 0; i < reactions.length; i++) {
			PhysicsFeature collision = physics.feature().create(physics.feature().uniquetag("ei"), featureId);
			collision.set(RelDB.Res.formula.name(), reactions[i]);
			// Capitalizes the type: "ionization" becomes "Ionization". An empty type name throws.
			collision.set(PlasmaDB.Var.type.name(), types[i].substring(0, 1).toUpperCase() + types[i].substring(1).toLowerCase());
			collision.set(PlasmaDB.Var.mratio.name(), massRatios[i]);
			collision.set(PlasmaDB.Var.de.name(), thresholds[i]);
			collision.set(PlasmaDB.Var.xdata.name(), data.getEnergies().get(i));
			collision.set(PlasmaDB.Var.ydata.name(), data.getCrossSections().get(i));
			// Stays after the formula assignment, since it is handed the collision just filled in.
			String targetSpecies = ReactionUtil.getReactantSpecies(collision);
			// With a stored counter of 4 and three reactions, the numbers are 5, 6 and 7.
			collision.set(PlasmaDB.Var.cSeqNo.name(), String.valueOf(seqNo + i + 1));
			collision.set(PlasmaDB.Res.targetName.name(), targetSpecies);
			collision.set(PlasmaDB.Res.targetLabel.name(), targetSpecies);
			// The list is unique, so a species targeted by several reactions appears once.
			species.add(targetSpecies);
		}
		// Names and labels are overwritten with this import's species only.
		target.set(PlasmaDB.Res.specNames.name(), species.toArray());
		target.set(PlasmaDB.Res.specLabels.name(), species.toArray());
		// Zero reactions leave the number unchanged, except that an empty counter becomes "0".
		target.set(PlasmaDB.Var.cSeqNo.name(), String.valueOf(seqNo + reactions.length));
	}
}
