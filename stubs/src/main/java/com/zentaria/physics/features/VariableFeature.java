// Stand-in for the Zentaria host API: the host's sub-feature that declares one variable of its parent (e.g. the
// out-of-plane thickness), under an activation condition.
package com.zentaria.physics.features;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.util.license.LicenseType;

public class VariableFeature extends ApplFeatureImpl {
    public VariableFeature(VariableDataBase var, AppContext context, ActivationCondition condition, LicenseType[] licenses,
                           String[] defaults) {
        super(var.name(), var.descr(), var.name(), context);
    }
}
