/*
 * Adds the radiative exchange flux ε·σ·(Tamb⁴ − T⁴)·test(T) on a boundary selection.
 * defineVariables ensures the emissivity variable exists and registers Tamb as an unplotted
 * parameter. defineEquations builds the flux, multiplies it by dz when that model property is
 * active, and by ds for lower-dimensional features whose enclosing feature enables it. The result
 * is added as a weak term on the inherited feature selection.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

public class RadiativeBoundary extends BoundaryContribution {
   
    
    public RadiativeBoundary() {
        
    }
    
    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {
            
        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE);
        Selection sel = getFeatureSelection(context, feature);
        
        Expression epsilon_rada = api.variable(HeatDB.Var.epsilon_rad);
        // Tamb is read directly from the parameter value rather than through api.variable.
        Expression Tambb = new Expression(feature.getParamValue(HeatDB.Var.Tamb.name()).get());
        Expression rhs = epsilon_rada.times(api.constant(PhysicalConstantID.STEFAN_BOLTZMANN)).
                times(Tambb.pow("4").minus(T.pow("4"))).times(T.test());
        
        if ((context.getProp(HeatDB.Var.dz.name()) != null) && (context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())))
            rhs = rhs.times(api.variable(HeatDB.Var.dz));
        
        // Edges in 3D and points in 2D are on the layer of the enclosing feature
        if (feature.getEdim() == context.getSDimMax() - 2) {
            // The feature two containers up is cast to PhysicsFeature. For example, an edge (edim
            // 1) in a 3D model meets the test, and ds is applied only if that enclosing feature
            // enables it.
            final PhysicsFeature p = (PhysicsFeature)feature.getContainer().getContainer();
            if (p.isActive(HeatDB.Var.ds.name()))
                rhs = rhs.times(api.variable(HeatDB.Var.ds));
        }
                
        // The weak form uses the maximum dimension minus one, matching a boundary integral.
        api.addWeak(rhs.toWeakForm(api.spaceDim(), context.getSDimMax()-1), sel);
    }
    
    @Override
    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {
   
        api.featureVariable(HeatDB.Var.epsilon_rad, feature);
        api.featureParameter(HeatDB.Var.Tamb.name(), feature, api.defaultOptions().doPlot(false));
    }

}
