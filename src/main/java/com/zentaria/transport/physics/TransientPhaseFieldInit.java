/*
 * Only during the transient initialization analysis, constrains the phase field variable to zero
 * on the feature selection. In any other analysis defineEquations adds nothing, and finish does
 * nothing in every case.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;

public class TransientPhaseFieldInit implements ModelHook {
    
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        // Only for the transient initialization analysis
        if (api.hasAnalysis(TransportAnalysisOperationProvider.TransportAnalysisID.TransientInitialization)) {
            
            //
            // Set homogeneous ICs for pf
            //
            VariableRef pf = api.dependentVariable(PhysicalQuantityID.PHASEFIELDVARIABLE);
            Expression zero = new Expression("0");
            // cst = 0 − pf, so the constraint enforces pf = 0, with cst.test() as its test
            // function.
            Expression cst = pf.negate().plus(zero);
            api.addConstraint(cst, cst.test(), feature.selection(), VariableInfo.constraint(pf.dofName(), feature));
        }
    }

    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        
    }
}
