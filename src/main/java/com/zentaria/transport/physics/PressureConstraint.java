/*
 * Pins pressure to a given value p0 at the points in the feature selection. defineVariables
 * defines p0 from the text of the feature's p0 parameter. defineEquations then reads p0 back and
 * adds the pointwise constraint pressure − p0 = 0, tagged with the pressure degree-of-freedom
 * name, so p0 must be defined before the equations refer to it.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class PressureConstraint implements ModelHook, PhysicsHook {

    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {

        final VariableRef pressure = api.dependentVariable(PhysicalQuantityID.PRESSURE);
        Expression p0 = api.variable(TransportDB.Var.p0);

        // create constraint
        
        VariableInfo varinfo = VariableInfo.constraint(pressure.dofName(), feature);
    
        // Constraint point
        api.addPointwiseConstraint(pressure.minus(p0), feature.selection(), varinfo);
    }

    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {
        
        
    }
    
    @Override
    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {
        
        // The parameter value is taken as its string form and wrapped unchanged as an expression.
        Expression p0a = new Expression(feature.getParamValue(TransportDB.Var.p0.name()).getString());
        // create variable
        api.defineVariable(TransportDB.Var.p0, p0a, feature.selection());
    }

}
