// Stand-in for the Zentaria host API: a feature's link to a material (or material list, phase ...): a property named
// after
// the resource, with its label, default and the resources it includes.
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.param.ScalarSpec;

import java.util.ArrayList;
import java.util.List;

public class MaterialLink implements FeatureHook {
    private final ResourceDataBase resource;
    private String label;
    private String defaultValue;
    private final List<String> included = new ArrayList<>();

    public MaterialLink(ResourceDataBase resource) {
        this.resource = resource;
        this.label = resource.descr();
    }

    public MaterialLink withLabel(VariableDB.ApiRes label) {
        this.label = label.descr();
        return this;
    }

    public MaterialLink withDefault(VariableDB.ApiRes value) {
        this.defaultValue = value.name();
        return this;
    }

    public MaterialLink withResource(VariableDB.ApiRes more) {
        included.add(more.name());
        return this;
    }

    public MaterialLink include(VariableDB.ApiRes more) {
        return withResource(more);
    }

    public MaterialLink build(VariableDB.ApiRes more) {
        return withResource(more);
    }

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.declare(resource.name(), new ScalarSpec(label));
    }

    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context) {
        if (defaultValue != null) {
            builder.setDefault(resource.name(), defaultValue);
        }
    }

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context) {
    }

    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {
        for (String more : included) {
            builder.addDependencyText(resource.name(), "includes " + more);
        }
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }
}
