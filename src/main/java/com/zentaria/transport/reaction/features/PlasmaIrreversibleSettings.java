/*
 * A property hook that fixes the reaction type to irreversible. irrev is both the default and the
 * only allowed value of rType, and the forward and reverse energies are declared from the plasma
 * variable set.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class PlasmaIrreversibleSettings implements FeatureHook {
    public PlasmaIrreversibleSettings() {

    }

    public void defineDependencies(PropertyBuilder propertyBuilder, AppContext appContext) {

    }

    public void setDefaults(PropertyBuilder propertyBuilder, AppContext appContext) {
        propertyBuilder.setDefault(RelDB.Var.rType.name(), RelDB.Res.irrev.name());
    }

    public void defineGroups(PropertyBuilder propertyBuilder, AppContext appContext) {

    }

    public void defineParameters(PropertyBuilder propertyBuilder, AppContext appContext) {
        propertyBuilder.addVariable(RelDB.Var.rType);
        propertyBuilder.addVariable(PlasmaDB.Var.Ef);
        propertyBuilder.addVariable(PlasmaDB.Var.Er);
    }

    public void defineOptions(PropertyBuilder propertyBuilder, AppContext appContext) {
        // The first row holds stored values and the second their display descriptions, matched by
        // position; with one entry, irrev is the only choice.
        propertyBuilder.setAllowedValues(RelDB.Var.rType.name(), new String[][]{{RelDB.Res.irrev.name()},
                                                                                {RelDB.Res.irrev.descr()}});
    }

}
