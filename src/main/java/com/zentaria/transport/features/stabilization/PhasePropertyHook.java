/*
 * Declares the drag model property for Euler-Euler phases and its four choices, with
 * Schiller-Naumann as the default. The user-defined coefficient betaE is grouped with the drag
 * model.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Euler-Euler phase properties: the drag model between the phases and the user-defined drag coefficient.
 */
public class PhasePropertyHook implements FeatureHook {

    public void defineDependencies(PropertyBuilder propbuilder, AppContext app) {
        // betaE depends on DragModel and is tied only to the userdef choice, so it matters only
        // when a user-defined drag is selected.
        propbuilder.addDependency(Var.betaE.name(), Res.DragModel.name(), new String[]{Res.userdef.name()}, false);
    }

    public void setDefaults(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.setDefault(Res.DragModel.name(), Res.SchillerNaumann.name());
    }

    public void defineGroups(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.addGroup(Res.DragModel.descr(), new String[]{Res.DragModel.name(), Var.betaE.name()});
    }

    public void defineParameters(PropertyBuilder propbuilder, AppContext app) {
        propbuilder.addProperty(Res.DragModel.name(), Res.DragModel.descr());
        propbuilder.addVarProperty(Var.betaE);
    }

    public void defineOptions(PropertyBuilder propbuilder, AppContext app) {
        // The first row holds the stored names and the second the shown descriptions. Both rows
        // must keep the same order.
        propbuilder.setChoices(Res.DragModel.name(), new String[][]{
            new String[]{Res.SchillerNaumann.name(), Res.Gidaspow.name(), Res.HadamardRybczynski.name(), Res.userdef.name()},
            new String[]{Res.SchillerNaumann.descr(), Res.Gidaspow.descr(), Res.HadamardRybczynski.descr(), Res.userdef.descr()}
        });
    }
}
