// Stand-in for the Zentaria host API: the base of the host's standard initial values feature (feature id ApiRes.D, the
// id that the plug-in's equation displays and update handlers name it by); the steps are ApplFeatureImpl's.
package com.zentaria.applapi.base;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.variables.VariableDB;

public class BaseFeature extends ApplFeatureImpl {
    public BaseFeature(AppContext context) {
        super(VariableDB.ApiRes.D.name(), VariableDB.ApiRes.D.descr(), context);
    }
}
