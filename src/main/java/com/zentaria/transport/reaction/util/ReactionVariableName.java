/*
 * Builds qualified reaction variable names as prefix, then variable name, then an underscore and a
 * reaction number; for example, an empty prefix, variable r and reaction 2 give r_2. The first two
 * constructors use no prefix inside a ReactionEngineering physics and the physics' identifierDot()
 * otherwise, while the third takes the prefix as given.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

public class ReactionVariableName
{
    private String prefix, suffix;

    /** From the sequence number of a reaction feature */
    public ReactionVariableName(Physics physics, PhysicsFeature reaction) {
        if (physics.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) {
            prefix = "";
        }
        else {
            prefix = physics.identifierDot();
        }
        // The reaction number is the feature's rSequenceNo string.
        suffix = "_" + reaction.getString(RelDB.Var.rSequenceNo.name());
    }

    /** From a reaction number */
    public ReactionVariableName(Physics physics, String reactionNo) {
        if (physics.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) {
            prefix = "";
        }
        else {
            prefix = physics.identifierDot();
        }
        suffix = "_" + reactionNo;
    }

    /** From a reaction number with an explicit prefix */
    public ReactionVariableName(Physics physics, String reactionNo, String prefix) {
        this.prefix = prefix;
        this.suffix = "_" + reactionNo;
    }

    /**
     * Wraps the same string that qualifiedName returns.
     */
    public Expression toVariable(VariableDataBase var) {
        return new Expression(qualifiedName(var));
    }

    public String qualifiedName(VariableDataBase var) {
        return prefix + var.name() + suffix;
    }
}
