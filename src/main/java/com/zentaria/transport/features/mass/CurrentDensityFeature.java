package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.ElectrolyteEquations;
import com.zentaria.transport.diffusion.ExchangeCurrentDensity;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Defines the electrolyte current density.
 * Overrides the base class to create
 * electrolyte current density.
 */

public class CurrentDensityFeature extends ApplFeatureImpl {

    /** Quantity this feature reacts on */
    protected IPhysicalQuantity quantity = PhysicalQuantityID.ELECTRICPOTENTIAL;

    /**
     * Constructor.
     * @param context  AppContext
     */
    public CurrentDensityFeature(AppContext context) {

        // Resource strings come from the CurrentDensity entry, and quantity keeps its field
        // default, the electric potential.
        super(MassTransportDB.Res.CurrentDensity.name(),
                MassTransportDB.Res.CurrentDensity.descr(),
                MassTransportDB.Res.CurrentDensity.shortName(),
                context);
    }

    /**
     * Constructor.
     * @param ro        resource data base
     * @param context   AppContext
     * @param pq        quantity this feature reacts on
     */
    public CurrentDensityFeature(ResourceDataBase ro, AppContext context,
                                 IPhysicalQuantity pq) {
        super(ro, context);
        // This assignment runs after the field initializer, so a null pq replaces the electric
        // potential default and that null reaches every ExchangeCurrentDensity created below.
        quantity = pq;
    }


    /**
     * Returns instances for the overall gui tree node.
     * These are instances that are valid for a whole space dimension
     * with no sub-selection.
     *
     * @param prop physics properties
     * @param context AppContext
     * @return PhysicsHook[] contained instances
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature prop,
                                               AppContext context) {
        // Each hook method builds its own ExchangeCurrentDensity, so physics, model and feature
        // contributions are separate instances sharing only the quantity.
        return new PhysicsHook[]{new ExchangeCurrentDensity(quantity)};
    }


    /**
     * Returns instances for sub-selections.
     *
     * @param prop physics properties
     * @param context AppContext
     * @return ModelHook[] contained instances
     */
    public ModelHook[] getModelHooks(PhysicsFeature prop,
                                              AppContext context) {
        return new ModelHook[]{new ExchangeCurrentDensity(quantity)};
    }

    /**
     * Space dimension: updates selection of default node.
     *
     * @param context AppContext
     * @param sdim int
     * @return int[]
     */
    public int[] getDimensions(AppContext context, int sdim) {
        // Boundary level, one below the model's maximum: a 3D model gives {2}. The sdim argument
        // is ignored.
        return new int[] {context.getSDimMax() - 1}; //boundary dimension
    }

     /**
     *  Type of this feature
     */
   public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }


    /**
     * Domain type.
     */
    @Override
    public DomainType[] getDomainTypes(int dim, AppContext context) {
        // Only fluid domains qualify, whatever dim is asked for.
        return new DomainType[]{DomainType.FLUID};
    }

     /**
     * Feature contributions: the exchange current density.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {new ExchangeCurrentDensity(quantity)};
    }

    /**
     * Returns the required license types.
     */
    public LicenseType[] licenseRequirements() {
        // An empty array means no license is required.
        return new LicenseType[]{};
    }

    /**
     * Response to the AppContext request to create equations.
     *
     * @param sFeature StudyFeature which equations are to be created.
     * @param pFeat PhysicsFeature
     * @param context AppContext
     *
     * @return the electrolyte equations
     */
    public EquationDisplay createEquationDisplay
            (StudyFeature sFeature, PhysicsFeature pFeat, AppContext context) {
        return new ElectrolyteEquations(sFeature, pFeat, context);
    }

 }
