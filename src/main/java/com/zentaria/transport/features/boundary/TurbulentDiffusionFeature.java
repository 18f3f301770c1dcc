/*
 * Extends the inherited turbulence feature with an optional turbulent Schmidt number sigmaT, which
 * only the two-argument constructor can switch on. The turbulence model type choices are narrowed
 * to none or RANS, with k-epsilon as the only model. When sigmaT is enabled it gets a default of
 * 0.35, a setting, and a dependency on the turbulence model type being RANS. At variable
 * definition it also yields a global sigmaT and a turbulent diffusivity Dmd, equal to muT divided
 * by rho and by sigmaT, over the whole mode selection. Every override except defineOptions calls
 * its superclass method first.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class TurbulentDiffusionFeature extends TurbulenceFeature4 {

    /**
     * This stays false unless the two-argument constructor sets it, and every sigmaT step below
     * checks it.
     */
    private boolean withSigmaT = false;

    public TurbulentDiffusionFeature(AppContext apiCxt) throws FlException {
        super(apiCxt);
    }

    public TurbulentDiffusionFeature(AppContext apiCxt, boolean withSigmaT) throws FlException {
        super(apiCxt);
        this.withSigmaT = withSigmaT;
    }

    /**
     * Replaces the inherited choices without calling super; the RANS name is paired with the
     * RANSkeps description, and keps is the only model listed.
     */
    @Override
    public void defineOptions(PropertyBuilder pb, AppContext apiCxt) {

        // Available turbulence model types: none or RANS k-eps.
        pb.setChoices(TransportDB.Res.TurbulenceModelType.name(),
                  new String[][] {
                    {TransportDB.Res.None.name(),
                     TransportDB.Res.RANS.name()},
                    {TransportDB.Res.None.descr(),
                     TransportDB.Res.RANSkeps.descr()}});
        // Available turbulence models.
        pb.setChoices(TransportDB.Res.TurbulenceModel.name(),
             new String[][] {
                {TransportDB.Res.keps.name()},
                {TransportDB.Res.keps.descr()}});
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext apiCxt) {
        super.setDefaults(pb, apiCxt);

        if (withSigmaT) {
            // Default property values
            pb.setDefault(TransportDB.Var.sigmaT.name(), "0.35");
        }

    }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext apiCxt) {
        super.defineParameters(pb, apiCxt);

        if (withSigmaT) {

            // Settings
            pb.addSetting(TransportDB.Var.sigmaT);

        }

    }

    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext apiCxt) {
        super.defineDependencies(pb, apiCxt);

        if (withSigmaT) {
            // The dependency is on the TurbulenceProperty's model type, so sigmaT is required only
            // when that type is RANS.
            pb.addPropDependency(apiCxt, TransportDB.Res.TurbulenceProperty.name(),
                         TransportDB.Var.sigmaT.name(),
                         TransportDB.Res.TurbulenceModelType.name(),
                         // Only required with RANS turbulence model.
                         new String[] { TransportDB.Res.RANS.name() },
                         false);
        }
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext apiCxt, PhysicsFeature feature) {
        super.defineVariables(model, apiCxt, feature);

        // Parameters for current mode

        PhysicsProp props = apiCxt.getModelApplProp(getPropName());

        // Dmd is defined on the mode's whole selection, not on a feature selection.
        LocalSelection selection        = apiCxt.getModelApplMode().selection();

        if (withSigmaT) {
            // Even with withSigmaT set, nothing is defined unless this property's model type
            // equals RANS. For example, muT over rho of 0.07 with the default sigmaT of 0.35 gives
            // a Dmd of 0.2.
            if (props.getString(TransportDB.Res.TurbulenceModelType.name()).equals(
                                          TransportDB.Res.RANS.name())) {
                // Turbulent Schmidt number
                Expression sigmaT = model.defineGlobalVar(TransportDB.Var.sigmaT,
                                              new Expression(props.getString(
                                            		     TransportDB.Var.sigmaT.name())),
                                              new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });

                // Turbulent diffusivity
                Expression Dmd =
                  model.getVar(TransportDB.Var.muT)
                        .divide(model.getVar(TransportDB.Var.rho))
                        .divide(sigmaT);


                // Add coefficient for diffusion in mass transfer equation.
                model.defineVar(TransportDB.Var.Dmd, Dmd, selection,
                        new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
            }
        }

    }

}
