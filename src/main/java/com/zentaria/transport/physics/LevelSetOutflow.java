/*
 * Adds the boundary flux (u.n)*phi*test(phi) of the level set variable on the feature's
 * boundaries, but only when the convective term is in conservative form. In a multiphase setup it
 * also requires the level set two-phase flow model. The configuration is read from the model's
 * application properties each time defineEquations runs, and finish does nothing.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * Outflow of the level set: for the conservative form of the convective term, the boundary flux
 * (u.n)*phi*test(phi) that the integration by parts of the domain equation leaves on the outlet.
 */
public class LevelSetOutflow implements ModelHook {

    /**
     * Chooses which property holds the convective term setting; a null value throws on unboxing in
     * defineEquations.
     */
    private Boolean singlePhase;

    public LevelSetOutflow(Boolean singlePhase) {

        this.singlePhase = singlePhase;
    }

    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) {

        Boolean convectionIsConservative = false;
        if (singlePhase) {
            // Single phase: the ConvectiveTerm property alone decides.
            convectionIsConservative = context.getModelApplProp(TransportDB.Res.ConvectiveTerm.name()).getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name());
        } else {
            // Multiphase: the convective term setting must equal ConservativeForm and must also be
            // active in the multiphase property; an inactive but conservative setting gives false.
            convectionIsConservative = context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name()) &&
                    context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).isActive(TransportDB.Res.ConvectiveTerm.name());
        }

        // The short-circuit skips the flow model lookup for single phase, so a multiphase level
        // set run with non-conservative convection adds nothing.
        if ((singlePhase ||
                context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) &&
                convectionIsConservative) {
            VariableRef levelSet = api.dependentVariable(PhysicalQuantityID.LEVELSETVARIABLE);
            // The normal velocity u.nUnit scales phi*test(phi), and the product is turned into a
            // weak expression for the frame's and the model's maximum space dimension.
            Expression outflow = api.variable(TransportDB.Var.u).dot(api.variable(VariableDB.ApiVar.nUnit)).
                    times(levelSet.times(levelSet.test())).toWeakForm(context.getSDim(api.frame()), context.getSDimMax());

            api.addWeak(outflow, feature.selection());
        }
    }

    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) {
    }
}
