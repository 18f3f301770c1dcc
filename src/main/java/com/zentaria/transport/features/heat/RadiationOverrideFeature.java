/*
 * Acts as RadiationFeature but reports its own name, instead of RadiationGroup, as the feature
 * that overrides it.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.IApplMode;

public class RadiationOverrideFeature extends RadiationFeature {
    
    public RadiationOverrideFeature(AppContext context, boolean surfaceToSurface) {
            super(context , surfaceToSurface);
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int i) {
        return new String[] {getName()};
    }
}
