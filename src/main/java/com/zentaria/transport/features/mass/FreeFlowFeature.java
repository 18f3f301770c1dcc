/*
 * Adds a free-flow domain feature that has one diffusion coefficient per species field. The
 * options and defaults create a vector parameter, named after the configured variable, with one
 * entry per field and a default of 1e-9. defineVariables, run because the feature is one of its
 * own physics hooks, turns each entry into a diffusion tensor variable D_<field>. The variable
 * also chooses the material property list: DL uses the liquid list and every other variable the
 * fluid list. Convective flux, species variable info, flux variables and plot grouping come from
 * separate hook objects.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.AuxiliaryFeature;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.MaterialListFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.transport.diffusion.ConvectiveFlux;
import com.zentaria.transport.hooks.species.DiffusionCondition;
import com.zentaria.transport.diffusion.GroupedPlotSetup;
import com.zentaria.transport.diffusion.MaterialPropertyList;
import com.zentaria.transport.hooks.species.SpeciesFluxVariables;
import com.zentaria.transport.hooks.species.SpeciesVariableInfo;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Free flow feature with one diffusion coefficient per species.
 */
public class FreeFlowFeature extends AbstractSpeciesFeature implements FeatureHook, PhysicsHook {

    /**
     * Diffusion-coefficient variable whose name, symbol and description define the per-species
     * parameter. It also selects the material list.
     */
    private MassTransportDB.Var variable;

    public FreeFlowFeature(AppContext context, IPhysicalQuantity quantity, MassTransportDB.Var variable) throws FlException {
        super(MassTransportDB.Res.FreeFlow, context, quantity);
        this.variable = variable;
    }

    @Override
    public int[] getDimensions(AppContext context, int sdim) {
        // Applies on domains of the model's maximum space dimension.
        return new int[] { context.getSDimMax() };
    }
    
    protected AuxiliaryFeature[] getAuxiliaryFeatures() {
        return new AuxiliaryFeature[]{ new ConvectiveFlux(quantity)};
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
        return new ModelHook[]{new GroupedPlotSetup(quantity, context),(ModelHook)new SpeciesVariableInfo(variable, quantity), new ConvectiveFlux(quantity)};
    }

    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        MassTransportDB.Res proplist = MassTransportDB.Res.FluidMaterialList;
        // Only DL switches to the liquid material list. Any other variable keeps the fluid list.
        if (variable.equals(MassTransportDB.Var.DL))
            proplist = MassTransportDB.Res.LiquidMaterialList;
        return new FeatureHook[] {
            new MaterialPropertyList(variable, quantity, proplist),
            new MaterialListFeature(proplist).withResource(VariableDB.ApiRes.bz) };
    }

    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context) {
        String[] fields = PhysicalQuantityNames.names(context, quantity);
        String[] defaultvals = new String[fields.length];
        String[] symbols = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            defaultvals[i] = "1e-9";
            // Every "i" in the variable's symbol is replaced with the upright field name. A symbol
            // "D_i" with field "c1" becomes "D_\mathrm {c1}".
            symbols[i] = variable.symbol().replace("i", "\\mathrm {"+fields[i]+"}");
        }
        builder.setDefaults(variable.name(), defaultvals);
        builder.param(variable.name()).setSymbol(symbols);
    }

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context) {}

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context) {
        String[] fields = PhysicalQuantityNames.names(context, quantity);
        VectorSpec dim = new VectorSpec(fields.length, variable.descr());
        builder.addVector(variable.name(), dim).setDimension(PhysicalQuantityID.DIFFUSION.dimension());
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
        // Including this feature makes its defineVariables run alongside the other hooks.
        return new PhysicsHook[] { new ConvectiveFlux(quantity), new SpeciesVariableInfo(variable, quantity), new DiffusionCondition(), this, new SpeciesFluxVariables(variable, quantity)};
    }

    @Override
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature pf) {
        String[] c_var = PhysicalQuantityNames.names(context, quantity);
        for (String var : c_var) {
            // Reads the per-field entry of the coefficient parameter, for example <variable>_c1
            // for field c1.
            Expression c_var_total = model.getSuffixedVar(this.variable, "_"+var, pf.selection());
            // An identity of size 3 scaled by the scalar coefficient gives an isotropic tensor,
            // whatever the model's space dimension.
            Expression termVal = ExprUtil.identity(3, model.exprContext());
            termVal = termVal.times(c_var_total);
            // The tensor is defined as D_<field> on the feature's selection and is hidden from
            // plots.
            model.defineSuffixedVar(MassTransportDB.Var.D, "_"+var, termVal, pf.selection(), model.varInfo().doPlot(false));
        }
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature stf, PhysicsFeature pf, AppContext context) {
        return new TransportEquationText(stf, pf, context, quantity);
    }
}
