// Stand-in for the Zentaria host API: a feature that needs properties of its physics interface.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IApplMode;

public interface ModeDependentFeature {
    String[] getRequiredModeProps(IApplMode mode);
}
