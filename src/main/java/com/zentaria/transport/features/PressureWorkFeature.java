/*
 * Adds a pressure-work heat source to the temperature equation in one of two modes, fixed at
 * construction. With pressure work enabled, PressureWorkSetup serves as the feature hook.
 * defineEquations then builds W from pA, optionally adding u·∇pA, multiplies it by T and alphap,
 * stores the result as pres_work, adds its negation to res_T and adds a weak term. Otherwise p
 * gets the default value "0" and the weak term is the negated T·∂p/∂t. The feature is its own
 * ModelHook, and buildExpression assembles the displayed equations from settings on the context.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Equation;
import com.zentaria.applapi.EventHandler;
import com.zentaria.applapi.FeatureForm;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.DefaultVariableSetup;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.HeatPhysicsFilter;
import com.zentaria.transport.physics.heat.PressureWorkSetup;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class PressureWorkFeature extends ApplFeatureImpl implements ModelHook {

    /**
     * Set once in the constructor; it selects the feature hook in getFeatureHooks and the branch
     * taken in defineEquations.
     */
    private boolean withPressureWork;

    public PressureWorkFeature(AppContext appContext, boolean pressureWork) throws FlException {
        super(HeatDB.Res.PressureWork.name(),
            HeatDB.Res.PressureWork.descr(),
            HeatDB.Res.PressureWork.shortName(),
            appContext);
        withPressureWork = pressureWork;
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        // Returning this instance makes defineEquations and finish below the model-hook callbacks.
        return new ModelHook[]{this};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        return new PhysicsHook[0];
    }

    public int[] getDimensions(AppContext context, int meshType) {
        // Applies at the highest space dimension itself, for example {3} in a 3D model.
        return new int[]{context.getSDimMax()};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    protected FeatureHook[] getFeatureHooks() {
        if (withPressureWork)
            return new FeatureHook[]{ new PressureWorkSetup() };

        // Without pressure work, p is set up through DefaultVariableSetup with a single default
        // expression "0".
        return new FeatureHook[]{new DefaultVariableSetup(PhysicsDB.Var.p, new String[][]{{"0"}})};
    }

    public void defineEquations(Appl2Model appmodel, AppContext context, PhysicsFeature feature) {
        // The feature's entity dimension, passed to every weak() call in this method.
        int sdim = feature.getEdim();

        VariableRef T = appmodel.quantity(PhysicalQuantityID.TEMPERATURE);

        if (withPressureWork) {
            Expression pressure = appmodel.var(HeatDB.Var.pA);
            Expression alpha_p = appmodel.var(TransportDB.Var.alphap);

            // W starts as the time derivative of pA in the model frame.
            Expression W = pressure.timeDerivative(appmodel.frame());

            String formulationName = feature.getString(HeatDB.Res.PressureWorkFormulation.name());
            // Any PressureWorkFormulation value other than FullFormulation takes the else branch,
            // which keeps W = ∂pA/∂t.
            if (formulationName.equals(HeatDB.Res.FullFormulation.name())) {
                // The full formulation adds the convective term, so W becomes ∂pA/∂t + u·∇pA.
                Expression uGradp =
                    appmodel.var(TransportDB.Var.u).times(pressure.gradient(appmodel.frame()));
                W = W.plus(uGradp);

                Expression active = new Expression("1");
                // hfPW is an internal variable on the feature's selection: it is 1 for the full
                // formulation and 0 otherwise, so the active choice can be read from the model.
                appmodel.defineVar(HeatDB.Var.hfPW, active, feature.selection(), 
                           new Appl2Model.VarAssign[]{Appl2Model.VarAssign.INTERNAL});
            } else {
                Expression active = new Expression("0");
                appmodel.defineVar(HeatDB.Var.hfPW, active, feature.selection(), 
                           new Appl2Model.VarAssign[]{Appl2Model.VarAssign.INTERNAL});
            }

            // The source is W·T·alphap; for example, with T = 300, alphap = 0.001 and W = 1000, it
            // gives 300.
            Expression source = W.times(T.times(alpha_p));

            // The defined pres_work variable is reused twice below, once for res_T and once for
            // the weak contribution.
            Expression presWork = appmodel.defineVar(HeatDB.Var.pres_work, source, feature.selection());

            // This is a heat source, thus add to res_T
            Expression Q_pw = presWork.negate().weak(appmodel.frame(), sdim);
            // The negated weak form is added to res_T (add(true)) and kept out of plots
            // (doPlot(false)).
            appmodel.defineVar(TransportDB.Var.res_T, Q_pw, feature.selection(), appmodel.varOptions().doPlot(false).add(true));

            // The weak term pres_work·test(T) is integrated over the feature's selection.
            appmodel.addWeak(presWork.times(T.test()).weak(appmodel.frame(), sdim), feature.selection());
        } else {
            // The fallback uses p as resolved for this feature, which defaults to "0" through the
            // feature hook, and forms T·∂p/∂t.
            Expression pwork = T.multiply(appmodel.featureVar(ApplFeatureUtil.resolveVar((ParameterContainer) feature,
                    (VariableDataBase) PhysicsDB.Var.p), feature).timeDerivative(appmodel.frame()));

            // The negation of T·∂p/∂t, times test(T), is added as the weak contribution.
            appmodel.addWeak(pwork.negate().multiply(T.test()).weak(appmodel.frame(), sdim), feature.selection());
        }
    }

    /**
     * Nothing is left to do once the equations are defined.
     */
    public void finish(Appl2Model appmodel, AppContext context, PhysicsFeature feature) {
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int dim) {
        // Returns this feature's own key as the one that overwrites it; mode and dim are ignored.
        return new String[]{getFeatureKey()};
    }

    public FeatureForm createFeatureForm() {
        return new HeatPhysicsFilter();
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{ LicenseType.HEAT_TRANSFER_LICENSE,
                                  LicenseType.TRANSPORT_PHENOMENA_FLUIDS_LICENSE };
    }

    public Equation buildExpression(StudyFeature studyFeat, PhysicsFeature feature,
            AppContext context) {

        // Collects the equations shown for this feature; the order of the add calls below is the
        // order in which they appear.
        Equation expr = new Equation();

        // Add the pressure work contribution to the equation
        EventHandler pw = new EventHandler();
        // pw holds the LaTeX term W_{p}, which is appended only to the general heat equation in
        // the else branch.
        pw.append("W_{\\textrm{p}}").close();

        // The physics two containers above this feature is cast to PhysicsFeature, and its feature
        // ID decides which heat equation is shown.
        PhysicsFeature fluidPhysics = (PhysicsFeature)feature.getContainer().getContainer();

        Physics heatPhysics = context.getModelApplMode();
        // True when the study counts as a Transient analysis for the model's physics.
        boolean transient_id = PhysicalQuantityNames.isAnalysisType((AppContext)heatPhysics.getApp(),
                                                       studyFeat, heatPhysics, new AnalysisID[]{ComAnalysisID.Transient});

        //Models owned by the heat transfer physicsmode
        boolean biologicalTissue = context.getProp(HeatDB.Res.DefaultModel.name()) != null &&
                    context.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.BiologicalTissue.name());
        // This flag and the ones around it are true only when the property exists and its
        // parameter matches; because of &&, getModelApplProp is never reached when getProp returns
        // null.
        boolean heatTransferInTissue = context.getProp(HeatDB.Res.HeatTransferInBiologicalTissue.name()) != null &&
                    context.getModelApplProp(HeatDB.Res.HeatTransferInBiologicalTissue.name()).getParamValue(HeatDB.Res.HeatTransferInBiologicalTissue.name()).get().equals("1");

        boolean porousMatrix = context.getProp(HeatDB.Res.DefaultModel.name()) != null &&
                    context.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.PorousMatrix.name());

        boolean heatTransferInPorousMedia = context.getProp(HeatDB.Res.HeatTransferInPorousMedia.name()) != null &&
                    context.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name()).getParamValue(HeatDB.Res.HeatTransferInPorousMedia.name()).get().equals("1");
        boolean outOfPlane = context.getProp(HeatDB.Res.outOfPlaneProperty.name()) != null &&
                    context.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(HeatDB.Res.outOfPlaneProperty.name()).get().equals("1");
        // Compares the PorousMatrixModelType entry with the Standard resource name.
        boolean standardPorousModel = context.getModelApplProp(HeatDB.Res.PorousMatrixModel.name()).get(HeatDB.Res.PorousMatrixModelType.name()).equals(HeatDB.Res.Standard.name());


        boolean radiationInParticipatingMedia = context.getProp(HeatDB.Res.RadiationInParticipatingMedia.name()) != null &&
                    context.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals("1");

        // For fluid heat transfer or non-isothermal flow models, the heat equation is shown with
        // its fourth argument true, followed by a pressure-work equation in either its full or its
        // reduced form.
        if (fluidPhysics.getApplfeatureID().equals(HeatDB.Res.FluidHeatTransferModel.name()) || fluidPhysics.getApplfeatureID().equals(TransportDB.Res.NonIsothermalFlowModel.name())) {
            expr.add(HeatTransferEquations.heatEquation(context, transient_id, biologicalTissue, true, porousMatrix, radiationInParticipatingMedia, heatTransferInTissue, heatTransferInPorousMedia, standardPorousModel, false, false, false, false, false, true, false,
                    false, outOfPlane,false, false));

            String pressureWorkFormulation = feature.getString(HeatDB.Res.PressureWorkFormulation.name());
            // The same FullFormulation test as in defineEquations, so the displayed form matches
            // the one that was assembled.
            if (pressureWorkFormulation.equals(HeatDB.Res.FullFormulation.name()))
                expr.add(HeatTransferEquations.pressureWorkEquation(true));
            else
                expr.add(HeatTransferEquations.pressureWorkEquation(false));

        } else { // General heat equation
            // Any other physics shows the general heat equation with " + W_{p}" appended, followed
            // by the simple pressure-work equation.
            expr.add(HeatTransferEquations.heatEquation(context, transient_id, biologicalTissue,false, porousMatrix, radiationInParticipatingMedia, heatTransferInTissue, heatTransferInPorousMedia, standardPorousModel, false, false, false, false, false, true, false, false, outOfPlane, false, false
                    ).append(" + ").appendTerm(pw));

            expr.add(HeatTransferEquations.simplePressureWorkEquation());
        }

        return expr;
    }
}
