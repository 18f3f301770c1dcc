/*
 * Defines a boundary feature that sets a liquid condition and a gas condition on exterior and
 * interior boundaries, one dimension below the model's highest space dimension. The property
 * methods (defineParameters, defineOptions, defineGroups, defineDependencies, setDefaults) build
 * the settings: inputs, choice lists, sections, visibility rules and defaults. getModelHooks and
 * getPhysicsHooks later read the chosen condition strings and active inputs back from the
 * PhysicsFeature and turn them into hook objects. One hasTurbulence check controls both whether
 * laminar inflow is offered and whether a turbulence hook is added. createStudyHook combines the
 * liquid and gas boundary equation displays.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.stdfeatures.ConstraintSettingsFeature;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.boundary.LiquidPropertiesFormulation;
import com.zentaria.transport.boundary.VariableUbndAssign;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.TurbulenceFeature;
import com.zentaria.transport.dispersed.GasConcentration;
import com.zentaria.transport.dispersed.GasOutlet;
import com.zentaria.transport.dispersed.GasDensityFlux;
import com.zentaria.transport.dispersed.GasBubbleBoundary;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.equations.GasBoundaryEquations;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class InletFeature extends ApplFeatureImpl implements FeatureHook
{

    public InletFeature(final AppContext ctx) {
        super(Res.Inlet.name(), Res.Inlet.descr(), Res.Inlet.shortName(), ctx);
    }
    
    /**
     * Builds the model hooks from the stored choices. The liquid condition selects at most one
     * branch, and a value that matches none adds no liquid hook. The turbulence and gas hooks are
     * then appended on their own. For example, Velocity with a RANS model and GasFlux gives a
     * velocity VariableAssign, a TurbulenceFeature and a GasDensityFlux, in that order.
     */
    public ModelHook[] getModelHooks(final PhysicsFeature dum, final AppContext ctx) {
        final Vector<ModelHook> v = new Vector<ModelHook>();
        if (dum.getString(Res.LiquidBoundaryCondition.name()).equals(Res.PressureNoViscousStress.name())) {
            v.add(new VariableAssign(Var.p0));
            v.add(new FluidMomentumFeature());
        }
        else if (dum.getString(Res.LiquidBoundaryCondition.name()).equals(Res.Velocity.name())) {
            // u0 is visible only when ComponentWise is VelocityFieldComponentWise (see
            // defineDependencies). That makes this test choose between the component-wise field u0
            // and ubnd for the velocity assignment.
            if (dum.isActive(Var.u0.name())) {
                v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.u0));
            }
            else {
                v.add(new VariableAssign(PhysicalQuantityID.VELOCITY, Var.ubnd));
            }
        }
        else if (dum.getString(Res.LiquidBoundaryCondition.name()).equals(Res.LaminarInflow.name())) {
            v.add(new LiquidPropertiesFormulation(true, dum.tag()));
        }
        // This uses the same test that removes LaminarInflow from the choices in defineOptions, so
        // a turbulent model never combines a laminar inflow hook with a turbulence hook.
        if (this.hasTurbulence(ctx)) {
            v.add(new TurbulenceFeature(Res.LiquidBoundaryCondition.name()));
        }
        if (dum.getString(Res.GasBoundaryCondition.name()).equals(Res.GasConcentration.name())) {
            v.add(new GasConcentration());
        }
        else if (dum.getString(Res.GasBoundaryCondition.name()).equals(Res.GasOutlet.name())) {
            v.add(new GasOutlet());
        }
        else if (dum.getString(Res.GasBoundaryCondition.name()).equals(Res.GasFlux.name())) {
            v.add(new GasDensityFlux());
        }
        return v.toArray(new ModelHook[v.size()]);
    }
    
    /**
     * Selects the liquid hook from which input is active, not from the condition string. The order
     * p0, u0, U0in matters because the first active one wins. Laminar inflow is only reached when
     * none of the three is active. Unlike getModelHooks, a GasOutlet choice adds no gas hook here.
     */
    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature dum, final AppContext ctx) {
        final Vector<PhysicsHook> v = new Vector<PhysicsHook>();
        if (dum.isActive(Var.p0.name())) {
            v.add(new VariableAssign(Var.p0));
        }
        else if (dum.isActive(Var.u0.name())) {
            v.add(new VariableAssign(Var.u0));
        }
        else if (dum.isActive(Var.U0in.name())) {
            v.add(new VariableUbndAssign(Var.U0in));
        }
        else if (dum.getString(Res.LiquidBoundaryCondition.name()).equals(Res.LaminarInflow.name())) {
            v.add(new LiquidPropertiesFormulation(true, dum.tag()));
        }
        if (this.hasTurbulence(ctx)) {
            v.add(new TurbulenceFeature(Res.LiquidBoundaryCondition.name()));
        }
        if (dum.getString(Res.GasBoundaryCondition.name()).equals(Res.GasConcentration.name())) {
            v.add(new GasConcentration());
        }
        else if (dum.getString(Res.GasBoundaryCondition.name()).equals(Res.GasFlux.name())) {
            v.add(new GasDensityFlux());
        }
        return v.toArray(new PhysicsHook[v.size()]);
    }
    
    /**
     * Returns one dimension, the largest space dimension minus one. For example, a 3D model gives
     * 2 (faces) and a 2D model gives 1 (edges), which matches the boundary domain types.
     */
    public int[] getDimensions(final AppContext ctx, final int sdim) {
        final int[] geomdim = { ctx.getSDimMax() - 1 };
        return geomdim;
    }
    
    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }
    
    /**
     * The feature itself comes first, followed by the turbulence, gas bubble and
     * constraint-settings features. Their property definitions sit alongside the ones in this
     * class.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { this, new TurbulenceFeature(Res.LiquidBoundaryCondition.name()), new GasBubbleBoundary(Res.Inlet.name()), new ConstraintSettingsFeature() };
    }
    
    /**
     * Each addVisibility call shows the first property only while the second property holds one of
     * the listed values. The rules chain: ComponentWise appears for Velocity, and U0in or u0 then
     * depend on ComponentWise. The laminar inputs depend on LaminarInflowOption, which itself
     * appears only for LaminarInflow.
     */
    public void defineDependencies(final PropertyBuilder pb, final AppContext ctx) {
        pb.addVisibility(Res.ComponentWise.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.Velocity.name() }, false);
        pb.addVisibility(Var.U0in.name(), Res.ComponentWise.name(), new String[] { Res.NormalInflowVelocity.name() }, false);
        pb.addVisibility(Var.u0.name(), Res.ComponentWise.name(), new String[] { Res.VelocityFieldComponentWise.name() }, false);
        pb.addVisibility(Res.ComponentWise.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.Velocity.name() }, false);
        pb.addVisibility(Res.ConstrainEndPointsToZero.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarInflow.name() }, false);
        pb.addVisibility(Res.LaminarInflowOption.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarInflow.name() }, false);
        pb.addVisibility(Var.p0_entr.name(), Res.LaminarInflowOption.name(), new String[] { Var.p0_entr.name() }, false);
        // Dzentr exists only in planar 2D. This condition must match the ones in setDefaults,
        // defineGroups and defineParameters, or rules and defaults would refer to a parameter that
        // was never added.
        if (ctx.getNSDims() == 2 && !ctx.isAxisymmetric()) {
            pb.addVisibility(Var.Dzentr.name(), Res.LaminarInflowOption.name(), new String[] { Var.V0.name() }, false);
        }
        pb.addVisibility(Var.Lentr.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarInflow.name() }, false);
        pb.addVisibility(Var.Uav.name(), Res.LaminarInflowOption.name(), new String[] { Var.Uav.name() }, false);
        pb.addVisibility(Var.V0.name(), Res.LaminarInflowOption.name(), new String[] { Var.V0.name() }, false);
        pb.addVisibility(Res.LaminarInflow.descr(), Res.LiquidBoundaryCondition.name(), new String[] { Res.LaminarInflow.name() }, false);
        pb.addVisibility(Var.p0.name(), Res.LiquidBoundaryCondition.name(), new String[] { Res.PressureNoViscousStress.name() }, false);
        // Constraint settings appear for the pressure and velocity liquid conditions and for a gas
        // concentration condition, but not for laminar inflow.
        pb.addVisibility(VariableDB.ApiRes.ConstraintSettings.descr(), Res.LiquidBoundaryCondition.name(), new String[] { Res.PressureNoViscousStress.name(), Res.Velocity.name() }, false);
        pb.addVisibility(VariableDB.ApiRes.ConstraintSettings.descr(), Res.GasBoundaryCondition.name(), new String[] { Res.GasConcentration.name() }, false);
    }
    
    /**
     * The defaults open the feature on Velocity with a normal inflow velocity. The laminar inflow
     * option defaults to the average velocity Uav, and the entrance length Lentr is set to "1" as
     * an expression string.
     */
    public void setDefaults(final PropertyBuilder pb, final AppContext ctx) {
        pb.setDefault(Res.LiquidBoundaryCondition.name(), Res.Velocity.name());
        pb.setDefault(Res.ComponentWise.name(), Res.NormalInflowVelocity.name());
        pb.setDefault(Res.LaminarInflowOption.name(), Var.Uav.name());
        pb.setDefault(Var.Lentr.name(), "1");
        if (ctx.getNSDims() == 2 && !ctx.isAxisymmetric()) {
            pb.setDefault(Var.Dzentr.name(), "1");
        }
    }
    
    /**
     * The stack section groups u0, U0in and p0, which are shown one at a time under the visibility
     * rules. The liquid group then holds the condition choice, ComponentWise and that stack. The
     * same vector is cleared and reused to build the laminar inflow group.
     */
    public void defineGroups(final PropertyBuilder pb, final AppContext ctx) {
        pb.addSection(Res.LiquidBoundaryCondition.name() + "_stack", new String[] { Var.u0.name(), Var.U0in.name(), Var.p0.name() }).asStack();
        final Vector<String> v = new Vector<String>();
        v.add(Res.LiquidBoundaryCondition.name());
        v.add(Res.ComponentWise.name());
        v.add(Res.LiquidBoundaryCondition.name() + "_stack");
        pb.addSection(Res.LiquidBoundaryCondition.descr(), v.toArray(new String[0])).asGroup();
        v.clear();
        v.add(Res.LaminarInflowOption.name());
        v.add(Var.Uav.name());
        if (ctx.getNSDims() == 2 && !ctx.isAxisymmetric()) {
            v.add(Var.Dzentr.name());
        }
        v.add(Var.Lentr.name());
        v.add(Var.V0.name());
        v.add(Var.p0_entr.name());
        v.add(Res.ConstrainEndPointsToZero.name());
        pb.addSection(Res.LaminarInflow.descr(), v.toArray(new String[0])).asGroup();
    }
    
    /**
     * Declares every input, whatever the current choice; visibility is decided separately in
     * defineDependencies. Each choice is added here without values, and defineOptions fills them
     * in.
     */
    public void defineParameters(final PropertyBuilder pb, final AppContext ctx) {
        pb.addChoice(Res.LiquidBoundaryCondition.name(), Res.LiquidBoundaryCondition.descr());
        pb.addChoice(Res.ComponentWise.name(), Res.ComponentWise.descr()).singleCard();
        pb.addInput(Var.u0).singleCard();
        pb.addInput(Var.p0).singleCard();
        pb.addInput(Var.U0in).singleCard();
        pb.addInput(Var.Uav).singleCard();
        pb.addInput(Var.V0).singleCard();
        pb.addChoice(Res.LaminarInflowOption.name(), Res.LaminarInflowOption.descr());
        if (ctx.getNSDims() == 2 && !ctx.isAxisymmetric()) {
            pb.addInput(Var.Dzentr).singleCard();
        }
        pb.addInput(Var.Lentr).singleCard();
        pb.addInput(Var.p0_entr).singleCard();
        // The same ConstrainEndPointsToZero key gets a different label in 3D, where the boundary's
        // ends are outer edges rather than points.
        if (ctx.getNSDims() == 3) {
            pb.addBooleanInput(Res.ConstrainEndPointsToZero.name(), new BooleanSpec(Res.ConstrainOuterEdgesToZero.descr())).singleCard();
        }
        else {
            pb.addBooleanInput(Res.ConstrainEndPointsToZero.name(), new BooleanSpec(Res.ConstrainEndPointsToZero.descr())).singleCard();
        }
    }
    
    /**
     * Each setChoices call takes two rows of equal length and order: the stored names, then the
     * displayed descriptions. The liquid list is built in two parallel FlStringLists so the rows
     * stay aligned when LaminarInflow is left out.
     */
    public void defineOptions(final PropertyBuilder pb, final AppContext ctx) {
        pb.setChoices(Res.ComponentWise.name(), new String[][] { { Res.VelocityFieldComponentWise.name(), Res.NormalInflowVelocity.name() }, { Res.VelocityFieldComponentWise.descr(), Res.NormalInflowVelocity.descr() } });
        final FlStringList slist2 = new FlStringList(0);
        final FlStringList slist3 = new FlStringList(0);
        slist2.add(Res.Velocity.name());
        slist3.add(Res.Velocity.descr());
        slist2.add(Res.PressureNoViscousStress.name());
        slist3.add(Res.PressureNoViscousStress.descr());
        // Laminar inflow is offered only when no RANS model is active. For example, with no
        // turbulence the list has three entries; with any RANS model it has two.
        if (!this.hasTurbulence(ctx)) {
            slist2.add(Res.LaminarInflow.name());
            slist3.add(Res.LaminarInflow.descr());
        }
        pb.setChoices(Res.LaminarInflowOption.name(), new String[][] { { Var.Uav.name(), Var.V0.name(), Var.p0_entr.name() }, { Var.Uav.descr(), Var.V0.descr(), Var.p0_entr.descr() } });
        pb.setChoices(Res.LiquidBoundaryCondition.name(), new String[][] { slist2.toArray(), slist3.toArray() });
    }
    
    /**
     * An empty array: this feature asks for no license type.
     */
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

	@Override
	public DomainType[] getDomainTypes(int sdim, AppContext ctx) {
		// Both exterior and interior boundaries can host an inlet.
		return new DomainType[] {DomainType.EXTERIOR_BOUNDARY, DomainType.INTERIOR_BOUNDARY};
	}
    
    /**
     * Defaults to RANSModel.none when the context has no turbulence property. Otherwise it casts
     * the stored property to TurbulenceProperty and asks it for the RANS model; any model other
     * than none counts as turbulent.
     */
    private boolean hasTurbulence(final AppContext ctx) {
        TurbModelEnum.RANSModel tt = TurbModelEnum.RANSModel.none;
        if (ctx.hasProp(Res.TurbulenceProperty.name())) {
            tt = ((TurbulenceProperty)ctx.getProp(Res.TurbulenceProperty.name())).getRansModel(ctx);
        }
        return tt != TurbModelEnum.RANSModel.none;
    }
    
	/**
	 * Returns one StudyHandler holding the liquid boundary equations and the gas boundary
	 * equations, added in that order.
	 */
	public StudyHook createStudyHook(StudyFeature study, PhysicsFeature physics, AppContext ctx) {
		StudyHandler fc = new StudyHandler();
		fc.add(new BoundaryEquations(ctx, study, physics));
		fc.add(new GasBoundaryEquations(ctx, study, physics));
		return fc;
	}
}
