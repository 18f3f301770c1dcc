/*
 * Constrains each selected component of a field to a prescribed value entered per component. The
 * constructor picks the prescribed variable from the field: w0 for mass fraction, cs0 for surface
 * concentration or a null field, and c0 for any other field. defineParameters and setDefaults
 * create that vector parameter. defineVariables declares one variable per independent component
 * with a non-empty frame variable, and defineEquations reads these back by component suffix and
 * adds constraints of the form field value minus prescribed value. defineDependencies ties the
 * parameter's activation to the species parameter or to species properties.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.features.electrode.FeatureVariableHelper;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;

import java.util.Arrays;

public class SpeciesConstraint implements ModelHook, FeatureHook, PhysicsHook
{
    /** Constructs a hook for a FeatureHook object implementing a mass fraction like constraint. */
    public SpeciesConstraint(IPhysicalQuantity physq)
    {
        quantity = physq;
        // Example: MASSFRACTION gives w0, CONCENTRATION gives c0, and SURFACECONCENTRATION and
        // null both give cs0.
        if (physq != null && physq.hasSameID(PhysicalQuantityID.MASSFRACTION))
            variable = MassTransportDB.Var.w0;
        else if (physq != null && !physq.hasSameID(PhysicalQuantityID.SURFACECONCENTRATION))
            variable = MassTransportDB.Var.c0;
        else
            variable = MassTransportDB.Var.cs0;
    }

    public MassTransportDB.Var getVariable()
    {
        return variable;
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) { }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) { }

    public void setDefaults(PropertyBuilder pb, AppContext ctx)
    {
        // Without a field, a single component is used, which matches the length-1 vector built in
        // defineParameters.
        String[] compNames = new String[] { "" };
        if (quantity != null)
            compNames = PhysicalQuantityNames.componentNames(ctx, quantity);

        String[] vars = new String[compNames.length];
        Arrays.fill(vars, "0");
        
        String[] symbols = new String[compNames.length];
        for (int k = 0; k < symbols.length; k++)
            symbols[k] = variable.symbol().replace("i", "\\textrm{" + compNames[k] + "}");

        pb.setDefaults(variable.name(), vars);
        pb.getParam(variable.name()).setSymbol(symbols);
    }

    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature f)
    {
        String[] compNames = FeatureVariableHelper.getComponentNames(ctx, quantity, "", f);
        VariableRef[] frVars = FeatureVariableHelper.getFrameVariables(ctx, quantity, "", model, f);
        boolean hasSpecProps = ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null;
        // dependentArr stays null without species properties, and it is read only when
        // hasSpecProps is true.
        String[] dependentArr = null;
        if (hasSpecProps)
            dependentArr = f.getApplmode().prop(MassTransportDB.Res.SpeciesProperties.name()).
                    getStringArray(MassTransportDB.Res.dependentSpecies.name());

        for (int k = 0; k < frVars.length; k++) {
            // Components whose frame variable selects nothing at index 0 get no constraint.
            if (frVars[k].select(new int[] { 0 }).isEmpty())
                continue;
            if (f.hasParam(MassTransportDB.Var.species.name())) {
                // activators needs an entry for each frame variable, and only the value "1" keeps
                // the component.
                String[] activators = f.getStringArray(MassTransportDB.Var.species.name());
                if (!activators[k].equals("1"))
                    continue;
            }
            // Dependent species are not constrained
            if (hasSpecProps && !dependentArr[k].equals("0"))
                continue;
            // Every component that reaches this point passed the empty and dependent checks of
            // defineVariables, so its variable with this suffix was declared.
            Expression var = model.getFeatureVar(variable, "_" + compNames[k], f.selection());
            // The constraint is the field value minus the prescribed value. It is tagged with the
            // base tag when there is no field, and with the field tag otherwise.
            if (quantity == null) {
                Expression constr = frVars[k].toExpression().minus(var);
                model.addConstraint(constr, f.selection(), 
                        VariableInfo.constraint(frVars[k].baseTag(), f));
            }
            else {
                Expression constr = frVars[k].toExpression().minus(var);
                model.addConstraint(constr, f.selection(), 
                        VariableInfo.constraint(frVars[k].fieldTag(), f));
            }
        }
    }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature f) { }

	public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature f) 
    {
        String[] compNames = FeatureVariableHelper.getComponentNames(ctx, quantity, "", f);
        VariableRef[] frVars = FeatureVariableHelper.getFrameVariables(ctx, quantity, "", model, f);
        boolean hasSpecProps = ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null;
        String[] dependentArr = null;
        if (hasSpecProps)
            dependentArr = f.getApplmode().prop(MassTransportDB.Res.SpeciesProperties.name()).
                    getStringArray(MassTransportDB.Res.dependentSpecies.name());

        for (int k = 0; k < frVars.length; k++) {
            VariableInfo nomeshInfo = model.varInfo().doPlot(false);
            if (frVars[k].select(new int[] { 0 }).isEmpty())
                continue;
            // The species activators are not checked here, so every non-empty independent
            // component gets a declared variable, including ones that defineEquations later skips.
            if (hasSpecProps && !dependentArr[k].equals("0"))
                continue;
            model.declareComponentVar(variable.name(), k, "_" + compNames[k], f, nomeshInfo);
        }
    }

	public void defineDependencies(PropertyBuilder pb, AppContext ctx) 
    { 
        // With a species parameter, activation of the variable is tied to that parameter having
        // the value "1". Otherwise, species properties drive the activators if they exist.
        if (pb.hasParam(MassTransportDB.Var.species.name()))
            pb.setActivation(variable.name(), MassTransportDB.Var.species.name(), 
                new String[] { "1" }, true);
        else if (ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null)
            MassTransportUtils.applyActivators(pb, variable.name(), ctx, null);
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx)
    {
        // n is the field's component count, or 1 without a field, and a dimension is set only when
        // there is a field to take it from.
        int n = quantity != null ? PhysicalQuantityNames.componentCount(ctx, quantity) : 1;
        ParamSpec var = pb.addParam(variable.name(), new VectorSpec(n, variable.descr()));

        if (quantity != null)
            var.setDimension(quantity.dimension());
        var.annotate().display().enable();
    }

    private IPhysicalQuantity quantity;
    private MassTransportDB.Var variable;
}
