/*
 * A property hook for a reaction whose forward rate is given either by Arrhenius parameters or by
 * a rate constant. It declares the formula, the validity flags, the reaction type, the rate and
 * thermodynamic variables, and several zero-length vectors. It also sets defaults and limits the
 * reaction type to irreversible.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.RelDB;

public class ReactionArrheniusSettings implements FeatureHook {

    public void defineDependencies(PropertyBuilder builder, AppContext appContext) {
        // af, bf and ef depend on useArrhenius being "1", and ksf on its being "0". The Arrhenius
        // parameters and the plain rate constant are thus tied to opposite values of one switch.
        builder.addDependent(RelDB.Var.af.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" },
                false);
        builder.addDependent(RelDB.Var.bf.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" },
                false);
        builder.addDependent(RelDB.Var.ef.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" },
                false);
        builder.addDependent(RelDB.Var.ksf.name(), RelDB.Var.useArrhenius.name(), new String[] { "0" },
                false);
    }

    public void setDefaults(PropertyBuilder builder, AppContext appContext) {
        builder.setDefault(RelDB.Var.af.name(), "1");
        builder.setDefault(RelDB.Res.formula.name(), "");
        // The default irrev matches the only option allowed in defineOptions.
        builder.setDefault(RelDB.Var.rType.name(), RelDB.Res.irrev.name());
        builder.setDefault(RelDB.Res.thirdBody.name(), "");
    }

    public void defineGroups(PropertyBuilder builder, AppContext appContext) {

    }

    public void defineParameters(PropertyBuilder builder, AppContext appContext) {
        // formula, reset and thirdBody are declared as plain scalars with only a description, not
        // as entries of the variable table.
        builder.addScalar(RelDB.Res.formula.name(), new ScalarSpec(RelDB.Res.formula.descr()));
        builder.addVariable(RelDB.Var.rIsValid);
        builder.addVariable(RelDB.Var.rIsDef);
        builder.addScalar(RelDB.Res.reset.name(), new ScalarSpec(RelDB.Res.reset.descr()));
        builder.addVariable(RelDB.Var.rType);

        builder.addScalar(RelDB.Res.thirdBody.name(), new ScalarSpec(RelDB.Res.thirdBody.descr()));

        builder.addVariable(RelDB.Var.useArrhenius);
        builder.addVariable(RelDB.Var.af);
        builder.addVariable(RelDB.Var.bf);
        builder.addVariable(RelDB.Var.ef);
        // The unit of ksf comes from a provider set up for forward constants, with the flag true.
        builder.addVariable(RelDB.Var.ksf).setUnitProvider(new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, true));
        builder.addVariable(RelDB.Var.q);
        builder.addVariable(RelDB.Var.H);
        builder.addVariable(RelDB.Var.S);
        builder.addVariable(RelDB.Var.Qs);
        // Every vector here is declared with an initial length of 0.
        builder.addVector(RelDB.Var.Rsurf.name(), new VectorSpec(0, RelDB.Var.Rsurf.descr()));

        builder.addVector(RelDB.Var.fwdArray.name(), new VectorSpec(0, RelDB.Var.fwdArray.descr()));
        builder.addVector(RelDB.Var.revArray.name(), new VectorSpec(0, RelDB.Var.revArray.descr()));
        builder.addVector(RelDB.Var.stoichArray.name(), new VectorSpec(0, RelDB.Var.stoichArray.descr()));
        builder.addVector(RelDB.Res.fwdSpecies.name(), new VectorSpec(0, RelDB.Res.fwdSpecies.descr()));
        builder.addVector(RelDB.Res.revSpecies.name(), new VectorSpec(0, RelDB.Res.revSpecies.descr()));
        builder.addVector(RelDB.Res.Species.name(), new VectorSpec(0, RelDB.Res.Species.descr()));
        builder.addVariable(RelDB.Var.rSequenceNo);

    }

    public void defineOptions(PropertyBuilder builder, AppContext appContext) {
        // Restricts rType with a resource array, unlike the paired string rows used by the other
        // settings hooks.
        builder.setAllowedOptions(RelDB.Var.rType.name(), new RelDB.Res[]{ RelDB.Res.irrev});
    }
}
