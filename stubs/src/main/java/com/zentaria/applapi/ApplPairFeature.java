// Stand-in for the Zentaria host API: the base of a feature on pairs of boundaries; the steps are PairFeature's.
package com.zentaria.applapi;

import com.zentaria.model.applapi.ResourceDataBase;

public class ApplPairFeature extends PairFeature {
    public ApplPairFeature(ResourceDataBase resource, AppContext context) {
        super(resource, context);
    }

    /** The host's standard settings of the pair feature; see PairFeature.PairHook. */
    public static class Handler extends PairHook {
        public Handler(PairFeature feature) {
            super(feature);
        }
    }
}
