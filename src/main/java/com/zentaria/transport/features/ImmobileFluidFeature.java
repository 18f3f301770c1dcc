/*
 * A porous-matrix subfeature that adds up to five immobile fluids, each with its own volume
 * fraction, conductivity, density and heat capacity. The fluid count property decides which fluid
 * slots apply: slot N is tied to counts N through 5, and the count starts at one. When variables
 * are defined, each active fluid slot adds its variables to the model. Particle data is read from
 * the feature two containers up, and a zero placeholder stands in for every inactive slot. The
 * fluids, particles and remaining matrix are combined into an equivalent conductivity (volume or
 * geometric average) and an equivalent volumetric heat capacity. The equation display shows the
 * same choice as text.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureSettings;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SubFeatureHook;
import com.zentaria.applapi.TextBuilder;
import com.zentaria.applapi.features.FeatureBase;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.MaterialHook;
import com.zentaria.applapi.util.VariableDefinition;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.PorousMatrixExtendedCondition;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Acts as its own subfeature, feature and physics hook, so one instance supplies settings,
 * property rules, model variables and the equation text.
 */
public class ImmobileFluidFeature
    extends FeatureBase
    implements SubFeatureHook, FeatureHook, PhysicsHook {

    //~ Constructors -----------------------------------------------------------

    public ImmobileFluidFeature(AppContext appCtx)
        throws FlException {
        // Name, description and short name all come from the same ImmobileFluid resource entry.
        super(HeatDB.Res.ImmobileFluid.name(), HeatDB.Res.ImmobileFluid.descr(),
            HeatDB.Res.ImmobileFluid.shortName(), appCtx);
    }

    //~ Methods ----------------------------------------------------------------

    public int[] getDimensions(AppContext appCtx, int dim) {
        // The dim argument is ignored; the result always has exactly one entry, the largest space
        // dimension in the context.
        int sdim = appCtx.getSDimMax();
        return new int[] { sdim };
    }
    
    /**
     * Adds no model hooks: the empty array means nothing beyond the physics hook is contributed.
     */
    public ModelHook[] getModelHooks(PhysicsFeature mf, AppContext appCtx) {
        return new ModelHook[0];
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int i) {
        // Returns the geothermal heating feature name for any mode and index.
        return new String[] { HeatDB.Res.GeothermalHeating.name() };
    }
    
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature mf, AppContext appCtx) {
        // The instance itself is the only physics hook, so defineVariables below is what builds
        // this feature's model variables.
        return new PhysicsHook[] { this };
    }

    public LicenseType[] licenseRequirements() {
        // Needs no license type.
        return new LicenseType[0];
    }

    protected FeatureHook[] getFeatureHooks() {
        // Order matters for callers that index the result: this feature comes first, then one
        // material hook per fluid slot, slots 1 to 5 in sequence.
        Vector<FeatureHook> v = new Vector<FeatureHook>();
        v.add(this);
        v.add(new MaterialHook(HeatDB.Res.FluidMaterial1));
        v.add(new MaterialHook(HeatDB.Res.FluidMaterial2));
        v.add(new MaterialHook(HeatDB.Res.FluidMaterial3));
        v.add(new MaterialHook(HeatDB.Res.FluidMaterial4));
        v.add(new MaterialHook(HeatDB.Res.FluidMaterial5));
        return v.toArray(new FeatureHook[0]);
    }

    protected SubFeatureHook[] getSelfReferences() {
        return new SubFeatureHook[]{this};
    }

    public VariableDefinition[] getFluidVariables() {
        // Builds three definitions per fluid in the order conductivity, density, heat capacity,
        // fluids 1 to 5, for fifteen entries in all; each is bound to the fluid material of the
        // same slot and gets an empty resource array.
        VariableDefinition xk1 = new VariableDefinition(HeatDB.Var.k_g1, new ResourceDataBase[0]);
        xk1.setMaterial(HeatDB.Res.FluidMaterial1);
        VariableDefinition xrho1 = new VariableDefinition(HeatDB.Var.rho_g1, new ResourceDataBase[0]);
        xrho1.setMaterial(HeatDB.Res.FluidMaterial1);
        VariableDefinition xCp1 = new VariableDefinition(HeatDB.Var.C_pg1, new ResourceDataBase[0]);
        xCp1.setMaterial(HeatDB.Res.FluidMaterial1);
        VariableDefinition xk2 = new VariableDefinition(HeatDB.Var.k_g2, new ResourceDataBase[0]);
        xk2.setMaterial(HeatDB.Res.FluidMaterial2);
        VariableDefinition xrho2 = new VariableDefinition(HeatDB.Var.rho_g2, new ResourceDataBase[0]);
        xrho2.setMaterial(HeatDB.Res.FluidMaterial2);
        VariableDefinition xCp2 = new VariableDefinition(HeatDB.Var.C_pg2, new ResourceDataBase[0]);
        xCp2.setMaterial(HeatDB.Res.FluidMaterial2);
        VariableDefinition xk3 = new VariableDefinition(HeatDB.Var.k_g3, new ResourceDataBase[0]);
        xk3.setMaterial(HeatDB.Res.FluidMaterial3);
        VariableDefinition xrho3 = new VariableDefinition(HeatDB.Var.rho_g3, new ResourceDataBase[0]);
        xrho3.setMaterial(HeatDB.Res.FluidMaterial3);
        VariableDefinition xCp3 = new VariableDefinition(HeatDB.Var.C_pg3, new ResourceDataBase[0]);
        xCp3.setMaterial(HeatDB.Res.FluidMaterial3);
        VariableDefinition xk4 = new VariableDefinition(HeatDB.Var.k_g4, new ResourceDataBase[0]);
        xk4.setMaterial(HeatDB.Res.FluidMaterial4);
        VariableDefinition xrho4 = new VariableDefinition(HeatDB.Var.rho_g4, new ResourceDataBase[0]);
        xrho4.setMaterial(HeatDB.Res.FluidMaterial4);
        VariableDefinition xCp4 = new VariableDefinition(HeatDB.Var.C_pg4, new ResourceDataBase[0]);
        xCp4.setMaterial(HeatDB.Res.FluidMaterial4);
        VariableDefinition xk5 = new VariableDefinition(HeatDB.Var.k_g5, new ResourceDataBase[0]);
        xk5.setMaterial(HeatDB.Res.FluidMaterial5);
        VariableDefinition xrho5 = new VariableDefinition(HeatDB.Var.rho_g5, new ResourceDataBase[0]);
        xrho5.setMaterial(HeatDB.Res.FluidMaterial5);
        VariableDefinition xCp5 = new VariableDefinition(HeatDB.Var.C_pg5, new ResourceDataBase[0]);
        xCp5.setMaterial(HeatDB.Res.FluidMaterial5);
        return new VariableDefinition[]{   xk1,
                                           xrho1,
                                           xCp1,
                                           xk2,
                                           xrho2,
                                           xCp2,
                                           xk3,
                                           xrho3,
                                           xCp3,
                                           xk4,
                                           xrho4,
                                           xCp4,
                                           xk5,
                                           xrho5,
                                           xCp5
        };
    }

    // create specific GUI panel.
    public FeatureSettings createFeatureSettings() {
        // Returns a new settings object on every call; nothing is cached.
        return new PorousMatrixExtendedCondition();
    }

    public void defineDependencies(PropertyBuilder pb, AppContext appCtx) {
        // Each property is tied to the fluid count with the list of counts under which it applies;
        // slot N lists counts N to 5, so with a count of 3 slots 1 to 3 qualify and slots 4 and 5
        // do not.
        pb.addProperty(HeatDB.Var.theta_g1.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "1", "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.theta_g2.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.theta_g3.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.theta_g4.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "4", "5"},
                       false);
        pb.addProperty(HeatDB.Var.theta_g5.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "5"},
                       false);
        // The same count lists are repeated for the material conductivity names of each slot.
        pb.addProperty(HeatDB.Var.k_g1.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "1", "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.k_g2.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.k_g3.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.k_g4.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "4", "5"},
                       false);
        pb.addProperty(HeatDB.Var.k_g5.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "5"},
                       false);
        // Density material names follow the same slot-to-count rule.
        pb.addProperty(HeatDB.Var.rho_g1.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "1", "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.rho_g2.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.rho_g3.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.rho_g4.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "4", "5"},
                       false);
        pb.addProperty(HeatDB.Var.rho_g5.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "5"},
                       false);
        // Heat capacity material names follow the same rule.
        pb.addProperty(HeatDB.Var.C_pg1.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "1", "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.C_pg2.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.C_pg3.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Var.C_pg4.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "4", "5"},
                       false);
        pb.addProperty(HeatDB.Var.C_pg5.matName(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "5"},
                       false);
        // The fluid material selections themselves are tied to the count as well, so the material,
        // its three properties and the volume fraction of a slot share one rule.
        pb.addProperty(HeatDB.Res.FluidMaterial1.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "1", "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Res.FluidMaterial2.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "2", "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Res.FluidMaterial3.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "3", "4" ,"5"},
                       false);
        pb.addProperty(HeatDB.Res.FluidMaterial4.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "4", "5"},
                       false);
        pb.addProperty(HeatDB.Res.FluidMaterial5.name(),
                       HeatDB.Res.NumberOfFluids.name(),
                       new String[] { "5"},
                       false);
    }

    public void setDefaults(PropertyBuilder pb, AppContext appCtx) {
        // With the default count of one, only slot 1 meets its dependency when a feature is first
        // created.
        pb.setDefaultValue(HeatDB.Res.NumberOfFluids.name(), "1");
    }

    /**
     * No property groups are defined.
     */
    public void defineGroups(PropertyBuilder pb, AppContext appCtx) {
    }

    public void defineParameters(PropertyBuilder pb, AppContext appCtx) {
        // Registers all five volume fractions regardless of the count; which of them apply is
        // decided by the dependencies above.
        pb.addVariable(HeatDB.Var.theta_g1);
        pb.addVariable(HeatDB.Var.theta_g2);
        pb.addVariable(HeatDB.Var.theta_g3);
        pb.addVariable(HeatDB.Var.theta_g4);
        pb.addVariable(HeatDB.Var.theta_g5);
        pb.addPropertyDescription(HeatDB.Res.NumberOfFluids.name(), HeatDB.Res.NumberOfFluids.descr());
    }

    public void defineOptions(PropertyBuilder pb, AppContext appCtx) {
        // Limits the fluid count to the strings 1 to 5, given as two identical lists.
        pb.setValueRange(HeatDB.Res.NumberOfFluids.name(),
                         new String[][] { new String[] { "1", "2", "3", "4", "5" }, new String[] { "1", "2", "3", "4", "5" } });
    }

    /**
     * Builds the equivalent conductivity and heat capacity on this feature's selection; it reads
     * the matrix's own properties, the active fluid slots of this feature and the active particle
     * slots of the top-level feature.
     */
    public void defineVariables(Appl2Model m, AppContext ac, PhysicsFeature mf) {
        // define all required ingredients
        Expression k = m.getVariable(HeatDB.Var.k);
        // Together with the conductivity read just before, these are the matrix's own values; they
        // weight the part of the volume that no particle or fluid fills.
        Expression rho = m.getVariable(PhysicsDB.Var.W);
        Expression cp = m.getVariable(PhysicsDB.Var.j);

        // Every slot starts as the constant 0, so an inactive slot adds nothing to any sum: both
        // its fraction and its products are zero.
        Expression k_g1 = new Expression("0");
        Expression rho_g1 = new Expression("0");
        Expression cp_g1 = new Expression("0");
        Expression theta_g1 = new Expression("0");
        Expression k_g2 = new Expression("0");
        Expression rho_g2 = new Expression("0");
        Expression cp_g2 = new Expression("0");
        Expression theta_g2 = new Expression("0");
        Expression k_g3 = new Expression("0");
        Expression rho_g3 = new Expression("0");
        Expression cp_g3 = new Expression("0");
        Expression theta_g3 = new Expression("0");
        Expression k_g4 = new Expression("0");
        Expression rho_g4 = new Expression("0");
        Expression cp_g4 = new Expression("0");
        Expression theta_g4 = new Expression("0");
        Expression k_g5 = new Expression("0");
        Expression rho_g5 = new Expression("0");
        Expression cp_g5 = new Expression("0");
        Expression theta_g5 = new Expression("0");

        // For an active slot the conductivity is added with no assignments, density and heat
        // capacity are added under names qualified by this feature, and the fraction is added by
        // its bare name; the values are read back only after they are added.
        if (mf.isActive(HeatDB.Var.theta_g1.name())) {
            m.addVariable(HeatDB.Var.k_g1, mf, new Appl2Model.VarAssign[0]);
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.rho_g1), mf, m.defaultAssignments());
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.C_pg1), mf, m.defaultAssignments());
            m.addVariable(HeatDB.Var.theta_g1.name(), mf, m.defaultAssignments());
            
            k_g1 = m.getVariable(HeatDB.Var.k_g1);
            rho_g1 = m.getVariable(HeatDB.Var.rho_g1);
            cp_g1 = m.getVariable(HeatDB.Var.C_pg1);
            // The fraction is read in this feature's scope, unlike the three material values.
            theta_g1 = m.getVariable(HeatDB.Var.theta_g1.name(), mf);
        }

        // Slot 2 repeats the slot 1 steps with its own variables.
        if (mf.isActive(HeatDB.Var.theta_g2.name())) {
            m.addVariable(HeatDB.Var.k_g2, mf, new Appl2Model.VarAssign[0]);
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.rho_g2), mf, m.defaultAssignments());
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.C_pg2), mf, m.defaultAssignments());
            m.addVariable(HeatDB.Var.theta_g2.name(), mf, m.defaultAssignments());
            
            k_g2 = m.getVariable(HeatDB.Var.k_g2);
            rho_g2 = m.getVariable(HeatDB.Var.rho_g2);
            cp_g2 = m.getVariable(HeatDB.Var.C_pg2);
            theta_g2 = m.getVariable(HeatDB.Var.theta_g2.name(), mf);
        }

        // Slot 3 repeats the same steps.
        if (mf.isActive(HeatDB.Var.theta_g3.name())) {
            m.addVariable(HeatDB.Var.k_g3, mf, new Appl2Model.VarAssign[0]);
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.rho_g3), mf, m.defaultAssignments());
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.C_pg3), mf, m.defaultAssignments());
            m.addVariable(HeatDB.Var.theta_g3.name(), mf, m.defaultAssignments());
            
            k_g3 = m.getVariable(HeatDB.Var.k_g3);
            rho_g3 = m.getVariable(HeatDB.Var.rho_g3);
            cp_g3 = m.getVariable(HeatDB.Var.C_pg3);
            theta_g3 = m.getVariable(HeatDB.Var.theta_g3.name(), mf);
        }

        // Slot 4 repeats the same steps.
        if (mf.isActive(HeatDB.Var.theta_g4.name())) {
            m.addVariable(HeatDB.Var.k_g4, mf, new Appl2Model.VarAssign[0]);
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.rho_g4), mf, m.defaultAssignments());
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.C_pg4), mf, m.defaultAssignments());
            m.addVariable(HeatDB.Var.theta_g4.name(), mf, m.defaultAssignments());
            
            k_g4 = m.getVariable(HeatDB.Var.k_g4);
            rho_g4 = m.getVariable(HeatDB.Var.rho_g4);
            cp_g4 = m.getVariable(HeatDB.Var.C_pg4);
            theta_g4 = m.getVariable(HeatDB.Var.theta_g4.name(), mf);
        }

        // Slot 5 repeats the same steps.
        if (mf.isActive(HeatDB.Var.theta_g5.name())) {
            m.addVariable(HeatDB.Var.k_g5, mf, new Appl2Model.VarAssign[0]);
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.rho_g5), mf, m.defaultAssignments());
            m.addVariable(ApplFeatureUtil.qualifiedName(mf,HeatDB.Var.C_pg5), mf, m.defaultAssignments());
            m.addVariable(HeatDB.Var.theta_g5.name(), mf, m.defaultAssignments());
            
            k_g5 = m.getVariable(HeatDB.Var.k_g5);
            rho_g5 = m.getVariable(HeatDB.Var.rho_g5);
            cp_g5 = m.getVariable(HeatDB.Var.C_pg5);
            theta_g5 = m.getVariable(HeatDB.Var.theta_g5.name(), mf);
        }
        
        // Particle placeholders follow the same zero rule as the fluid ones.
        Expression k_p1 = new Expression("0");
        Expression rho_p1 = new Expression("0");
        Expression cp_p1 = new Expression("0");
        Expression theta_p1 = new Expression("0");
        Expression k_p2 = new Expression("0");
        Expression rho_p2 = new Expression("0");
        Expression cp_p2 = new Expression("0");
        Expression theta_p2 = new Expression("0");
        Expression k_p3 = new Expression("0");
        Expression rho_p3 = new Expression("0");
        Expression cp_p3 = new Expression("0");
        Expression theta_p3 = new Expression("0");
        Expression k_p4 = new Expression("0");
        Expression rho_p4 = new Expression("0");
        Expression cp_p4 = new Expression("0");
        Expression theta_p4 = new Expression("0");
        Expression k_p5 = new Expression("0");
        Expression rho_p5 = new Expression("0");
        Expression cp_p5 = new Expression("0");
        Expression theta_p5 = new Expression("0");
        // The particle settings belong to the feature two containers up; the cast throws
        // ClassCastException if that object is not a PhysicsFeature.
        PhysicsFeature topPf = (PhysicsFeature) mf.getContainer().getContainer();
        // Particle variables are only read here and never added; each particle fraction is read in
        // the top-level feature's scope.
        if (topPf.isActive(HeatDB.Var.theta_p1.name())) {
            k_p1 = m.getVariable(HeatDB.Var.k_p1);
            rho_p1 = m.getVariable(HeatDB.Var.rho_p1);
            cp_p1 = m.getVariable(HeatDB.Var.C_pp1);
            theta_p1 = m.getVariable(HeatDB.Var.theta_p1.name(), topPf);
        }
        if (topPf.isActive(HeatDB.Var.theta_p2.name())) {
            k_p2 = m.getVariable(HeatDB.Var.k_p2);
            rho_p2 = m.getVariable(HeatDB.Var.rho_p2);
            cp_p2 = m.getVariable(HeatDB.Var.C_pp2);
            theta_p2 = m.getVariable(HeatDB.Var.theta_p2.name(), topPf);
        }
        if (topPf.isActive(HeatDB.Var.theta_p3.name())) {
            k_p3 = m.getVariable(HeatDB.Var.k_p3);
            rho_p3 = m.getVariable(HeatDB.Var.rho_p3);
            cp_p3 = m.getVariable(HeatDB.Var.C_pp3);
            theta_p3 = m.getVariable(HeatDB.Var.theta_p3.name(), topPf);
        }
        if (topPf.isActive(HeatDB.Var.theta_p4.name())) {
            k_p4 = m.getVariable(HeatDB.Var.k_p4);
            rho_p4 = m.getVariable(HeatDB.Var.rho_p4);
            cp_p4 = m.getVariable(HeatDB.Var.C_pp4);
            theta_p4 = m.getVariable(HeatDB.Var.theta_p4.name(), topPf);
        }
        if (topPf.isActive(HeatDB.Var.theta_p5.name())) {
            k_p5 = m.getVariable(HeatDB.Var.k_p5);
            rho_p5 = m.getVariable(HeatDB.Var.rho_p5);
            cp_p5 = m.getVariable(HeatDB.Var.C_pp5);
            theta_p5 = m.getVariable(HeatDB.Var.theta_p5.name(), topPf);
        }
        
        // define some important sums
        Expression sumGasK = (theta_g1.multiply(k_g1)).add(theta_g2.multiply(k_g2)).add(theta_g3.multiply(k_g3)).add(theta_g4.multiply(k_g4)).add(theta_g5.multiply(k_g5));
        // Fluid sums: with fractions 0.1 and 0.2 and conductivities 0.02 and 0.6 in slots 1 and 2,
        // the weighted conductivity sum above is 0.002 + 0.12 = 0.122 and this total fraction is
        // 0.3.
        Expression sumGasvol = theta_g1.add(theta_g2).add(theta_g3).add(theta_g4).add(theta_g5);
        // Particle sums are built the same way; one particle slot with fraction 0.4 and
        // conductivity 3 gives 1.2 here.
        Expression sumSolidK = (theta_p1.multiply(k_p1)).add(theta_p2.multiply(k_p2)).add(theta_p3.multiply(k_p3)).add(theta_p4.multiply(k_p4)).add(theta_p5.multiply(k_p5));
        // With that particle fraction of 0.4 and the fluid total of 0.3, the matrix keeps 1 - 0.4
        // - 0.3 = 0.3 of the volume in every weighted formula.
        Expression sumSolidvol = theta_p1.add(theta_p2).add(theta_p3).add(theta_p4).add(theta_p5);
        // summation of density times heat capacity for all particles and fluids.
        Expression rho_Cpsum = (theta_p1.multiply(rho_p1).multiply(cp_p1)).add(theta_p2.multiply(rho_p2).multiply(cp_p2)).add
                               (theta_p3.multiply(rho_p3).multiply(cp_p3)).add(theta_p4.multiply(rho_p4).multiply(cp_p4)).add(theta_p5.multiply(rho_p5).multiply(cp_p5)).add(
                                 ((theta_g1.multiply(rho_g1).multiply(cp_g1)).add(theta_g2.multiply(rho_g2).multiply(cp_g2)).add
                                  (theta_g3.multiply(rho_g3).multiply(cp_g3)).add(theta_g4.multiply(rho_g4).multiply(cp_g4)).add(theta_g5.multiply(rho_g5).multiply(cp_g5)))).add(
                                   (new Expression("1").subtract(sumSolidvol).subtract(sumGasvol)).multiply(rho).multiply(cp));

        // volume average: k_eq = sum(theta_i k_i) + (1 - sum(theta_i)) k
        Expression k_eqvol = sumSolidK.add(sumGasK).add((new Expression("1").subtract(sumSolidvol).subtract(sumGasvol)).multiply(k));
        // geometric average of particles, fluids and the remaining matrix
        Expression k_eqgeo = (sumSolidK.divide(sumSolidvol)).power(sumSolidvol).multiply((sumGasK.divide(sumGasvol)).power(sumGasvol)).multiply(k.power(new Expression("1").subtract(sumSolidvol).subtract(sumGasvol)));
        
        // conditional statement for volume average and geometric average option.
        if (topPf.getString(HeatDB.Res.EffectiveConductivity.name()).equals(
                                HeatDB.Res.VolumeAverage.name())) {
            // The volume average is used only when the top-level setting equals the VolumeAverage
            // name; any other value picks the geometric form. For the numbers above with matrix
            // conductivity 1: 1.2 + 0.122 + 0.3 * 1 = 1.622.
            m.addVariable(HeatDB.Var.k_eqif, k_eqvol,
                          mf.selection(), new Appl2Model.VarAssign[0]);
        }
        else {
            // The geometric form raises each group's fraction-weighted mean conductivity to that
            // group's total fraction; the same numbers give 3^0.4 * (0.122/0.3)^0.3 * 1^0.3 ≈
            // 1.552 * 0.763 ≈ 1.185.
            m.addVariable(HeatDB.Var.k_eqif, k_eqgeo,
                          mf.selection(), new Appl2Model.VarAssign[0]);
        }
        // The heat capacity sums fraction times density times heat capacity over particles and
        // fluids, plus the matrix fraction times its own density and heat capacity; it needs no
        // choice of averaging and is defined on the same selection.
        m.addVariable(HeatDB.Var.C_eqif, rho_Cpsum,
                      mf.selection(), new Appl2Model.VarAssign[0]);
    }

    /**
     * Builds text matching defineVariables: the heat equation, then the conductivity line, then
     * the heat capacity line.
     */
    public EquationDisplay createEquationDisplay(StudyFeature std, PhysicsFeature mf, AppContext ctx) {
        // The transient flag is true when the study's analysis is transient. The radiation flag is
        // false when the context has no radiation-in-participating-media property; otherwise it is
        // true only when that parameter's value equals "1".
        Physics am = ctx.getModelApplMode();
        // determine check if analysis is transient. First check what analysis such feature study is associated with. Then check if analysis is transient.  
        boolean isTime = PhysicalQuantityNames.isTransient((AppContext) am.getApp(), std, am, new AnalysisID[]{ComAnalysisID.Transient});
        // check whether radiation in participating media is turned on
        boolean gasRad = ctx.getProp(HeatDB.Res.RadiationInParticipatingMedia.name()) == null ? false :
            ctx.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals("1");

        // this is for correct identification of subfeature of subfeatures.
        PhysicsFeature topPfeature = (PhysicsFeature) mf.getContainer().getContainer();

        // Both text builders start with their left-hand side and receive the matching right-hand
        // side below.
        EquationDisplay eDisp = new EquationDisplay();
        TextBuilder tb1 = new TextBuilder();
        TextBuilder tb2 = new TextBuilder();

        tb1.append(HeatDB.Var.k_eq.symbol()).append(" = ");
        // The left-hand side reads as density times heat capacity with an eq subscript.
        tb2.append("(" + TransportDB.Var.rho.symbol() + " ").append(PhysicsDB.Var.j.symbol() + ")_{\\textrm{eq}}").append(" = ");

        // The same top-level setting test as in defineVariables, so the text shows the averaging
        // actually used.
        if (topPfeature.getString(HeatDB.Res.EffectiveConductivity.name()).equals(HeatDB.Res.VolumeAverage.name())) {
            tb1.append("\\sum \\theta_{pi} k_{pi}").append(" + ");
            tb1.append("\\sum \\theta_{gi} k_{gi}").append(" + ");
            tb1.append("\\left(1 - \\sum \\theta_{pi} - \\sum \\theta_{gi} \\right)").append(HeatDB.Var.k.symbol());
        }
        else {
            // The geometric line is printed as one fraction-weighted mean raised to the total
            // fraction, followed by the matrix term.
            tb1.append("\\left(\\frac {\\sum \\theta_{pi} k_{pi} + \\sum \\theta_{gi} k_{gi}}{\\sum \\theta_{pi} + \\sum \\theta_{gi}}\\right)^^{\\left(\\sum \\theta_{pi} + \\sum \\theta_{gi}\\right)}");
            tb1.append(HeatDB.Var.k.symbol() + "^{\\left(1 - \\sum \\theta_{pi} - \\sum \\theta_{gi}\\right)}");
        }

        // The heat capacity text has the same three terms as the summed expression: particles,
        // fluids, then the remaining matrix.
        tb2.append("\\sum \\left(\\theta_{pi} \\rho_{pi} C_{p,pi}\\right)").append(" + ").append("\\sum \\left(\\theta_{gi} \\rho_{gi} C_{p,gi}\\right)").append(" + ");
        tb2.append("\\left(1 - \\sum \\theta_{pi} - \\sum \\theta_{gi}\\right)").append(TransportDB.Var.rho.symbol() + " ").append(PhysicsDB.Var.j.symbol());
        // The heat equation gets the two flags computed above in the isTime and gasRad positions;
        // all the other switches are fixed, and it is added before the two definition lines so it
        // shows first.
        eDisp.add(HeatTransferEquations.heatEquation(ctx, isTime, false, false, true, gasRad, false, true, true, false, false, false, false, false, false, false, false, false, false, false));
        eDisp.add(tb1);
        eDisp.add(tb2);
        return eDisp;
    }
}
