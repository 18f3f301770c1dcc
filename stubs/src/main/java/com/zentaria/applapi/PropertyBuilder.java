// Stand-in for the Zentaria host API: records each property that a feature declares, its default, its allowed values,
// its dependencies and groups, and writes the defaults into the feature's values.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IUnitProvider;
import com.zentaria.model.applapi.IValidValueProvider;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.util.license.LicenseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyBuilder {
    /** A declared property. */
    public static final class Property {
        public final String name;
        public final ParamSpec spec;
        public String defaultValue = "";
        public String[][] allowedValues;
        public final List<String> dependencies = new ArrayList<>();
        /** The conditions that activate the property. */
        public final ParamActivator activator;

        Property(String name, ParamSpec spec) {
            this.name = name;
            this.spec = spec;
            this.activator = new ParamActivator(name, new String[0]);
        }

        /** Shows the property on a card of its own. */
        public Property singleCard() {
            dependencies.add("single card");
            return this;
        }

        /** The display annotations of the declaration. */
        public ParamSpec.Annotation annotate() {
            return spec.annotate();
        }

        public Property setUnitProvider(IUnitProvider provider) {
            if (spec != null) {
                spec.setUnitProvider(provider);
            }
            return this;
        }

        public Property setUnit(String unit) {
            if (spec != null) {
                spec.setUnit(unit);
            }
            return this;
        }

        public Property setShowFull(boolean showFull) {
            if (spec != null) {
                spec.setShowFull(showFull);
            }
            return this;
        }
    }

    /** A group of properties shown together. */
    public static final class Group implements PropGroupBuilder {
        public final String descr;
        public String[] members;
        public boolean expanded;
        /** How the group is laid out: group, section, subgroup, stack, array, card, composite. */
        public String kind = "group";
        public String label;
        public String prefix;
        public int count = 1;
        public boolean exclusive;
        public boolean hidden;
        public boolean editable;
        public int columns;

        Group(String descr, String[] members) {
            this.descr = descr;
            this.members = members.clone();
        }

        private ParamSpec groupProperty;

        public ParamSpec getGroupProperty() {
            if (groupProperty == null) {
                groupProperty = new com.zentaria.model.param.ScalarSpec(descr);
            }
            return groupProperty;
        }

        public Group expand() {
            expanded = true;
            return this;
        }

        public Group collapse() {
            expanded = false;
            return this;
        }

        private Group kind(String kind) {
            this.kind = kind;
            return this;
        }

        public Group asSection() {
            return kind("section");
        }

        public Group markSection() {
            return asSection();
        }

        public Group makeSection() {
            return asSection();
        }

        public Group asGroup() {
            return kind("group");
        }

        public Group asSubsection() {
            return kind("subgroup");
        }

        public Group markSubgroup() {
            return asSubsection();
        }

        public Group setNested() {
            return asSubsection();
        }

        public Group asStack() {
            return kind("stack");
        }

        public Group asArray() {
            return kind("array");
        }

        public Group asCard() {
            return kind("card");
        }

        /** The group's display annotations (advanced ...), recorded by name. */
        public final List<String> annotations = new ArrayList<>();

        public Group annotate() {
            return this;
        }

        public Group advanced() {
            annotations.add("advanced");
            return this;
        }

        public Group setType(Object type) {
            annotations.add(String.valueOf(type));
            return this;
        }

        public Group node() {
            return kind("node");
        }

        public Group markComposite() {
            return kind("composite");
        }

        /** The group as laid out in rows of label and fields. */
        public Group layout() {
            return kind("layout");
        }

        public Group setLabel(String label) {
            this.label = label;
            return this;
        }

        public Group label(String label) {
            return setLabel(label);
        }

        public Group prefixDescriptions(String prefix) {
            this.prefix = prefix;
            return this;
        }

        /** The number of times the group repeats (one per component, species ...). */
        public Group setCount(int count) {
            this.count = count;
            return this;
        }

        public Group setLength(int length) {
            return setCount(length);
        }

        public Group size(int size) {
            return setCount(size);
        }

        public Group arrayLength(int length) {
            return setCount(length);
        }

        public Group setSize(int size) {
            return setCount(size);
        }

        /** The number of columns that the group's fields are laid out in. */
        public Group setColumns(int columns) {
            this.columns = columns;
            return this;
        }

        public Group setVisible() {
            hidden = false;
            return this;
        }

        public Group setEditable() {
            editable = true;
            return this;
        }

        public Group asSubSection() {
            return asSubsection();
        }

        public Group conditions() {
            return this;
        }

        public Group licensing() {
            return this;
        }

        /** The licences the group is shown for (shown without them when the flag is set): recorded only. */
        public Group requireLicense(LicenseType[] licenses, boolean without) {
            requiredLicenses = licenses.clone();
            return this;
        }

        public Group requireLicenses(LicenseType[] licenses, boolean without) {
            return requireLicense(licenses, without);
        }

        public LicenseType[] requiredLicenses = new LicenseType[0];

        public Group asMainSection() {
            return asSection();
        }

        public Group asCardStack() {
            return kind("card stack");
        }

        /** Only one member of the group is active at a time. */
        public Group setExclusive() {
            exclusive = true;
            return this;
        }

        public Group setHidden() {
            hidden = true;
            return this;
        }

        /** See setHidden (its other name). */
        public Group hide() {
            return setHidden();
        }

        /** Ends the group's definition. */
        public Group end() {
            return this;
        }

        public Group finish() {
            return end();
        }

        public Group build() {
            return end();
        }
    }

    private final ParameterContainer target;
    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final Map<String, String> scalings = new LinkedHashMap<>();

    public PropertyBuilder(ParameterContainer target) {
        this.target = target;
    }

    public Map<String, Property> getProperties() {
        return properties;
    }

    public List<Group> getGroups() {
        return groups;
    }

    /** The scaling of each field component that the feature sets. */
    public Map<String, String> getScalings() {
        return scalings;
    }

    /** The property of that name (recorded without a spec where it is not declared yet). */
    public Property property(String name) {
        return properties.computeIfAbsent(name, n -> new Property(n, null));
    }

    /** Declares a property, with the spec that its table gives. */
    public Property declare(String name, ParamSpec spec) {
        Property property = new Property(name, spec);
        properties.put(name, property);
        target.setSpec(name, spec);
        if (!target.hasParam(name)) {
            target.set(name, "");
        }
        return property;
    }

    /** Sets a default; the value applies where none is set yet or where it is the default set before. */
    public void setDefault(String name, String value) {
        String before = property(name).defaultValue;
        property(name).defaultValue = value;
        if (property(name).spec != null) {
            property(name).spec.setDefault(value);
        }
        if (target.getString(name).isEmpty() || target.getString(name).equals(before)) {
            target.set(name, value);
        }
    }

    public void setAllowed(String name, String[][] valuesAndDescr) {
        property(name).allowedValues = valuesAndDescr;
        if (property(name).spec != null) {
            property(name).spec.setValidValues(name, valuesAndDescr);
        }
    }

    public void addDependencyText(String name, String text) {
        property(name).dependencies.add(text);
    }

    /** Declares a property that is a variable of the model, which the host defines from its value (DefaultPhysicsHook). */
    public Property addVariable(VariableDataBase var) {
        target.getVariableNames().add(var.name());
        return declare(var.name(), var.spec());
    }

    /** A section of the settings that lists the components of a field. */
    public Group addFieldSection(AppContext context, String title, com.zentaria.applapi.util.FieldSelector field,
                                 boolean expanded) {
        return addGroup(title, new String[]{field.toString()});
    }

    public Group addGroup(String descr, String[] members) {
        Group group = new Group(descr, members);
        groups.add(group);
        return group;
    }

    /** Shows the property only when the activator's condition holds. */
    public void applyActivator(AppContext context, String name, ParamActivator activator, boolean hide) {
        addDependencyText(name, "active when " + activator);
        property(name).activator.addActivatedBy(activator);
        if (property(name).spec != null) {
            property(name).spec.addActivatedBy(activator);
        } else {
            target.setConditions(name, property(name).activator);
        }
    }

    // ---- declaring properties

    public ParamSpec declare(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec declare(VariableDataBase var) {
        return addParam(var);
    }

    /** Declares a property of a table's variable, with the spec that the table gives. */
    public ParamSpec addParam(VariableDataBase var) {
        return declare(var.name(), var.spec()).spec;
    }

    /** Declares a property with its spec; gives back the spec. */
    public <T extends ParamSpec> T addParam(String name, T spec) {
        declare(name, spec);
        return spec;
    }

    /** Declares a property by its description; where it is declared already, only the description changes. */
    public ParamSpec addParam(String name, String descr) {
        Property property = properties.get(name);
        if (property != null && property.spec != null) {
            return property.spec.setDescr(descr);
        }
        return addParam(name, new ScalarSpec(descr));
    }

    /** Declares the property in which a feature takes a physical quantity as input. */
    public ParamSpec addParam(IPhysicalQuantity quantity) {
        return defineQuantity(quantity.varName(), quantity);
    }

    public ParamSpec defineQuantity(String name, IPhysicalQuantity quantity) {
        return declareQuantityParam(name, quantity.descr(), quantity);
    }

    public ParamSpec declareQuantityParam(String name, String descr, IPhysicalQuantity quantity) {
        ParamSpec spec = addParam(name, new ScalarSpec(descr));
        spec.setDimension(quantity.dimension());
        spec.setPhysicalIdentifier(quantity);
        return spec;
    }

    public ParamSpec addQuantity(IPhysicalQuantity quantity) {
        return addParam(quantity);
    }

    public ParamSpec addVar(IPhysicalQuantity quantity) {
        return addParam(quantity);
    }

    public ParamSpec addInput(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec setVarDescription(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addVariableParam(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec describe(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addDescription(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addProperty(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec show(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addVariableProperty(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addVarProperty(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addVar(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec describeVar(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec describeVariable(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addVariableDescription(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addSetting(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addDbParam(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec declareVariable(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addVariableParameter(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec add(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec defineVariable(VariableDataBase var) {
        return addParam(var);
    }

    public ParamSpec addParameter(VariableDataBase var) {
        return addParam(var);
    }

    public <T extends ParamSpec> T addParameter(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addSpec(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addVector(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addProperty(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addVectorProperty(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T declareVector(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addScalar(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addScalarProperty(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addVectorParam(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T setVectorSpec(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addCheckBox(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addBooleanParam(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addBooleanProperty(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T setSpec(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addBoolean(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addParamSpec(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addBooleanInput(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addSpecProperty(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T addBooleanParameter(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T describe(String name, T spec) {
        return addParam(name, spec);
    }

    public <T extends ParamSpec> T defineProperty(String name, T spec) {
        return addParam(name, spec);
    }

    public ParamSpec addProperty(String name, String descr) {
        return addParam(name, descr);
    }

    /** Whether the host is running the setDefaults step on the builder (it sets this around the step). */
    private boolean settingDefaults;

    public void setSettingDefaults(boolean settingDefaults) {
        this.settingDefaults = settingDefaults;
    }

    /** Declares a property with its description; in the setDefaults step, the text is the declared property's default. */
    public ParamSpec addParameter(String name, String descr) {
        if (settingDefaults && properties.containsKey(name) && properties.get(name).spec != null) {
            setDefault(name, descr);
            return properties.get(name).spec;
        }
        return addParam(name, descr);
    }

    public ParamSpec addStringProperty(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec addStringParam(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec addChoice(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec addSetting(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec addSelector(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec defineProperty(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec declareParam(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec setDescription(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec addDescription(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec addPropertyDescription(String name, String descr) {
        return addParam(name, descr);
    }

    public ParamSpec describe(String name, String descr) {
        return addParam(name, descr);
    }

    // ---- looking properties up

    /** The spec of a declared property, or null. */
    public ParamSpec getParam(String name) {
        Property property = properties.get(name);
        return property == null ? null : property.spec;
    }

    /** The spec of a table's variable, declaring the property where it is not declared yet. */
    public ParamSpec getParamSpec(VariableDataBase var) {
        ParamSpec spec = getParam(var.name());
        return spec != null ? spec : addParam(var);
    }

    public ParamSpec getProperty(String name) {
        return getParam(name);
    }

    public ParamSpec get(String name) {
        return getParam(name);
    }

    public ParamSpec paramSpec(String name) {
        return getParam(name);
    }

    public ParamSpec param(String name) {
        return getParam(name);
    }

    public ParamSpec getParamSpec(String name) {
        return getParam(name);
    }

    public ParamSpec getParameter(String name) {
        return getParam(name);
    }

    public ParamSpec spec(String name) {
        return getParam(name);
    }

    public ParamSpec getItem(String name) {
        return getParam(name);
    }

    public boolean hasParam(String name) {
        return properties.containsKey(name);
    }

    /** The names of the declared properties, in the order declared. */
    public String[] names() {
        return properties.keySet().toArray(new String[0]);
    }

    /** Takes a declared property out again (its declaration and value on the entity too). */
    public void remove(String name) {
        properties.remove(name);
        target.getSpecNames().remove(name);
        target.getValues().remove(name);
    }

    /** The activator of a property: what activates it (getActivatedBy). */
    public ParamActivator getActivator(String name) {
        return property(name).activator;
    }

    /** Marks the property as shown only under the conditions that follow. */
    public void markConditional(String name) {
        addDependencyText(name, "conditional");
    }

    // ---- defaults

    public void setDefault(String name, String[] values) {
        setDefault(name, String.join(",", values));
    }

    public void setDefault(String name, String[][] values) {
        List<String> all = new ArrayList<>();
        for (String[] row : values) {
            all.addAll(Arrays.asList(row));
        }
        setDefault(name, all.toArray(new String[0]));
    }

    public void setDefaultValue(String name, String value) {
        setDefault(name, value);
    }

    public void set(String name, String value) {
        setDefault(name, value);
    }

    public void setValue(String name, String value) {
        setDefault(name, value);
    }

    public void setChoice(String name, String value) {
        setDefault(name, value);
    }

    public void setDefaultValues(String name, String[] values) {
        setDefault(name, values);
    }

    public void setDefaults(String name, String[] values) {
        setDefault(name, values);
    }

    public void setDefaultVector(String name, String[] values) {
        setDefault(name, values);
    }

    public void setDefaultArray(String name, String[] values) {
        setDefault(name, values);
    }

    public void setValues(String name, String[] values) {
        setDefault(name, values);
    }

    public void addDefaults(String name, String[][] values) {
        setDefault(name, values);
    }

    public void setDefaultSymbol(String name, String symbol) {
        if (getParam(name) != null) {
            getParam(name).setSymbol(symbol);
        }
    }

    public void setPropertySymbol(String name, String symbol) {
        setDefaultSymbol(name, symbol);
    }

    /** Records the scaling of a field component. */
    public void setScaling(String component, String scaling) {
        scalings.put(component, scaling);
    }

    // ---- allowed values

    public void setAllowedValues(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    /** Allowed values from table constants: their names, described by their descriptions. */
    public void setAllowedValues(String name, ResourceDataBase[] values) {
        String[][] valuesAndDescr = new String[2][values.length];
        for (int i = 0; i < values.length; i++) {
            valuesAndDescr[0][i] = values[i].name();
            valuesAndDescr[1][i] = values[i].descr();
        }
        setAllowed(name, valuesAndDescr);
    }

    /** Allowed values that providers give for the feature's values. */
    public void setValidValueProviders(String name, IValidValueProvider[] providers) {
        List<String> values = new ArrayList<>();
        List<String> descrs = new ArrayList<>();
        for (IValidValueProvider provider : providers) {
            values.addAll(Arrays.asList(provider.getValidValues(target)));
            descrs.addAll(Arrays.asList(provider.getValidValueDescrs(target)));
        }
        setAllowed(name, new String[][]{values.toArray(new String[0]), descrs.toArray(new String[0])});
    }

    public void addValidValueProviders(String name, IValidValueProvider[] providers) {
        setValidValueProviders(name, providers);
    }

    public void setChoices(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setOptions(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void addOptions(String name, String[][] valuesAndDescr) {
        addAllowedValues(name, valuesAndDescr);
    }

    /** Adds the values to those the property already allows. */
    public void addAllowedValues(String name, String[][] valuesAndDescr) {
        String[][] old = property(name).allowedValues;
        if (old == null) {
            setAllowed(name, valuesAndDescr);
            return;
        }
        String[][] joined = new String[2][];
        for (int row = 0; row < 2; row++) {
            java.util.List<String> values = new java.util.ArrayList<>(java.util.Arrays.asList(old[row]));
            values.addAll(java.util.Arrays.asList(valuesAndDescr[row]));
            joined[row] = values.toArray(new String[0]);
        }
        setAllowed(name, joined);
    }

    public void addValues(String name, String[][] valuesAndDescr) {
        addAllowedValues(name, valuesAndDescr);
    }

    public void setOptionList(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setValueOptions(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setTable(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setValueLists(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setAllowedStrings(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setValueList(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setValueDescriptions(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setChoicesWithDescriptions(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setChoiceValues(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void setValueRange(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void defineOptions(String name, String[][] valuesAndDescr) {
        setAllowed(name, valuesAndDescr);
    }

    public void addValidValues(String name, String[][] valuesAndDescr) {
        addAllowedValues(name, valuesAndDescr);
    }

    public void addChoices(String name, String[][] valuesAndDescr) {
        addAllowedValues(name, valuesAndDescr);
    }

    public void setAllowedResources(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setResourceList(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setOptions(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setChoices(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void addResourceList(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setOptionTypes(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setResourceOptions(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setOptionList(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void addResOptions(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setAllowedOptions(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    public void setEnumChoices(String name, ResourceDataBase[] values) {
        setAllowedValues(name, values);
    }

    // ---- licences: recorded only; the host checks them

    /** Records that these values of the property need one of the licences (the host checks them, not this). */
    public void requireLicenses(String name, String[] values, LicenseType[] licenses) {
        addDependencyText(name, Arrays.toString(values) + " needs " + Arrays.toString(licenses));
    }

    public void addLicensedOption(String name, String value, LicenseType[] licenses) {
        requireLicenses(name, new String[]{value}, licenses);
    }

    public void requireLicense(String name, String value, LicenseType[] licenses) {
        requireLicenses(name, new String[]{value}, licenses);
    }

    public void restrictToLicenses(String name, String value, LicenseType[] licenses) {
        requireLicenses(name, new String[]{value}, licenses);
    }

    public void setLicenses(String name, String value, LicenseType[] licenses) {
        requireLicenses(name, new String[]{value}, licenses);
    }

    public void setValueLicenses(String name, String value, LicenseType[] licenses) {
        requireLicenses(name, new String[]{value}, licenses);
    }

    public void requireLicenseForValue(String name, String value, LicenseType[] licenses) {
        requireLicenses(name, new String[]{value}, licenses);
    }

    // ---- dependencies: the property is active when another property (of the feature, or of a property group of
    // the interface) has one of the values, and the further conditions hold

    public void addDependency(AppContext context, String group, String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        ParamActivator activator = new ParamActivator(controller, values, group);
        if (conditions != null) {
            activator.addConstraints(conditions);
        }
        applyActivator(context, name, activator, hide);
    }

    public void addDependency(String name, String controller, String[] values, boolean hide) {
        addDependency(null, null, name, controller, values, null, hide);
    }

    public void addDependency(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(null, null, name, controller, values, conditions, hide);
    }

    public void addDependency(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, null, hide);
    }

    public void addDependency(AppContext context, String name, String controller, String[] values, boolean hide) {
        addDependency(context, null, name, controller, values, null, hide);
    }

    public void addDependency(AppContext context, String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(context, null, name, controller, values, conditions, hide);
    }

    /** The property is inactive when the controlling property of the interface's group has one of the values. */
    public void addInactivation(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependencyText(name, "inactive when " + new ParamActivator(controller, values, group));
    }

    public void addActivation(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addVisibility(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addActivator(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void showWhen(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void activateBy(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addVisibilityCondition(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addOption(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void activate(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void setActivation(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void declareChoice(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addCondition(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void setVisibleWhen(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void activateFor(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addGroupCondition(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addRelation(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addVisibilityRule(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addParameter(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addVar(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addDependent(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addProperty(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addIndexedProperty(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void setDependency(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void setActiveWhen(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addActivationRule(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addDependentParam(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void activateWhen(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void activateForValues(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addVariable(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addVariable(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addState(String name, String controller, String[] values, boolean hide) {
        addDependency(name, controller, values, hide);
    }

    public void addDependentParam(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void activateWith(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addActivation(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addActivatedOption(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addActivatorWithConditions(String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void activateBy(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addEnabledParameter(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addDependentWithActivators(String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addDependencyWithActivators(String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void setActivationWithActivators(String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void activateForWhen(String name, String controller, String[] values, ParamActivator[] conditions,
            boolean hide) {
        addDependency(name, controller, values, conditions, hide);
    }

    public void addCondition(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addActivation(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addModelDependency(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addModelPropActivator(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addActivator(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addPropertyDependency(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void dependsOn(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addPropDependency(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addConditional(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addPropActivator(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void declareProperty(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addMaterialDependency(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addConditionalParam(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addPropertyGroup(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void activateForPropertyValues(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addExternalDependency(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addFeatureProperty(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void setSpeciesEntry(AppContext context, String group, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addActivationCondition(AppContext context, String group, String name, String controller,
            String[] values, boolean hide) {
        addDependency(context, group, name, controller, values, hide);
    }

    public void addModelPropActivatorWithConditions(AppContext context, String group, String name, String controller,
            String[] values, ParamActivator[] conditions, boolean hide) {
        addDependency(context, group, name, controller, values, conditions, hide);
    }

    public void addActivation(AppContext context, String group, String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(context, group, name, controller, values, conditions, hide);
    }

    public void activateGroupInContext(AppContext context, String group, String name, String controller,
            String[] values, ParamActivator[] conditions, boolean hide) {
        addDependency(context, group, name, controller, values, conditions, hide);
    }

    public void addPropActivator(AppContext context, String group, String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(context, group, name, controller, values, conditions, hide);
    }

    public void addActivationWithConditions(AppContext context, String group, String name, String controller,
            String[] values, ParamActivator[] conditions, boolean hide) {
        addDependency(context, group, name, controller, values, conditions, hide);
    }

    public void activateByModelProp(AppContext context, String group, String name, String controller,
            String[] values, ParamActivator[] conditions, boolean hide) {
        addDependency(context, group, name, controller, values, conditions, hide);
    }

    public void setVisibleWhen(AppContext context, String name, String controller, String[] values, boolean hide) {
        addDependency(context, name, controller, values, hide);
    }

    public void activateForContextWhen(AppContext context, String name, String controller, String[] values,
            boolean hide) {
        addDependency(context, name, controller, values, hide);
    }

    public void activateBy(AppContext context, String name, String controller, String[] values, boolean hide) {
        addDependency(context, name, controller, values, hide);
    }

    public void activateInContext(AppContext context, String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(context, name, controller, values, conditions, hide);
    }

    public void addParameter(AppContext context, String name, String controller, String[] values,
            ParamActivator[] conditions, boolean hide) {
        addDependency(context, name, controller, values, conditions, hide);
    }

    public void addActivator(AppContext context, String name, ParamActivator activator, boolean hide) {
        applyActivator(context, name, activator, hide);
    }

    public void addParameter(AppContext context, String name, ParamActivator activator, boolean hide) {
        applyActivator(context, name, activator, hide);
    }

    public void addActivation(AppContext context, String name, ParamActivator activator, boolean hide) {
        applyActivator(context, name, activator, hide);
    }

    public void addParamActivator(AppContext context, String name, ParamActivator activator, boolean hide) {
        applyActivator(context, name, activator, hide);
    }

    public void activateForContext(AppContext context, String name, ParamActivator activator, boolean hide) {
        applyActivator(context, name, activator, hide);
    }

    public void addOptionParam(AppContext context, String name, ParamActivator activator, boolean hide) {
        applyActivator(context, name, activator, hide);
    }

    // ---- groups

    public Group addSection(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group group(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group addLink(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group addEntry(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group addArray(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group setParameterGroup(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group setGroupMembers(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group setStateParams(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group addMaterialInputs(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group addDependency(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group addDependencies(String descr, String[] members) {
        return addGroup(descr, members);
    }

    public Group setDependencies(String descr, String[] members) {
        return addGroup(descr, members);
    }

    /** The group of that description, or null. */
    public Group getGroup(String descr) {
        for (Group group : groups) {
            if (group.descr.equals(descr)) {
                return group;
            }
        }
        return null;
    }

    /** Adds a property to the group of that description (a new group where there is none). */
    public Group addToGroup(String descr, String member) {
        for (Group group : groups) {
            if (group.descr.equals(descr)) {
                group.members = Arrays.copyOf(group.members, group.members.length + 1);
                group.members[group.members.length - 1] = member;
                return group;
            }
        }
        return addGroup(descr, new String[]{member});
    }

    /** The allowed values of a property: the resources' names, described by their descriptions. */
    public void setAllowed(String name, com.zentaria.model.applapi.ResourceDataBase[] resources) {
        String[][] values = new String[2][resources.length];
        for (int i = 0; i < resources.length; i++) {
            values[0][i] = resources[i].name();
            values[1][i] = resources[i].descr();
        }
        setAllowed(name, values);
    }
}
