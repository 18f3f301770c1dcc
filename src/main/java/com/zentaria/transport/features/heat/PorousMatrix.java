/*
 * Defines the porous matrix heat-transfer feature: its properties for up to five solid
 * constituents, the physics hook chosen by the model type, its subfeatures and the equations it
 * displays. The model type string, read from the porous matrix model property, drives two choices.
 * getPhysicsHooks picks the extended hook only for Extended and the standard hook for any other
 * value. createEquations takes the standard branch only when the value is exactly Standard.
 * defineDependencies ties each per-solid property to NumberOfSolids, and setDefaults starts with
 * one solid and volume-averaged conductivity. createEquations returns the heat equation plus LaTeX
 * texts for effective conductivity and, in transient studies only, effective heat capacity.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationGroup;
import com.zentaria.applapi.EquationText;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.TypeDescriptor;
import com.zentaria.applapi.features.FeatureBase;
import com.zentaria.applapi.util.MaterialLink;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.GeothermalHeating;
import com.zentaria.transport.features.ImmobileFluidFeature;
import com.zentaria.transport.features.ThermalDispersionFeature;
import com.zentaria.transport.physics.porous.ExtendedPorousFeature;
import com.zentaria.transport.physics.porous.StandardPorousFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Implements FeatureHook and lists itself first in getFeatureHooks, so its define and set methods
 * below are the ones that build this feature's properties.
 */
public class PorousMatrix extends FeatureBase implements FeatureHook {

    /**
     * Name, description and short name all come from the same PorousMatrix resource entry.
     */
    public PorousMatrix(AppContext ctx) throws FlException {
        super(
                HeatDB.Res.PorousMatrix.name(),
                HeatDB.Res.PorousMatrix.descr(),
                HeatDB.Res.PorousMatrix.shortName(),
                ctx);

    }

    /**
     * Builds a new porous media activation condition on every call.
     */
    public ActivationCondition createSolverSettings() {
        return new PorousMediaCondition();
    }

    /**
     * The only dimension listed is the context's maximum space dimension; appl_dim is unused.
     */
    public int[] getDimensions(AppContext ctx, final int appl_dim) {
        return new int[] { ctx.getSDimMax() };
    }

    public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext ctx) {
        // Always an empty array, built through an empty vector.
        return new Vector<ModelHook>().toArray(new ModelHook[0]);
    }

    @Override
    public String[] getOverwrittenBy(IApplMode ctx, int dim) {
        // The result holds exactly two names, in order: this feature's own name, then the solid
        // heat transfer model's name.
        Vector<String> overwriteFeatures = new Vector<String>();
        overwriteFeatures.add(this.featureName());
        overwriteFeatures.add(HeatDB.Res.SolidHeatTransferModel.name());
        return overwriteFeatures.toArray(new String[0]);
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature,
            AppContext ctx) {

        /*
         * Check which type of model that we should create
         */
        String st = ctx.getModelApplProp(
                HeatDB.Res.PorousMatrixModel.name()).get(
                HeatDB.Res.PorousMatrixModelType.name());
        // st must not be null, because equals is called on it. A value of Standard, or any other
        // value except Extended, selects the standard hook.
        if (!st.equals(HeatDB.Res.Extended.name())) {
            return new PhysicsHook[] { new StandardPorousFeature() };
        } else {
            return new PhysicsHook[] { new ExtendedPorousFeature() };
        }
    }

    /**
     * No license is required for this feature.
     */
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    /**
     * Order is this object first, then the generic solid material link, then one link for each of
     * the numbered solids 1 to 5. That makes seven hooks, six of them material links.
     */
    protected FeatureHook[] getFeatureHooks() {
        Vector<FeatureHook> init = new Vector<FeatureHook>();
        init.add(this);
        init.add(new MaterialLink(HeatDB.Res.SolidMaterial));
        init.add(new MaterialLink(HeatDB.Res.SolidMaterial1));
        init.add(new MaterialLink(HeatDB.Res.SolidMaterial2));
        init.add(new MaterialLink(HeatDB.Res.SolidMaterial3));
        init.add(new MaterialLink(HeatDB.Res.SolidMaterial4));
        init.add(new MaterialLink(HeatDB.Res.SolidMaterial5));
        return init.toArray(new FeatureHook[0]);
    }

    /**
     * Declares both hook types that getPhysicsHooks can return, so either model type is accepted.
     */
    protected TypeDescriptor[] getCompatibleTypes() {
        return new TypeDescriptor[] { new StandardPorousFeature(),
                new ExtendedPorousFeature() };
    }

    /**
     * Every numbered property follows one pattern: the entry for solid N is linked to the
     * NumberOfSolids values N through 5. For example, NumberOfSolids = 3 matches the lists of
     * solids 1, 2 and 3 but not those of solids 4 and 5, whose lists start at "4" and "5".
     */
    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
        pb.addIndexedProperty(
                HeatDB.Var.theta_p1.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "1", "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.theta_p2.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.theta_p3.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.theta_p4.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.theta_p5.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "5" }, false);

        // Conductivity, density and heat capacity entries are keyed by matName(), the
        // material-property form of the name, not by name() as the volume fractions are.
        pb.addIndexedProperty(
                HeatDB.Var.k_p1.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "1", "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.k_p2.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.k_p3.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.k_p4.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.k_p5.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.rho_p1.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "1", "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.rho_p2.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.rho_p3.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.rho_p4.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.rho_p5.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.C_pp1.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "1", "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.C_pp2.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.C_pp3.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.C_pp4.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Var.C_pp5.matName(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "5" }, false);

        // The material selections for solids 1 to 5 follow the same N-through-5 pattern, so each
        // material link in getFeatureHooks lines up with its count.
        pb.addIndexedProperty(
                HeatDB.Res.SolidMaterial1.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "1", "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Res.SolidMaterial2.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "2", "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Res.SolidMaterial3.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "3", "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Res.SolidMaterial4.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "4", "5" }, false);

        pb.addIndexedProperty(
                HeatDB.Res.SolidMaterial5.name(),
                HeatDB.Res.NumberOfSolids.name(),
                new String[] { "5" }, false);

    }

    /**
     * A default of "1" is the first entry of the NumberOfSolids value list and appears only in
     * solid 1's dependency lists. Volume averaging is the first conductivity option.
     */
    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
        pb.setDefault(HeatDB.Res.NumberOfSolids.name(), "1");
        pb.setDefault(
                HeatDB.Res.EffectiveConductivity.name(),
                HeatDB.Res.VolumeAverage.name());
    }

    /**
     * No property groups are defined for this feature.
     */
    public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        // The unnumbered theta_p is added alongside the five numbered fractions. The standard
        // equation text uses theta_p, while the extended text uses sums over the numbered
        // fractions.
        pb.addProperty(HeatDB.Var.theta_p);
        pb.addProperty(HeatDB.Var.theta_p1);
        pb.addProperty(HeatDB.Var.theta_p2);
        pb.addProperty(HeatDB.Var.theta_p3);
        pb.addProperty(HeatDB.Var.theta_p4);
        pb.addProperty(HeatDB.Var.theta_p5);
        pb.addDescription(
                HeatDB.Res.NumberOfSolids.name(),
                HeatDB.Res.NumberOfSolids.descr());
        pb.addDescription(
                HeatDB.Res.EffectiveConductivity.name(),
                HeatDB.Res.EffectiveConductivity.descr());
    }

    public void defineOptions(PropertyBuilder pb, AppContext ctx) {
        // In each value list, the first row holds the stored values and the second the displayed
        // texts. For conductivity the displayed texts are the resource descriptions; for
        // NumberOfSolids both rows are the same digits.
        pb.setValueLists(
                HeatDB.Res.EffectiveConductivity.name(),
                new String[][] {
                        { HeatDB.Res.VolumeAverage.name(),
                                HeatDB.Res.PowerLaw.name() },
                        { HeatDB.Res.VolumeAverage.descr(),
                                HeatDB.Res.PowerLaw.descr() } });
        pb.setValueLists(HeatDB.Res.NumberOfSolids.name(),
                new String[][] { { "1", "2", "3", "4", "5" },
                        { "1", "2", "3", "4", "5" } });
    }

    /**
     * Returns three newly constructed subfeatures on each call, in the order thermal dispersion,
     * immobile fluid and geothermal heating.
     */
    public ApplFeatureImpl[] getSubFeatures(AppContext ctx) {
        Vector<ApplFeatureImpl> v = new Vector<ApplFeatureImpl>();
        v.add(new ThermalDispersionFeature(ctx));
        v.add(new ImmobileFluidFeature(ctx));
        v.add(new GeothermalHeating(ctx));
        return v.toArray(new ApplFeatureImpl[0]);
    }

    public EquationGroup createEquations(StudyFeature sf,
            PhysicsFeature pf, AppContext ctx) {

        Physics p = ctx.getModelApplMode();
        // True only when the study feature matches the transient analysis ID; this also decides
        // whether the heat-capacity text is returned.
        boolean transient_l =
                PhysicalQuantityNames.isTransient(
                        (AppContext) p.getApp(),
                        sf,
                        p,
                        new AnalysisID[] { ComAnalysisID.Transient }
                        );
        // Unlike getPhysicsHooks, this tests for exactly Standard, so any other stored value takes
        // the extended branch.
        boolean standard_l =
                ctx.getModelApplProp(
                        HeatDB.Res.PorousMatrixModel.name()).get(
                        HeatDB.Res.PorousMatrixModelType.name()).equals(
                        HeatDB.Res.Standard.name());
        // The && short-circuits, so getModelApplProp is queried only when the
        // radiation-in-participating-media property exists. The flag is then true only when that
        // property's parameter value is the string "1".
        boolean rad_in_part =
                ctx.getProp(
                        HeatDB.Res.RadiationInParticipatingMedia.name()) != null &&
                        ctx.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name())
                                .getParamValue(
                                        HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals(
                                        "1");

        EquationGroup eqs = new EquationGroup();
        EquationText eq_equiv = new EquationText();
        EquationText eq_equiv_time = new EquationText();

        // Both texts begin with their left-hand side: k_eq for conductivity and the bracketed
        // equivalent (rho j) for heat capacity.
        eq_equiv.append(HeatDB.Var.k_eq.symbol()).append(" = ");
        eq_equiv_time.append("(" + TransportDB.Var.rho.symbol() + " ").
                append(PhysicsDB.Var.j.symbol() + ")_{\\textrm{eq}}").
                append(" = ");

        // The standard branch uses one solid fraction: k_eq = theta_p k_p + (1 - theta_p) k, with
        // the matching theta_p rho_p C_pp + (1 - theta_p) rho j for heat capacity.
        if (standard_l) {
            eq_equiv.
                    append(HeatDB.Var.theta_p.symbol()).
                    append(HeatDB.Var.k_p.symbol()).
                    append(" + ");
            eq_equiv.
                    append("(1 - " + HeatDB.Var.theta_p.symbol() + ")").
                    append(HeatDB.Var.k.symbol());

            eq_equiv_time.
                    append(HeatDB.Var.theta_p.symbol()).
                    append(HeatDB.Var.rho_p.symbol()).
                    append(HeatDB.Var.C_pp.symbol()).
                    append(" + ");
            eq_equiv_time.
                    append("(1 - " + HeatDB.Var.theta_p.symbol() + ")").
                    append(TransportDB.Var.rho.symbol() + " ").
                    append(PhysicsDB.Var.j.symbol());
        } else {
            // The EffectiveConductivity string must be non-null here. Volume averaging gives the
            // sum of theta_pi k_pi plus (1 - sum theta_pi) times the fluid k.
            if (pf.getString(HeatDB.Res.EffectiveConductivity.name()).equals(
                    HeatDB.Res.VolumeAverage.name())) {
                eq_equiv.
                        append("\\sum \\theta_{pi} k_{pi}").
                        append(" + ");
                eq_equiv.append("\\left(1 - \\sum \\theta_{pi} \\right)").
                        append(HeatDB.Var.k.symbol());
            } else {
                // The power-law option raises the fraction-weighted mean solid conductivity to the
                // total solid fraction and multiplies it by k raised to one minus that fraction.
                eq_equiv.
                        append("\\left(\\frac {\\sum \\theta_{pi} k_{pi}}{\\sum \\theta_{pi}}\\right)^^{\\sum \\theta_{pi}}");
                eq_equiv.
                        append(HeatDB.Var.k.symbol() + "^{\\left(1 - \\sum \\theta_{pi}\\right)}");
            }

            // Heat capacity in the extended branch is the sum of theta_pi rho_pi C_p,pi plus the
            // fluid share (1 - sum theta_pi) rho j, whichever conductivity option was chosen.
            eq_equiv_time.
                    append("\\sum \\left(\\theta_{pi}" +
                            " \\rho_{pi} C_{p,pi}" + "\\right)").
                    append(" + ");
            eq_equiv_time.
                    append("\\left(1 - \\sum \\theta_{pi}\\right)").
                    append(TransportDB.Var.rho.symbol() + " ").
                    append(PhysicsDB.Var.j.symbol());
        }
        // The call takes twenty boolean flags. Only three come from this method: transient_l
        // first, rad_in_part fifth and standard_l ninth; the rest are fixed literals.
        eqs.add(HeatTransferEquations.heatEquation(
                ctx,
                transient_l,
                false,
                false,
                true,
                rad_in_part,
                false,
                true,
                standard_l,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false));

        // Resulting order is heat equation, then conductivity text, then the heat-capacity text.
        // Steady studies therefore get two entries and transient studies three.
        eqs.add(eq_equiv);
        if (transient_l) {
            eqs.add(eq_equiv_time);
        }
        return eqs;
    }

}
