/*
 * Imports species transport data. The event's string value goes to a new ChemkinParser's
 * parseTransportFile, and the parsed result is then applied to the species of the event's physics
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

public class ChemkinTransportEvent extends PropEventBase {

	public ChemkinTransportEvent() {
		super(RelDB.Res.chemkin.name(), RelDB.Res.transport.name(), "ChemkinTransportEvent");
	}

	protected void runEvent(EventArgs e) {
		Physics physics = e.getPhysics();
		ParamValue param = e.getValue();
		ChemkinParser parser = new ChemkinParser(physics.getModel());
		parser.parseTransportFile(param.getString());
		// ChemkinThermoEvent makes the same call with 1, so this argument is what tells the two
		// imports apart in setSpeciesProperties.
		ReactionImporter.setSpeciesProperties(physics, parser, 2);
	}

}
