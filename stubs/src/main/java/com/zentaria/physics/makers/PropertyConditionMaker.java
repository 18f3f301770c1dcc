// Stand-in for the Zentaria host API: a hook that applies when a property of the interface has a given value; it
// records nothing of its own.
package com.zentaria.physics.makers;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DiffusionHook;
import com.zentaria.applapi.EquationHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class PropertyConditionMaker implements DiffusionHook, FeatureHook, EquationHook {
    private final String property;
    private final String value;
    private final boolean equal;

    public PropertyConditionMaker(String property, String value, boolean equal) {
        this.property = property;
        this.value = value;
        this.equal = equal;
    }

    /** Whether the interface's property has (or, with equal false, has not) the value. */
    public boolean holds(AppContext context) {
        return context.getModelApplProp(property).getParamValue(property).get().equals(value) == equal;
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
