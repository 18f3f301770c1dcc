/*
 * Exposes a user-entered source vector with one entry per component of a field (with a suffix
 * added to the field name) and adds it to the equations as a weak source term. The one-argument
 * constructor uses the R variable with no suffix. defineParameters, defineGroups and setDefaults
 * size the vector from the field's component names. defineVariables declares per-component
 * variables for each space dimension, and defineEquations takes the dot product of the parameter
 * vector with the test functions of the frame variables. A null field changes the vector size, the
 * defaults and the chosen dimension.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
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

public class SourceVariables implements ModelHook, FeatureHook, PhysicsHook
{
    /** Constructs a source variable helper object for the reaction rate variable. */
    public SourceVariables(IPhysicalQuantity quantity)
    {
        this(quantity, "", MassTransportDB.Var.R);
    }
    
    /** 
     * Constructs a source variable helper object.
     * @param quantity The field dependence, or null if no such dependence.
     * @param suffix The suffix appended to the field name, can be "".
     * @param var Name and properties of the variable.
     */
    public SourceVariables(IPhysicalQuantity quantity, 
                           String suffix,
                           VariableDataBase var)
    {
        this.quantity = quantity;
        this.suffix   = suffix;
        this.variable = var;
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) { }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature f) { }

    public void defineGroups(PropertyBuilder pb, AppContext ctx)
    {
        // n stays -1 when there is no field dependence, and the array group is given that length
        // as is.
        int n = -1;
        if (quantity != null) {
            String[] comps = PhysicalQuantityNames.componentNamesOf(ctx, quantity.fieldName() + suffix);
            n = comps.length;
        }
        // The inner group holds the variable itself, and the outer group, titled with the
        // variable's description, wraps the inner group.
        pb.addGroup(variable.name() + "_array", new String[] { variable.name() }).setLength(n);
        pb.addGroup(variable.descr(), new String[] { variable.name() + "_array" }).finish();
    }

    public void setDefaults(PropertyBuilder pb, AppContext ctx)
    {
        if (quantity != null) {
            String[] comps = PhysicalQuantityNames.componentNamesOf(ctx, quantity.fieldName() + suffix);
            String[] vars = new String[comps.length];
            Arrays.fill(vars, "0");

            // Puts the component name into the index of the symbol
            String[] symbols = new String[comps.length];
            for (int k = 0; k < comps.length; k++)
                symbols[k] = variable.symbol().replace("i}", "\\textrm{" + comps[k] + "}}");

            pb.setDefaults(variable.name(), vars);
            pb.getParam(variable.name()).setSymbol(symbols);
            return;
        }
        // Without a field dependence, a single scalar default of 0 is set instead of a
        // per-component array.
        pb.setDefault(variable.name(), "0");
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx)
    {
        // The vector has zero entries without a field dependence, or one per component name of the
        // field plus suffix.
        int n = 0;
        if (quantity != null) {
            String[] comps = PhysicalQuantityNames.componentNamesOf(ctx, quantity.fieldName() + suffix);
            n = comps.length;
        }

        ParamSpec var = pb.addParam(variable.name(), new VectorSpec(n, variable.descr(), variable.symbol()));
        var.annotate().display().enable();

        boolean isConc    = quantity != null && quantity.hasSameID(PhysicalQuantityID.CONCENTRATION);
        // Without a field dependence the flux dimension is used
        boolean isSurfC   = quantity == null || quantity.hasSameID(PhysicalQuantityID.SURFACECONCENTRATION);
        // Example: a CONCENTRATION field gives reaction-rate units, a SURFACECONCENTRATION field
        // or no field gives molar-flux units, and any other field, such as mass fraction, gives
        // mass-source units.
        if (isConc)
            var.setDimension(PhysicalQuantityID.REACTIONRATE.dimension());
        else if (isSurfC)
            var.setDimension(PhysicalQuantityID.MOLARFLUX.dimension());
        else
            var.setDimension(PhysicalQuantityID.MASSSOURCE.dimension());
    }

    /** Adds the source contributions to the equations. */
    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature f)
    {
        VariableRef[] frInput = FeatureVariableHelper.getFrameVariables(ctx, 
                quantity, suffix, model, f);
        // Nothing is added when the helper returns no frame variables.
        if (frInput.length > 0) {
            Expression total = ExprUtil.toVector(frInput);
            Expression inp = model.getParamExpr(variable.name(), f);

            // The same term, parameter vector dot test(frame vector), is added once for each space
            // dimension the model reports.
            for (SpaceDim d : model.getSpaceDims()) {
                Expression rExpr = inp.dot(total.test());
                model.addWeakInDim(rExpr, f.selection(), d);
            }
        }
    }

    /** Declares the variables of the active components. */
    public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature f)
    {
        String[] comps = FeatureVariableHelper.getComponentNames(ctx, quantity, suffix, f);
        VariableRef[] frInput = FeatureVariableHelper.getFrameVariables(ctx, quantity, suffix, model, f);
        for (SpaceDim d : model.getSpaceDims()) {
            // comps must have at least as many entries as frInput, because comps[k] is read for
            // every k.
            for (int k = 0; k < frInput.length; k++) {
                // Only components that are active for this variable are declared. The plot group
                // tag joins the plot group description and the component name with "#".
                if (f.isActive(variable.name(), k)) {
                    String nodeTag = MassTransportDB.Res.Plotgroup.descr() + "#" + comps[k];
                    VariableInfo varInfo = model.varInfo().group(nodeTag);
                    model.declareComponentVarInDim(variable.name(), k, "_" + comps[k], f, d, varInfo.add(true));
                }
            }
        }            
    }

    /** Sets up the per-species activation of the variable. */
	public void defineDependencies(PropertyBuilder pb, AppContext ctx) 
    {
        // Activators are applied only when species properties exist in the context. Otherwise this
        // method sets no per-species activation.
        if (ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null)
            MassTransportUtils.applyActivators(pb, variable.name(), ctx, null);
    }

    protected IPhysicalQuantity quantity;
    private String suffix;
    private VariableDataBase variable;
}
