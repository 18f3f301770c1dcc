/*
 * Adds a weak-form momentum contribution for eddy viscosity on a feature's selection.
 * defineEquations puts density, viscosity, a geometry-based inner-volume variable, the mesh
 * weight, velocity and a database variable into a cell context. It can also put turbulent
 * viscosity and epsilon_p into a neighbour context. It then passes both contexts to
 * buildTurbulenceExpression, which subclasses can override, and adds the returned expression as a
 * weak contribution; finish does nothing.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbulentFluxes;

public class EddyViscosityModel
implements ModelHook {
    /**
     * Fixed at construction; decides both whether epsilon_p is loaded into the neighbour context
     * and the flag passed to the flux builder.
     */
    private boolean epsilonPActive;
    private VariableDataBase variables;

    public EddyViscosityModel(boolean epsilonPActive, VariableDataBase variables) {
        this.epsilonPActive = epsilonPActive;
        this.variables = variables;
    }

    public void defineEquations(Appl2Model model, AppContext appCtx, PhysicsFeature feat) {
        // True only when the TurbulenceProperty exists and its model type equals RANS; otherwise
        // muT is never requested below.
        boolean isTurbulenceModel = appCtx.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && appCtx.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name());
        VariableRef vel = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
        // Without a velocity dependent variable there is nothing to couple to, so no contribution
        // is added at all.
        if (vel == null) {
            return;
        }
        TurbulentFluxes.CellContext cc = new TurbulentFluxes.CellContext();
        TurbulentFluxes.NeighbourContext nc = new TurbulentFluxes.NeighbourContext();
        String frameSuffix = appCtx.getFrame(FrameType.spatial).varNameSuffix();
        int nsd = appCtx.getNSDims();
        String[] fnam = new String[]{PhysicalQuantityID.VELOCITY.fieldName()};
        cc.diffusivity = model.getVarForFields(TransportDB.Var.rho, fnam);
        cc.viscosity = model.getVarForFields(TransportDB.Var.mu, fnam);
        cc.sourceTerm = new Expression(model.getVariableContext(), new FieldScope(appCtx, fnam).withPrefix("root."), GeomMeshVariables.GMVar.d.name() + frameSuffix, GeomMeshVariables.GMVar.d.size());
        // Replaces the raw geometric expression with a named dvolinner variable on the feature
        // selection, hidden from plots; its unit follows the space dimension, e.g. nsd = 3 gives
        // m^3.
        cc.sourceTerm = model.defineVariableWithInfo(TransportDB.Var.dvolinner, cc.sourceTerm, feat.selection(), model.newVariableInfo().doPlot(false).unit("m^" + nsd));
        if (isTurbulenceModel) {
            nc.neighbourDensity = model.getVarForFields(TransportDB.Var.muT, fnam);
        }
        if (this.epsilonPActive) {
            nc.neighbourSource = model.getVarForFields(TransportDB.Var.epsilon_p, fnam);
        }
        cc.selection = feat.selection();
        cc.weight = model.getApiVariable(VariableDB.ApiVar.meshVar, "mesh", cc.selection);
        cc.velocity = vel;
        cc.normal = model.getDataBaseVariable(this.variables);
        Expression eddyViscosity = this.buildTurbulenceExpression(model, appCtx, feat, cc, nc);
        model.addWeakContribution(eddyViscosity, cc.selection, new boolean[0]);
    }

    public void finish(Appl2Model model, AppContext appCtx, PhysicsFeature feat) {
    }

    /**
     * Hook for subclasses to swap the flux formulation; the default delegates to TurbulentFluxes
     * with the contexts filled by defineEquations and the epsilon_p flag.
     */
    protected Expression buildTurbulenceExpression(Appl2Model model, AppContext appCtx, PhysicsFeature feat, TurbulentFluxes.CellContext cc, TurbulentFluxes.NeighbourContext nc) {
        return TurbulentFluxes.buildMomentumFluxNoSource(model, appCtx, feat, cc, nc, this.epsilonPActive);
    }
}
