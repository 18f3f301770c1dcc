/*
 * Adds a symmetry boundary condition on exterior boundaries one dimension below the given space
 * dimension. It adds no model hooks. Its only physics hook is a ConvectiveFluxCondition for the
 * given physical quantity. It overrides the all-species boundary group. The equation display
 * depends on the quantity: mass fraction gets SpeciesEquations2, and any other quantity, or null,
 * gets SpeciesFluxEquations.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Concentration symmetry boundary condition.
 */
public class SymmetryFeature extends ApplFeatureImpl {

    private IPhysicalQuantity physicalQuantity;

    public SymmetryFeature(AppContext context,
        IPhysicalQuantity physicalQuantity) {
        super(MassTransportDB.Res.Symmetry.name(), 
                MassTransportDB.Res.Symmetry.descr(),
                MassTransportDB.Res.Symmetry.shortName(), 
                context);
        this.physicalQuantity = physicalQuantity;
    }

    public int[] getDimensions(AppContext context2, int sdim) {
        // Uses the sdim argument, not the context's maximum space dimension as the sibling
        // boundary features do.
        return new int[] {sdim-1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat,
            AppContext context) {
        // No equations are added here; the condition's effect comes only from the physics hook.
        return new ModelHook[] {};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat,
            AppContext context) {
        return new PhysicsHook[] {
                new ConvectiveFluxCondition(physicalQuantity)};
    }

 
    @Override
    public DomainType[] getDomainTypes(int sdim, AppContext context) {
        return new DomainType[] { DomainType.EXTERIOR};
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {  };
    }

    public String[] getOverwrites(IApplMode mode, int sdim) {
        return new String[] { MassTransportDB.Res.AllSpeciesBC.name() };
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int sdim)
    {
        // Can be overridden by the all-species group or by the condition named after this
        // quantity's field.
        return new String[] { MassTransportDB.Res.AllSpeciesBC.name(), physicalQuantity.fieldName()};
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature stf, PhysicsFeature pf, AppContext context) {
        // Mass fraction selects SpeciesEquations2. A null quantity or any other one selects
        // SpeciesFluxEquations.
        if (physicalQuantity != null && physicalQuantity.hasSameID(PhysicalQuantityID.MASSFRACTION))
            return new SpeciesEquations2(stf, pf, context);
        else
            return new SpeciesFluxEquations(stf, pf, context);
    }
    
}
