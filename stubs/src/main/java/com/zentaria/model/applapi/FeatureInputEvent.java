// Stand-in for the Zentaria host API: the event of a feature input; how an input is matched to model inputs.
package com.zentaria.model.applapi;

public class FeatureInputEvent {
    /** Whether and how the host matches an input with the model inputs of other interfaces. */
    public enum Match {
        AlwaysMatch, ModelInputMatch, Disable
    }
}
