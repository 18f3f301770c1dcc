// Stand-in for the Zentaria host API: the base of a parameter estimation feature, that holds the experiments.
package com.zentaria.physics.opt;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.ResourceDataBase;

public abstract class ParameterEstimationFeatureBase extends ApplFeatureImpl {
    /** A feature of the resource; the flag is the host's own (the stand-in does nothing with it). */
    public ParameterEstimationFeatureBase(AppContext context, ResourceDataBase resource, boolean flag) {
        super(resource, context);
    }

    /** Whether the estimation runs in a study. */
    protected abstract boolean isEstimationEnabled();
}
