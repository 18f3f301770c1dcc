/*
 * Applies an inward heat flux on boundaries. The class serves as its own model, physics and
 * feature hook. A flux-type property with three choices controls whether q0, h with Text, or qtot
 * is shown. defineVariables turns the active choice into a suffixed q0 variable through
 * buildHeatFluxVariables. defineEquations multiplies that suffixed q0 by the temperature test
 * function and adds it as a weak contribution on the selection returned by the overridable
 * getSelection.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB.Res;
import com.zentaria.transport.util.HeatDB.Var;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class HeatFluxBoundaryFeature extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {

    public HeatFluxBoundaryFeature(AppContext context) throws FlException {
        super(Res.HeatFluxBoundary.name(), Res.HeatFluxBoundary.descr(), Res.HeatFluxBoundary.shortName(), context);
    }
    
    /**
     * Lets subclasses register under another resource type while reusing the flux variables and
     * weak term.
     */
    protected HeatFluxBoundaryFeature(ResourceDataBase type, AppContext context) {
        super(type, context);
    }

    public ModelHook[] getModelHooks(PhysicsFeature physics, AppContext context) throws FlException {
        return new ModelHook[] {this};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext context) throws FlException {
        return new PhysicsHook[] {this};
    }

    /**
     * Returns one dimension below the model maximum, which means faces in 3D and edges in 2D.
     */
    public int[] getDimensions(final AppContext context, final int mode) {
        return new int[] {context.getSDimMax() - 1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    /**
     * Ignores the superclass list entirely and returns only the perpendicular-temperature tag.
     */
    @Override
    public String[] getOverwrittenBy(final IApplMode mode, final int feature) {
        final Vector s = new Vector();
        s.add(Res.TemperaturePerpendicularBCtag.name());
        return (String[])s.toArray(new String[0]);
    }

    /**
     * Delegates to buildHeatFluxVariables and discards its result. defineEquations later refers to
     * the suffixed q0 that this step defines.
     */
    public void defineVariables(final Appl2Model model, final AppContext context, final PhysicsFeature physics) throws FlException {
        this.buildHeatFluxVariables(model, context, physics);
    }

    public void defineEquations(final Appl2Model model, final AppContext context, final PhysicsFeature physics) {
        final VariableRef temperature = model.quantityVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        final Selection selection = this.getSelection(context, physics);
        // The suffix ties variables to this feature instance; a tag of hf1, for example, gives
        // "_hf1".
        final String suffix = "_" + physics.tag();
        // An empty selection adds no contribution at all.
        if (!selection.isEmpty()) {
            Expression expr = model.suffixedVariable(Var.q0, suffix, selection).times(temperature.test());
            // The flux is scaled by dz and then by Ac, each only when that model property exists
            // and is active.
            if (context.getProp(Var.dz.name()) != null && context.getModelApplProp(Var.dz.name()).isActive(Var.dz.name())) {
                expr = expr.times(model.variable(Var.dz));
            }
            if (context.getProp(Var.Ac.name()) != null && context.getModelApplProp(Var.Ac.name()).isActive(Var.Ac.name())) {
                expr = expr.times(model.variable(Var.Ac));
            }
            // Edges in 3D and points in 2D use the flux named after the enclosing feature
            if (context.getNSDims() == 3 && physics.getEdim() == 1 || context.getNSDims() == 2 && physics.getEdim() == 0) {
                // Assumes the container of this feature's container is a PhysicsFeature. The
                // expression is rebuilt from scratch here, so the dz and Ac factors are dropped
                // and only ds may apply.
                final PhysicsFeature physics2 = (PhysicsFeature)physics.getContainer().getContainer();
                // Combines both tags; tags hf1 and ht would give "_hf1_ht".
                final String suffix2 = "_" + physics.tag() + "_" + physics2.tag();
                expr = model.suffixedVariable(Var.q0, suffix2, selection).times(temperature.test());
                if (physics2.isActive(Var.ds.name())) {
                    expr = expr.times(model.variable(Var.ds));
                }
            }
            // Converted to weak form at boundary dimension before being added on the same
            // selection used for the variables.
            expr = expr.toWeak(model.weakContext(), context.getSDimMax() - 1);
            model.addWeakContribution(expr, selection, new boolean[0]);
        }
    }

    public void finish(final Appl2Model model, final AppContext context, final PhysicsFeature physics) {
    }

    /**
     * The three cases are checked in a fixed order: h first, then qtot, and q0 only when neither
     * is active. That order decides which input wins if several are active.
     */
    protected Expression buildHeatFluxVariables(final Appl2Model model, final AppContext context, final PhysicsFeature physics) {
        final VariableRef temperature = model.quantityVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        final Selection selection = this.getSelection(context, physics);
        final String suffix = "_" + physics.tag();
        Expression q0 = null;
        if (physics.isActive(Var.h.name())) {
            final Expression h = model.featureParameter(Var.h.name(), physics);
            final Expression Text = model.featureParameter(Var.Text.name(), physics);
            Expression textExpr = model.defineVariable(Var.Text, Text, selection, new VariableInfo[] { model.variableInfo().doPlot(false) });
            // The result is q0 = h·(Text − T). For h = 10, Text = 293.15 and T = 303.15, this
            // gives −100, so the flux is negative when the boundary is hotter than Text.
            textExpr = textExpr.minus(temperature);
            q0 = model.defineVariable(Var.h, h, selection, new VariableInfo[] { model.variableInfo().doPlot(false) });
            q0 = q0.times(textExpr);
        }
        else if (physics.isActive(Var.qtot.name())) {
            // A total heat flux is spread evenly by dividing it by the measure of the selection.
            // For example, qtot = 50 over a boundary of measure 0.5 gives q0 = 100.
            final Expression q2 = model.indexedFeatureParameter(Var.qtot.name(), 0, suffix, physics, new VariableInfo[] { model.variableInfo().doPlot(false) });
            Expression exp2 = new Expression("1");
            // Axisymmetric geometries integrate over the revolved boundary
            switch (context.getSDimType()) {
                case AXI1D:
                case AXI2D:
                    // Integrating 2·pi·r instead of 1 turns the revolved boundary's measure into a
                    // true area. If the radial axis is named r, the integrand becomes "2*pi*r".
                    exp2 = exp2.multiply("2*pi*" + context.getSDim(FrameType.spatial).getRadialAxis());
                    break;
                default:
                    break;
            }
            // The integral is defined under this feature's suffix, so each boundary feature gets
            // its own measure.
            Expression volIntegral = model.defineIntegralVariable(Var.vol, suffix, exp2, selection, model.integrationMethod(), context.getFrame(FrameType.spatial), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTEGRATION });
            // The same dz and Ac scaling as the weak term is applied to the measure. This keeps
            // qtot divided by the same factors.
            if (context.getProp(Var.dz.name()) != null && context.getModelApplProp(Var.dz.name()).isActive(Var.dz.name())) {
                volIntegral = volIntegral.times(model.variable(Var.dz));
            }
            if (context.getProp(Var.Ac.name()) != null && context.getModelApplProp(Var.Ac.name()).isActive(Var.Ac.name())) {
                volIntegral = volIntegral.times(model.variable(Var.Ac));
            }
            volIntegral = model.defineAssignedVariable(Var.vol, volIntegral, selection, new Appl2Model.VarAssign[0]);
            q0 = q2.divide(volIntegral);
        }
        else {
            q0 = model.featureParameter(Var.q0.name(), physics);
        }
        // defineEquations reads this suffixed q0. The unsuffixed q0 on the next line wraps it for
        // general use.
        q0 = model.defineSuffixedVariable(Var.q0, suffix, q0, selection, new VariableInfo[] { model.variableInfo().doPlot(false) });
        return model.defineVariable(Var.q0, new Expression(q0), selection, model.variableInfo().add(true));
    }
    
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {this};
    }

    public void defineParameters(final PropertyBuilder builder, final AppContext context) throws FlException {
        builder.addProperty(Res.HeatFluxType.name(), Res.HeatFluxType.descr());
        builder.addVariable(Var.q0);
        builder.addVariable(Var.qtot);
        builder.addVariable(Var.h);
        builder.addVariable(Var.Text);
    }

    /**
     * Text and h are shown only for the inward heat flux choice, q0 only for the general choice,
     * and qtot only for the total choice.
     */
    public void defineDependencies(final PropertyBuilder builder, final AppContext context) {
        builder.addVisibilityRule(Var.Text.name(), Res.HeatFluxType.name(), new String[] { Res.InwardHeatFlux.name() }, false);
        builder.addVisibilityRule(Var.q0.name(), Res.HeatFluxType.name(), new String[] { Res.GeneralInwardHeatFlux.name() }, false);
        builder.addVisibilityRule(Var.h.name(), Res.HeatFluxType.name(), new String[] { Res.InwardHeatFlux.name() }, false);
        builder.addVisibilityRule(Var.qtot.name(), Res.HeatFluxType.name(), new String[] { Res.TotalHeatFlux.name() }, false);
    }

    /**
     * New features start with the general flux type, and Text defaults to 293.15 K for when the
     * inward heat flux type is chosen.
     */
    public void setDefaults(final PropertyBuilder builder, final AppContext context) throws FlException {
        builder.setDefault(Res.HeatFluxType.name(), Res.GeneralInwardHeatFlux.name());
        builder.setDefault(Var.Text.name(), "293.15[K]");
    }

    public void defineGroups(final PropertyBuilder builder, final AppContext context) throws FlException {
    }

    public void defineOptions(final PropertyBuilder builder, final AppContext context) throws FlException {
        builder.setChoices(Res.HeatFluxType.name(), new ResourceDataBase[] { Res.GeneralInwardHeatFlux, Res.InwardHeatFlux, Res.TotalHeatFlux });
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    /**
     * The feature is allowed on any domain type.
     */
    @Override
    public DomainType[] getDomainTypes(final int edim, final AppContext context) {
        return new DomainType[] { DomainType.ANY };
    }

    /**
     * By default the selection is the whole physics feature selection. Subclasses can narrow it,
     * which changes both the variables and the weak term.
     */
    protected Selection getSelection(final AppContext context, final PhysicsFeature physics) {
        return physics.selection();
    }

    public EquationDisplay createEquationDisplay(final StudyFeature study, final PhysicsFeature physics, final AppContext context) {
        return new HeatTransferEquations(context, physics, study);
    }
}
