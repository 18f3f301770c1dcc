// Stand-in for the Zentaria host API: a property of the interface that is one choice: it declares the choice (named as
// the property), its allowed values with their descriptions, and the first value as default.
package com.zentaria.applapi.nodes;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplPropImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.SDimType;

public class ChoiceProperty extends ApplPropImpl implements FeatureHook {
    private final String[] values;
    private final String[] valueDescrs;
    private final String choiceDescr;
    private final SDimType[] dims;

    public ChoiceProperty(String name, String descr, String[] values, String[] valueDescrs, String choiceDescr,
            AppContext context, SDimType[] dims) {
        super(name, descr, context);
        this.values = values.clone();
        this.valueDescrs = valueDescrs.clone();
        this.choiceDescr = choiceDescr;
        this.dims = dims.clone();
    }

    @Override
    public SDimType[] getSupportedDims() {
        return dims.length == 0 ? super.getSupportedDims() : dims.clone();
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addParam(getName(), choiceDescr);
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
        builder.setDefault(getName(), values[0]);
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
        builder.setAllowed(getName(), new String[][]{values, valueDescrs});
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }
}
