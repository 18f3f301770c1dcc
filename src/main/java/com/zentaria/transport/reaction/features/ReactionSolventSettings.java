/*
 * Declares the solvent-related parameters of a reaction feature and the rules that make each one
 * active. Activation depends on the feature's solvent type sType (none, solvent or steady_state).
 * It also depends on model-level properties read through the context: mixture (liquid or gas),
 * reactor type, calcThermo, calcTransport and solventIsSet. defineOptions fills the sType list and
 * builds the feed-stream list from the FeedStream features present in the model at the time it
 * runs.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlStringList;

import java.util.Iterator;

public class ReactionSolventSettings implements FeatureHook {
    public ReactionSolventSettings() {
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
        // cLockN is tied to sType none and cLockS to sType solvent, so the two locks never apply
        // under the same solvent type.
        builder.addActivator(RelDB.Var.cLockN.name(), RelDB.Var.sType.name(), new String[]{RelDB.Res.none.name()}, false);
        builder.addActivator(RelDB.Var.cLockS.name(), RelDB.Var.sType.name(), new String[]{RelDB.Res.solvent.name()}, false);
        // etaRef, and Tref on the next line, need both a liquid mixture at model level and sType
        // solvent on this feature.
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.mixture.name(), RelDB.Var.etaRef.name(), RelDB.Res.mixture.name(), new String[]{RelDB.Res.liquid.name()}, new ParamActivator[]{new ParamActivator(RelDB.Var.sType.name(), new String[]{RelDB.Res.solvent.name()})}, false);
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.mixture.name(), RelDB.Var.Tref.name(), RelDB.Res.mixture.name(), new String[]{RelDB.Res.liquid.name()}, new ParamActivator[]{new ParamActivator(RelDB.Var.sType.name(), new String[]{RelDB.Res.solvent.name()})}, false);
        // Vb needs a liquid mixture, sType none or steady_state, and solventIsSet equal to "1";
        // all three conditions come from different sources.
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.mixture.name(), RelDB.Var.Vb.name(), RelDB.Res.mixture.name(), new String[]{RelDB.Res.liquid.name()}, new ParamActivator[]{new ParamActivator(RelDB.Var.sType.name(), new String[]{RelDB.Res.none.name(), RelDB.Res.steady_state.name()}), new ParamActivator(RelDB.Res.solventIsSet.name(), new String[]{"1"}, RelDB.Res.solventIsSet.name())}, false);
        builder.addActivator(RelDB.Var.eta.name(), RelDB.Var.sType.name(), new String[]{RelDB.Res.solvent.name()}, false);
        builder.addActivator(RelDB.Var.k.name(), RelDB.Var.sType.name(), new String[]{RelDB.Res.solvent.name()}, false);
        // The specifyD checkbox is offered only while no solvent is set at model level
        // (solventIsSet "0").
        builder.addModelPropActivator(context, RelDB.Res.solventIsSet.name(), RelDB.Var.specifyD.name(), RelDB.Res.solventIsSet.name(), new String[]{"0"}, false);
        // D gets two activation rules. With no model solvent, it follows the specifyD checkbox.
        // With a model solvent, it follows sType none or steady_state. The um pair below mirrors
        // this exactly.
        builder.addActivatorWithConditions(RelDB.Var.D.name(), RelDB.Var.specifyD.name(), new String[]{"1"}, new ParamActivator[]{new ParamActivator(RelDB.Res.solventIsSet.name(), new String[]{"0"}, RelDB.Res.solventIsSet.name())}, false);
        builder.addActivatorWithConditions(RelDB.Var.D.name(), RelDB.Var.sType.name(), new String[]{RelDB.Res.none.name(), RelDB.Res.steady_state.name()}, new ParamActivator[]{new ParamActivator(RelDB.Res.solventIsSet.name(), new String[]{"1"}, RelDB.Res.solventIsSet.name())}, false);
        builder.addActivatorWithConditions(RelDB.Var.um.name(), RelDB.Var.specifyD.name(), new String[]{"1"}, new ParamActivator[]{new ParamActivator(RelDB.Res.solventIsSet.name(), new String[]{"0"}, RelDB.Res.solventIsSet.name())}, false);
        builder.addActivatorWithConditions(RelDB.Var.um.name(), RelDB.Var.sType.name(), new String[]{RelDB.Res.none.name(), RelDB.Res.steady_state.name()}, new ParamActivator[]{new ParamActivator(RelDB.Res.solventIsSet.name(), new String[]{"1"}, RelDB.Res.solventIsSet.name())}, false);
        // Feed stream selection and cf apply to semibatch and both CSTR variants, while F0 on the
        // following line applies only to plug flow.
        builder.addModelPropActivator(context, RelDB.Res.reactor.name(), RelDB.Res.feedstreamsel.name(), RelDB.Res.reactor.name(), new String[]{RelDB.Res.semibatch.name(), RelDB.Res.cstrvol.name(), RelDB.Res.cstrmass.name()}, false);
        builder.addModelPropActivator(context, RelDB.Res.reactor.name(), RelDB.Var.cf.name(), RelDB.Res.reactor.name(), new String[]{RelDB.Res.semibatch.name(), RelDB.Res.cstrvol.name(), RelDB.Res.cstrmass.name()}, false);
        builder.addModelPropActivator(context, RelDB.Res.reactor.name(), RelDB.Var.F0.name(), RelDB.Res.reactor.name(), new String[]{RelDB.Res.plugflow.name()}, false);
        // hf needs calcThermo "1" and a semibatch or CSTR reactor; calcThermo alone is not enough.
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.calcThermo.name(), RelDB.Var.hf.name(), RelDB.Res.calcThermo.name(), new String[]{"1"}, new ParamActivator[]{new ParamActivator(RelDB.Res.reactor.name(), new String[]{RelDB.Res.semibatch.name(), RelDB.Res.cstrvol.name(), RelDB.Res.cstrmass.name()}, RelDB.Res.reactor.name())}, false);
        // sigma, epsilonkb and mu are all gated the same way: calcTransport "1" and a gas mixture.
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.calcTransport.name(), RelDB.Var.sigma.name(), RelDB.Res.calcTransport.name(), new String[]{"1"}, new ParamActivator[]{new ParamActivator(RelDB.Res.mixture.name(), new String[]{RelDB.Res.gas.name()}, RelDB.Res.mixture.name())}, false);
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.calcTransport.name(), RelDB.Var.epsilonkb.name(), RelDB.Res.calcTransport.name(), new String[]{"1"}, new ParamActivator[]{new ParamActivator(RelDB.Res.mixture.name(), new String[]{RelDB.Res.gas.name()}, RelDB.Res.mixture.name())}, false);
        builder.addModelPropActivatorWithConditions(context, RelDB.Res.calcTransport.name(), RelDB.Var.mu.name(), RelDB.Res.calcTransport.name(), new String[]{"1"}, new ParamActivator[]{new ParamActivator(RelDB.Res.mixture.name(), new String[]{RelDB.Res.gas.name()}, RelDB.Res.mixture.name())}, false);
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
        // With sType starting at none, cLockN and the sType-none branches for D, um and Vb are the
        // ones that can apply first.
        builder.setDefault(RelDB.Var.sType.name(), RelDB.Res.none.name());
        builder.setDefault(RelDB.Var.cLockS.name(), "1");
        // The default tag noselection matches the first entry defineOptions puts in the
        // feed-stream list.
        builder.setDefault(RelDB.Res.feedstreamsel.name(), RelDB.Res.noselection.name());
        builder.setDefault(RelDB.Var.M.name(), "0.032");
        builder.setDefault(RelDB.Var.sigma.name(), "3.458");
        builder.setDefault(RelDB.Var.epsilonkb.name(), "107.4");
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addParam(RelDB.Var.sType);
        builder.addParam(RelDB.Var.rho);
        builder.addParam(RelDB.Var.c0);
        builder.addParam(RelDB.Var.etaRef);
        builder.addParam(RelDB.Var.Tref);
        builder.addParam(RelDB.Var.Vb);
        // specifyD is registered as a boolean spec carrying its description, rather than through
        // addParam.
        builder.addSpec(RelDB.Var.specifyD.name(), (new BooleanSpec(RelDB.Var.specifyD.descr())));
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
        // setChoices takes two parallel rows, stored tags first and display strings second, so
        // index i of one must belong to index i of the other.
        builder.setChoices(RelDB.Var.sType.name(), new String[][]{{RelDB.Res.none.name(), RelDB.Res.solvent.name(), RelDB.Res.steady_state.name()}, {RelDB.Res.none.descr(), RelDB.Res.solvent.descr(), RelDB.Res.steady_state.descr()}});
        // Feed stream choices: "no selection" first, then every feed stream feature of the interface
        FlStringList choices = new FlStringList();
        // Adding noselection to both lists at index 0 keeps tags and labels aligned before any
        // feed streams are appended.
        choices.add(RelDB.Res.noselection.descr());
        FlStringList tags = new FlStringList();
        tags.add(RelDB.Res.noselection.name());
        // Walks every feature of the model's application mode with a raw iterator, casting each
        // element to PhysicsFeature.
        Iterator iterator = context.getModelApplMode().feature().iterator();

        while(iterator.hasNext()) {
            PhysicsFeature physicsfeature = (PhysicsFeature)iterator.next();
            if (physicsfeature.getApplfeatureID().equals(RelDB.Res.FeedStream.name())) {
                // The feature tag is stored and its display string is shown. With two feed streams
                // present, the list holds three choices.
                tags.add(physicsfeature.tag());
                choices.add(physicsfeature.getDisplayString());
            }
        }

        // Both lists become the tag row and the label row of the feed-stream choice.
        builder.setChoices(RelDB.Res.feedstreamsel.name(), new String[][]{tags.toArray(), choices.toArray()});
    }
}
