/*
 * Reaction feature that supplies source variables for two components. The unsuffixed component
 * uses Rs and the "b" component uses the stored variables. Model, physics and feature hooks all
 * carry the same two sources; physics hooks also add SurfaceVariables for the "b" variables. The
 * default constructor targets surface concentration and wraps Rb with the context label. The other
 * constructor takes the variables from the caller and passes qty only to the superclass.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.SourceVariables;
import com.zentaria.transport.equations.SurfaceEquations;
import com.zentaria.transport.features.mass.ReactionsFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class SurfaceConcentrationFeature extends ReactionsFeature
{
    /**
     * Variables used as the "b" source and as the surface variables in getPhysicsHooks.
     */
    private VariableDataBase variables;
    private IPhysicalQuantity quantity;

    public SurfaceConcentrationFeature(AppContext context)
    {
        super(context, PhysicalQuantityID.SURFACECONCENTRATION);
        // Wrapping Rb in CombinedDataBase makes its description carry the context label, if any.
        this.variables = new CombinedDataBase(context, Var.Rb);
        this.quantity = PhysicalQuantityID.SURFACECONCENTRATION;
    }

    public SurfaceConcentrationFeature(Res feature, AppContext context, VariableDataBase variables, IPhysicalQuantity qty)
    {
        super(feature, context, qty);
        this.variables = variables;
        // With this constructor every hook built below receives a null quantity, while qty reaches
        // only the superclass.
        this.quantity = null;
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
        return new ModelHook[] {
            new SourceVariables(quantity, "", Var.Rs),
            new SourceVariables(quantity, "b", variables) };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        // Same two sources as getModelHooks and getFeatureHooks, plus SurfaceVariables for the "b"
        // variables.
        return new PhysicsHook[] {
            new SourceVariables(quantity, "", Var.Rs),
            new SourceVariables(quantity, "b", variables),
            new SurfaceVariables(variables, quantity) };
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[] {
            new SourceVariables(quantity, "", Var.Rs),
            new SourceVariables(quantity, "b", variables) };
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature current, PhysicsFeature pdi, AppContext context)
    {
        // Equations are displayed through SurfaceEquations, whatever constructor was used.
        return new SurfaceEquations(current, pdi, context);
    }
}
