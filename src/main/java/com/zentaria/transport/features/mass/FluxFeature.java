/*
 * Builds flux-continuity variables across a pair feature for species transport and, in
 * Nernst-Planck mode, for the electric potential. The required fields and the solved quantity
 * follow the application mode: mass concentration for SoluteTransport, concentration otherwise,
 * plus electric potential for NernstPlanck. defineVariables fills one shared
 * DgFluxBuilder.FluxParams and runs two passes per quantity, destination then source. Each pass
 * derives the side-B fields by applying that side's operator to side-A expressions, calls
 * DgFluxBuilder.buildFluxExpression, and registers the result. Because props is reused and
 * overwritten, every side-B field must be recomputed after each change to side A.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.PairFeature;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.DgFluxBuilder;
import com.zentaria.transport.util.MassTransportDB;

import java.util.ArrayList;
import java.util.List;

public class FluxFeature extends PairFeature {
    public FluxFeature(AppContext _app) {
        super(VariableDB.ApiRes.FluxContinuity, _app);
    }

    @Override
    protected String[] getRequiredFields(Physics phys) {
        // Order is the concentration-type field first, then the potential field when in
        // Nernst-Planck mode.
        List fields = new ArrayList();
        if (isSoluteTransport((AppContext) phys.getApp())) {
            fields.add(PhysicalQuantityID.MASSCONCENTRATION.fieldName());
        } else {
            fields.add(PhysicalQuantityID.CONCENTRATION.fieldName());
        }
        if (isNernstPlanck((AppContext) phys.getApp())) {
            fields.add(PhysicalQuantityID.ELECTRICPOTENTIAL.fieldName());
        }
        return PhysicalQuantityNames.fieldNames(phys,
                resource, (String[]) fields.toArray(new String[fields.size()]));
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{new PairFeature.PairHook(this)};
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext appCo,
            PhysicsFeature physicsFeature) {
        // Three components per space dimension, so a 2D model gives 6.
        int nd = 3 * model.sdim();
        // Destination fluxes are registered with src2dst set, and source fluxes with
        // varInfoReverse, which lacks that flag.
        VariableInfo varInfo = model
                .vectorInfo(nd, appCo.getSelectedFrameType())
                .src2dst(true);
        VariableInfo varInfoReverse = model.vectorInfo(nd,
                appCo.getSelectedFrameType());
        // Normal from the space-dimension geometry, later used transposed as penaltyA in the
        // potential pass.
        Expression meshSizeExpr = appCo.getSDim(model.geometry()).normal();
        
        SpaceDim sdim = model.spaceDim();
        LocalSelection ents = physicsFeature.selection();
        
        //------------------ mass transport -----------------
        DgFluxBuilder.FluxParams props = new DgFluxBuilder.FluxParams();
        // Uses the same mode test as getRequiredFields, so the solved quantity matches the field
        // the pair requires.
        IPhysicalQuantity physQ = isSoluteTransport(appCo) ? PhysicalQuantityID.MASSCONCENTRATION
                : PhysicalQuantityID.CONCENTRATION;
        VariableRef[] cs = model.dependentVariables(physQ);
        
        String[] cShortName = PhysicalQuantityNames.shortNames(appCo, physQ);
        // Pair tag prefixed with "_", passed to every buildFluxExpression call.
        String solVar = '_' + pairOf(physicsFeature).tag();
        List fields = new ArrayList();
        fields.add(physQ.fieldName());

        // Scale factor is the geometry mesh variable d, scoped to the solved field with the
        // "root." prefix.
        props.scaleFactor = new Expression(model.spaceDim(), 
                new FieldScope(appCo, (String[]) fields.toArray(new String[fields.size()])).withPrefix("root."), 
                GeomMeshVariables.GMVar.d.name(), GeomMeshVariables.GMVar.d.size());
        
        // Convective only when the ConvectiveTerm parameter value equals the name of cons; any
        // other value selects the non-convective setup.
        boolean isConvective = MassTransportDB.Var.cons.name().equals(appCo
                .getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name()).getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).get());
        // Operator names and selections for both sides are computed once and reused for every
        // species and for the potential.
        String suffixDst = getOperator(physicsFeature, true);
        String suffixSrc = getOperator(physicsFeature, false);
        Selection selDst = dstSelection(physicsFeature);
        Selection selSrc = srcSelection(physicsFeature);
        
        for (int i = 0; i < cs.length; i++) {
            if (!cs[i].component(new int[] { 0 }).isEmpty()) {
                // Refills the side-A fields of props for this species, so the side-B fields below
                // must be rebuilt afterwards for each species.
                SpeciesFluxFeature.setupSpeciesVariables(model,appCo, physicsFeature, cs[i], cShortName[i], 
                        props, Boolean.valueOf(isConvective));
                
                // Destination pass: each side-B field is the matching side-A expression evaluated
                // through the destination operator. meshSize is the gradient of pressureVar seen
                // through that operator.
                props.meanName = suffixDst;
                props.selection = selDst;
                props.pressureJump = props.pressureVar.applyOp(props.meanName);
                props.sideBFlux = props.sideAFlux.applyOp(props.meanName);
                props.upwindAlt = props.upwindWeight.applyOp(props.meanName);
                props.penaltyB = props.penaltyA.applyOp(props.meanName);
                props.meshSize = (props.pressureVar.grad(sdim)).applyOp(props.meanName);
                Expression fluxDst = DgFluxBuilder.buildFluxExpression(
                        model,appCo, physicsFeature, props, "dst", cShortName[i], solVar, 
                        physQ);
                model.addVariable(fluxDst, physicsFeature.selection(), varInfo);
                
                // Source pass repeats the same derivations with the source operator, overwriting
                // the destination values left in props.
                props.meanName = suffixSrc;
                props.selection = selSrc;
                props.pressureJump = props.pressureVar.applyOp(props.meanName);
                props.sideBFlux = props.sideAFlux.applyOp(props.meanName);
                props.upwindAlt = props.upwindWeight.applyOp(props.meanName);
                props.penaltyB = props.penaltyA.applyOp(props.meanName);
                props.meshSize = (props.pressureVar.grad(sdim)).applyOp(props.meanName);
                Expression fluxSrc = DgFluxBuilder.buildFluxExpression(
                        model,appCo, physicsFeature, props, "src", cShortName[i],
                        solVar, physQ);                
                model.addVariable(fluxSrc, physicsFeature.selection(),
                        varInfoReverse);
            }
        }
        
        //------------------- electrochemistry---------------------
        if (isNernstPlanck(appCo)) {
            PhysicalQuantityID potential = PhysicalQuantityID.ELECTRICPOTENTIAL;
            // Replaces the species pressureVar with the electric potential, so the species loop
            // above must already be finished.
            props.pressureVar = model.dependentVariable(potential, new String[0]);
            String[] phiShortNames = PhysicalQuantityNames.shortNames(appCo, potential);
            
            Expression faraday = model.constant(PhysicalConstantID.FARADAY_CONSTANT);
            // Resets the accumulators to zero before summing over all species.
            props.sideAFlux = new Expression("0");
            new Expression("0");
            props.sideAValue = new Expression("0");
            for (int i = 0; i < cs.length; i++) {
                // A species without a first component still contributes through a scalar
                // expression named by its short name, so the sums below cover every species.
                Expression concentration = (cs[i].component(new int[] { 0 }).isEmpty()) ? new Expression(
                        appCo.getSDim(model.geometry()), null, cShortName[i], Expression.SCALAR)
                        : cs[i];
                Expression z = model.speciesParam(MassTransportDB.Var.z,
                        new StringBuilder("_").append(cShortName[i]).toString(), ents);
                Expression um = model
                                .speciesParam(MassTransportDB.Var.um, '_' + cShortName[i], ents);
                // z^2 * um * F^2 * c summed over species
                props.sideAFlux = props.sideAFlux.plus(z.pow(
                                "2").times(um).times(faraday.pow("2"))
                        .times(concentration));
                Expression D = model.speciesParam(MassTransportDB.Var.D, '_'
                                + cShortName[i], ents);
                // Accumulates the sum of -z*D*grad(c) over all species.
                props.sideAValue = props.sideAValue.minus(z.times(D).times(concentration.grad(sdim)));
            }
            
            // Identity upwind weight, transposed normal as penalty, and the potential gradient as
            // diffusionCoef, which feeds meshSize below.
            props.upwindWeight = ExprUtil.identity(sdim);
            props.penaltyA = meshSizeExpr.transpose();
            props.diffusionCoef = props.pressureVar.grad(sdim);
            
            props.meanName = suffixDst;
            props.selection = selDst;
            props.pressureJump = props.pressureVar.applyOp(props.meanName);
            props.sideBFlux = props.sideAFlux.applyOp(props.meanName);
            props.upwindAlt = props.upwindWeight.applyOp(props.meanName);
            props.penaltyB = props.penaltyA.applyOp(props.meanName);
            // Unlike the species passes, meshSize comes from diffusionCoef and sideBValue is also
            // derived through the operator.
            props.meshSize = props.diffusionCoef.applyOp(props.meanName);
            
            props.sideBValue = props.sideAValue.applyOp(props.meanName);
            // Only the first potential short name is used, because a single potential is built.
            Expression fluxFormulaE2 = DgFluxBuilder.buildFluxExpression(model,
                    appCo, physicsFeature, props, "dst", phiShortNames[0], solVar, potential);
            model.addVariable(fluxFormulaE2, physicsFeature.selection(), varInfo);
            
            props.meanName = suffixSrc;
            props.selection = selSrc;
            props.pressureJump = props.pressureVar.applyOp(props.meanName);
            props.sideBFlux = props.sideAFlux.applyOp(props.meanName);
            props.upwindAlt = props.upwindWeight.applyOp(props.meanName);
            props.penaltyB = props.penaltyA.applyOp(props.meanName);
            props.meshSize = props.diffusionCoef.applyOp(props.meanName);
            props.sideBValue = props.sideAValue.applyOp(props.meanName);
            Expression fluxFormulaE3 = DgFluxBuilder.buildFluxExpression(model,
                    appCo, physicsFeature, props, "src", phiShortNames[0], solVar, potential);            
            model.addVariable(fluxFormulaE3, physicsFeature.selection(), varInfoReverse);
        }
        
        // Parent variables are defined only after all flux variables have been added.
        super.defineVariables(model, appCo, physicsFeature);
    }

    public static boolean isSoluteTransport(AppContext appC) {
        // Mode is chosen by exact string match on the application mode ID, so this test and
        // isNernstPlanck cannot both be true.
        return appC.getModelApplMode().getApplmodeID()
                .equals("SoluteTransport");
    }

    public static boolean isNernstPlanck(AppContext appC) {
        return appC.getModelApplMode().getApplmodeID().equals("NernstPlanck");
    }
}
