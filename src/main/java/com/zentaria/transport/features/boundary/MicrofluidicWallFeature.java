/*
 * Defines an exclusive boundary feature, placed one dimension below the geometry's maximum space
 * dimension, whose behaviour is driven by a single BoundaryCondition selector. The choices offered
 * and the default picked both depend on the context's turbulence property: without a RANS model
 * only the electroosmotic and slip velocity conditions are listed, and with one the no-slip,
 * moving and sliding wall conditions are listed. When the model is built, the chosen condition
 * decides which hooks are returned. The two velocity conditions get a forced velocity assignment
 * and a matching physics hook, and the wall conditions get extra wall hooks under the low-Reynolds
 * k-epsilon model. It also supplies temperature and electric field helpers and a mesh suggestion
 * that depends on the Stokes flow setting.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;
import com.zentaria.applapi.util.FeatureHelper;
import com.zentaria.applapi.util.FeatureSelectionFilter;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.boundary.ElectroosmoticFeature;
import com.zentaria.transport.boundary.ElectroosmoticSlipSettings;
import com.zentaria.transport.boundary.GasFlowConstraint;
import com.zentaria.transport.boundary.SlipFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.WallElementSetBuilder;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class MicrofluidicWallFeature extends ApplFeatureImpl
    implements FeatureHook {


    /**
     * The feature's identity is taken from the MicrofluidicWallConditions resource.
     */
    public MicrofluidicWallFeature(AppContext apiCxt) {
        super(TransportDB.Res.MicrofluidicWallConditions, apiCxt);
    }

    /**
     * Returns a single dimension, one below the context's maximum space dimension, whatever the
     * constraint; for example, a maximum of 3 gives {2}.
     */
    public int[] getDimensions(AppContext apicontext, int constraint) {
        return new int[] { apicontext.getSDimMax() - 1 };
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    @Override
    public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature feature) {
       return new FeatureSelectionFilter(physics, feature,
               new String[] { TransportDB.Res.PorousMatrixProperties.name() }, false);
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext apiCxt) {
        // Import the RANS model we are using
        TurbModelEnum.RANSModel rans = TurbModelEnum.RANSModel.none;
        // rans stays none when the context has no turbulence property, so the wall-condition
        // branch below then adds no hooks.
        if (apiCxt.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            TurbulenceProperty prop = (TurbulenceProperty)
                                      apiCxt.getProp(TransportDB.Res.TurbulenceProperty.name());
            // Get the model type used for turbulence.
            rans = prop.getRansModel(apiCxt);
        }

        // Hooks of mixed kinds are collected in one list; the returned array is sized to exactly
        // what was added and is empty when no condition matched.
        Vector<Object> result = new Vector<Object>();
        // Assign the slip velocity to the velocity field
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(
                              TransportDB.Res.ElectroosmoticVelocity.name()) ||
            feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(
                              TransportDB.Res.SlipVelocity.name())) {
            // The same forced assignment of ubnd to the velocity quantity serves both velocity
            // conditions; getPhysicsHooks adds the matching electroosmotic or slip hook for the
            // same two values.
            result.add(new VariableAssign(PhysicalQuantityID.VELOCITY,
                                          TransportDB.Var.ubnd).setForced(true));
        }
        // Assign the initial value for turbulence variables on walls
        if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name()) ||
            feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.MovingWall.name()) ||
            feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.SlidingWall.name())) {
            // Only lowRekeps adds hooks here; any other RANS value, including none, gives a wall
            // condition no model hooks, so NoSlip with rans none returns an empty array.
            switch (rans) {
                case lowRekeps:
                    // The k0 assignment, the wall element set builder and the gas flow constraint
                    // are added together and in this order.
                    result.add(new VariableAssign(TransportDB.Var.k0));
                    result.add(new WallElementSetBuilder());
                    result.add(new GasFlowConstraint());
                    break;
                default:
                    break;
            }
        }
        return result.toArray(new ModelHook[result.size()]);
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physFeat, AppContext apiCxt) {
        // The else-if makes the two velocity conditions exclusive, so at most one physics hook is
        // returned, and every wall condition returns an empty array.
        Vector<Object> result = new Vector<Object>();
        // ElectroosmoticFeature IS active if boundary conditions is
        // an ElectroosmoticVelocity.
        if (physFeat.getString(TransportDB.Res.BoundaryCondition.name()).
            equals(TransportDB.Res.ElectroosmoticVelocity.name())) {
            result.add(new ElectroosmoticFeature());
        }
        else if (physFeat.getString(TransportDB.Res.BoundaryCondition.name()).
            equals(TransportDB.Res.SlipVelocity.name())) {
            result.add(new SlipFeature());
        }
        return result.toArray(new PhysicsHook[result.size()]);
    }

    /**
     * This function provides the license requirements for this feature.
     */
    public LicenseType[] licenseRequirements() {
        return new LicenseType[] {LicenseType.CFD, LicenseType.MICROFLUIDICS, LicenseType.MEMS};
    }

    @Override
    public DomainType[] getDomainTypes(int dim, AppContext apicontext) {
        // The feature is limited to fluid and multiphase domains for every dimension.
        return new DomainType[] {DomainType.FLUID, DomainType.MULTIPHASE};
    }

    protected FeatureHook[] getFeatureHooks() {
        // Hook order is the temperature and electric field helpers, then the electroosmotic slip
        // settings, then this feature's own property definitions, then the standard hook. The
        // temperature helper gets one row holding "273" and the electric field helper three
        // single-entry rows of "0".
        return new FeatureHook[] {
            new FeatureHelper(PhysicalQuantityID.TEMPERATURE,
                  new String[][] {{ "273"}}),
            new FeatureHelper(PhysicalQuantityID.ELECTRICFIELD,
                  new String[][] {{ "0"}, { "0"}, { "0"}}),
            new ElectroosmoticSlipSettings(),
            // Settings
            this,
            new StandardFeatureHook()
            };
    }

    /**
     * Enables the wall velocity only for the slip velocity condition.
     *
     * @param pb (output) property builder
     */
    public void defineDependencies(PropertyBuilder pb,
                                  AppContext apiCxt) {
        pb.addDependency(TransportDB.Var.uwall.name(),
                      TransportDB.Res.BoundaryCondition.name(), new String[] {TransportDB.Res.SlipVelocity.name()},
                      false);
    }

    public void setDefaults(PropertyBuilder pb, AppContext apiCxt) {
        // SlipVelocity is the default unless a turbulence property exists and reports turbulent
        // flow, in which case NoSlip is used; laminar flow, or no turbulence property at all,
        // keeps SlipVelocity.
        String bc = TransportDB.Res.SlipVelocity.name();
        if (apiCxt.hasProp(TransportDB.Res.TurbulenceProperty.name()) &&
            ((TurbulenceProperty) apiCxt.getProp(TransportDB.Res.TurbulenceProperty.name())).isTurbulent(apiCxt)) {
            bc = TransportDB.Res.NoSlip.name();
        }
        pb.setDefault(TransportDB.Res.BoundaryCondition.name(), bc);
    }

    public void defineGroups(PropertyBuilder pb, AppContext apiCxt) {
        // No action
    }

    public void defineParameters(PropertyBuilder pb, AppContext apiCxt) {

    }

    public void defineOptions(PropertyBuilder pb, AppContext apiCxt) {
        // Import turbulence parameters from properties. Get the model type
        TurbModelEnum.RANSModel rans = TurbModelEnum.RANSModel.none;
        if (apiCxt.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            TurbulenceProperty prop = (TurbulenceProperty)
                                      apiCxt.getProp(
                                              TransportDB.Res.TurbulenceProperty.name());

            rans = prop.getRansModel(apiCxt);
        }

        // Names and descriptions are appended in lockstep, so index i of each refers to the same
        // choice when setChoices receives them as a two-row array.
        FlStringList names = new FlStringList(0),
                     descriptions = new FlStringList(0);

        // With no turbulence property, rans is none and the list holds two choices,
        // ElectroosmoticVelocity and SlipVelocity; with any RANS model it holds three, NoSlip,
        // MovingWall and SlidingWall.
        if (rans == TurbModelEnum.RANSModel.none) {
            // In non active turbulence mode, a velocity field condition is possible
            names.append(TransportDB.Res.ElectroosmoticVelocity.name());
            descriptions.append(TransportDB.Res.ElectroosmoticVelocity.descr());

            names.append(TransportDB.Res.SlipVelocity.name());
            descriptions.append(TransportDB.Res.SlipVelocity.descr());
        }
        else {
            // In active turbulence mode, the wall conditions are possible
            names.append(TransportDB.Res.NoSlip.name());
            descriptions.append(TransportDB.Res.NoSlip.descr());
            names.append(TransportDB.Res.MovingWall.name());
            descriptions.append(TransportDB.Res.MovingWall.descr());
            names.append(TransportDB.Res.SlidingWall.name());
            descriptions.append(TransportDB.Res.SlidingWall.descr());
        }

        pb.setChoices(TransportDB.Res.BoundaryCondition.name(),
                                 new String[][] {names.toStringArray(), descriptions.toStringArray()});
    }


    /**
     * This method returns an automesh suggestion object.
     *
     * @param feature    Feature for which the suggestion is related
     * @param mode       The mode containing the feature
     * @return The automesh suggestion object
     */
    public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature,
                                                     IApplMode mode) {
        AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
        // The mode passed in must also be an AppContext, since it is cast directly.
        AppContext apiCxt = (AppContext) mode;
        boolean isStokesFlow = false;
        // Import flow selection parameters of the StokesFlowProp
        PhysicsProp stokesPhysProp = null;
        // The Stokes flag is set only when StokesFlowProp exists and its parameter of the same
        // name reads exactly "1"; any other value, or no such property, takes the non-Stokes
        // branch.
        if (apiCxt.getProp(TransportDB.Res.StokesFlowProp.name()) != null) {
            stokesPhysProp = apiCxt.getModelApplProp(
                TransportDB.Res.StokesFlowProp.name());
            if (stokesPhysProp.getParamValue(TransportDB.Res.StokesFlowProp.name()).
                getString().equals("1")) {
                isStokesFlow = true;
            }
        }
        // Stokes flow picks the NORMAL CFD table and the other branch picks FINE. In both branches
        // the boundary layer call uses the feature's selection inside the mode's selection, but
        // each branch passes its own numeric arguments.
        if (isStokesFlow) {
            suggestion.addPreferredTable(feature.selection(),
                HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
            suggestion.addBoundaryLayer(feature.getApplmode().selection(),
                feature.selection(), 2, 1.2, 5.0);
        }
        else {
            suggestion.addPreferredTable(feature.selection(),
                        HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
            suggestion.addBoundaryLayer(feature.getApplmode().selection(),
                feature.selection(), 3, 1.2, 4.0);
        }
        return suggestion;
    }
}
