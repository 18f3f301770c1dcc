// Stand-in for the Zentaria host API: a property that a feature declares for a variable or a quantity: its default, its
// models (the allowed values) and the material or phase it is taken from.
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PropertyDefinition implements FeatureHook {
    private final VariableDataBase var;
    private final IPhysicalQuantity quantity;
    private final String[][] defaultValue;
    private final List<ResourceDataBase> models = new ArrayList<>();
    private ResourceDataBase material;
    private ResourceDataBase phase;
    private FeatureInputEvent.Match match = FeatureInputEvent.Match.ModelInputMatch;

    /** The property of the variable (or, where it is null, of the quantity). */
    public PropertyDefinition(VariableDataBase var, IPhysicalQuantity quantity, String[][] defaultValue,
                              ResourceDataBase... models) {
        this.var = var;
        this.quantity = quantity;
        this.defaultValue = defaultValue;
        this.models.addAll(Arrays.asList(models));
    }

    public PropertyDefinition(VariableDataBase var, ResourceDataBase[] models) {
        this(var, null, new String[0][], models);
    }

    public PropertyDefinition(IPhysicalQuantity quantity, ResourceDataBase[] models) {
        this(null, quantity, new String[0][], models);
    }

    public PropertyDefinition(VariableDataBase var, String[][] defaultValue) {
        this(var, null, defaultValue);
    }

    public PropertyDefinition(IPhysicalQuantity quantity, String[][] defaultValue) {
        this(null, quantity, defaultValue);
    }

    public String getPropertyName() {
        return var != null ? var.name() : quantity.varName();
    }

    public IPhysicalQuantity quantity() {
        return quantity != null ? quantity : var.id();
    }

    /** How the host matches the input with the model inputs of other interfaces. */
    public void setMatch(FeatureInputEvent.Match match) {
        this.match = match;
    }

    public FeatureInputEvent.Match getMatch() {
        return match;
    }

    /** The material (a material link of the feature) that the value is taken from. */
    public void setMaterial(ResourceDataBase material) {
        this.material = material;
    }

    public void addMaterial(ResourceDataBase material) {
        setMaterial(material);
    }

    public void setMaterials(ResourceDataBase[] materials) {
        material = materials.length > 0 ? materials[0] : null;
    }

    public void setPhase(ResourceDataBase phase) {
        this.phase = phase;
    }

    public void addResource(ResourceDataBase model) {
        models.add(model);
    }

    public void setResources(ResourceDataBase[] replacement) {
        models.clear();
        models.addAll(Arrays.asList(replacement));
    }

    private ParamSpec spec() {
        if (var != null) {
            return var.spec();
        }
        return quantity instanceof PhysicalQuantityID ? ((PhysicalQuantityID) quantity).spec()
                : new ScalarSpec(quantity.descr());
    }

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.declare(getPropertyName(), spec());
    }

    /** The default, as text (arrays comma-separated). */
    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context) {
        List<String> values = new ArrayList<>();
        for (String[] row : defaultValue) {
            values.addAll(Arrays.asList(row));
        }
        if (!values.isEmpty()) {
            builder.setDefault(getPropertyName(), String.join(",", values));
        }
    }

    /** The models given are the property's allowed values. */
    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context) {
        if (!models.isEmpty()) {
            String[][] options = new String[2][models.size()];
            for (int i = 0; i < models.size(); i++) {
                options[0][i] = models.get(i).name();
                options[1][i] = models.get(i).descr();
            }
            builder.setAllowed(getPropertyName(), options);
        }
    }

    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {
        if (material != null) {
            builder.addDependencyText(getPropertyName(), "from material " + material.name());
        }
        if (phase != null) {
            builder.addDependencyText(getPropertyName(), "of phase " + phase.name());
        }
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }
}
