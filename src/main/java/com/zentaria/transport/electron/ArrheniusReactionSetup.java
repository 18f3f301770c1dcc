/*
 * Defines the forward rate coefficient kf of a reaction feature in Arrhenius form, but only when
 * the feature says it specifies its reaction by Arrhenius parameters. The hook reads the
 * reaction's sequence number and type, looks up that reaction's Af, nf and Ef parameters suffixed
 * with the number, and registers kf under the same suffix on the feature selection, in a plot
 * group keyed by the sequence number.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

/**
 * Feature setup hook for Arrhenius reaction type specification.
 * 
 */
public class ArrheniusReactionSetup implements PhysicsHook {
    
    /**
     * Create Arrhenius reaction expressions.
     * 
     * @see com.zentaria.applapi.PhysicsHook#defineVariables(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void defineVariables(Appl2Model applModel, AppContext appContext, PhysicsFeature feature) {
        // Create variable info for a separate plot group.
        String reactionPlotGroupTag = RelDB.Res.reactionplotgroup.descr() + "#" + 
                                      feature.getString(RelDB.Var.rSequenceNo.name());
        
        // Every reaction feature gets its own plot group, because the tag ends in its sequence
        // number.
        VariableInfo varInfo = applModel.newVariableInfo().group(reactionPlotGroupTag).
                                                            doPlot(true);
        
        // Any other specification method leaves this hook without effect.
        if (feature.getString(PlasmaDB.Res.SpecifyReactionUsing.name()).equals(
                                                RelDB.Res.arrheniusparameters.name())) {
            // The sequence number becomes the suffix: for sequence 3 the names are Af_3, nf_3,
            // Ef_3 and kf_3.
            String seqNo = feature.getParamValue(RelDB.Var.rSequenceNo.name()).get();
            String type = feature.getString(RelDB.Var.rType.name());
            
            Expression Af, nf, Ef, Te;
            
            Af = applModel.suffixedVariable(RelDB.Var.Af, "_"+seqNo, feature.selection());
            nf = applModel.suffixedVariable(RelDB.Var.nf, "_"+seqNo, feature.selection());
            Ef = applModel.suffixedVariable(PlasmaDB.Var.Ef, "_"+seqNo, feature.selection());
            // Te is looked up without a suffix or selection, so all reactions read the same
            // electron temperature variable.
            Te = applModel.variable(PlasmaDB.Var.Te);
            
            // Reaction types other than rev and irrev keep kf at the constant 1.
            Expression kexpression = new Expression("1");
            if (type.equals(RelDB.Res.rev.name()) ||
                type.equals(RelDB.Res.irrev.name())) {
                // Builds kf = Af*Te^nf*exp(-Ef/Te); for example Af=2, nf=0 and Ef=Te give kf =
                // 2*exp(-1).
                kexpression = new Expression(Af.times(Te.pow(nf)).
                                times(Ef.negate().divide(Te).apply("exp")));
            }
            
            applModel.defineSuffixed(RelDB.Var.kf, "_"+seqNo, kexpression, 
                        feature.selection(), varInfo.copy());
            
        }
    }
}
