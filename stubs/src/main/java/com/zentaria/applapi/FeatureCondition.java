// Stand-in for the Zentaria host API: a condition under which a feature is active: the interface properties it needs,
// and whether it holds for the interface's values.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;

public interface FeatureCondition extends FeatureSettings {
    String[] getRequiredProps(IApplMode mode);

    boolean isActive(Physics physics, ParameterContainer container);
}
