/*
 * Builds the fluid-flow physics feature: from the application context it picks the
 * dependent-variable makers and model hooks to register for the model, and the physics hooks to
 * attach. getModelHooks, getPhysicsHooks, getAutoMeshSuggestion and the viscosity property each
 * read the turbulence property separately and switch on its RANS model, so adding a model means
 * updating each switch. The pressure-field update hook runs once when the feature is created and
 * is also registered as an event handler. Density and dynamic viscosity are the declared material
 * properties, and non-Newtonian viscosity options are offered only for laminar flow.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.HookProvider;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyEquationProvider;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.base.PhysicsFeatureBase;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.makers.ScalarShlagMaker;
import com.zentaria.applapi.util.DefinitionItem;
import com.zentaria.applapi.util.PropertyDefinition;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.physics.makers.VectorShlagMaker;
import com.zentaria.transport.equations.TurbulenceEquations;
import com.zentaria.transport.boundary.CarreauViscosity;
import com.zentaria.transport.flow.boundary.FluidFlowModel;
import com.zentaria.transport.boundary.KEpsilonWallModel;
import com.zentaria.transport.boundary.KOmegaTurbulenceModel;
import com.zentaria.transport.boundary.LengthScale;
import com.zentaria.transport.boundary.PhysicalQuantityAssign;
import com.zentaria.transport.boundary.PowerLawViscosity;
import com.zentaria.transport.flow.boundary.SpalartAllmarasModel;
import com.zentaria.transport.flow.boundary.StandardKEpsilonModel;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.PressureFieldUpdateHook;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

/**
 * Feature that serves as its own hook provider and as the source of the equation display for
 * studies.
 */
public class FluidPropertiesFeature extends PhysicsFeatureBase implements HookProvider, StudyEquationProvider
{
    public FluidPropertiesFeature(AppContext appContext) throws FlException {
        // Name, description and short name all come from the FluidProperties resource entry.
        super(TransportDB.Res.FluidProperties.name(), TransportDB.Res.FluidProperties.descr(), TransportDB.Res.FluidProperties.shortName(), appContext);
    }
    
    public HookProvider[] getHookProviders() {
        // The only provider returned is this object, so the two hook methods below supply every
        // hook.
        return new HookProvider[] { this };
    }
    
    public ModelHook[] getModelHooks(final PhysicsFeature physicsFeature, final AppContext appContext) {
        // Swirl stays false outside axisymmetric models, whatever the SwirlFlow setting holds;
        // inside them it is true only when the stored string equals "1".
        boolean swirlFlow = false;
        if (appContext.isAxisymmetric()) {
            swirlFlow = appContext.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1");
        }
        // The null check comes first because getAnalysisID is called on the equation form
        // operation, which may be absent; corrected fields are added only under the
        // projection-method analysis.
        final boolean projectionMethod = appContext.getEquationFormOperation() != null && appContext.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
        // Defaults to none when no turbulence property exists, and then the switch below adds
        // nothing.
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (appContext.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)appContext.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(appContext);
        }
        final Vector<ModelHook> hooks = new Vector<ModelHook>();
        // Velocity and pressure makers plus the flow model are added unconditionally; the swirl
        // flag goes only to the vector maker.
        hooks.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, appContext, swirlFlow));
        hooks.add(new ScalarShlagMaker(PhysicalQuantityID.PRESSURE, appContext));
        hooks.add(new FluidFlowModel());
        if (projectionMethod) {
            hooks.add(new VectorShlagMaker(PhysicalQuantityID.CORRECTEDVELOCITY, appContext, swirlFlow));
            hooks.add(new ScalarShlagMaker(PhysicalQuantityID.CORRECTEDPRESSURE, appContext));
        }
        // This switch has no default branch, so laminar flow adds no turbulence fields or hooks to
        // the model list.
        switch (ransModel) {
            case keps: {
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.TURBULENTKINETICENERGY, appContext));
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, appContext));
                hooks.add(new StandardKEpsilonModel());
                hooks.add(new RansTurbulence());
                break;
            }
            case lowRekeps: {
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.TURBULENTKINETICENERGY, appContext));
                // Unlike the standard k-epsilon case, the dissipation rate is set up through
                // PhysicalQuantityAssign rather than a scalar maker.
                hooks.add(new PhysicalQuantityAssign(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, appContext));
                hooks.add(new KEpsilonWallModel());
                hooks.add(new LowReKepsFeature());
                // The reciprocal-length field together with the LengthScale hook is shared with
                // the SA case.
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.RECIPROCALLENGTH, appContext));
                hooks.add(new LengthScale());
                break;
            }
            case SA: {
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, appContext));
                hooks.add(new SpalartAllmarasModel());
                hooks.add(new SpalartAllmarasTurbulence());
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.RECIPROCALLENGTH, appContext));
                hooks.add(new LengthScale());
                break;
            }
            case komega: {
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.TURBULENTKINETICENERGY, appContext));
                hooks.add(new ScalarShlagMaker(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, appContext));
                hooks.add(new KOmegaTurbulenceModel());
                hooks.add(new KOmegaTurbulence());
                break;
            }
        }
        // The stabilization hook goes last, after any turbulence hooks; both flags are passed as
        // false.
        if (this.hasExtraTerm()) {
            hooks.add(new StabilizationFeature3(appContext, false, false));
        }
        return hooks.toArray(new ModelHook[0]);
    }
    
    /**
     * Uses the same turbulence cases as getModelHooks but adds no field makers, and its default
     * branch adds the power-law and Carreau viscosity hooks, which the model list never does.
     */
    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature physicsFeature, final AppContext appContext) {
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (appContext.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)appContext.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(appContext);
        }
        final Vector<PhysicsHook> hooks = new Vector<PhysicsHook>();
        hooks.add(new FluidFlowModel());
        switch (ransModel) {
            case keps: {
                hooks.add(new StandardKEpsilonModel());
                hooks.add(new RansTurbulence());
                break;
            }
            case lowRekeps: {
                hooks.add(new KEpsilonWallModel());
                hooks.add(new LowReKepsFeature());
                hooks.add(new LengthScale());
                break;
            }
            case SA: {
                hooks.add(new SpalartAllmarasModel());
                hooks.add(new SpalartAllmarasTurbulence());
                hooks.add(new LengthScale());
                break;
            }
            case komega: {
                hooks.add(new KOmegaTurbulenceModel());
                hooks.add(new KOmegaTurbulence());
                break;
            }
            default: {
                hooks.add(new PowerLawViscosity());
                hooks.add(new CarreauViscosity());
                break;
            }
        }
        // Same stabilization rule as in getModelHooks, so a subclass enabling it gets the hook in
        // both lists.
        if (this.hasExtraTerm()) {
            hooks.add(new StabilizationFeature3(appContext, false, false));
        }
        return hooks.toArray(new PhysicsHook[0]);
    }
    
    public int[] getDimensions(final AppContext appContext, final int n) {
        // Ignores n and returns one entry, the largest spatial dimension; for a 3D model this
        // gives {3}.
        return new int[] { appContext.getSDimMax() };
    }
    
    public PropertyDefinition[] getPropertyDefinitions() {
        // Density uses the plain definition, while viscosity needs the subclass below so it can
        // add options.
        final PropertyDefinition densityProperty = new PropertyDefinition(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
        final DynamicViscosityProperty dynamicViscosityProperty = new DynamicViscosityProperty(PhysicalQuantityID.DYNAMICVISCOSITY, new ResourceDataBase[0]);
        return new PropertyDefinition[] { densityProperty, dynamicViscosityProperty };
    }
    
    public DefinitionItem[] getDefinitionItems() {
        return new DefinitionItem[0];
    }
    
    public FeatureHook[] getFeatureHooks() {
        // Returns these four hooks regardless of the turbulence model selected.
        return new FeatureHook[] { new PowerLawViscosity(), new CarreauViscosity(), new LengthScale(), new StandardKEpsilonModel() };
    }
    
    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }
    
    @Override
    public boolean solveFor(final IAnalysisOperation analysisOperation, final IApplMode applMode, final ModelEntity modelEntity) {
        // Fields that TransportExpressions rejects for the current turbulence setup are never
        // solved for; other entity kinds, and fields that pass, go to the base decision.
        if (modelEntity instanceof Field && !TransportExpressions.isAllowedForTurbulence((AppContext)applMode, (Field)modelEntity, analysisOperation)) {
            return false;
        }
        return super.solveFor(analysisOperation, applMode, modelEntity);
    }
    
    @Override
    protected EventHandler[] getEventHandlers(final AppContext appContext, final PhysicsFeature physicsFeature) {
        final PressureFieldUpdateHook pressureFieldUpdateHook = new PressureFieldUpdateHook(physicsFeature, true);
        // The pressure-field hook is appended after the handlers from the base class.
        return (EventHandler[])ArrayUtil.concat(new EventHandler[][] { super.getEventHandlers(appContext, physicsFeature), { pressureFieldUpdateHook } });
    }
    
    @Override
    public void postCreateInit(final PhysicsFeature physicsFeature) {
        super.postCreateInit(physicsFeature);
        // The base initialisation runs first, then the pressure-field update is applied once
        // immediately, without waiting for an event.
        new PressureFieldUpdateHook(physicsFeature, true).doHook();
    }
    
    public IAutoMeshSuggestion getAutoMeshSuggestion(final PhysicsFeature physicsFeature, final IApplMode applMode) {
        final AppContext appContext = (AppContext)applMode;
        // Stokes flow counts as on only when the property exists and its parameter string equals
        // "1"; the null check avoids reading a missing property.
        final boolean stokesFlow = appContext.getProp(TransportDB.Res.StokesFlowProp.name()) != null && appContext.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (applMode.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)applMode.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(appContext);
        }
        final AutoMeshSuggestion autoMeshSuggestion = new AutoMeshSuggestion();
        // Mesh size follows the turbulence model: k-epsilon and k-omega get NORMAL, SA and low-Re
        // k-epsilon get FINE, and laminar flow gets COARSE, or COARSER when Stokes flow is on.
        switch (ransModel) {
            case keps:
            case komega: {
                autoMeshSuggestion.addPreferredTable(physicsFeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
                break;
            }
            case SA:
            case lowRekeps: {
                autoMeshSuggestion.addPreferredTable(physicsFeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
                break;
            }
            default: {
                if (stokesFlow) {
                    autoMeshSuggestion.addPreferredTable(physicsFeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSER);
                    break;
                }
                autoMeshSuggestion.addPreferredTable(physicsFeature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSE);
                break;
            }
        }
        return autoMeshSuggestion;
    }
    
    public EquationDisplay createEquationDisplay(final StudyFeature studyFeature, final PhysicsFeature physicsFeature, final AppContext appContext) {
        // The same display class is returned for every study and feature passed in.
        return new TurbulenceEquations(appContext, studyFeature, true);
    }
    
    // Subclasses return true to add the stabilization hook to both hook lists.
    protected boolean hasExtraTerm() {
        return false;
    }
    
    /**
     * Dynamic viscosity definition that adds non-Newtonian choices depending on the turbulence
     * setting.
     */
    private static class DynamicViscosityProperty extends PropertyDefinition
    {
        public DynamicViscosityProperty(final PhysicalQuantityID physicalQuantityID, final ResourceDataBase... array) {
            // Passes null and an empty option table, so all extra options come from defineOptions.
            super(null, physicalQuantityID, new String[0][0], array);
        }
        
        @Override
        public void defineOptions(final PropertyBuilder propertyBuilder, final AppContext appContext) {
            // Base options are defined before the extra ones are appended.
            super.defineOptions(propertyBuilder, appContext);
            TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
            if (appContext.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
                ransModel = ((TurbulenceProperty)appContext.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(appContext);
            }
            // Non-Newtonian viscosity models are only offered for laminar flow.
            if (ransModel == TurbModelEnum.RANSModel.none) {
                // Option table has two rows, internal names then descriptions, in matching column
                // order, so power law and Carreau stay paired.
                propertyBuilder.addOptions(this.getPropertyName(), new String[][] { { TransportDB.Res.PowerLaw.name(), TransportDB.Res.Carreau.name() }, { TransportDB.Res.PowerLaw.descr(), TransportDB.Res.Carreau.descr() } });
            }
        }
    }
}
