/*
 * Defines the fluid-properties domain feature for the flow physics, acting on the full space
 * dimension. Its model hooks create shape makers for velocity, pressure and optional extra fields.
 * These cover wall distance, k-epsilon quantities and a level-set or phase-field variable. The
 * physics hooks repeat the same conditions without shape makers and always add the viscosity
 * models. A pressure-field update hook runs once right after creation and is also registered as an
 * event handler. The mesh suggestion and the equation display both branch on the turbulence and
 * multiphase settings.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplModeFeature;
import com.zentaria.applapi.AutoMeshSuggestionProvider;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.domain.DomainPropertyFeature;
import com.zentaria.applapi.shape.ScalarShapeMaker;
import com.zentaria.applapi.util.ExtraSetting;
import com.zentaria.applapi.util.MaterialLink;
import com.zentaria.applapi.util.MaterialVariable;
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
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.physics.LevelSetSmoothing;
import com.zentaria.transport.physics.PhaseFieldFeature;
import com.zentaria.transport.boundary.CarreauViscosity;
import com.zentaria.transport.flow.boundary.StandardKEpsilonModel;
import com.zentaria.transport.boundary.LengthScale;
import com.zentaria.transport.boundary.PowerLawViscosity;
import com.zentaria.transport.boundary.SurfaceTensionInterface;
import com.zentaria.transport.boundary.TurbulentTransport;
import com.zentaria.transport.equations.LevelSetEquation;
import com.zentaria.transport.equations.PhaseFieldEquations;
import com.zentaria.transport.equations.TurbulenceEquations;
import com.zentaria.transport.util.PressureFieldUpdateHook;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

public class FluidFeature extends DomainPropertyFeature implements ApplModeFeature, AutoMeshSuggestionProvider
{
    public FluidFeature(AppContext mode) throws FlException {
        super(TransportDB.Res.FluidProperties.name(), TransportDB.Res.FluidProperties.descr(), TransportDB.Res.FluidProperties.shortName(), mode);
    }

    /**
     * The swirl flag is read only for axisymmetric models and is true only when the SwirlFlow
     * setting equals "1". It is passed to the velocity shape maker.
     */
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext mode) {
        boolean swirlFlow = false;
        if (mode.isAxisymmetric()) {
            swirlFlow = mode.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1");
        }

        Vector features = new Vector();
        features.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, mode, swirlFlow));
        features.add(new ScalarShapeMaker(PhysicalQuantityID.PRESSURE, mode));
        // Saved models that switched off distance-based initialization keep no wall distance variable
        if (!mode.getModel().isSavePoint() || !mode.getModelApplProp(TransportDB.Res.DistanceBasedInitialization.name()).getString(TransportDB.Res.DistanceBasedInitialization.name()).equals("0")) {
            // Example of the condition above: a model that is not a save point always gets these
            // hooks. A save point gets them when DistanceBasedInitialization is anything but "0".
            features.add(new ScalarShapeMaker(PhysicalQuantityID.RECIPROCALLENGTH_I, mode));
            features.add(new LengthScale(true));
        }

        // For k-epsilon, the k and epsilon shape makers are added before the model hooks that use
        // those fields.
        if (this.hasKEpsilonModel(mode)) {
            features.add(new ScalarShapeMaker(PhysicalQuantityID.TURBULENTKINETICENERGY, mode));
            features.add(new ScalarShapeMaker(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, mode));
            features.add(new StandardKEpsilonModel());
            features.add(new RansTurbulence());
        }

        // Level set and phase field are exclusive through else-if; any other MultiphaseFlowModel
        // value adds no multiphase fields.
        if (mode.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
            features.add(new ScalarShapeMaker(PhysicalQuantityID.LEVELSETVARIABLE, mode));
            features.add(new LevelSetSmoothing(false));
        } else if (mode.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())) {
            features.add(new ScalarShapeMaker(PhysicalQuantityID.PHASEFIELDVARIABLE, mode));
            features.add(new ScalarShapeMaker(PhysicalQuantityID.PHASEFIELDHELPVARIABLE, mode));
            features.add(new PhaseFieldFeature(false));
        }

        // Turbulent transport and stabilization are added in every case, after all conditional
        // hooks.
        features.add(new TurbulentTransport());
        features.add(new StabilizationFeature2());
        return (ModelHook[])features.toArray(new ModelHook[features.size()]);
    }

    /**
     * Physics hooks contain no shape makers. Surface tension, transport, stabilization and both
     * viscosity models for indices 1 and 2 are added unconditionally.
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext mode) {
        Vector features = new Vector();
        features.add(new SurfaceTensionInterface());
        features.add(new TurbulentTransport());
        features.add(new StabilizationFeature2());
        features.add(new CarreauViscosity(1));
        features.add(new CarreauViscosity(2));
        features.add(new PowerLawViscosity(1));
        features.add(new PowerLawViscosity(2));
        // Uses the same save-point test as getModelHooks, so the wall-distance length scale
        // appears in both lists or in neither.
        if (!mode.getModel().isSavePoint() || !mode.getModelApplProp(TransportDB.Res.DistanceBasedInitialization.name()).getString(TransportDB.Res.DistanceBasedInitialization.name()).equals("0")) {
            features.add(new LengthScale(true));
        }

        if (mode.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
            features.add(new LevelSetSmoothing(false));
        } else if (mode.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())) {
            features.add(new PhaseFieldFeature(false));
        }

        // Here the k-epsilon hooks come after the multiphase hooks, whereas getModelHooks adds
        // them before.
        if (this.hasKEpsilonModel(mode)) {
            features.add(new StandardKEpsilonModel());
            features.add(new RansTurbulence());
        }

        return (PhysicsHook[])features.toArray(new PhysicsHook[features.size()]);
    }

    public int[] getDimensions(AppContext mode, int index) {
        // Domain features act on the full space dimension, e.g. 3 in a 3D model.
        return new int[]{mode.getSDimMax()};
    }

    /**
     * Returns density and viscosity for each of the two fluids in the order rho1, mu1, rho2, mu2.
     * Each is linked to its fluid material. Only the viscosities list Carreau and PowerLaw as
     * alternative resources.
     */
    public MaterialVariable[] getVariableGroups() {
        MaterialVariable rho1 = new MaterialVariable(TransportDB.Var.rho1, new ResourceDataBase[0]);
        rho1.setMaterial(TransportDB.Res.Fluid1);
        MaterialVariable mu1 = new MaterialVariable(TransportDB.Var.mu1, new ResourceDataBase[]{TransportDB.Res.Carreau, TransportDB.Res.PowerLaw});
        mu1.setMaterial(TransportDB.Res.Fluid1);
        MaterialVariable rho2 = new MaterialVariable(TransportDB.Var.rho2, new ResourceDataBase[0]);
        rho2.setMaterial(TransportDB.Res.Fluid2);
        MaterialVariable mu2 = new MaterialVariable(TransportDB.Var.mu2, new ResourceDataBase[]{TransportDB.Res.Carreau, TransportDB.Res.PowerLaw});
        mu2.setMaterial(TransportDB.Res.Fluid2);
        return new MaterialVariable[]{rho1, mu1, rho2, mu2};
    }

    protected ApplModeFeature[] getModeList() {
        return new ApplModeFeature[]{this};
    }

    public ExtraSetting[] getExtraSettings() {
        return new ExtraSetting[0];
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{
                new SurfaceTensionInterface(),
                new LevelSetSmoothing(false),
                new PhaseFieldFeature(false),
                new MaterialLink(TransportDB.Res.Fluid1),
                new MaterialLink(TransportDB.Res.Fluid2),
                new CarreauViscosity(1),
                new CarreauViscosity(2),
                new PowerLawViscosity(1),
                new PowerLawViscosity(2),
                new StandardKEpsilonModel(),
                new LengthScale(true),

        };
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[0];
    }

    @Override
    public boolean solveFor(IAnalysisOperation operation, IApplMode mode, ModelEntity entity) {
        if (entity instanceof Field && !TransportExpressions.isAllowedForTurbulence((AppContext)mode, (Field)entity, operation)) {
            return false;
        } else {
            return super.solveFor(operation, mode, entity);
        }
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext mode, PhysicsFeature feature) {
        // A new hook is appended after the inherited handlers, so the pressure field is updated on
        // events.
        PressureFieldUpdateHook hook = new PressureFieldUpdateHook(feature, true);
        return (EventHandler[])ArrayUtil.concat(new EventHandler[][]{super.getEventHandlers(mode, feature), {hook}});
    }

    @Override
    public void postCreateInit(PhysicsFeature feature) {
        // The inherited initialization runs first, then the hook is run once so the pressure field
        // is set immediately rather than waiting for an event.
        super.postCreateInit(feature);
        PressureFieldUpdateHook hook = new PressureFieldUpdateHook(feature, true);
        hook.doHook();
    }

    public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode applMode) {
        AppContext mode = (AppContext)applMode;
        // Stokes flow counts only when the property exists and its parameter value is "1".
        boolean stokesFlow = mode.getProp(TransportDB.Res.StokesFlowProp.name()) != null && mode.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
        AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
        // k-epsilon takes priority: it selects the FINER CFD table even when Stokes flow is on.
        // Stokes flow alone gives NORMAL, and every other case gives FINE.
        if (this.hasKEpsilonModel(mode)) {
            suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINER);
        } else if (stokesFlow) {
            suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
        } else {
            suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
        }

        return suggestion;
    }

    public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext mode) {
        // Turbulence equations form the base display. At most one multiphase equation set is
        // attached as a delegate, and none for other multiphase settings.
        EquationDisplay solverFeatures = new TurbulenceEquations(mode, study, true);
        if (mode.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField.name())) {
            solverFeatures.addDelegate(new PhaseFieldEquations(mode, study, true, false));
        } else if (mode.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) {
            solverFeatures.addDelegate(new LevelSetEquation(mode, study, true, false));
        }


        return solverFeatures;
    }

    /**
     * Only the keps model returns true; lowRekeps, komega, SA and a missing turbulence property
     * all return false.
     */
    private boolean hasKEpsilonModel(AppContext mode) {
        TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
        if (mode.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            ransModel = ((TurbulenceProperty)mode.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(mode);
        }

        if (ransModel == TurbModelEnum.RANSModel.keps) {
            return true;
        } else {
            return false;
        }
    }
}
