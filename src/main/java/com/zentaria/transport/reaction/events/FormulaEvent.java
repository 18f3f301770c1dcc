/*
 * Reacts to an edit of a reaction formula by parsing it into species lists, creating any missing
 * species, and rewriting the feature's derived values: species, stoichiometry, enthalpy, entropy,
 * heat, surface rate and rate constant. Multiphysics events are muted while this runs, and the
 * earlier mute state is restored in finally, even when parsing fails.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionOldValueSync;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

public class FormulaEvent extends FeatureEventBase {

public FormulaEvent(PhysicsFeature f) {
	super(f, RelDB.Res.formula.name(), "FormulaEvent");
}
protected void handle(EventArgs e) {
	Physics p = e.getPhysics();
	// Does nothing while the model reports isCreateReset.
	if (p.getModel().isCreateReset()) { return; }
	PhysicsFeature f = e.getFeature();
	boolean muted = e.getEventManager().muteMultiphysicsEvents(); 
	try {
		e.getEventManager().muteMultiphysicsEvents(true);
		boolean isReactorPhysics = p.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name());
		FlStringList allSpecies = new FlStringList();
		FlStringList reactionSpecies = new FlStringList();
		FlStringList fwdSpecies = new FlStringList();
		FlStringList revSpecies = new FlStringList();
		try {
			allSpecies.addAll(ReactionUtil2.getAllSpecies(f));
			reactionSpecies.addAll(ReactionUtil2.getReactionSpecies(f));
			fwdSpecies.addAll(ReactionUtil2.getReactantSpecies(f));
			revSpecies.addAll(ReactionUtil2.getProductSpecies(f));
		} catch (FlException fle) {
			// On a parse failure the feature is marked invalid before the error propagates, so
			// rIsValid reads "0" while every other value stays unchanged.
			f.set(RelDB.Var.rIsValid.name(), "0");
			throw new FlException("Formula_is_not_parsable._Enter_a_valid_reaction_formula");
		}
		SpeciesUtil.createSpecies(p, allSpecies.toArray(), reactionSpecies.toArray());
		// Labels are converted to names with a map built after createSpecies, so newly created
		// species are included.
		String[] species = reactionSpecies.toArray();
		FlHashMap<String, String> labelToName = SpeciesUtil.getLabelToNameMap(p, RelDB.Res.Species.name(), RelDB.Res.SurfaceSpecies.name());
		for (int j = 0; j < species.length; j++)
			species[j] = labelToName.get(species[j]);
		f.set(RelDB.Res.Species.name(), species);
		f.set(RelDB.Res.fwdSpecies.name(),fwdSpecies.toArray());
		f.set(RelDB.Res.revSpecies.name(),revSpecies.toArray());
		String symbol = ReactionUtil2.getArrowSymbol(f);
		String formula = f.getString(RelDB.Res.formula.name());
		// The arrow symbol the formula uses is normalized to "=>", and the type is then forced to
		// irreversible.
		formula = formula.replace(symbol, "=>");
		f.set(RelDB.Res.formula.name(), formula);
		f.set(RelDB.Var.rType.name(), RelDB.Res.irrev.name()); 
		// Stoichiometry is updated across the physics before the thermodynamic and rate
		// expressions are built from it.
		ReactionUtil2.updateStoichiometry(p);
			String H = ReactionUtil2.getEnthalpyExpression(p, f);
			f.set(RelDB.Var.H.name(), H);
			String S = ReactionUtil2.getEntropyExpression(p, f);
			f.set(RelDB.Var.S.name(), S);
		String Qs = ReactionUtil2.getReactionHeatExpression(p, f);
		f.set(RelDB.Var.Qs.name(), Qs);
		String q = ReactionUtil2.getSurfaceRateExpression(p, f);
		f.set(RelDB.Var.q.name(), q);
		f.set(RelDB.Var.rIsValid.name(), "1");
		f.active(true);
		// always, even when the reaction number has been altered
		String i = f.getString(RelDB.Var.rSequenceNo.name());
		String formulaDescription = f.getString(RelDB.Res.formula.name());
		// For example, sequence number "3" and formula "A+B=>C" give the name "3: A+B=>C".
		f.name(i + ": " + formulaDescription);
		// Reaction-engineering physics get an Arrhenius expression for ksf, and any other physics
		// gets a wall-loss expression.
		String ksf = isReactorPhysics ? 
				ReactionUtil2.getArrheniusExpression(p, f) : ReactionUtil2.getWallLossExpression(p, f);
		f.set(RelDB.Var.ksf.name(), ksf);
		ReactionOldValueSync.syncOldValues(p);
	} finally {
		e.getEventManager().muteMultiphysicsEvents(muted);
	}
} 


}
