/*
 * Defines the variables that couple temperature across a feature's destination and source sides,
 * one jump term per side. defineVariables fills one HeatParams object with side-A quantities, and
 * adds pressure terms only when the porous-media switch is off. It then rescopes the side-B
 * members to the destination and calls HeatVariableBuilder.buildRadiationJump, then rescopes the
 * same object to the source and builds again. The two builds share that object, so their order
 * matters.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsFeatureBase;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.FieldScope;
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
        // Temperature is the only field; its concrete name is resolved against the physics and
        // this feature's resource.
        String[] varScopePrefix = new String[] {PhysicalQuantityID.TEMPERATURE.fieldName()};
        return (PhysicalQuantityNames.resolve(physics, this.resource, varScopePrefix));
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext applEnv) {
        return new PhysicsHook[] {this};
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext applEnv, PhysicsFeature feature) {

        // The flag is true only when the HeatTransferInPorousMedia property exists and its string
        // value is exactly "1"; any other value, "0" included, leaves it false, which turns on the
        // pressure terms below.
        boolean lisPorousModelActive = false;
        if (applEnv.hasProp(HeatDB.Res.HeatTransferInPorousMedia.name())) {
            String rActiveProp = applEnv.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name())
                    .getString(HeatDB.Res.HeatTransferInPorousMedia.name());
            if (rActiveProp.equals(String.valueOf(1))) {
                lisPorousModelActive = true;
            }
        }

        int dim = model.getDimension();
        // The offset passed to createVariableInfo for both jump variables is three times the model
        // dimension: 6 for a 2-D model, 9 for 3-D.
        int eqSysOffset = 3*dim;
        int nsdims = applEnv.getNSDims();
        String spSuffix = applEnv.getFrame(FrameType.spatial).varNameSuffix();

        // Only the destination-side info is marked src2dst; the source-side info below is created
        // the same way without it.
        VariableInfo radJump = model.createVariableInfo(eqSysOffset, applEnv.getSelectedFrameType())
                .src2dst(true);
        VariableInfo convCoolingJump = model.createVariableInfo(eqSysOffset, applEnv.getSelectedFrameType());
        String suffix = "_" + resolveFeature(feature).tag();

        String[] field = new String[] {PhysicalQuantityID.TEMPERATURE.fieldName()};
        Expression u = model.getVariable(TransportDB.Var.u, field)
                .forSDim(applEnv.getSDim(model.geomIndex()).spatial());
        Expression k = model.getVariable(PhysicsDB.Var.W, field);
        Expression l_k = model.getVariable(PhysicsDB.Var.j, field);

        // One parameter object serves both sides, so the source pass must overwrite every side-B
        // member that the destination pass set, or destination values would leak into the second
        // build.
        HeatVariableBuilder.HeatParams hParams= new HeatVariableBuilder.HeatParams();

        hParams.quantity = model.getQuantity(PhysicalQuantityID.TEMPERATURE, new String[0]);
        hParams.sideA = model.getVariable(HeatDB.Var.k_eff, field);
        hParams.pressureFlag =  null;
        hParams.fluxA =  k;
        hParams.fluxNormalA = l_k;
        hParams.normalX =  u;
        hParams.offsetA = hParams.quantity.gradient(model.getSDim());

        // When the porous model is active, the pressure members stay null and the side-B pressure
        // copies below are skipped under the same test.
        if (!lisPorousModelActive) {
            hParams.pressureFlag = model.getVariable(HeatDB.Var.hfPW, field);
            // hfPW is wrapped in a try_catch call whose second argument is the constant 0.
            hParams.pressureFlag = ExprUtil.call("try_catch", new Expression[]{hParams.pressureFlag, new Expression("0")});
            hParams.pressureA = model.getVariable(HeatDB.Var.pA, field);
            hParams.pressureOffsetA = model.getVariable(TransportDB.Var.alphap, field);
        }

        // Volume element in the spatial frame
        hParams.scale = new Expression(model.getSDim(), new FieldScope(applEnv, field).withPrefix("root."),
                GeomMeshVariables.GMVar.d.name() + spSuffix, GeomMeshVariables.GMVar.d.size());

        // The spatial volume expression is registered as dvolinner on the feature's selection,
        // hidden from plots, with unit m^nsdims (m^3 when nsdims is 3). The returned variable
        // replaces the raw expression, so the builder refers to the defined variable.
        hParams.scale = model.defineVariable(
                TransportDB.Var.dvolinner,
                hParams.scale,
                feature.selection(),
                model.newVariableInfo().doPlot(false).unit("m^" + nsdims));

        // Destination side
        hParams.selection = getDestination(feature);
        // The scope from getScope(feature, true) turns each side-A expression into its side-B
        // counterpart, evaluated in the destination scope.
        hParams.varName = this.getScope(feature, true);
        hParams.neighbourVar = hParams.quantity.withScope(hParams.varName);
        hParams.sideB = hParams.sideA.withScope(hParams.varName);
        hParams.offsetB = hParams.offsetA.withScope(hParams.varName);

        hParams.fluxNormalB = hParams.fluxNormalA.withScope(hParams.varName);
        hParams.fluxB = hParams.fluxA.withScope(hParams.varName);
        hParams.normalY = hParams.normalX.withScope(hParams.varName);

        if (!lisPorousModelActive) {
            hParams.pressureB = hParams.pressureA.withScope(hParams.varName);
            hParams.pressureOffsetB = hParams.pressureOffsetA.withScope(hParams.varName);
        }

        // The first jump term uses the destination settings and the "dst" tag, and is stored with
        // radJump.
        model.addVariable(HeatVariableBuilder.buildRadiationJump(model, applEnv, feature,
                hParams, "dst", suffix),
                feature.selection(), radJump);

        // Source side
        hParams.selection = getSource(feature);
        // getScope(feature, false) replaces the selection and every side-B member before the
        // second build.
        hParams.varName = this.getScope(feature, false);
        hParams.neighbourVar = hParams.quantity.withScope(hParams.varName);
        hParams.sideB = hParams.sideA.withScope(hParams.varName);
        hParams.offsetB = hParams.offsetA.withScope(hParams.varName);

        hParams.fluxNormalB = hParams.fluxNormalA.withScope(hParams.varName);
        hParams.fluxB = hParams.fluxA.withScope(hParams.varName);
        hParams.normalY = hParams.normalX.withScope(hParams.varName);

        if (!lisPorousModelActive) {
            hParams.pressureB = hParams.pressureA.withScope(hParams.varName);
            hParams.pressureOffsetB = hParams.pressureOffsetA.withScope(hParams.varName);
        }

        // The second term is tagged "src" and stored with convCoolingJump.
        model.addVariable(HeatVariableBuilder.buildRadiationJump(model, applEnv, feature,
                hParams, "src", suffix),
                feature.selection(), convCoolingJump);

        // Base-class variables are defined only after both jump terms exist.
        super.defineVariables(model, applEnv, feature);
    }
}
