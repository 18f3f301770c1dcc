/*
 * Defines a boundary feature on interior and exterior boundaries, one dimension below the model's
 * maximum space dimension. It supplies species definitions as physics and feature hooks and a
 * boundary current density sub-feature built on Vi0, and adds a species event handler on that same
 * variable. After it is created it also makes a child feature of the BoundaryReactionCoefficients
 * type that cannot be removed and whose selection is locked.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ModelEntityFlags;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.SpeciesDefinitions;
import com.zentaria.transport.features.mass.BoundaryCurrentDensity;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.applapi.DomainType;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Only one instance of this feature may apply to a boundary at a time, and it lists three license
 * types.
 */
public class ElectrodeCouplingFeature extends ApplFeatureImpl {

    public ElectrodeCouplingFeature(AppContext ac) throws FlException {
        super(MassTransportDB.Res.ElectrodeElectrolyteInterfaceCoupling, ac);
    }

    public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext ac) {
        // Returns an empty array, so this feature adds no model hooks of its own.
        return new ModelHook[]{};
    }
    
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext ac) {
        return new PhysicsHook[]{new SpeciesDefinitions()};
    }
    
    protected FeatureHook[] getFeatureHooks() {
        // Each call builds a new SpeciesDefinitions, separate from the one returned by
        // getPhysicsHooks.
        return new FeatureHook[]{new SpeciesDefinitions()};
    }
     
    public ApplFeatureImpl[] getSubFeatures(AppContext ac) {
        return new ApplFeatureImpl[]{
                    new BoundaryCurrentDensity(ac, MassTransportDB.Var.Vi0),
                };
    }

    public String[] getOverwrittenBy(IApplMode am, int bDim) {
        return new String[]{};
    }

        /**
         * Builds the child's tag from the BoundaryReactionCoefficients short name, made unique
         * among pf's children, and creates the child under that tag. It then flags the child
         * NOREMOVE, selects all its entities and locks that selection so users cannot edit it.
         */
        @Override
        public void postCreateInit(PhysicsFeature pf) {
        String type = MassTransportDB.Res.BoundaryReactionCoefficients.name();
        String tag = getFeatureDescriptor(type).getShortName();
        String uniquetag = pf.feature().uniquetag(tag);
        PhysicsFeature feat = pf.feature().create(uniquetag, type);
        feat.getEntityFlags().add(ModelEntityFlags.NOREMOVE.getLiteral());
        feat.selection().all();
        feat.selection().setLocked(true);
    }

    public int[] getDimensions(AppContext ac, int bDim) {
        // In a 3D model this returns {2}, so the feature lives on boundaries.
        return new int[]{ac.getSDimMax()-1};
    }
    
    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }
    @Override
    public DomainType[] getDomainTypes(int bDim, AppContext ac) {
        return new DomainType[]{DomainType.INTERIOR_BOUNDARY, DomainType.EXTERIOR_BOUNDARY};
    }
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.BATTERIES_FUEL_CELLS, LicenseType.ELECTRODEPOSITION, LicenseType.CORROSION};
    }
    
    protected EventHandler[] getEventHandlers(AppContext ac, PhysicsFeature pf) {
        // Uses the same Vi0 variable as the BoundaryCurrentDensity sub-feature, so both work on
        // one species quantity.
        return new EventHandler[]{new SpeciesEventHandler(pf, MassTransportDB.Res.Species.name(), MassTransportDB.Var.Vi0),};
    }
    
}
