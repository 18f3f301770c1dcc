/*
 * Defines a fluid heat transfer feature on full-dimension domains, and tells the application
 * framework which hooks, sub-features, material properties and equation display apply. The
 * framework asks for each kind of hook through its own getter. Model hooks add the temperature
 * dependent variable, effective and gas/liquid properties, and both stabilization variants.
 * Physics hooks add heat variables, a zero heat source boundary, diffusion and convection terms
 * and the fluid-type property, then call the overridable addContributions. createEquationDisplay
 * reads model-level properties and this feature's fluid-type settings to decide which equations to
 * show.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureInterface;
import com.zentaria.applapi.FeatureMaker;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.domain.DomainFeature;
import com.zentaria.applapi.quantity.DependentVariableHook;
import com.zentaria.applapi.util.MaterialRequirement;
import com.zentaria.applapi.util.QuantityToggle;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.makers.PropertyValueMaker;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.HeatConsistentStabilizationFeature;
import com.zentaria.transport.features.heat.InconsistentStabilization;
import com.zentaria.transport.features.heat.OpaqueFeature;
import com.zentaria.transport.physics.EffectiveProperties;
import com.zentaria.transport.physics.GasLiquidProperties;
import com.zentaria.transport.physics.HeatVariables;
import com.zentaria.transport.physics.SutherlandConductivity;
import com.zentaria.transport.physics.ZeroHeatSourceBoundary;
import com.zentaria.transport.physics.terms.ConvectionTerm;
import com.zentaria.transport.physics.terms.DiffusionTerm;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.HeatDB.Res;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Iterator;
import java.util.Vector;

public class FluidHeatTransferFeature extends DomainFeature implements FeatureInterface {

    public FluidHeatTransferFeature(final AppContext context, final ResourceDataBase template) throws FlException {
        super(template.name(), template.descr(), template.shortName(), context);
    }

    /**
     * Copies every name returned by the superclass and then appends this feature's own type name,
     * so the result always has exactly one more entry than the inherited list. The raw Vector
     * holds only Strings, so the typed toArray cast succeeds.
     */
    @Override
    public String[] getOverwrittenBy(final IApplMode mode, final int feature) {
        final Vector overriders = new Vector();
        for (final String s : super.getOverwrittenBy(mode, feature)) {
            overriders.add(s);
        }
        overriders.add(this.getTypeName());
        return (String[])overriders.toArray(new String[0]);
    }

    /**
     * Builds a fresh list of hook instances on every call. HeatConsistentStabilizationFeature is
     * also created separately in getPhysicsHooks, so the two lists never share an instance.
     */
    public ModelHook[] getModelHooks(final PhysicsFeature physics, final AppContext context) throws FlException {
        final Vector m = new Vector();
        m.add(new DependentVariableHook(PhysicalQuantityID.TEMPERATURE, context));
        m.add(new EffectiveProperties());
        m.add(new GasLiquidProperties());
        m.add(new HeatConsistentStabilizationFeature(context));
        m.add(new InconsistentStabilization(context));
        return (ModelHook[])m.toArray(new ModelHook[0]);
    }

    /**
     * Returns a single dimension equal to the model's highest spatial dimension, for example 3 in
     * a 3D geometry. The feature is therefore offered only on full-dimension entities.
     */
    public int[] getDimensions(final AppContext context, final int mode) {
        return new int[] { context.getSDimMax() };
    }

    public boolean includeCoordinateSystemSetting() {
        return true;
    }

    /**
     * Pairs this feature with a property maker for the fluid type whose default is the ideal-gas
     * choice. getFluidMakers, getPhysicsHooks and getFeatureHooks each build an identical maker of
     * their own rather than reusing this one.
     */
    public FeatureInterface[] getFeatureInterfaces() {
        return new FeatureInterface[] { this, new PropertyValueMaker(Res.fluidType.name(), TransportDB.Res.idealGas.name(), false) };
    }

    public FeatureMaker[] getFluidMakers() {
        return new FeatureMaker[] { new PropertyValueMaker(Res.fluidType.name(), TransportDB.Res.idealGas.name(), false) };
    }

    /**
     * The fixed hooks are added first and addContributions runs last, so anything a subclass
     * contributes always follows the built-in terms.
     */
    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature physics, final AppContext context) throws FlException {
        final Vector m = new Vector();
        m.add(new HeatVariables());
        m.add(new ZeroHeatSourceBoundary());
        m.add(new HeatConsistentStabilizationFeature(context));
        m.add(new DiffusionTerm());
        m.add(new ConvectionTerm());
        m.add(new PropertyValueMaker(Res.fluidType.name(), TransportDB.Res.idealGas.name(), false));
        this.addContributions(m);
        return (PhysicsHook[])m.toArray(new PhysicsHook[0]);
    }

    /**
     * The default contribution is Sutherland conductivity. A subclass that overrides this without
     * calling super drops it from the physics hooks.
     */
    protected void addContributions(final Vector<PhysicsHook> m) {
        m.add(new SutherlandConductivity());
    }

    /**
     * Besides returning templates, this method has a side effect: it changes an existing
     * QuantityToggle found among this feature's features.
     */
    public FeatureHook[] getFeatureHooks() {
        final Vector templates = new Vector();
        templates.add(new PropertyValueMaker(Res.fluidType.name(), TransportDB.Res.idealGas.name(), false));
        // Only the first QuantityToggle found is changed. If none exists, the toggle step is
        // skipped and the templates are still returned.
        final Iterator i = this.findFeatures(QuantityToggle.class, true).iterator();
        if (i.hasNext()) {
            final QuantityToggle fluidHelper = (QuantityToggle)i.next();
            // Velocity and pressure are switched off on that helper, leaving temperature-related
            // quantities for this feature to drive.
            fluidHelper.setIncluded(PhysicalQuantityID.VELOCITY, false);
            fluidHelper.setIncluded(PhysicalQuantityID.PRESSURE, false);
        }
        templates.add(new GasLiquidProperties());
        templates.add(new DiffusionTerm(false));
        return (FeatureHook[])templates.toArray(new FeatureHook[0]);
    }

    /**
     * Requires thermal conductivity and density from the material, each with an empty resource
     * list.
     */
    public MaterialRequirement[] getPhysicalProperties() {
        final MaterialRequirement tk = new MaterialRequirement(PhysicalQuantityID.THERMALCONDUCTIVITY, new ResourceDataBase[0]);
        final MaterialRequirement rho = new MaterialRequirement(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
        return new MaterialRequirement[] { tk, rho };
    }

    /**
     * Always returns three sub-features in this order: viscous heating, pressure work and opaque.
     */
    public ApplFeatureImpl[] getSubFeatures(final AppContext context) {
        final Vector subfeatures = new Vector();
        final ViscousHeatingFeature vh = new ViscousHeatingFeature(context, false);
        subfeatures.add(vh);
        final PressureWorkFeature pw = new PressureWorkFeature(context, true);
        subfeatures.add(pw);
        final OpaqueFeature of = new OpaqueFeature(context);
        subfeatures.add(of);
        return (ApplFeatureImpl[])subfeatures.toArray(new ApplFeatureImpl[0]);
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    /**
     * Collects the equations shown for this feature. First come the flags read from the study and
     * from model-level properties. Then the heat equation is added, followed by ideal-gas work and
     * ratio relations where they apply. High-Mach-number terms are added last.
     */
    public EquationDisplay createEquationDisplay(final StudyFeature study, final PhysicsFeature physics, final AppContext context) {
        final EquationDisplay handler = new EquationDisplay();
        final EquationBuilder workEq = new EquationBuilder();
        final EquationBuilder ratioEq = new EquationBuilder();
        final Physics mode = context.getModelApplMode();
        // The transient flag is true only when the study contains a Transient analysis.
        final boolean transient1 = PhysicalQuantityNames.hasAnalysis((AppContext)mode.getApp(), study, mode, new AnalysisID[] { ComAnalysisID.Transient });
        // The biological and porous-matrix flags check that the DefaultModel property exists
        // before reading its type, and are false when it is absent.
        final boolean isBiologicalModel = context.getProp(Res.DefaultModel.name()) != null && context.getModelApplProp(Res.DefaultModel.name()).getParamValue(Res.DefaultModelType.name()).get().equals(Res.BiologicalTissue.name());
        final boolean isPorousMatrix = context.getProp(Res.DefaultModel.name()) != null && context.getModelApplProp(Res.DefaultModel.name()).getParamValue(Res.DefaultModelType.name()).get().equals(Res.PorousMatrix.name());
        final boolean standardModel = context.getModelApplProp(Res.PorousMatrixModel.name()).get(Res.PorousMatrixModelType.name()).equals(Res.Standard.name());
        // Porous-media and out-of-plane settings count as on only when their stored value is the
        // string "1".
        final boolean isHeatTransferInPorousMedia = context.getProp(Res.HeatTransferInPorousMedia.name()) != null && context.getModelApplProp(Res.HeatTransferInPorousMedia.name()).getParamValue(Res.HeatTransferInPorousMedia.name()).get().equals("1");
        final boolean outOfPlaneProperty = context.getProp(Res.outOfPlaneProperty.name()) != null && context.getModelApplProp(Res.outOfPlaneProperty.name()).getParamValue(Res.outOfPlaneProperty.name()).get().equals("1");
        // The radiation-in-participating-media flag is computed inline with the same
        // exists-and-equals-"1" test. The two overridable switches are passed through in their
        // fixed argument positions.
        handler.addEquation(HeatTransferEquations.heatEquation(context, transient1, isBiologicalModel, true, isPorousMatrix, context.getProp(Res.RadiationInParticipatingMedia.name()) != null && context.getModelApplProp(Res.RadiationInParticipatingMedia.name()).getParamValue(Res.RadiationInParticipatingMedia.name()).get().equals("1"), false, isHeatTransferInPorousMedia, standardModel, true, true, false, false, this.includeAdditionalTerm(), this.useAlternativeForm(), false, false, outOfPlaneProperty, false, false));
        // Extra relations are shown only when the fluid type is the ideal-gas choice; any other
        // fluid type shows just the heat equation.
        if (physics.getString(Res.fluidType.name()).equals(TransportDB.Res.idealGas.name())) {
            // The q setting picks one of two forms of the W relation. When it is t, W equals the
            // pA symbol over the ac symbol times T.
            if (physics.getString(PhysicsDB.Res.q.name()).equals(PhysicsDB.Res.t.name())) {
                handler.addEquation(workEq.append(PhysicsDB.Var.W.symbol()).append(" = ").append("\\frac {" + HeatDB.Var.pA.symbol() + "}{" + PhysicsDB.Var.ac.symbol() + " " + TransportDB.Var.T.symbol() + "}"));
                // The j ratio relation is added only when the o setting is p as well. In this
                // branch it reads j = gamma·ac/(gamma − 1).
                if (physics.getString(PhysicsDB.Res.o.name()).equals(PhysicsDB.Res.p.name())) {
                    handler.addEquation(ratioEq.append(PhysicsDB.Var.j.symbol()).append(" = ").append("\\frac {" + TransportDB.Var.gamma.symbol() + " " + PhysicsDB.Var.ac.symbol() + "}{(" + TransportDB.Var.gamma.symbol() + " - 1)}"));
                }
            }
            else if (physics.getString(PhysicsDB.Res.q.name()).equals(PhysicsDB.Res.s.name())) {
                // With q set to s, the W relation carries an extra F factor on top and a literal R
                // below. The matching ratio relation uses R_g over F(gamma − 1).
                handler.addEquation(workEq.append(PhysicsDB.Var.W.symbol()).append(" = ").append("\\frac {" + PhysicsDB.Var.F.symbol() + " " + HeatDB.Var.pA.symbol() + "}{R " + TransportDB.Var.T.symbol() + "}"));
                if (physics.getString(PhysicsDB.Res.o.name()).equals(PhysicsDB.Res.p.name())) {
                    handler.addEquation(ratioEq.append(PhysicsDB.Var.j.symbol()).append(" = ").append("\\frac {" + TransportDB.Var.gamma.symbol() + " " + "R_{g}}{" + PhysicsDB.Var.F.symbol() + "(" + TransportDB.Var.gamma.symbol() + " - 1)}"));
                }
            }
        }
        // When the model type is the high-Mach-number flow model, viscous heating and pressure
        // work equations are appended after everything else.
        if (context.getProp(Res.DefaultModel.name()) != null && context.getModelApplProp(Res.DefaultModel.name()).getParamValue(Res.DefaultModelType.name()).get().equals(TransportDB.Res.HighMachNumberFlowModel.name())) {
            handler.addEquation(HeatTransferEquations.viscousHeatingEquation());
            handler.addEquation(HeatTransferEquations.pressureWorkEquation(true));
        }
        return handler;
    }

    /**
     * Subclasses override this to pass true into the heat equation display; by default it stays
     * false.
     */
    protected boolean includeAdditionalTerm() {
        return false;
    }

    /**
     * Same pattern as includeAdditionalTerm: an overridable switch handed to the heat equation,
     * false by default.
     */
    protected boolean useAlternativeForm() {
        return false;
    }
}
