// Stand-in for the Zentaria host API: a hook that applies when an interface property has a value (property, value,
// whether the interface's inputs follow it); it records the condition and offers no inputs of its own.
package com.zentaria.physics.makers;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelInputProvider;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ModelInput;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class PropertyDependentFeature implements FeatureHook, PhysicsHook, ModelInputProvider {
    public final String property;
    public final String value;
    public final boolean inputs;

    public PropertyDependentFeature(String property, String value, boolean inputs) {
        this.property = property;
        this.value = value;
        this.inputs = inputs;
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }

    public ModelInput[] getModelInputs() {
        return new ModelInput[0];
    }
}
