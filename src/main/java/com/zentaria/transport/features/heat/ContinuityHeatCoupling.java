package com.zentaria.transport.features.heat;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsFeatureBase;
import com.zentaria.applapi.ScopePrefix;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.HeatVariableBuilder;
import com.zentaria.transport.util.TransportDB;

public class ContinuityHeatCoupling extends PhysicsFeatureBase {

    public ContinuityHeatCoupling(AppContext applEnv) {
        super(HeatDB.Res.ContinuityHeat, applEnv);
    }

    @Override
    protected String[] getFieldNames(Physics physics) {
        String[] varScopePrefix = new String[] {PhysicalQuantityID.TEMPERATURE.fieldName()};
        return (PhysicalQuantityNames.resolve(physics, this.resource, varScopePrefix));
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext applEnv, PhysicsFeature feature) {

        boolean lisPorousModelActive = false;
        if (applEnv.hasProp(HeatDB.Res.HeatTransferInPorousMedia.name())) {
            String rActiveProp = applEnv.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name())
                    .getString(HeatDB.Res.HeatTransferInPorousMedia.name());
            if (rActiveProp.equals(String.valueOf(1))) {
                lisPorousModelActive = true;
            }
        }

        int dim = model.getDimension();
        int eqSysOffset = 3*dim;
        int nsdims = applEnv.getNSDims();
        String spSuffix = applEnv.getFrame(FrameType.spatial).varNameSuffix();

        VariableInfo radJump = model.createVariableInfo(eqSysOffset, applEnv.getSelectedFrameType())
                .src2dst(true);
        VariableInfo convCoolingJump = model.createVariableInfo(eqSysOffset, applEnv.getSelectedFrameType());
        String suffix = "_" + resolveFeature(feature).tag();

        String[] field = new String[] {PhysicalQuantityID.TEMPERATURE.fieldName()};
        Expression u = model.getVariable(TransportDB.Var.u, field)
                .forSDim(applEnv.getSDim(model.geomIndex()).spatial());
        Expression k = model.getVariable(PhysicsDB.Var.W, field);
        Expression l_k = model.getVariable(PhysicsDB.Var.j, field);

        HeatVariableBuilder.HeatParams hParams= new HeatVariableBuilder.HeatParams();

        hParams.temperature = model.getQuantity(PhysicalQuantityID.TEMPERATURE, new String[0]);
        hParams.conductivity = model.getVariable(HeatDB.Var.k_eff, field);
        hParams.hfPW =  null;
        hParams.w =  k;
        hParams.jVar = l_k;
        hParams.velocity =  u;
        hParams.temperatureForSDim = hParams.temperature.forSDim(model.getSDim());

        if (!lisPorousModelActive) {
            hParams.hfPW = model.getVariable(HeatDB.Var.hfPW, field);
            hParams.hfPW = ExprUtil.call("try_catch", new Expression[]{hParams.hfPW, new Expression("0")});
            hParams.pA = model.getVariable(HeatDB.Var.pA, field);
            hParams.alphap = model.getVariable(TransportDB.Var.alphap, field);
        }

        // Volume element in the spatial frame
        hParams.dvolInner = new Expression(model.getSDim(), new ScopePrefix(applEnv, field).withPrefix("root."),
                GeomMeshVariables.GMVar.d.name() + spSuffix, GeomMeshVariables.GMVar.d.size());

        hParams.dvolInner = model.defineVariable(
                TransportDB.Var.dvolinner,
                hParams.dvolInner,
                feature.selection(),
                model.newVariableInfo().doPlot(false).unit("m^" + nsdims));

        // Destination side
        hParams.side = getDestination(feature);
        hParams.scope = this.getScope(feature, true);
        hParams.temperatureInScope = hParams.temperature.inScope(hParams.scope);
        hParams.conductivityInScope = hParams.conductivity.inScope(hParams.scope);
        hParams.temperatureForSDimInScope = hParams.temperatureForSDim.inScope(hParams.scope);

        hParams.jVarInScope = hParams.jVar.inScope(hParams.scope);
        hParams.wInScope = hParams.w.inScope(hParams.scope);
        hParams.velocityInScope = hParams.velocity.inScope(hParams.scope);

        if (!lisPorousModelActive) {
            hParams.pAInScope = hParams.pA.inScope(hParams.scope);
            hParams.alphapInScope = hParams.alphap.inScope(hParams.scope);
        }

        model.addVariable(HeatVariableBuilder.buildRadiationJump(model, applEnv, feature,
                hParams, "dst", suffix),
                feature.selection(), radJump);

        // Source side
        hParams.side = getSource(feature);
        hParams.scope = this.getScope(feature, false);
        hParams.temperatureInScope = hParams.temperature.inScope(hParams.scope);
        hParams.conductivityInScope = hParams.conductivity.inScope(hParams.scope);
        hParams.temperatureForSDimInScope = hParams.temperatureForSDim.inScope(hParams.scope);

        hParams.jVarInScope = hParams.jVar.inScope(hParams.scope);
        hParams.wInScope = hParams.w.inScope(hParams.scope);
        hParams.velocityInScope = hParams.velocity.inScope(hParams.scope);

        if (!lisPorousModelActive) {
            hParams.pAInScope = hParams.pA.inScope(hParams.scope);
            hParams.alphapInScope = hParams.alphap.inScope(hParams.scope);
        }

        model.addVariable(HeatVariableBuilder.buildRadiationJump(model, applEnv, feature,
                hParams, "src", suffix),
                feature.selection(), convCoolingJump);

        super.defineVariables(model, applEnv, feature);
    }
}
