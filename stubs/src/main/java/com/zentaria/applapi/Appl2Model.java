// Stand-in for the Zentaria host API: what a physics interface puts into the model. It records, in order, each
// dependent variable, variable, weak term, constraint, parameter, initial value and global equation that the plug-in
// defines, and gives back an Expression of each name.
package com.zentaria.applapi;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Appl2Model {
    /** One definition: its kind ("variable", "weak", "constraint", ...), name, expression text and selection. */
    public static final class Entry {
        public final String kind;
        public final String name;
        public final String expression;
        public final Selection selection;

        Entry(String kind, String name, String expression, Selection selection) {
            this.kind = kind;
            this.name = name;
            this.expression = expression;
            this.selection = selection;
        }

        @Override
        public String toString() {
            return kind + " " + name + " = " + expression + (selection == null ? "" : "  [" + selection + "]");
        }
    }

    /** How a variable definition combines with others of the same name, and how it is shown. */
    public enum VarAssign {
        ACCUMULATE, ADD, ADDABLE, ADDITIVE, ALIAS, APPEND, AUXILIARY, CONSTANT, CONSTRAINT, CONTRIBUTE, DEFAULT,
        DEFAULT_VALUE, DEFORMATION, DERIVED, DERIVED_QUANTITY, EXPLICIT, FEATURE, FEATURE_INPUT, FIXED, FLUX, FORCED,
        GLOBAL, HIDDEN, INPUT, INTEGRAL, INTEGRATE, INTEGRATION, INTERNAL, LOCAL, Local, MATERIAL_PROPERTY, MERGE,
        NONLOCAL, OVERRIDABLE, OVERRIDE, OVERWRITE, Overwrite, REDEFINE, REPLACE, RESIDUAL, SHARED, STATE_FUNCTION,
        TOTAL, USER_DEFINED, VECTOR, WEAK_CONTRIBUTION, a, d, explicit, f, global, hidden, independent, noPlot,
        replace, residual, standard, sum, tensor, vector
    }

    private final Physics physics;
    private final AppContext app;
    private final List<Entry> entries = new ArrayList<>();
    private final Map<String, String> dependentVariables = new LinkedHashMap<>();
    private final VariableInfo variableInfo = new VariableInfo();
    private PhysicsFeature current;

    public Appl2Model(Physics physics, AppContext app) {
        this.physics = physics;
        this.app = app;
    }

    /** The feature whose hooks run now (set by the host). */
    public void setCurrentFeature(PhysicsFeature feature) {
        this.current = feature;
    }

    private Selection currentSelection() {
        return current == null ? physics.selection() : current.selection();
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** Records a definition and gives back an Expression of its name. */
    public Expression record(String kind, String name, Expression expression, Selection selection) {
        entries.add(new Entry(kind, name, String.valueOf(expression), selection));
        if (kind.equals("constraint") && current != null) {
            current.setConstraint(true);
        }
        return new Expression(name);
    }

    public Physics getPhysics() {
        return physics;
    }

    public Model getModel() {
        return physics.getModel();
    }

    public AppContext getApp() {
        return app;
    }

    public int getDimension() {
        return currentSelection() == null ? app.getSDimMax() : currentSelection().getDim();
    }

    public SpaceDim getSpaceDim() {
        return app.getSDim(FrameType.spatial);
    }

    public FrameType getFrame() {
        return FrameType.spatial;
    }

    public FrameType getFrameType() {
        return FrameType.spatial;
    }

    public FrameType getFrameContext() {
        return FrameType.spatial;
    }

    /** Prefix of the interface's variables ("spf."). */
    public String getPrefix() {
        return physics.shortScopeDot();
    }

    public String getVarPrefix() {
        return getPrefix();
    }

    public String getScopePrefix() {
        return getPrefix();
    }

    /** Order of the shape functions of the interface (property "order", 2 when unset). */
    public int getDiscretizationOrder() {
        String order = app.getPropertyValue("order");
        return order == null ? 2 : Integer.parseInt(order);
    }

    public int getElementOrder() {
        return getDiscretizationOrder();
    }

    public VariableInfo getVariableInfo() {
        return variableInfo;
    }

    public VariableInfo variableInfo() {
        return new VariableInfo();
    }

    public VariableInfo variableInfo(int dimension) {
        return new VariableInfo(dimension);
    }

    public VariableInfo newVariableInfo() {
        return new VariableInfo();
    }

    public Expression addVariable(VariableDataBase var, String suffix, Expression expression, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression addVariable(VariableDataBase var, String suffix, Expression expression, Selection selection,
                                  VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, String suffix, Expression expression, Selection selection,
                                     VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    /** Defines the variable that a reference names. */
    public Expression defineVariable(VariableRef ref, Selection selection, VariableInfo info) {
        return record("variable", ref.toString(), null, selection);
    }

    public Expression defineScopedVariable(VariableDataBase var, String scope, Expression expression, Selection selection,
                                           VariableInfo info) {
        return record("variable", var.name() + "_" + scope, expression, selection);
    }

    public Expression getVariable(VariableDataBase var) {
        return new Expression(getPrefix() + var.name());
    }

    public Expression getExpr(VariableDataBase var) {
        return getVariable(var);
    }

    public Expression getDataBaseVariable(VariableDataBase var) {
        return getVariable(var);
    }

    /** The variable of a field, on the named discretization. */
    public Expression getFieldVariable(VariableDataBase var, String[] discretization) {
        return getVariable(var);
    }

    /** The dependent variable of a quantity: the name the launcher gave its field, else the quantity's field name. */
    public VariableRef getDependentVariable(IPhysicalQuantity quantity, String[] discretization) {
        String name = dependentVariables.get(quantity.name());
        return new VariableRef(name == null ? quantity.fieldName() : name);
    }

    public VariableRef getQuantity(IPhysicalQuantity quantity, String[] discretization) {
        return getDependentVariable(quantity, discretization);
    }

    public VariableRef getQuantityVariable(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    /** Records a dependent variable (field) of the interface. */
    public VariableRef addDependentVariable(IPhysicalQuantity quantity, String name) {
        dependentVariables.put(quantity.name(), name);
        record("field", name, new Expression(quantity.name()), currentSelection());
        return new VariableRef(name);
    }

    /** A host variable (mesh size, normal ...) in the named scope. */
    public Expression apiVariable(VariableDB.ApiVar var, String scope, Selection selection) {
        return new Expression(scope + "." + var.name());
    }

    public Expression getApiVariable(VariableDB.ApiVar var, String scope, Selection selection) {
        return apiVariable(var, scope, selection);
    }

    public Registry getVariableRegistry() {
        return new Registry();
    }

    public Registry getVariables() {
        return new Registry();
    }

    /** The variables defined so far, by name. */
    public class Registry {
        public VariableRef lookupVariable(String name, PhysicsFeature feature) {
            return new VariableRef(name);
        }

        public void define(String name, Expression expression, Selection selection) {
            record("variable", name, expression, selection);
        }
    }
}
