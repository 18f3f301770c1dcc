package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.MultiphaseEquationBuilder;
import com.zentaria.transport.equations.TurbulenceEquations;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.equations.TwoPhaseEquations2;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

/**
 * Feature which adds the gravity vector and initializes it to minus the acceleration
 * of gravity along the vertical axis.
 *
 */

public class GravityFeature extends com.zentaria.applapi.FeatureBase
        implements FeatureHook, PhysicsHook {

    /**
     * Constructor associates the feature name, with the feature description to use as
     * label inside the code generation.
     *
     * @param context     the context of the application mode / modelnodes
     */
    public GravityFeature(com.zentaria.applapi.AppContext context) {
        super(TransportDB.Res.Gravity.name(),
                TransportDB.Res.Gravity.descr(),
                TransportDB.Res.Gravity.shortName(), context);

    }

    /**
     * Returns the features which also should be inited with this feature
     *
     * @param p the physics feature involved
     * @return a list of features to init.
     */
    public ModelHook[] getModelHooks(PhysicsFeature p, com.zentaria.applapi.AppContext context) {
        return new ModelHook[0];
    }

    /**
     * Return the list of internal features
     *
     * @return internal list as array
     */
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature p,
                                            com.zentaria.applapi.AppContext context) {

        // The feature is its own physics hook, so its variable and equation callbacks run on this
        // instance.
        PhysicsHook[] fea = new PhysicsHook[1];

        fea[0] = this;

        return fea;
    }

    /**
     * Returns an array with the number of dimensions allowed for the feature.
     *
     * @param context the context
     * @return an array holding the number of space dimensions
     */
    public int[] getDimensions(com.zentaria.applapi.AppContext context, int feainvokecnt) {
        // Only the model's current space dimension is allowed, so the feature is offered at
        // exactly one dimension.
        return new int[]{context.getNSDims()};
    }

    /**
     * Gets the feature type.
     *
     * @return always EXCLUSIVE
     */
    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    protected FeatureHook[] getFeatureHooks() {
        FeatureHook[] hooks = {this};
        return hooks;
    }

    // define the variable for the gravity
    public void defineVariables(Appl2Model m,
                                   com.zentaria.applapi.AppContext context,
                                   PhysicsFeature p) {

        // The single feature variable g holds the vector whose default is set in setDefaults and
        // which is registered in defineParameters.
        m.defineFeatureVariable(TransportDB.Var.g.name(), p,
                m.varAssign().add(true));


    }

    /**
     * Returns the feature names that overwrite this feature.
     */
    @Override
    public String[] getOverwrittenBy(IApplMode m,
                                     int var_topo) {
        // The feature lists its own name, so another Gravity feature overrides this one. This
        // matches the EXCLUSIVE type.
        return new String[]{TransportDB.Res.Gravity.name()};

    }

    @Override
    public void defineDependencies(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
    }

    @Override
    public void setDefaults(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        // Axisymmetric and 3D models put gravity on the third component, while 2D planar models
        // put it on the second. For example, 2D planar gives {0, -g_const, 0}. All three cases set
        // three components.
        if (context.isAxisymmetric() || context.getNSDims() == 3) {
            builder.setDefaultVector(TransportDB.Var.g.name(), new String[]{"0", "0",
                    "-" + PhysicalConstantID.ACCELERATION_OF_GRAVITY.varName()});
        } else {
            builder.setDefaultVector(TransportDB.Var.g.name(), new String[]{"0",
                    "-" + PhysicalConstantID.ACCELERATION_OF_GRAVITY.varName(), "0"});
        }
    }

    @Override
    public void defineGroups(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
    }

    @Override
    public void defineParameters(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
        builder.addVariable(TransportDB.Var.g);
    }

    @Override
    public void defineOptions(com.zentaria.applapi.PropertyBuilder builder, com.zentaria.applapi.AppContext context) {
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{};
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature frame, PhysicsFeature p, com.zentaria.applapi.AppContext context) {
        // The checks use substring matching and the first match wins, so an ID containing more
        // than one of these keys gets the earlier display. Any other mode gets null.
        if (context.getModelApplMode().getApplmodeID().contains("BubblyFlow")) {
            return new TwoPhaseEquations2(context, frame, p);
        } else if (context.getModelApplMode().getApplmodeID().contains("MixtureModel")) {
            return new MultiphaseEquationBuilder(context, frame, p);
        } else if (context.getModelApplMode().getApplmodeID().contains("TwoPhaseFlow")) {
            return new TurbulenceEquations(context, frame, p);
        } else if (context.getModelApplMode().getApplmodeID().contains("EulerEuler")) {
            return new TwoPhaseEquations(context, frame, p);
        } else {
            return null;
        }

    }
}
