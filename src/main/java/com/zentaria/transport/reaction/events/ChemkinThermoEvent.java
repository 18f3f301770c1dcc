/*
 * Imports species thermodynamic data. The event's string value goes to a new ChemkinParser's
 * parseThermoFile, and the parsed result is then applied to the species of the event's physics
 * through ReactionImporter.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.PropEventBase;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.reaction.parser.ChemkinParser;
import com.zentaria.transport.reaction.util.ReactionImporter;
import com.zentaria.transport.util.RelDB;

public class ChemkinThermoEvent extends PropEventBase {

	public ChemkinThermoEvent() {
		super(RelDB.Res.chemkin.name(), RelDB.Res.thermo.name(), "ChemkinThermoEvent");
	}

	protected void runEvent(EventArgs e) {
		Physics physics = e.getPhysics();
		ParamValue param = e.getValue();
		// A new parser is built for each event and bound to the physics' model, so no parsed state
		// is shared between runs.
		ChemkinParser parser = new ChemkinParser(physics.getModel());
		parser.parseThermoFile(param.getString());
		// ChemkinTransportEvent makes the same call with 2 in place of 1, so this number is what
		// separates the two imports.
		ReactionImporter.setSpeciesProperties(physics, parser, 1);
	}

}
