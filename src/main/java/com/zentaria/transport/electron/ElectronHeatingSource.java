/*
 * Adds a weak-form source term from the feature variable Qgen to the equation for the log electron
 * energy density. defineVariables declares Qgen, and defineEquations reads it, divides it by the
 * elementary charge and multiplies it by that variable's test function on the feature selection.
 * finish does nothing.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;

public class ElectronHeatingSource implements ModelHook, PhysicsHook
{
    // Adds the heating source only when the mean electron energy is not held constant
    public void defineEquations(final Appl2Model context, final AppContext init, final PhysicsFeature feature) {
        // The property is compared as an exact string, so any value other than "0" (for example
        // "0.0" or "1") adds no term.
        if (init.getModelApplProp(PlasmaDB.Res.ebarconst.name()).getString(PlasmaDB.Res.ebarconst.name()).equals("0")) {
            final Expression const_e = context.quantityVariable(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, new String[0]);
            // The term is built for the geometry's space dimension and the model's maximum one,
            // and is added on the feature's own selection with no extra flags.
            context.addWeak(context.variable(PlasmaDB.Var.Qgen).div(context.constant(PhysicalConstantID.ELEMENTARY_CHARGE)).times(const_e.test()).forDimensions(init.getSDim(context.geometry()), init.getSDimMax()), feature.selection(), new boolean[0]);
        }
    }
    
    public void finish(final Appl2Model context, final AppContext init, final PhysicsFeature feature) {
    }
    
    public void defineVariables(final Appl2Model context, final AppContext init, final PhysicsFeature feature) {
        // Qgen must be declared here, because defineEquations only reads it through
        // context.variable and never defines it.
        context.declareFeatureVariable(PlasmaDB.Var.Qgen.name(), feature, context.variableInfo());
    }
}
