/*
 * Fixes the phase field variable to a value derived from a volume fraction parameter Vf0.
 * defineParameters declares Vf0 with a label that depends on single- or multiphase use. In
 * multiphase models defineDependencies ties Vf0 to the two-phase phase field flow model setting.
 * defineVariables turns the entered text into Vf and pf0 = 2·Vf − 1, and defineEquations
 * constrains the phase field to pf0 on the feature selection.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.transport.util.TransportDB;

public class PhaseFieldFraction implements ModelHook, FeatureHook, PhysicsHook {
    
    /**
     * Chooses the Vf0 label and whether the dependency is added; a null value throws
     * NullPointerException when unboxed.
     */
    private Boolean singlePhase;

    public PhaseFieldFraction(Boolean singlePhase) {
        
        this.singlePhase = singlePhase;
    }

    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        //
        // Add constraint
        //
        
        VariableRef phaseField = api.dependentVariable(PhysicalQuantityID.PHASEFIELDVARIABLE);
        Expression pf0 = api.variable(TransportDB.Var.pf0);
        // cst = pf0 − φ is zero when the constraint holds.
        Expression cst = phaseField.negate().plus(pf0);
        // The feature option picks the constraint's test function: -φ.test() when set, otherwise
        // cst.test().
        if (ApplFeatureUtil.useVariableTest(feature)) {
            api.addConstraint(cst, phaseField.negate().test(), feature.selection(), VariableInfo.constraint(phaseField.dofName(), feature));
        } else {
            api.addConstraint(cst, cst.test(), feature.selection(), VariableInfo.constraint(phaseField.dofName(), feature));
        }
    }
    
    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
    }
    
    @Override
    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        // The entered Vf0 text is wrapped directly as an expression.
        Expression Vf = new Expression(feature.getString(TransportDB.Var.Vf0.name()));
        api.defineVariable(TransportDB.Var.Vf, Vf, feature.selection(), new Appl2Model.VarAssign[] {Appl2Model.VarAssign.INTERNAL});
        // Maps a fraction in [0, 1] onto [-1, 1]: Vf 0 gives -1, 0.5 gives 0, 1 gives 1.
        Expression pfrac = Vf.timesValue("2").minusValue("1");
        // pf0 gets an empty assignment array, whereas Vf above is marked INTERNAL.
        api.defineVariable(TransportDB.Var.pf0, pfrac, feature.selection(), new Appl2Model.VarAssign[0]);
    }
    
    @Override
    public void defineDependencies(PropertyBuilder api, AppContext context) {
        
            // Single-phase models add no dependency, so Vf0 is always shown.
            if (!singlePhase) {
                     api.addDependency(context, TransportDB.Res.MultiphaseProperty.name(),
                        TransportDB.Var.Vf0.name(), 
                        TransportDB.Res.MultiphaseFlowModel.name(),
                        new String[]{TransportDB.Res.TwoPhaseFlowPhaseField.name()},
                        false);
            }
    }

    @Override
    public void setDefaults(PropertyBuilder api, AppContext context) {
        
        
    }

    @Override
    public void defineGroups(PropertyBuilder api, AppContext context) {
        
        
    }

    @Override
    public void defineParameters(PropertyBuilder api, AppContext context) {
        if (singlePhase) {
            api.addScalar(TransportDB.Var.Vf0.name(), new ScalarSpec(TransportDB.Var.Vf0.descr()))
                .setSymbol(TransportDB.Var.Vf0.symbol());
        } else  {
            api.addScalar(TransportDB.Var.Vf0.name(), new ScalarSpec(TransportDB.Res.VolumeFractionOfFluid2.descr()))
                .setSymbol(TransportDB.Var.Vf0.symbol());
        }
    }

    @Override
    public void defineOptions(PropertyBuilder api, AppContext context) {
        
        
    }

}
