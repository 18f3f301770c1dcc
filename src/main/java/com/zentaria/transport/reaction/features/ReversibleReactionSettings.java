/*
 * A property hook that makes reactions reversible by default while still allowing irreversible
 * ones. It declares the forward and reverse energies, and it shows equilibrium-constant inputs
 * only under set conditions.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.RelDB;

public class ReversibleReactionSettings implements FeatureHook {
    public ReversibleReactionSettings() {
    }

    public void defineDependencies(PropertyBuilder propertyBuilder, AppContext appContext) {
        // setKeq0 depends on rType being rev, with the further activator that useArrhenius is "0".
        propertyBuilder.addDependentWithActivators(RelDB.Var.setKeq0.name(), RelDB.Var.rType.name(),
                new String[]{RelDB.Res.rev.name()}, new ParamActivator[]{
                new ParamActivator(RelDB.Var.useArrhenius.name(), new String[]{"0"})}, false);
        // Keq0 depends on setKeq0 being "1" and is further gated on rType being rev and on
        // calcThermo being "0". The calcThermo value is read from the property group of that name.
        propertyBuilder.addDependentWithActivators(RelDB.Var.Keq0.name(), RelDB.Var.setKeq0.name(), new String[] {"1"},
                new ParamActivator[] {new ParamActivator(RelDB.Var.rType.name(), new String[]{RelDB.Res.rev.name()}),
                        new ParamActivator(RelDB.Res.calcThermo.name(), new String[]{"0"}, RelDB.Res.calcThermo.name())}, false);
    }

    public void setDefaults(PropertyBuilder propertyBuilder, AppContext appContext) {
        propertyBuilder.setDefault(RelDB.Var.rType.name(), RelDB.Res.rev.name());
    }

    public void defineGroups(PropertyBuilder propertyBuilder, AppContext appContext) {

    }

    public void defineParameters(PropertyBuilder propertyBuilder, AppContext appContext) {
        propertyBuilder.addVariable(RelDB.Var.rType);
        propertyBuilder.addVariable(RelDB.Var.Ef);
        propertyBuilder.addVariable(RelDB.Var.Er);
    }

    public void defineOptions(PropertyBuilder propertyBuilder, AppContext appContext) {
        // Stored names and display descriptions are parallel rows. rev comes first and matches the
        // default set above.
        propertyBuilder.setAllowedValues(RelDB.Var.rType.name(), new String[][]{{RelDB.Res.rev.name(), RelDB.Res.irrev.name()},
                                                                                {RelDB.Res.rev.descr(), RelDB.Res.irrev.descr()}});
    }

}
