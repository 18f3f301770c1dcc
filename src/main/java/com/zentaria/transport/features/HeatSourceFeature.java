/*
 * Builds a domain heat source in one of three forms, chosen by the heatSourceType property: a
 * general power density Q, a linear source qs*T, or a total power Ptot spread evenly over the
 * selected volume. buildSourceExpression produces that source expression. defineVariables
 * publishes it as the global Qtot, and defineEquations adds source times the temperature test
 * function to the weak form, scaled by dz and Ac when those context properties are active. The
 * PropertyBuilder methods declare the selector and its options, and tie each input's visibility to
 * the selected form. Subclasses can change the resource, the variable set and the selection
 * through the protected constructors and getSelection.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ConstraintActivator;
import com.zentaria.applapi.util.QuantityInput;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.EVAL;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class HeatSourceFeature extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {

    /**
     * Defaults to Q. The three-argument constructor replaces it with the given variable set.
     */
    VariableDataBase variables = HeatDB.Var.Q;

    public HeatSourceFeature(AppContext ac) {
        super(HeatDB.Res.HeatSource.name(), HeatDB.Res.HeatSource.descr(), HeatDB.Res.HeatSource.shortName(), ac);
    }

    protected HeatSourceFeature(ResourceDataBase res, AppContext ac) {
        super(res, ac);
    }

    protected HeatSourceFeature(ResourceDataBase res, AppContext ac, VariableDataBase dVar) {
        super(res, ac);
        variables = dVar;
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ac) throws FlException {
        return new ModelHook[]{this};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ac) throws FlException {
        return new PhysicsHook[]{this};
    }

    public int[] getDimensions(AppContext ac, int pDim) {
        // Uses the full space dimension, so the feature applies to domains, not boundaries.
        return new int[]{ac.getSDimMax()};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    protected FeatureHook[] getFeatureHooks() {
        // Declares the power density input with a 0 default and its match mode set to Disable.
        QuantityInput pDens = new QuantityInput(PhysicalQuantityID.POWERDENSITY, new String[][]{{"0"}});
        pDens.setMatch(FeatureInputEvent.Match.Disable);
        return new FeatureHook[]{pDens, this};
    }

    public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature feat) throws FlException {
        // Called in VARIABLES mode, so the Q, qs or Ptot variables are registered here even when
        // the selection is empty and Qtot is skipped.
        Expression source = buildSourceExpression(am, ac, feat, EVAL.VARIABLES);
        Selection selection = getSelection(ac, feat);
        if (!selection.isEmpty()) {
            am.defineVariable(HeatDB.Var.Qtot, source, selection, Appl2Model.VarAssign.GLOBAL);
        }
    }

    public void defineEquations(Appl2Model am, AppContext ac, PhysicsFeature feat) {
        VariableRef var = am.dependentVariable(PhysicalQuantityID.TEMPERATURE);
        // Called in WEAK mode, so no variables are defined on this pass; only the expression is
        // built.
        Expression source = buildSourceExpression(am, ac, feat, EVAL.WEAK);
        Selection selection = getSelection(ac, feat);
        if (!selection.isEmpty()) {
            Expression weak = source.times(var.testFunction());
            // Each scale factor is applied only when the property exists on the context and the
            // model marks it active. When both are active, the weak term is multiplied by dz and
            // by Ac.
            if (ac.getProp(HeatDB.Var.dz.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
                    weak = weak.times(am.variable(HeatDB.Var.dz));
                }
            }
            if (ac.getProp(HeatDB.Var.Ac.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
                    weak = weak.times(am.variable(HeatDB.Var.Ac));
                }
            }
            am.addWeak(weak, selection, new boolean[]{true});
        }
    }

    public void finish(Appl2Model am, AppContext ac, PhysicsFeature ph) {
    }

    /**
     * Starts from "0", and each active branch overwrites source, so if several were active the
     * last one wins: Ptot over qs over Q. The activators in defineDependencies tie each input to
     * one heatSourceType value, which normally leaves only one active.
     */
    protected Expression buildSourceExpression(Appl2Model am, AppContext ac, PhysicsFeature feat, EVAL eval) {
        Expression source = new Expression("0");

        if (feat.isActive(HeatDB.Var.Q.name() + VariableDB.ApiRes.QUANTITY_SUFFIX)) {//volumetric heat source
            // The power density quantity parameter becomes the source as given, in W/m^3 per unit
            // volume.
            source = am.parameter(ApplFeatureUtil.quantityParameter((ParameterContainer) feat,
                    (IPhysicalQuantity) PhysicalQuantityID.POWERDENSITY), feat);
            if (eval.equals(EVAL.VARIABLES)) {
                am.defineVariable(HeatDB.Var.Q, source, feat.selection(), am.varInfo().add(true).doPlot(false));
            }
        }

        if (feat.isActive(HeatDB.Var.qs.name())) {//linear heat source
            if (eval.equals(EVAL.VARIABLES)) {
                am.parameter(HeatDB.Var.qs.name(), feat, am.varInfo().add(true).doPlot(false));
            }
            // The linear form is qs times temperature. With qs = 2 and T = 300, the source is 600.
            source = am.parameter(HeatDB.Var.qs.name(), feat).timesVariable(am.dependentVariable(PhysicalQuantityID.TEMPERATURE));
        }

        if (feat.isActive(HeatDB.Var.Ptot.name())) {//total power
            if (eval.equals(EVAL.VARIABLES)) {
                am.parameter(HeatDB.Var.Ptot.name(), feat, am.varInfo().add(true).doPlot(false));
            }
            Expression pow = am.parameter(HeatDB.Var.Ptot.name(), feat);
            // Suffixing with the feature tag gives each instance its own volume integral name.
            String suffix = "_" + feat.tag();

            Expression scale = new Expression("1");
            // There is no default case. Non-axial geometries keep a scale of 1, while axial ones
            // integrate with 2*pi*r to get the revolved volume.
            switch (ac.getSDimType()) {
                case AXI1D:
                case AXI2D:
                    scale = scale.times("2*pi*" + ac.getSDim(FrameType.spatial).getRadialAxis());
            }

            // Vref is the integral of the scale over the feature's selection. For example, Ptot =
            // 10 over a domain whose integral is 0.5 gives a source of 20.
            Expression Vref = am.defineIntegral(HeatDB.Var.vol, suffix, scale, feat.selection(), am.integrationMethod(), ac.getFrame(FrameType.spatial),Appl2Model.VarAssign.INTEGRAL);

            if (ac.getProp(HeatDB.Var.dz.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
                    Vref = Vref.times(am.variable(HeatDB.Var.dz));
                }
            }
            if (ac.getProp(HeatDB.Var.Ac.name()) != null) {
                if (ac.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
                    Vref = Vref.times(am.variable(HeatDB.Var.Ac));
                }
            }

            // Vref is replaced by the named vol variable on the selection, so the division below
            // refers to that variable.
            Vref = am.defineVariable(HeatDB.Var.vol, Vref, feat.selection());
            source = pow.divide(Vref);
        }
        return source;
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{};
    }

    public void defineDependencies(PropertyBuilder pb, AppContext ac) {
        //deactivate bulk source if another source type is selected
        ParamActivator pActBulk = pb.getActivator(HeatDB.Var.Q.name() + VariableDB.ApiRes.QUANTITY_SUFFIX);
        // Only the activators that are ConstraintActivator instances gain the extra condition
        // heatSourceType == generalSource. This hides the bulk Q input while another form is
        // selected.
        ParamActivator[] pActivators = pActBulk.getActivatedBy();
        for (int i = 0, n = pActivators.length; i < n; i++) {
            if ((Object) pActivators[i] instanceof ConstraintActivator) {
                ParamActivator sourecsConstraint = new ParamActivator(HeatDB.Res.heatSourceType.name(), new String[]{HeatDB.Res.generalSource.name()}, "");
                pActivators[i].addConstraints(new ParamActivator[]{sourecsConstraint});
            }
        }
        //linear source
        pb.addActivator(HeatDB.Var.qs.name(), HeatDB.Res.heatSourceType.name(), new String[]{HeatDB.Res.linearSource.name()}, false);
        //total power
        pb.addActivator(HeatDB.Var.Ptot.name(), HeatDB.Res.heatSourceType.name(), new String[]{HeatDB.Res.TotalPower.name()}, false);
    }

    public void setDefaults(PropertyBuilder pb, AppContext ac) {
        // New features start in the general power-density form.
        pb.setDefault(HeatDB.Res.heatSourceType.name(), HeatDB.Res.generalSource.name());
    }

    public void defineGroups(PropertyBuilder pb, AppContext ac) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext ac) {
        pb.addProperty(HeatDB.Res.heatSourceType.name(), HeatDB.Res.heatSourceType.descr());
        pb.addVariable(HeatDB.Var.qs);
        pb.addVariable(HeatDB.Var.Ptot);
    }

    public void defineOptions(PropertyBuilder pb, AppContext ac) {
        // The first row holds option keys and the second their display texts, in matching column
        // order.
        pb.setAllowedValues(HeatDB.Res.heatSourceType.name(), new String[][]{
                    {HeatDB.Res.generalSource.name(), HeatDB.Res.linearSource.name(), HeatDB.Res.TotalPower.name()},
                    {HeatDB.Res.generalSource.descr(), HeatDB.Res.linearSource.descr(), HeatDB.Res.TotalPower.descr()}
                });
    }

    @Override
    public String[] getOverwrittenBy(IApplMode am, int pDim) {
        return new String[]{};
    }

    /**
     * Both defineVariables and defineEquations call this, so a subclass that overrides it changes
     * both the Qtot domain and the weak term's domain together.
     */
    protected Selection getSelection(AppContext ac, PhysicsFeature feat) {
        return feat.selection();
    }

    public EquationDisplay createEquationDisplay(StudyFeature sFeat, PhysicsFeature pFeat, AppContext ac) {
        return new HeatTransferEquations(ac, pFeat, sFeat);
    }
}
