/*
 * Writes an initial value for each configured feature name into the model's Init, then hands the
 * Init to applyInit. The FluidInitiallyInDomain entry is handled by multiphase model: under the
 * transient initialization analysis it writes constants (level set 0 or 1, phase field -1 or 1
 * with its help variable at 0). Otherwise it writes smooth profiles built from the distance
 * variable Dwi and the interface thickness. Other names are copied either component by component,
 * when their spec has more than one entry, or as a single string.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;

public class InitialConditions implements PhysicsHook {
    private String[] featureNames;

    public InitialConditions(String[] featureNames) {
        this.featureNames = featureNames;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        Init init = model.getInit();
        String[] names = this.featureNames;
        int nameCount = names.length;

        // Names are handled in array order.
        for(int i = 0; i < nameCount; ++i) {
            String name = names[i];
            if (name.equals(TransportDB.Res.FluidInitiallyInDomain.name())) {
                // Transient initialization sets step values; the smooth profiles below are used
                // only when that analysis is absent.
                if (model.hasAnalysis(new AnalysisID[]{TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization})) {
                    String fnameLists;
                    if (context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
                        fnameLists = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.LEVELSETVARIABLE)[0];
                        // Level set: Fluid1 starts at 0, the other fluid at 1.
                        if (physicsFeature.getString(TransportDB.Res.FluidInitiallyInDomain.name()).equals(TransportDB.Res.Fluid1.name())) {
                            init.set(fnameLists, "0");
                        } else {
                            init.set(fnameLists, "1");
                        }
                    }

                    if (context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())) {
                        fnameLists = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.PHASEFIELDHELPVARIABLE)[0];
                        init.set(fnameLists, "0");
                        fnameLists = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.PHASEFIELDVARIABLE)[0];
                        // Phase field: Fluid1 starts at -1, the other fluid at 1, and the help
                        // variable at 0.
                        if (physicsFeature.getString(TransportDB.Res.FluidInitiallyInDomain.name()).equals(TransportDB.Res.Fluid1.name())) {
                            init.set(fnameLists, "-1");
                        } else {
                            init.set(fnameLists, "1");
                        }
                    }
                } else {
                    if (context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
                        // The returned selection is not used.
                        physicsFeature.selection();
                        Expression Dwi = model.getVariable(TransportDB.Var.Dwi);
                        Expression epsilon_ls = model.getVariable(TransportDB.Var.epsilon_ls);
                        String stateVarName = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.LEVELSETVARIABLE)[0];
                        Expression newValue;
                        // Level-set profile 1/(1+exp(Dwi/epsilon_ls)) for Fluid1, with the
                        // exponent's sign flipped otherwise; e.g. Dwi/epsilon_ls = 3 gives
                        // 1/(1+e^3) ≈ 0.047 for Fluid1, and Dwi = 0 gives 0.5 for either.
                        if (physicsFeature.getString(TransportDB.Res.FluidInitiallyInDomain.name()).equals(TransportDB.Res.Fluid1.name())) {
                            newValue = new Expression("1");
                            newValue = newValue.divide(newValue.plus(Dwi.divide(epsilon_ls).apply("exp")));
                        } else {
                            newValue = new Expression("1");
                            newValue = newValue.divide(newValue.plus(Dwi.negate().divide(epsilon_ls).apply("exp")));
                        }

                        init.set(stateVarName, newValue.toString());
                    }

                    if (context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())) {
                        physicsFeature.selection();
                        Expression Dwix = model.getVariable(TransportDB.Var.Dwi);
                        Expression epsilon_pf = model.getVariable(TransportDB.Var.epsilon_pf);
                        // tanh(Dwi/(epsilon_pf·sqrt(2))) is 0 at Dwi = 0 and tends to 1 as Dwi
                        // grows, and is negated for Fluid1 so it tends to -1, matching the
                        // constants of the transient case.
                        Expression phi = Dwix.divide(epsilon_pf.times("sqrt(2)")).apply("tanh");
                        String stateVarName = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.PHASEFIELDVARIABLE)[0];
                        if (physicsFeature.getString(TransportDB.Res.FluidInitiallyInDomain.name()).equals(TransportDB.Res.Fluid1.name())) {
                            phi = phi.negate();
                        }

                        init.set(stateVarName, phi.toString());
                        stateVarName = PhysicalQuantityNames.getFieldNames(context, PhysicalQuantityID.PHASEFIELDHELPVARIABLE)[0];
                        init.set(stateVarName, "0");
                    }
                }
            } else if (physicsFeature.getSpec(name).getDims(1)[0] != 1) {
                String[] value = physicsFeature.getStringArray(name);
                String[] depVars = model.getQuantityVariable(physicsFeature.getSpec(name).getPhysicalIdentifier(), new String[0]).componentNames(new int[]{0});
                int count = 0;
                String[] vars = depVars;
                int varCount = depVars.length;
                for(int j = 0; j < varCount; ++j) {
                    String s = vars[j];
                    // Components named "0" are skipped, but count still advances so values stay
                    // aligned by position; e.g. components {u, 0, w} with values {a, b, c} set u=a
                    // and w=c.
                    if (!s.equals("0")) {
                        init.set(s, value[count]);
                    }
                    count++;
                }
            } else {
                // Single-valued entries are set under the feature name itself.
                init.set(name, physicsFeature.getString(name));
            }
        }

        PhysicalQuantityNames.applyInit(physicsFeature, init);
    }
}
