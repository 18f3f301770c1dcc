// Stand-in for the Zentaria host API: a condition under which a feature is available: the interface properties it
// reads, and whether it holds for the interface's values.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;

public interface ActivationCondition extends FeatureSettings, SyncCondition {
    String[] getPropNames(IApplMode mode);

    boolean isSatisfied(Physics physics, ParameterContainer container);
}
