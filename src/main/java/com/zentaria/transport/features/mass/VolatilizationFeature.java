/*
 * Adds an exclusive no-flow boundary condition with volatilization on exterior boundaries one
 * dimension below the model's maximum space dimension. VolatilizationVariables is created
 * separately for the model hooks, the physics hooks and the feature hooks. The feature's own hook
 * supplies a nested per-species parameter table. The selection filter is built from the
 * MobileLiquidImmobileSolidAndGas resource.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.FeatureSelectionFilter;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.common.hooks.VolatilizationVariables;
import com.zentaria.transport.util.MassTransportDB;

public class VolatilizationFeature extends SpeciesFeatureBase implements FeatureHook {

    public VolatilizationFeature(AppContext context, IPhysicalQuantity physicalQuantity) {
        super(MassTransportDB.Res.NoFlowBoundaryVolatilization, context, physicalQuantity);
    }

    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context2) {
        // A new VolatilizationVariables is built on each call. It is not shared with the
        // physics-hook or feature-hook instances.
        return new ModelHook[] { new VolatilizationVariables(physicalQuantity)};
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context2) {
        return new PhysicsHook[] { new VolatilizationVariables(physicalQuantity)};
    }

    public int[] getDimensions(AppContext context2, int sdim) {
        return new int[] {context2.getSDimMax() - 1};
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    @Override
    public ISelectionFilter getSelectionFilter(Physics physics1, PhysicsFeature feat1) {
        // The filter ties this feature's selection to features of the
        // MobileLiquidImmobileSolidAndGas resource in the same physics, passing true as the last
        // argument.
        FeatureSelectionFilter storedFilter = new FeatureSelectionFilter(physics1, feat1, new String[] { MassTransportDB.Res.MobileLiquidImmobileSolidAndGas.name() }, true);

        return storedFilter;
    }

    @Override
    public DomainType[] getDomainTypes(int sdim, AppContext context) {
        return new DomainType[] {DomainType.EXTERIOR};
    }

    protected FeatureHook[] getFeatureHooks() {
        // Including this feature makes its PropertyBuilder methods run; defineParameters is the
        // only one that adds anything.
        return new FeatureHook[] { 
            new ConvectiveFluxCondition(physicalQuantity),
            new VolatilizationVariables(physicalQuantity),
            this };
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {}

    public void defineDependencies(PropertyBuilder builder, AppContext context) {}
    
    public void defineGroups(PropertyBuilder builder, AppContext context) {}

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        // One row per species field, so 3 species give an inner table of 3 rows.
        int fieldCount = PhysicalQuantityNames.count(context, physicalQuantity);
        // The inner table has three columns, species, cGatm and d, and is named after the
        // description with an "_array" suffix.
        builder.addArray(this.getDescr() + "_array", new String[] {
            MassTransportDB.Var.species.name(),
            MassTransportDB.Var.cGatm.name(), 
            MassTransportDB.Var.d.name()
        }).setLength(fieldCount);
        // The outer parameter, named after the description, nests the inner table as its only
        // entry.
        builder.addArray(this.getDescr(), 
                new String[] { this.getDescr() + "_array" }).setNested();

    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {}

    public String[] getOverwrites(IApplMode mode, int sdim) {
        // Overrides the per-species group, unlike Inflow and Symmetry, which override the
        // all-species group.
        return new String[] { MassTransportDB.Res.PerSpeciesBC.name() };
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int sdim) {
        // Can be overridden by the all-species group or by the condition named after this
        // quantity's field.
        return new String[] { MassTransportDB.Res.AllSpeciesBC.name(), physicalQuantity.fieldName()};
    }

    public EquationDisplay createEquationDisplay(StudyFeature stf, PhysicsFeature pf, AppContext context) {
        return new TransportEquationText(stf, pf, context, physicalQuantity);
    }        
}
