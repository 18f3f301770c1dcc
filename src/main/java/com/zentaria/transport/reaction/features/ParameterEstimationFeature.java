/*
 * Sets up parameter estimation for reaction models on top of ParameterEstimationFeatureBase. It
 * requires a REACTION license, uses the standard GUI and keeps estimation always enabled, and its
 * only sub-feature is one ExperimentFeature.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.physics.opt.ParameterEstimationFeatureBase;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

/**
 * Parameter estimation feature
 */
public class ParameterEstimationFeature extends ParameterEstimationFeatureBase {

    /**
     * Constructor of the feature.
     *
     * @param aAppCtx the application context.
     */
    public ParameterEstimationFeature(AppContext aAppCtx) {
        // Passes the ParameterEstimation resource and true to the base constructor.
        super(aAppCtx, RelDB.Res.ParameterEstimation, true);
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION};
    }

    /**
     * No customized GUI.
     */
    public boolean useCustomizedGui(IApplMode mode) {
        return false;
    }

    /**
     * Add the experiment feature.
     *
     * @see ParameterEstimationFeatureBase#createChildFeatures(com.zentaria.applapi.AppContext)
     */
    public ApplFeatureImpl[] getSubFeatures(AppContext aAC) {
        // A new ExperimentFeature is built on every call; toArray copies the raw Vector into an
        // ApplFeatureImpl array of length one.
        Vector childFeatures = new Vector();
        childFeatures.add(new ExperimentFeature(aAC));
        return (ApplFeatureImpl[]) childFeatures.toArray(new ApplFeatureImpl[0]);
    }

    protected boolean isEstimationEnabled() {
        return true;
    }
}
