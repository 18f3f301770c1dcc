/*
 * Declares the wall slip settings. A SlipCoefficients choice selects between Maxwell's model and
 * user-defined coefficients, with Maxwell's model as the default. The variables are put into two
 * named groups, and each group depends on the matching choice. Both groups then go into an
 * exclusive force_group, so the coefficients of only one model apply. The group names are built by
 * joining a resource name to the b suffix. defineDependencies and defineGroups must build these
 * names the same way.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.transport.util.TransportDB;

public class SlipVariables implements FeatureHook {

    /** Creates a new instance of SlipVariables */
    public SlipVariables() {
    }

    public void defineDependencies(PropertyBuilder builder2, AppContext applContext) {
        // Maxwell's group is tied to SlipCoefficients having the value Maxwellsmodel.
        builder2.addDependency(TransportDB.Res.Maxwellsmodel.name()+VariableDB.ApiRes.b.name(),
                   TransportDB.Res.SlipCoefficients.name(),
                   new String[]{TransportDB.Res.Maxwellsmodel.name(),}, false);

        // The user-defined group is tied to the userdef value in the same way.
        builder2.addDependency(TransportDB.Res.userdef.name()+VariableDB.ApiRes.b.name(),
        TransportDB.Res.SlipCoefficients.name(),
        new String[]{TransportDB.Res.userdef.name()}, false);
    }

    public void setDefaults(PropertyBuilder builder2, AppContext applContext) {
        // Ls and lambda get length defaults with units, for example 1e-7 m for Ls. The remaining
        // coefficients are plain numbers.
        builder2.setDefault(TransportDB.Var.Ls.name(), "1e-7[m]");
        builder2.setDefault(TransportDB.Var.lambda.name(), "1e-6[m]");
        builder2.setDefault(TransportDB.Var.alphav.name(), "0.9");
        builder2.setDefault(TransportDB.Var.sigmat.name(), "0.75");
        builder2.setDefault(TransportDB.Var.sigmas.name(), "0.81");
        builder2.setDefault(TransportDB.Var.zetaT.name(), "1.63");
        // The default choice must be one of the two values listed in defineOptions.
        builder2.setDefault(TransportDB.Res.SlipCoefficients.name(),
        TransportDB.Res.Maxwellsmodel.name());
    }

    public void defineGroups(PropertyBuilder builder2, AppContext applContext) {
        // Maxwell's model groups only alphav, while the user-defined group holds sigmas, sigmat
        // and zetaT.
        builder2.addGroup(TransportDB.Res.Maxwellsmodel.name()+VariableDB.ApiRes.b.name(),
                   new String[]{TransportDB.Var.alphav.name(),});
        builder2.addGroup(TransportDB.Res.userdef.name()+VariableDB.ApiRes.b.name(),
                   new String[]{TransportDB.Var.sigmas.name(),
                                TransportDB.Var.sigmat.name(),
                                TransportDB.Var.zetaT.name()});
        // force_group holds both groups by name. setExclusive is applied to the group returned by
        // addGroup.
        builder2.addGroup("force_group",
                   new String[]{TransportDB.Res.Maxwellsmodel.name()+VariableDB.ApiRes.b.name(),
                                TransportDB.Res.userdef.name()+VariableDB.ApiRes.b.name()}).setExclusive();

    }

    /** Declare the model parameters */
    public void defineParameters(PropertyBuilder builder2, AppContext applContext) {
        // uwall is declared here but gets no default in setDefaults, and it is in neither group.
        builder2.addVariable(TransportDB.Var.uwall);
        builder2.addProperty(TransportDB.Res.SlipCoefficients.name(),
                   TransportDB.Res.SlipCoefficients.descr());
        builder2.addVariable(TransportDB.Var.Ls);
        builder2.addVariable(TransportDB.Var.lambda);
        builder2.addVariable(TransportDB.Var.alphav);
        builder2.addVariable(TransportDB.Var.sigmat);
        builder2.addVariable(TransportDB.Var.sigmas);
        builder2.addVariable(TransportDB.Var.zetaT);
    }

    /** Set the allowed values of the model parameters. */
    public void defineOptions(PropertyBuilder builder2, AppContext applContext) {
        // Only these two values are allowed; the default set in setDefaults is Maxwellsmodel.
        builder2.setChoices(TransportDB.Res.SlipCoefficients.name(),
                   new TransportDB.Res[]{TransportDB.Res.userdef,
                                         TransportDB.Res.Maxwellsmodel});
    }

}
