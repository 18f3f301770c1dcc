/*
 * Adds one weak term per field component that is proportional to that component's rate of change,
 * scaled by the av variable and a per-component coefficient kG. defineParameters registers kG as a
 * vector with one entry per component, plus the theta database parameter. setDefaults fills both.
 * defineVariables declares one kG variable per component with the component name as suffix, and
 * defineEquations reads them back by that suffix. Each hook reads the component names from the
 * field again, so all of them agree on the component count and order.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

public class RateConstant implements ModelHook, FeatureHook, PhysicsHook
{
    public RateConstant(IPhysicalQuantity field)
    {
        this.quantity = field;
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) { }

    public void finish(Appl2Model model, AppContext ctx, PhysicsFeature f) { }

    public void defineGroups(PropertyBuilder pb, AppContext ctx) { }

    public void setDefaults(PropertyBuilder pb, AppContext ctx)
    {
        String[] comps = PhysicalQuantityNames.componentNames(ctx, quantity);
        String[] vars = new String[comps.length];
        String[] symbols = new String[comps.length];
        for (int k = 0; k < comps.length; k++) {
            // Every kG entry defaults to 0, while theta below gets a single default of 0.25.
            vars[k] = "0";
            // Each "i" in the kG symbol is replaced by the component name in \mathrm, so every
            // entry shows its own component in the index.
            symbols[k] = MassTransportDB.Var.kG.symbol().replace("i", "\\mathrm{" + comps[k] + "}");
        }

        pb.setDefaults(MassTransportDB.Var.kG.name(), vars);
        pb.getParam(MassTransportDB.Var.kG.name()).setSymbol(symbols);
        pb.setDefault(MassTransportDB.Var.theta.name(), "0.25");
    }

    public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature f)
    {
        VariableRef[] diffVars = model.getFieldVars(quantity);
        String[] comps = PhysicalQuantityNames.componentNames(ctx, quantity);
        Expression av = model.getVarExpr(MassTransportDB.Var.av);
        for (int k = 0; k < comps.length; k++) {
            Expression kG = model.getFeatureVar(MassTransportDB.Var.kG, "_" + comps[k], f.selection());
            // The time derivative is built first and replaced below when a frequency analysis is
            // present.
            Expression dcdt = diffVars[k].timeDerivative(ctx.getSDim(model.getFrameType()));
            // Frequency domain studies use the frequency form of the derivative
            if (model.hasAnalysis(ComAnalysisID.Frequency)) {
                Expression param = model.getApiVar(VariableDB.ApiVar.i);
                dcdt = diffVars[k].frequencyDerivative(param);
            }
            // The term for component k is -(av · kG_k · dc_k/dt · test function of c_k), added
            // separately for each component over the feature selection.
            Expression rate = av.times(kG).times(dcdt).times(diffVars[k].testFunction()).negate();
            model.addWeak(rate, f.selection(), true);
        }
    }

	public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature f) 
    {
        // theta is declared without plotting and is not used by defineEquations in this class.
        model.declareVar(MassTransportDB.Var.theta.name(), f, model.varInfo().doPlot(false));
        String[] comps = PhysicalQuantityNames.componentNames(ctx, quantity);
        VariableInfo nomesh = model.varInfo().doPlot(false);
        for (int k = 0; k < comps.length; k++) {
            // Index k links each declared kG variable to the k-th entry of the vector parameter,
            // and the "_" plus component suffix is the one defineEquations reads.
            model.declareComponentVar(MassTransportDB.Var.kG.name(), k, "_" + comps[k], f, nomesh);
        }
    }

	public void defineDependencies(PropertyBuilder pb, AppContext ctx) { }

    public void defineParameters(PropertyBuilder pb, AppContext ctx)
    {
        String[] comps = PhysicalQuantityNames.componentNames(ctx, quantity);
        // The vector length equals the component count, which matches the loops in setDefaults,
        // defineVariables and defineEquations.
        pb.addParam(MassTransportDB.Var.kG.name(), new VectorSpec(comps.length, MassTransportDB.Var.kG.descr())).
                setDimension(MassTransportDB.Var.kG.dimension());
        pb.addDbParam(MassTransportDB.Var.theta);
    }

    private IPhysicalQuantity quantity;
}
