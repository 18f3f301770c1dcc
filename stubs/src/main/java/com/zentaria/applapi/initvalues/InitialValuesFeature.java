// Stand-in for the Zentaria host API: the base of the initial values of an interface (named by its class); the steps
// are ApplFeatureImpl's, and it is a FeatureHook with the host's plain default for each step.
package com.zentaria.applapi.initvalues;

import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;

public class InitialValuesFeature extends ApplFeatureImpl implements FeatureHook {
    /** The fields whose initial values the feature declares. */
    protected final java.util.List<String> initFields = new java.util.ArrayList<>();

    public InitialValuesFeature(AppContext context) {
        super(context);
    }

    /** The host's default: one initial value per field of the interface, a vector of the field's components, 0 each. */
    public void defineParameters(PropertyBuilder builder, AppContext context) {
        for (com.zentaria.model.internal.physics.PhysicsField field : context.getModelApplMode().field()) {
            builder.addParam(field.field(), new com.zentaria.model.param.VectorSpec(field.component().length,
                    "Initial_value_" + field.field())).setPhysicalIdentifier(java.util.Arrays.stream(
                    com.zentaria.model.internal.physics.PhysicalQuantityID.values())
                    .filter(q -> q.fieldName().equals(field.getApplfieldID())).findFirst().orElse(null));
            builder.setDefault(field.field(), String.join(",",
                    com.zentaria.util.methods.ArrayUtil.filled(field.component().length, "0")));
        }
    }

    /** The host's default for each other property step: nothing of its own. */
    public void setDefaults(PropertyBuilder builder, AppContext context) {
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    /** The host's physics hook: the initial value of each component of the fields that addFieldInit notes. */
    @Override
    public com.zentaria.applapi.PhysicsHook[] getPhysicsHooks(com.zentaria.model.internal.physics.PhysicsFeature feature,
                                                             AppContext context) {
        return new com.zentaria.applapi.PhysicsHook[]{(model, appContext, physicsFeature) -> {
            for (String fieldTag : initFields) {
                com.zentaria.model.internal.physics.PhysicsField field = appContext.getModelApplMode().field(fieldTag);
                for (String component : field == null ? new String[] { fieldTag } : field.component()) {
                    model.getInit().set(component, physicsFeature.getString(component));
                }
            }
        }};
    }

    /** Declares the initial value (default 0) of each component of the field, and notes the field. */
    protected void addFieldInit(PropertyBuilder builder, AppContext context, com.zentaria.model.applapi.UnitConverter converter, String fieldTag) {
        initFields.add(fieldTag);
                com.zentaria.model.internal.physics.PhysicsField field = context.getModelApplMode().field(fieldTag);
                for (String component : field == null ? new String[] { fieldTag } : field.component()) {
                    builder.addParam(component, "Initial_value_" + component);
                    builder.setDefault(component, "0");
                }
    }
}
