// Stand-in for the Zentaria host API: the host's maker of the features that go with one value of a property (e.g. the
// ideal gas of a fluid type); it defines nothing itself.
package com.zentaria.physics.makers;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureInterface;
import com.zentaria.applapi.FeatureMaker;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class PropertyValueMaker implements FeatureInterface, FeatureMaker, FeatureHook, PhysicsHook {
    private final String property;
    private final String value;

    public PropertyValueMaker(String property, String value, boolean exclusive) {
        this.property = property;
        this.value = value;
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

    @Override
    public String toString() {
        return property + "=" + value;
    }
}
