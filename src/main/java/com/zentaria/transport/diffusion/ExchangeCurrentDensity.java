/*
 * Adds an exchange current density term to a feature's weak equations. defineParameters registers
 * the i0 database parameter. defineVariables turns that parameter's expression into a feature
 * variable suffixed with the feature tag. defineEquations reads the variable back and multiplies
 * it by the test function of the stored field, so defineVariables has to run before
 * defineEquations. The other hooks are empty.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

public class ExchangeCurrentDensity implements ModelHook, FeatureHook, PhysicsHook
{
    public ExchangeCurrentDensity(IPhysicalQuantity quantity)
    {
        this.quantity = quantity;
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) { }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature f) { }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) { }

    public void setDefaults(PropertyBuilder pb, AppContext ctx) { }

    public void defineParameters(PropertyBuilder pb, AppContext ctx)
    {
        pb.addDbParam(MassTransportDB.Var.i0);
    }

    /** Defines the exchange current density variable of the feature. */
    public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature f)
    {
        Expression i0Expr = model.getParamExpr(MassTransportDB.Var.i0.name(), f);
        // The suffix "_" plus the feature tag must match the suffix that defineEquations uses to
        // look up this variable.
        model.defineVar(MassTransportDB.Var.i0, "_" + f.tag(), i0Expr, f.selection(),
                model.varInfo().rightHandSide(true));
    }

    /** Adds the exchange current density contribution to the equations. */
    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature f)
    {
        Expression quantExpr = model.getFieldExpr(quantity);
        Expression i0Expr = model.getFeatureVar(MassTransportDB.Var.i0, "_" + f.tag(), f.selection());
        // The weak term is i0 times the field's test function, added over the feature's selection.
        model.addWeak(i0Expr.times(quantExpr.test()), f.selection(), true);
    }

	public void defineDependencies(PropertyBuilder pb, AppContext ctx) { }

    private IPhysicalQuantity quantity = PhysicalQuantityID.ELECTRICPOTENTIAL;
}
