/*
 * Responds to a change of the Chemkin kinetics property by importing the file it names. Species
 * numbering is switched on first, then the file path from the new value is parsed against the
 * physics' model, and the parser's results are turned into reaction features.
 */
package com.zentaria.transport.reaction.events;

import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.event.PropertyEventBase;
import com.zentaria.model.internal.ParamValue;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.reaction.parser.ChemkinParser;
import com.zentaria.transport.reaction.util.ReactionImporter;
import com.zentaria.transport.util.RelDB;

public class ChemkinKineticsHandler extends PropertyEventBase {
    public ChemkinKineticsHandler() {
        super(RelDB.Res.chemkin.name(), RelDB.Res.kinetics.name(), "ChemkinKineticsEvent");
    }

    @Override
    protected void handle(EventArgs args) {
        Physics physics = args.getPhysics();
        ParamValue file = args.getNewValue();
        // Turn on species numbering
        physics.prop(RelDB.Res.specNumbering.name()).set(RelDB.Res.specNumbering.name(),
                RelDB.Res.on.name());

        // The parser has to be filled by parseChemkinFile before createReactions reads from it, so
        // these two calls must stay in this order.
        ChemkinParser parser = new ChemkinParser(physics.getModel());
        parser.parseChemkinFile(file.getString());
        ReactionImporter.createReactions(physics, parser);
    }
}
