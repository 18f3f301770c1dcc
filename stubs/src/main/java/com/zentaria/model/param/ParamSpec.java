// Stand-in for the Zentaria host API: the declaration of a property: description, symbol, size, default and allowed
// values.
package com.zentaria.model.param;

import com.zentaria.model.applapi.IUnitProvider;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ParamSpec {
    private String descr;
    private String symbol;
    private final int[] dims;
    private int[] dimension;
    private Map<String, String> validValues;
    private String[] symbols;
    private String unit;
    private String defaultValue = "";
    private IUnitProvider unitProvider;
    private IPhysicalQuantity quantity;
    private boolean showFull;
    private boolean singleCard;
    private final List<ParamActivator> activatedBy = new ArrayList<>();

    protected ParamSpec(String descr, String symbol, int[] dims) {
        this.descr = descr;
        this.symbol = symbol;
        this.dims = dims;
    }

    private final List<String> annotations = new ArrayList<>();

    /** What gives the symbol of each entry of an array parameter. */
    public com.zentaria.model.applapi.IApplSymbolProvider symbolProvider;

    public void setSymbolProvider(com.zentaria.model.applapi.IApplSymbolProvider provider) {
        symbolProvider = provider;
    }

    /** Whether the value is saved with the model; one that is not is an action (create, refresh ...). */
    public boolean isPersistent() {
        return !annotations.contains("not saved");
    }

    /** The display annotations of the declaration (hidden, file path ...), recorded by name. */
    public Annotation annotate() {
        return new Annotation();
    }

    private com.zentaria.model.applapi.IApplButtonAction buttonAction;

    /** Gives the property a button that runs the action. */
    public ParamSpec setButtonAction(com.zentaria.model.applapi.IApplButtonAction action) {
        buttonAction = action;
        return this;
    }

    /** The action of the property's button, or null. */
    public com.zentaria.model.applapi.IApplButtonAction getButtonAction() {
        return buttonAction;
    }

    /** The annotations of a declaration, each call recorded. */
    public class Annotation {
        /** The value is a file name chosen by a browse dialog of the operation and file types. */
        public Annotation setBrowse(String label, com.zentaria.nativeutil.properties.PropAnnotationInfo.BrowseOperation operation,
                com.zentaria.util.classes.FlFileTypes.Type[] types) {
            annotations.add("browse " + label + " " + operation + " " + java.util.Arrays.toString(types));
            return this;
        }

        /** The property is shown as a table of that style. */
        public Annotation setTable(com.zentaria.nativeutil.properties.PropAnnotationInfo.TableStyle style) {
            annotations.add("table " + style);
            return this;
        }

        public Annotation setAnnotation(com.zentaria.util.classes.AnnotationBuilder annotation) {
            annotations.add("annotation " + annotation);
            return this;
        }

        /** The declaration holds the feature's primary quantity (then set()). */
        public Annotation primary() {
            annotations.add("primary");
            return this;
        }

        public Annotation set() {
            return this;
        }

        /** What follows applies to the parameter list. */
        public Annotation parameterList() {
            annotations.add("parameter list");
            return this;
        }

        public Annotation done() {
            return this;
        }

        /** What follows applies to the options of the property. */
        public Annotation options() {
            annotations.add("options");
            return this;
        }

        /** Whether the declaration can be edited. */
        public Annotation enabled(boolean enabled) {
            annotations.add(enabled ? "enabled" : "disabled");
            return this;
        }

        public Annotation enable() {
            return this;
        }

        public Annotation commit() {
            return this;
        }

        public Annotation hide() {
            annotations.add("hidden");
            return this;
        }

        public Annotation hidden() {
            return hide();
        }

        public Annotation flags() {
            return this;
        }

        /** Whether the value is saved with the model. */
        public Annotation setPersistent(boolean persistent) {
            if (!persistent) {
                annotations.add("not saved");
            }
            return this;
        }

        public Annotation filePath() {
            annotations.add("file path");
            return this;
        }

        /** The value is chosen from the allowed values. */
        public Annotation choice() {
            annotations.add("choice");
            return this;
        }

        /** Whether the user may type another value than the allowed ones. */
        public Annotation editable(boolean editable) {
            annotations.add(editable ? "editable" : "not editable");
            return this;
        }

        /** The value is shown in the settings (then enable()). */
        public Annotation display() {
            return this;
        }

        /** The value must be positive (apply()). */
        public Annotation positive() {
            annotations.add("positive");
            return this;
        }

        /** The value carries a unit (apply()). */
        public Annotation unit() {
            annotations.add("unit");
            return this;
        }

        public Annotation apply() {
            return this;
        }

        /** The value's edit field; addExtraBinding binds it to a list such as a material list. */
        public Annotation editField() {
            return this;
        }

        public Annotation addExtraBinding(com.zentaria.nativeutil.properties.PropAnnotationInfo.EditFieldInfo.ExtraBindingType type,
                                          String list) {
            annotations.add("bound to " + list);
            return this;
        }
    }

    public String getDescr() {
        return descr;
    }

    public String getSymbol() {
        return symbol;
    }

    public ParamSpec setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public int[] getDims() {
        return dims;
    }

    /** The size for an entity of the given number of components: the declared size. */
    public int[] getDims(int components) {
        return dims.clone();
    }

    public ParamSpec setDimension(int[] dimension) {
        this.dimension = dimension;
        return this;
    }

    public int[] getDimension() {
        return dimension;
    }

    /** The unit of the property's dimension, for the entity that holds it. */
    public String getUnit(Object container) {
        if (unit != null) {
            return unit;
        }
        return dimension == null ? "1" : com.zentaria.util.methods.BaseDimensions.toUnits(dimension);
    }

    /** Allowed values of the property: row 0 the values, row 1 their descriptions. */
    public void setValidValues(String name, String[][] valuesAndDescr) {
        validValues = new LinkedHashMap<>();
        for (int i = 0; i < valuesAndDescr[0].length; i++) {
            validValues.put(valuesAndDescr[0][i], valuesAndDescr.length > 1 ? valuesAndDescr[1][i] : valuesAndDescr[0][i]);
        }
    }

    /** The allowed values (row 0) and their descriptions (row 1); none where they are free. */
    public String[][] getValidValuesAndDescr(Object container) {
        if (validValues == null) {
            return new String[][]{new String[0], new String[0]};
        }
        return new String[][]{validValues.keySet().toArray(new String[0]), validValues.values().toArray(new String[0])};
    }

    public ParamSpec setDescr(String descr) {
        this.descr = descr;
        return this;
    }

    /** One description per component; the first one is the property's. */
    public ParamSpec setDescr(String[] descrs) {
        return setDescr(descrs.length == 0 ? descr : descrs[0]);
    }

    /** One symbol per component. */
    public ParamSpec setSymbol(String[] symbols) {
        this.symbols = symbols.clone();
        return setSymbol(symbols.length == 0 ? symbol : symbols[0]);
    }

    public String[] getSymbols() {
        return symbols == null ? new String[]{symbol} : symbols.clone();
    }

    /** A fixed unit, where the dimension does not give it. */
    public ParamSpec setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public ParamSpec setUnitProvider(IUnitProvider provider) {
        this.unitProvider = provider;
        return this;
    }

    public IUnitProvider getUnitProvider() {
        return unitProvider;
    }

    /** The physical quantity that the property holds. */
    public ParamSpec setPhysicalIdentifier(IPhysicalQuantity quantity) {
        this.quantity = quantity;
        return this;
    }

    public IPhysicalQuantity getPhysicalIdentifier() {
        return quantity;
    }

    /** Shows every component of the property, not a short form. */
    public ParamSpec setShowFull(boolean showFull) {
        this.showFull = showFull;
        return this;
    }

    public boolean isShowFull() {
        return showFull;
    }

    /** Shows the property on a card of its own. */
    public ParamSpec singleCard() {
        singleCard = true;
        return this;
    }

    public boolean isSingleCard() {
        return singleCard;
    }

    /** The default (arrays as comma-separated text), as PropertyBuilder sets it. */
    public void setDefault(String value) {
        defaultValue = value;
    }

    /** The default: one row of its components. */
    public String[][] getDefault() {
        return new String[][]{defaultValue.split(",", -1)};
    }

    /** The allowed values for the entity that holds the property; none where they are free. */
    public String[] getValidValues(Object container) {
        return getValidValuesAndDescr(container)[0];
    }

    public void addActivatedBy(ParamActivator activator) {
        activatedBy.add(activator);
    }

    /** The conditions that activate the property. */
    public ParamActivator[] getActivatedBy() {
        return activatedBy.toArray(new ParamActivator[0]);
    }
}
