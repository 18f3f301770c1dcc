// Stand-in for the Zentaria host API: what a physics interface puts into the model. It records, in order, each
// dependent variable, variable, weak term, constraint, parameter, initial value and global equation that the plug-in
// defines, and gives back an Expression of each name.
package com.zentaria.applapi;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableData;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.Ode;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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

    /** The model's linearity as the launcher's setting linearity= gives it (0 where none is given). */
    public int linearity() {
        String value = app.getPropertyValue("linearity");
        return value == null ? 0 : Integer.parseInt(value);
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

    /** Defines the dependent variable that a reference names (a field that the model solves for). */
    public Expression defineVariable(VariableRef ref, Selection selection, VariableInfo info) {
        return record("field", ref.toString(), ref, selection);
    }

    public Expression defineScopedVariable(VariableDataBase var, String scope, Expression expression, Selection selection,
                                           VariableInfo info) {
        return record("variable", var.name() + "_" + scope, expression, selection);
    }

    /** The variable, with the database's size (a vector variable has its entries). */
    public Expression getVariable(VariableDataBase var) {
        return new Expression(null, null, getPrefix() + var.name(), var.size());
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

    /** The dependent variable of a quantity: the name the launcher gave it, else the interface's field of it, else its name. */
    public VariableRef getDependentVariable(IPhysicalQuantity quantity, String[] discretization) {
        String name = dependentVariables.get(quantity.name());
        // else the interface's field of the quantity (as in dependentVariablesOf), else the quantity's name
        for (com.zentaria.model.internal.physics.PhysicsField of : physics.field()) {
            name = name == null && of.getApplfieldID().equals(quantity.fieldName()) ? of.field() : name;
        }
        String field = name == null ? quantity.fieldName() : name;
        // a secondary field of the quantity (the dispersed phase velocity "d" ...) carries the suffix
        VariableRef ref = new VariableRef(discretization.length > 0 && discretization[0] != null ? field + discretization[0] : field);
        // a vector field of the interface (u:VELOCITY:u/v/w) has its components
        for (com.zentaria.model.internal.physics.PhysicsField of : physics.field()) {
            if (of.field().equals(ref.toString()) && of.component().length > 1) {
                ref.withComponents(of.component());
            }
        }
        return ref;
    }

    public VariableRef getQuantity(IPhysicalQuantity quantity, String[] discretization) {
        return getDependentVariable(quantity, discretization);
    }

    public VariableRef getQuantityVariable(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    /** Records a dependent variable (field) of the interface. */
    public VariableRef addDependentVariable(IPhysicalQuantity quantity, String name) {
        // the quantity's first field is its dependent variable; a second one (ud ...) is reached by its suffix
        dependentVariables.putIfAbsent(quantity.name(), name);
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

    /** Records a weak term, constraint or plot under the tag of the feature (or interface) that defines it. */
    private void recordTerm(String kind, Expression expression, Selection selection) {
        record(kind, current == null ? physics.tag() : current.tag(), expression, selection);
    }

    /** The variable of that name in the interface's scope (the shared implementation of the variable getters). */
    private VariableRef variableRef(String name) {
        return new VariableRef(getPrefix() + name);
    }

    /** A table variable: a vector or tensor one has its entries (name[0], name[1] ...). */
    private VariableRef variableRef(VariableDataBase var) {
        VariableRef ref = variableRef(var.name());
        ref.setSize(var.size());
        return ref;
    }

    /** A host variable (normal, mesh size ...), in a scope when one is given. */
    private VariableRef hostVariable(VariableDB.ApiVar var, String scope) {
        VariableRef variable = new VariableRef(scope == null ? var.name() : scope + "." + var.name());
        // a vector (normal, tangent ...) has its components
        variable.setSize(var.size());
        return variable;
    }

    /**
     * Records a variable of a feature's property (the property's value as its expression) once; gives back an
     * Expression of its name.
     */
    private Expression recordParameter(String property, String name, PhysicsFeature feature) {
        return recordParameter(property, name, feature, -1);
    }

    /**
     * The same for one entry (a row of a matrix) of a vector property, where index is 0 or more (a species' own
     * value); the parameter of a whole vector or matrix property has its components, a row its row's.
     */
    private Expression recordParameter(String property, String name, PhysicsFeature feature, int index) {
        Selection selection = feature == null ? currentSelection() : feature.selection();
        com.zentaria.model.param.ParamSpec spec = feature == null ? null : feature.getSpec(property);
        int[] size = spec == null || index >= 0 && spec.getDims().length < 2 ? null
                : index >= 0 ? new int[]{spec.getDims()[1]} : spec.getDims();
        String[][] rows = feature != null && feature.hasParam(property)
                ? feature.getParamValue(property).getMatrix(spec == null ? new int[0] : spec.getDims())
                : new String[0][];
        if (size != null && size.length > 0 && size[0] == 0) {
            // a vector of any length: as many components as its value has (each time it is read)
            size = new int[]{rows.length};
        }
        Expression variable = null;
        for (Entry entry : entries) {
            if (entry.kind.equals("parameter") && entry.name.equals(name) && entry.selection == selection) {
                variable = new Expression(name);
            }
        }
        if (variable == null) {
            String value = feature != null && feature.hasParam(property) ? feature.getString(property) : property;
            if (index >= 0 && index < rows.length) {
                value = String.join(",", rows[index]);
            }
            variable = record("parameter", name, new Expression(value), selection);
        }
        if (size != null && size.length > 0 && size[0] * (size.length > 1 ? size[1] : 1) > 1) {
            variable.setSize(size);
        }
        return variable;
    }

    /** Whether the launcher's study is one of the given kinds (by id or short name) or a special case of one. */
    private boolean hasStudy(AnalysisID... analyses) {
        String study = app.getPropertyValue("study");
        for (AnalysisID analysis : analyses) {
            if (study != null && (study.equalsIgnoreCase(analysis.id()) || study.equalsIgnoreCase(analysis.shortName()))
                    || app.getEquationFormOperation() != null
                    && app.getEquationFormOperation().getAnalysisID().isSpecialCaseOf(analysis.id())) {
                return true;
            }
        }
        return false;
    }

    private final Map<String, Ode> odes = new LinkedHashMap<>();

    /** The global ODE of that name, created when asked for. */
    private Ode ode(String name, boolean create) {
        if (create) {
            return odes.computeIfAbsent(name, Ode::new);
        }
        return odes.get(name);
    }

    /** The index of a field (by its name) among the interface's fields, or -1. */
    private int indexOfField(String name) {
        for (int i = 0; i < physics.field().size(); i++) {
            if (physics.field().get(i).field().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private final Functions functions = new Functions();

    /** The functions (interpolations, operators ...) that the plug-in adds to the model, by unique name. */
    public class Functions {
        /** Defines a variable among the model's definitions. */
        public void defineVariable(String name, Expression expression, Selection selection) {
            record("variable", name, expression, selection);
        }

        private final Map<String, String> defined = new LinkedHashMap<>();

        /** The name itself, or with a number appended when it is taken and a unique one is asked for. */
        public String uniqueName(String name, boolean unique) {
            String candidate = name;
            for (int n = 1; unique && defined.containsKey(candidate); n++) {
                candidate = name + n;
            }
            return candidate;
        }

        /** Adds a function of a type ("Interpolation" ...) and gives back its name. */
        public String addFunction(String name, String type, boolean unique) {
            String tag = uniqueName(name, unique);
            defined.put(tag, type);
            record("function", tag, new Expression(type), currentSelection());
            // the function is a node of the model too, where the plug-in looks it up
            if (physics != null && getModel() != null && getModel().func(tag) == null) {
                getModel().func().create(tag, type);
            }
            return tag;
        }

        /** Adds the functions of a coupling operator under its name, in the scope given. */
        public void addFunctions(String name, String scope) {
            defined.put(name, scope);
            record("function", name, new Expression(String.valueOf(scope)), currentSelection());
        }
    }

    /**
     * The dependent variables of a quantity: one per component of each field of the interface for it (a species
     * field has one per species), else the quantity's one.
     */
    private VariableRef[] dependentVariablesOf(IPhysicalQuantity quantity) {
        List<VariableRef> refs = new ArrayList<>();
        for (com.zentaria.model.internal.physics.PhysicsField field : physics.field()) {
            if (field.getApplfieldID().equals(quantity.fieldName())) {
                for (String component : field.component()) {
                    refs.add(new VariableRef(component));
                }
            }
        }
        if (refs.isEmpty()) {
            refs.add(getDependentVariable(quantity, new String[0]));
        }
        return refs.toArray(new VariableRef[0]);
    }

    public void addConstraint(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("constraint", expression, selection);
    }

    public void addConstraint(Expression expression, Expression expression2, Selection selection, VariableInfo info) {
        recordTerm("constraint", expression, selection);
    }

    public void addConstraint(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("constraint", expression, selection);
    }

    public void addConstraintWithTest(Expression expression, Expression expression2, Selection selection, VariableInfo info) {
        recordTerm("constraint", expression, selection);
    }

    public void addContribution(Expression expression, Selection selection, SpaceDim sdim) {
        recordTerm("weak", expression, selection);
    }

    public void addContribution(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public void addContribution(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public void addContribution(Expression expression, Selection selection, boolean flag) {
        recordTerm("weak", expression, selection);
    }

    public String addCoupling(String name, FrameType frameType, int index, boolean flag) {
        return functions.addFunction(name, "Coupling", flag);
    }

    public void addCouplingVariables(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public void addDefaultConstraint(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("constraint", expression, selection);
    }

    public void addDependentVariable(Expression expression, Selection selection, VariableInfo info) {
        record("field", String.valueOf(expression), expression, selection);
    }

    public VariableRef addDependentVariable(IPhysicalQuantity quantity, Expression expression, String suffix, Selection selection) {
        return addDependentVariable(quantity, expression.toString());
    }

    public void addEquation(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public void addExpression(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public Expression addFeatureVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public void addField(Expression expression, Selection selection, VariableInfo info) {
        record("field", String.valueOf(expression), expression, selection);
    }

    public void addFlux(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public void addFluxContribution(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public String addFunction(String name, String suffix, boolean flag) {
        return functions.addFunction(name, suffix, flag);
    }

    public void addGlobalEquations(Ode ode, String[] fields, Vector<Expression> equations) {
        setOdeEquations(ode, fields, equations);
    }

    public void addMappedContribution(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public Expression addOutput(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression addParameter(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression addParameterVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public void addPlot(Expression expression, Selection selection, SpaceDim sdim) {
        recordTerm("plot", expression, selection);
    }

    public Expression addPlotVariable(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public void addPointwiseConstraint(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("constraint", expression, selection);
    }

    public void addSpaceDimWeakTerm(Expression expression, Selection selection, SpaceDim sdim) {
        recordTerm("weak", expression, selection);
    }

    /** A term of the feature's input, added to the variable of that name. */
    public Expression addTerm(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public void addTerm(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public Expression addVariable(VariableDataBase var, PhysicsFeature feature, VarAssign[] assign) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public Expression addVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public void addVariable(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    /** Adds the dependent variable that a reference names (a field that the model solves for). */
    public void addVariable(VariableRef ref, Selection selection, VariableInfo info) {
        record("field", String.valueOf(ref), ref, selection);
    }

    public Expression addVariable(VariableDataBase var, Expression expression, VarAssign[] assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression addVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression addVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    /** Adds a dependent variable (a field that the model solves for) of the quantity, named by the expression. */
    public VariableRef addVariable(IPhysicalQuantity quantity, Expression expression, String suffix, Selection selection, VarAssign[] assign) {
        record("field", expression.toString(), new Expression(quantity.name()), selection);
        return new VariableRef(expression.toString());
    }

    public void addWeak(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public void addWeak(Expression expression, Selection selection) {
        recordTerm("weak", expression, selection);
    }

    public void addWeak(Expression expression, Selection selection, boolean flag) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakContribution(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakContribution(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakContribution(Expression expression, Selection selection, SpaceDim sdim) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakContribution(Expression expression, Selection selection) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakEquation(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakExpression(Expression expression, Selection selection, VariableInfo info) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakExpression(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakExpression(Expression expression, Selection selection) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakInDim(Expression expression, Selection selection, SpaceDim sdim) {
        recordTerm("weak", expression, selection);
    }

    public void addWeakTerm(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("weak", expression, selection);
    }

    public VariableRef apiVar(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef apiVarExpr(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef apiVariable(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef apiVariableExpression(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public Expression assign(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        Expression variable = record("variable", var.name(), expression, selection);
        // a vector or matrix variable keeps its shape: its entries are name[0], name[1] ...
        String[][] rows = expression.componentMatrix(new int[0]);
        if (rows.length * rows[0].length > 1) {
            variable.setSize(new int[]{rows.length, rows[0].length});
        }
        return variable;
    }

    public Expression assign(VariableDataBase var, Expression expression, Selection selection) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assign(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public VariableInfo assign() {
        return newVariableInfo();
    }

    public Expression assignGlobalVar(VariableDataBase var, Expression expression, VarAssign assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression assignMflVar(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public VariableInfo assignOptions() {
        return newVariableInfo();
    }

    public Expression assignSuffixed(VariableDataBase var, Expression expression, String suffix, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression assignVar(VariableDataBase var, Expression expression, Selection selection) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assignVar(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assignVar(VariableDataBase var, Expression expression, VarAssign[] assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression assignVar(VariableDataBase var, Expression expression, VarAssign assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression assignVar(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assignVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assignVariable(VariableDataBase var, Expression expression, Selection selection) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assignVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression assignWithSuffix(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public FrameType component() {
        return getFrame();
    }

    public SpaceDim componentScope() {
        return getSpaceDim();
    }

    public String[] components() {
        return getSpaceDim().getCoordNames();
    }

    public VariableRef constant(PhysicalConstantID constant) {
        return new VariableRef(constant.varName());
    }

    public void constrain(Expression expression, Selection selection, boolean[] flags) {
        recordTerm("constraint", expression, selection);
    }

    public SpaceDim coordinates() {
        return getSpaceDim();
    }

    public String createCoupling(String name, FrameType frameType, int index, boolean flag) {
        return functions.addFunction(name, "Coupling", flag);
    }

    public VariableInfo createDependentVariableInfo(int index) {
        return variableInfo(index);
    }

    public String createExtrusionOperator(String name, FrameType frameType, String[] fields, boolean flag, String suffix) {
        return functions.addFunction(name, "Extrusion", flag);
    }

    public Ode createGlobalEquation(String name, boolean flag) {
        return ode(name, true);
    }

    public Expression createIndexedVariable(String name, int index, String suffix, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public String createIntegration(String name, FrameType frameType, int index, boolean flag) {
        return functions.addFunction(name, "Integration", flag);
    }

    public Ode createOde(String name, boolean flag) {
        return ode(name, true);
    }

    public String createOperator(String name, FrameType frameType, VariableInfo info, boolean flag) {
        return functions.addFunction(name, "Operator", flag);
    }

    public String createUniqueName(String name, String suffix, boolean flag) {
        return functions.uniqueName(name, flag);
    }

    public String createUniqueTag(String name, String suffix, boolean flag) {
        return functions.uniqueName(name, flag);
    }

    public VariableRef createVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Expression createVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression createVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableInfo createVariableInfo(int index) {
        return variableInfo(index);
    }

    public VariableInfo createVariableInfo() {
        return newVariableInfo();
    }

    public VariableInfo createVariableInfo(int index, FrameType frameType) {
        return variableInfo(index);
    }

    public VariableInfo declOptions() {
        return newVariableInfo();
    }

    public Expression declareComponentVar(String name, int index, String suffix, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression declareComponentVarInDim(String name, int index, String suffix, PhysicsFeature feature, SpaceDim sdim, VariableInfo info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public void declareDependentVar(Expression expression, Selection selection, VariableInfo info) {
        record("field", String.valueOf(expression), expression, selection);
    }

    public void declareDependentVariable(Expression expression, Selection selection, VariableInfo info) {
        record("field", String.valueOf(expression), expression, selection);
    }

    public Expression declareFeatureVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression declareParam(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression declarePropertyVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression declareVar(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression declareVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableInfo defaultAssignments() {
        return newVariableInfo();
    }

    public VariableInfo defaultInfo() {
        return newVariableInfo();
    }

    public VariableInfo defaultOptions() {
        return newVariableInfo();
    }

    public VariableInfo defaultRefOptions() {
        return newVariableInfo();
    }

    public Selection defaultScope() {
        return currentSelection();
    }

    public VariableInfo defaultVarInfo() {
        return newVariableInfo();
    }

    public VariableInfo defaultVarOptions() {
        return newVariableInfo();
    }

    public Expression define(VariableDataBase var, String suffix, Expression expression, Selection selection, VarAssign... assign) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    /** A global (ODE) variable of the name. */
    public VariableRef globalVariable(String name, boolean flag) {
        return new VariableRef(name);
    }

    /** Records the global equations, one per name, of a global variable. */
    public void registerGlobal(Expression variable, String[] names, java.util.List<?> equations) {
        for (int i = 0; i < names.length; i++) {
            record("global", names[i], new Expression(String.valueOf(equations.get(i))), currentSelection());
        }
    }

    public Expression define(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression define(VariableDataBase var, Expression expression, VarAssign[] assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression define(VariableDataBase var, Expression expression, Selection selection) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression define(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression define(VariableDataBase var, Expression expression, Selection selection, SpaceDim sdim, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression define(VariableDataBase var, String suffix, Expression expression, Selection selection, SpaceDim sdim, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression define(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    /** Adds the expression to the weak equation in the space dimension, as addContribution does. */
    public void define(Expression expression, Selection selection, SpaceDim sdim) {
        recordTerm("weak", expression, selection);
    }

    public Expression defineAssignedVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineBaseVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineComponent(VariableDataBase var, String suffix, Expression expression, Selection selection, SpaceDim sdim, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineComponent(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public void defineConstraint(Expression expression, Selection selection, boolean flag) {
        recordTerm("constraint", expression, selection);
    }

    public Expression defineDatabaseVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineDescribedVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineExpression(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineFeatureParameter(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineFeatureParameter(String name, String suffix, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name + suffix, feature);
    }

    public Expression defineFeatureVar(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineFeatureVar(VariableDataBase var, PhysicsFeature feature, VarAssign[] assign) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public Expression defineFeatureVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineFeatureVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineFeatureVariable(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression defineFeatureVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, Frame frame, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineFeatureVariable(VariableDataBase var, PhysicsFeature feature, VarAssign[] assign) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public Expression defineFeatureVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineFeatureVariable(String name, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature);
    }

    public Expression defineFeatureVariable(String name, String suffix, com.zentaria.applapi.util.ParamValue value, PhysicsFeature feature, SpaceDim sdim, VariableInfo info) {
        return record("variable", name + suffix, new Expression(String.valueOf(value)), feature.selection());
    }

    public void defineField(Expression expression, Selection selection, VariableInfo info) {
        record("field", String.valueOf(expression), expression, selection);
    }

    public Expression defineFrameVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, Frame frame, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineFromParameter(String name, int index, String suffix, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression defineFromParameter(String name, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature);
    }

    public Expression defineFromSpec(String name, String suffix, com.zentaria.applapi.util.ParameterSpec spec, PhysicsFeature feature, VariableInfo info, VariableInfo info5) {
        return recordParameter(spec.getKey().name(), name + suffix, feature);
    }

    public Expression defineGlobalVar(VariableDataBase var, Expression expression, VarAssign[] assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression defineGlobalVar(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineGlobalVariable(VariableDataBase var, Expression expression, VarAssign[] assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression defineGlobalVariable(VariableDataBase var, String suffix, Expression expression, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression defineGlobalVariable(VariableDataBase var, Expression expression, Selection selection, SpaceDim sdim, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineInGroup(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineIndexedParameter(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression defineIndexedVar(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineIndexedVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineInfoVar(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineInfoVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineInputVariable(String name, PhysicsFeature feature, String[] fields) {
        return recordParameter(name, name, feature);
    }

    public Expression defineLocalVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, Frame frame, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineLocalVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineLocalVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineMflVar(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineNamedVar(VariableDataBase var, String suffix, Expression expression, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression defineNamedVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineOn(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public VariableInfo defineOptions() {
        return newVariableInfo();
    }

    public Expression defineParamComponent(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression defineParamVar(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineParamVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineParameter(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    /** The scope of the interface's shape functions (the interface's). */
    public String shapeScope() {
        return physics.tag();
    }

    /** The scope that feature parameters are defined in (the interface's). */
    public String parameterScope() {
        return physics.tag();
    }

    /** Defines name+suffix as the value of a feature's parameter, in a scope. */
    public Expression defineParameter(String name, String suffix, com.zentaria.model.internal.ParamValue value,
                                      PhysicsFeature feature, String scope, VariableInfo info) {
        return record("parameter", name + suffix, new Expression(value.get()), feature.selection());
    }

    /** The frame of the boundary's tangent plane (the stand-in's frame of the geometry). */
    public FrameType tangentFrame() {
        return getFrameType();
    }

    public Expression defineQuantity(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineSelectionVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineSpeciesVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineSuffixed(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineSuffixed(VariableDataBase var, String suffix, Expression expression, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression defineSuffixedIn(VariableDataBase var, String suffix, Expression expression, Selection selection, SpaceDim sdim, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineSuffixedVar(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineSuffixedVariable(VariableDataBase var, Expression expression, String suffix, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression defineSuffixedVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVar(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVar(VariableDataBase var, Expression expression, Selection selection) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVar(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVar(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVar(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVar(VariableDataBase var, String suffix, Expression expression, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression defineVar(VariableDataBase var, Expression expression, VariableInfo info) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression defineVar(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVarFromFeature(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression defineVarOnSelection(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVarWithInfo(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVarWithOptions(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, SpaceDim sdim, VariableInfo[] info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, SpaceDim sdim, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign[] assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, String suffix, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, String suffix, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection, SpaceDim sdim, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo[] info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariable(String name, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature);
    }

    public Expression defineVariable(VariableDataBase var, String suffix, Expression expression, Selection selection) {
        return record("variable", var.name() + suffix, expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign assign) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariable(VariableDataBase var, Expression expression, Selection selection, VarAssign assign, VarAssign assign4) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariableWithInfo(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVariableWithOptions(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineVectorVariable(VariableDataBase var, Expression expression, Selection selection, SpaceDim sdim, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression defineWithInfo(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    /** The number of the frame that the interface's dependent variables are declared in: the stand-in has one, 0. */
    public int frameNumber() {
        return 0;
    }

    public VariableInfo dependentVarInfo(int index) {
        return variableInfo(index);
    }

    public VariableRef dependentVariable(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef dependentVariable(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef dependentVariable(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef dependentVariable(IPhysicalQuantity quantity, String suffix) {
        return getDependentVariable(quantity, suffix == null || suffix.isEmpty() ? new String[0] : new String[]{suffix});
    }

    public VariableRef[] dependentVariables(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public Registry dependentVariables() {
        return getVariableRegistry();
    }

    public Registry dependentVars() {
        return getVariableRegistry();
    }

    public VariableInfo domainLevel() {
        return newVariableInfo();
    }

    public Expression evaluate(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression evaluateProperty(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public SpaceDim exprContext() {
        return getSpaceDim();
    }

    public VariableRef expression(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef expression(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef expression(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public SpaceDim expressionContext() {
        return getSpaceDim();
    }

    public Expression featureComponent(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression featureExpr(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureExpr(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureExpression(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureInput(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureParam(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureParameter(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureParameter(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureParameterComponent(String name, int index, String suffix, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression featureParameterValue(String name, String suffix, com.zentaria.applapi.util.ParamValue value, PhysicsFeature feature, SpaceDim sdim, VariableInfo info) {
        return record("variable", name + suffix, new Expression(String.valueOf(value)), feature.selection());
    }

    public Expression featureValue(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureVar(String name, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature);
    }

    public Expression featureVar(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureVariable(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression featureVariable(String name, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature);
    }

    public Expression featureVariable(VariableDataBase var, PhysicsFeature feature) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public Expression featureVariable(VariableDataBase var, PhysicsFeature feature, VarAssign[] assign) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public VariableRef featureVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Expression featureVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureVariableWithInfo(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureVariableWithOptions(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression featureVectorVariable(String name, PhysicsFeature feature) {
        Expression variable = recordParameter(name, name, feature);
        // a vector, whatever its property's declaration says
        variable.setSize(com.zentaria.applapi.variables.VariableSizes.VECTOR);
        return variable;
    }

    public int fieldIndex(String name) {
        return indexOfField(name);
    }

    public VariableInfo fieldInfo(int index) {
        return variableInfo(index);
    }

    public VariableRef fieldVariable(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef[] fieldVariables(String name) {
        com.zentaria.model.internal.physics.PhysicsField field = physics.field(name);
        String[] components = field == null ? new String[] {name} : field.component();
        VariableRef[] refs = new VariableRef[components.length];
        for (int i = 0; i < refs.length; i++) {
            refs[i] = new VariableRef(components[i]);
        }
        return refs;
    }

    public VariableRef findQuantity(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef findVariable(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableInfo fluxInfo(int index, FrameType frameType) {
        return variableInfo(index);
    }

    public FrameType frame() {
        return getFrame();
    }

    public FrameType frameType() {
        return getFrame();
    }

    public Functions functions() {
        return functions;
    }

    public FrameType geom() {
        return getFrame();
    }

    public FrameType geomIndex() {
        return getFrame();
    }

    public String geomTag() {
        return currentSelection().geom();
    }

    public FrameType geometry() {
        return getFrame();
    }

    public FrameType geometryIndex() {
        return getFrame();
    }

    public VariableRef getApiExpression(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef getApiVar(VariableDB.ApiVar var, String suffix, Selection selection) {
        return hostVariable(var, suffix);
    }

    public VariableRef getApiVar(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef getApiVariable(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public FrameType getComponent() {
        return getFrame();
    }

    public FrameType getComponentContext() {
        return getFrame();
    }

    public int getComponentCount() {
        return physics.field().size();
    }

    public String[] getComponentNames() {
        return getSpaceDim().getCoordNames();
    }

    public VariableRef getConstant(PhysicalConstantID constant) {
        return new VariableRef(constant.varName());
    }

    public VariableRef getDatabaseVariable(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableInfo getDefaultOptions() {
        return newVariableInfo();
    }

    public Functions getDefinitions() {
        return functions;
    }

    public VariableRef getDependentVar(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef getDependentVar(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef getDependentVariable(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef[] getDependentVariables(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public int getDim() {
        return getDimension();
    }

    public VariableRef getExpression(VariableDataBase var) {
        return variableRef(var);
    }

    public Expression getExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getFeatureExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getFeatureParameter(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getFeatureVar(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public VariableRef getFeatureVar(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Expression getFeatureVar(VariableDataBase var, PhysicsFeature feature) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public VariableRef getFeatureVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Expression getFeatureVariable(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getFeatureVariable(String name, PhysicsFeature feature, FrameType frameType) {
        return recordParameter(name, name, feature);
    }

    public Expression getFeatureVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableRef getField(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef getField(String name) {
        return new VariableRef(name);
    }

    public int getFieldCount() {
        return physics.field().size();
    }

    public VariableRef getFieldExpr(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableInfo getFieldInfo(Expression expression) {
        return newVariableInfo();
    }

    public VariableRef[] getFieldVars(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public VariableRef getFrameVariable(VariableDB.ApiVar var, String suffix, Selection selection) {
        return hostVariable(var, suffix);
    }

    public String getFunctionPrefix() {
        return getPrefix();
    }

    public Functions getFunctionRegistry() {
        return functions;
    }

    public Functions getFunctions() {
        return functions;
    }

    public FrameType getGeom() {
        return getFrame();
    }

    /** The index of the interface's geometry among the model's geometries (the stand-in has one). */
    public int getGeomIndex() {
        return 0;
    }

    public int getGeomOrder() {
        return getDiscretizationOrder();
    }

    public String getGeomTag() {
        return currentSelection().geom();
    }

    public FrameType getGeometry() {
        return getFrame();
    }

    public FrameType getGeometryIndex() {
        return getFrame();
    }

    public FrameType getGeometryInfo() {
        return getFrame();
    }

    public FrameType getGeometryTag() {
        return getFrame();
    }

    public String getIdentifierPrefix() {
        return getPrefix();
    }

    public VariableRef getIndexedVar(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef getIndexedVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableInfo getInfoBuilder() {
        return newVariableInfo();
    }

    public Init getInit() {
        return new Init(this, currentSelection());
    }

    public Init getInitialValues() {
        return new Init(this, currentSelection());
    }

    public Expression getInputValue(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public int getIntOrder() {
        return 2 * getDiscretizationOrder();
    }

    public int getIntegrationOrder() {
        return 2 * getDiscretizationOrder();
    }

    public Model getInternalModel() {
        return getModel();
    }

    public String getLogPrefix() {
        return getPrefix();
    }

    public FrameType getModelContext() {
        return getFrame();
    }

    public Model getModelNode() {
        return getModel();
    }

    public SpaceDim getModelScope() {
        return getSpaceDim();
    }

    public VariableData getNameScope() {
        return getModel().physics().getVarData();
    }

    public Ode getOde(String name, boolean flag) {
        return ode(name, flag);
    }

    public Ode[] getOdes() {
        return odes.values().toArray(new Ode[0]);
    }

    public int getOrder() {
        return getDiscretizationOrder();
    }

    public Expression getParamExpr(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getParamExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getParamValue(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getParameter(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getParameterExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public String getParentApplId() {
        return physics.getApplmodeID();
    }

    public Expression getPhysicalQuantity(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Physics getPhysicsInterface() {
        return physics;
    }

    public VariableRef getPhysicsVar(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef getPhysicsVariable(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableInfo getPlotGroups() {
        return newVariableInfo();
    }

    public Expression getProperty(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getPropertyExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression getPropertyVariable(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression getPropertyWithInfo(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableRef getQuantity(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef getQuantity(IPhysicalQuantity quantity, PhysicsFeature feature) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef getQuantityRef(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef[] getQuantityRefs(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public VariableRef getQuantityVariable(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef[] getQuantityVariables(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public VariableRef[] getRefs(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public SpaceDim getSDim() {
        return getSpaceDim();
    }

    public FrameType getSDimId() {
        return getFrame();
    }

    public FrameType getSDimIndex() {
        return getFrame();
    }

    public FrameType getSDimInfo() {
        return getFrame();
    }

    public SpaceDim getScope() {
        return getSpaceDim();
    }

    public String getScopeDot() {
        return getPrefix();
    }

    public VariableRef getScopedVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Selection getSelection() {
        return currentSelection();
    }

    public int getShapeOrder() {
        return getDiscretizationOrder();
    }

    public SpaceDim[] getSpaceDims() {
        return new SpaceDim[] {getSpaceDim()};
    }

    public FrameType getSpaceType() {
        return getFrame();
    }

    public VariableRef getSpeciesParameter(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef getSpeciesVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef getSuffixedVar(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef getSuffixedVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef getVar(VariableDataBase var) {
        return variableRef(var);
    }

    public VariableRef getVar(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef getVarExpr(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef getVarFor(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef getVarForFields(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef getVariable(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef getVariable(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public Expression getVariable(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public VariableRef getVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef getVariable(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef getVariable(String name) {
        return variableRef(name);
    }

    public SpaceDim getVariableContext() {
        return getSpaceDim();
    }

    public VariableRef getVariableFor(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef getVariableForFields(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public int getVariableIndex(String name) {
        return indexOfField(name);
    }

    public VariableInfo getVariableInfo(int index) {
        return variableInfo(index);
    }

    public VariableInfo getVariableInfo(int index, FrameType frameType) {
        return variableInfo(index);
    }

    public VariableRef[] getVariableRefs(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public Selection getVariableScope() {
        return currentSelection();
    }

    public VariableRef getVariableWithDeps(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableRef[] getVariables(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public VariableRef globalVar(VariableDataBase var) {
        return variableRef(var.name());
    }

    public boolean hasAnalysis(AnalysisID... analyses) {
        return hasStudy(analyses);
    }

    public String identifier() {
        return physics.tag();
    }

    public Expression indexedFeatureParameter(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public VariableRef indexedVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Init init() {
        return new Init(this, currentSelection());
    }

    public VariableRef localVar(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef localVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef localVariable(VariableDB.ApiVar var, String suffix, Selection selection) {
        return hostVariable(var, suffix);
    }

    public Model model() {
        return getModel();
    }

    public FrameType modelIndex() {
        return getFrame();
    }

    public Expression modelInput(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public VariableInfo newInfo() {
        return newVariableInfo();
    }

    public VariableInfo newVarAssign() {
        return newVariableInfo();
    }

    public VariableInfo newVarInfo() {
        return newVariableInfo();
    }

    public VariableInfo operatorArgs() {
        return newVariableInfo();
    }

    public String operatorPrefix() {
        return getPrefix();
    }

    public VariableInfo outputOptions() {
        return newVariableInfo();
    }

    public Expression param(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression paramComponent(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression paramComponentAt(String name, int index, String suffix, PhysicsFeature feature, SpaceDim sdim, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression paramExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    /** The value of a feature's parameter; one of several entries (a vector or matrix) reads as name[0], name[1] ... */
    public Expression paramValue(String name, PhysicsFeature feature, VariableInfo info) {
        Expression value = recordParameter(name, name, feature);
        int entries = feature != null && feature.hasParam(name) ? feature.getStringArray(name).length : 1;
        return entries > 1 ? new Expression(null, null, name, new int[]{entries}) : value;
    }

    public Expression paramVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression parameter(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public VariableRef parameter(VariableDataBase var) {
        return variableRef(var.name());
    }

    public Expression parameter(VariableDataBase var, PhysicsFeature feature, VarAssign[] assign) {
        return recordParameter(var.name(), var.name(), feature);
    }

    public Expression parameter(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression parameterExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public Expression parameterVariable(String name, int index, String suffix, PhysicsFeature feature, SpaceDim sdim, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression parameterVariable(String name, int index, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature, index);
    }

    public Expression parameterVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableRef physicalQuantity(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public Physics physics() {
        return physics;
    }

    public Selection physicsSelection() {
        return physics.selection();
    }

    public VariableRef physicsVar(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableInfo plotOptions() {
        return newVariableInfo();
    }

    public String prefix() {
        return getPrefix();
    }

    public Expression propertyExpression(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public Expression propertyVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableRef quantity(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef quantity(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef quantityExpr(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public int quantityIndex(String name) {
        return indexOfField(name);
    }

    public VariableRef quantityVar(IPhysicalQuantity quantity) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef quantityVariable(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef quantityVariable(IPhysicalQuantity quantity, PhysicsFeature feature) {
        return getDependentVariable(quantity, new String[0]);
    }

    public VariableRef[] quantityVariables(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public VariableRef referenceVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef[] refsFor(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public Expression registerVariable(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public void removeVar(Expression expression, Selection selection) {
        record("unused", String.valueOf(expression), expression, selection);
    }

    public void removeVariable(Expression expression, Selection selection, boolean[] flags) {
        record("unused", String.valueOf(expression), expression, selection);
    }

    public String rootName() {
        return physics.tag();
    }

    public SpaceDim sDim() {
        return getSpaceDim();
    }

    public FrameType sDimKey() {
        return getFrame();
    }

    public FrameType sDimTag() {
        return getFrame();
    }

    public Functions scope() {
        return functions;
    }

    public String scopeDot() {
        return getPrefix();
    }

    public String scopePrefix() {
        return getPrefix();
    }

    public Expression scoped(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    public VariableRef scopedVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public int sdim() {
        return app.getSDimMax();
    }

    public Selection selection() {
        return currentSelection();
    }

    public void setOdeEquations(Ode ode, String[] fields, Vector<Expression> equations) {
        for (int i = 0; i < fields.length; i++) {
            record("global", fields[i], equations.get(i), currentSelection());
        }
        ode.state(fields);
    }

    public Expression setSuffixedVariable(VariableDataBase var, Expression expression, String suffix, VarAssign[] assign) {
        return record("variable", var.name() + suffix, expression, currentSelection());
    }

    public void setUnused(Expression expression, Selection selection, boolean[] flags) {
        record("unused", String.valueOf(expression), expression, selection);
    }

    public Expression setVariable(VariableDataBase var, Expression expression, VariableInfo info) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public Expression setVariable(VariableDataBase var, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", var.name(), expression, selection);
    }

    public Expression setVariableInfo(String name, String suffix, PhysicsFeature feature, VariableInfo[] info) {
        return recordParameter(name, name + suffix, feature);
    }

    public SpaceDim spaceDim() {
        return getSpaceDim();
    }

    public int spaceDimension() {
        return getDimension();
    }

    public SpaceDim[] spaceDims() {
        return new SpaceDim[] {getSpaceDim()};
    }

    public SpaceDim spatialDim() {
        return getSpaceDim();
    }

    public VariableRef spatialVariable(VariableDataBase var, SpaceDim sdim) {
        return variableRef(var);
    }

    public VariableRef speciesParam(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef speciesVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public Expression substituteVariable(VariableDataBase var, Expression expression, VarAssign[] assign) {
        return record("variable", var.name(), expression, currentSelection());
    }

    public VariableRef suffixedVar(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef suffixedVariable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef suffixedVariable(VariableDataBase var, String suffix, VariableInfo info) {
        return variableRef(var.name() + suffix);
    }

    public VariableInfo terms() {
        return newVariableInfo();
    }

    public Expression toExpression(String name, PhysicsFeature feature) {
        return recordParameter(name, name, feature);
    }

    /** A table variable with its size: a vector or tensor one has its entries (name[0], name[1] ...). */
    public VariableRef transportVar(VariableDataBase var) {
        VariableRef ref = variableRef(var.name());
        ref.setSize(var.size());
        return ref;
    }

    public void useVariable(Expression expression, Selection selection) {
        record("used", String.valueOf(expression), expression, selection);
    }

    public Expression userInput(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    public VariableRef var(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef var(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public VariableInfo varAssign() {
        return newVariableInfo();
    }

    public SpaceDim varContext() {
        return getSpaceDim();
    }

    public VariableRef varExpr(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef varExpr(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    public VariableRef varExpression(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableInfo varInfo() {
        return newVariableInfo();
    }

    public VariableInfo varInfo(int index) {
        return variableInfo(index);
    }

    public VariableInfo varOptions() {
        return newVariableInfo();
    }

    public String varPrefix() {
        return getPrefix();
    }

    public VariableRef varRef(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef varRef(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef variable(VariableDB.ApiVar var) {
        return hostVariable(var, null);
    }

    /** The variable of that name as given (a field's name, say). */
    public VariableRef variable(String name, PhysicsFeature feature) {
        return new VariableRef(name);
    }

    public VariableRef variable(VariableDataBase var) {
        return variableRef(var);
    }

    public VariableRef variable(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef variable(VariableDataBase var, String[] fields) {
        return variableRef(var.name());
    }

    public SpaceDim variableContext() {
        return getSpaceDim();
    }

    public VariableData variableData() {
        return getModel().physics().getVarData();
    }

    public VariableRef variableExpression(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableRef variableExpression(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableRef variableFor(VariableDataBase var, String suffix, Selection selection) {
        return variableRef(var.name() + suffix);
    }

    public VariableInfo variableInfo(int index, FrameType frameType) {
        return variableInfo(index);
    }

    public VariableRef variableOf(VariableDataBase var) {
        return variableRef(var.name());
    }

    public VariableInfo variableOptions() {
        return newVariableInfo();
    }

    public String variablePrefix() {
        return getPrefix();
    }

    public VariableRef variableRef(IPhysicalQuantity quantity, String[] fields) {
        return getDependentVariable(quantity, fields);
    }

    public VariableRef[] variableRefs(IPhysicalQuantity quantity) {
        return dependentVariablesOf(quantity);
    }

    public Registry variables() {
        return getVariableRegistry();
    }

    public VariableInfo vectorInfo(int index, FrameType frameType) {
        return variableInfo(index);
    }

    public SpaceDim weakContext() {
        return getSpaceDim();
    }

    /** The variables defined so far, by name. */
    public class Registry {
        public VariableRef lookupVariable(String name, PhysicsFeature feature) {
            return new VariableRef(name);
        }

        public void define(String name, Expression expression, Selection selection) {
            record("variable", name, expression, selection);
        }

        /** Defines the variable that an expression names. */
        public void define(Expression variable, Expression expression, Selection selection, VariableInfo info) {
            record("variable", variable.toString(), expression, selection);
        }

        /** Defines a variable with a constraint on it: its definition, then the constraint. */
        public void define(String name, Expression constraint, Expression expression, Selection selection,
                           VariableInfo info) {
            record("variable", name, expression, selection);
            record("constraint", name, constraint, selection);
        }

        public VariableRef lookup(String name, PhysicsFeature feature) {
            return lookupVariable(name, feature);
        }

        public VariableRef reference(String name, PhysicsFeature feature) {
            return lookupVariable(name, feature);
        }

        public VariableRef getRef(String name, PhysicsFeature feature) {
            return lookupVariable(name, feature);
        }
    }

    public Expression defineScopedVariable(VariableDataBase var, VariableRef ref, String suffix, Selection selection, VarAssign[] assign) {
        return record("variable", ref + suffix, null, selection);
    }

    public Expression defineGlobalVariable(VariableDataBase var, VariableRef ref, String suffix, Selection selection, VarAssign[] assign) {
        return record("variable", ref + suffix, null, selection);
    }

    public Selection getGlobalSelection() {
        return physics.selection();
    }

    public Selection globalSelection() {
        return physics.selection();
    }

    /** The scope of the model's root, put in front of global names. */
    public String rootScope() {
        return "root.";
    }

    /** The index of the spatial coordinate system. */
    public int getCoordinates() {
        return 0;
    }

    public VariableInfo getFrameInfo(int index, FrameType frameType) {
        return getVariableInfo(index, frameType);
    }

    /** The model's index among the physics of the model (the stand-in has one). */
    public int getTag() {
        return 0;
    }

    public VariableInfo getFieldInfo(VariableRef field) {
        return newVariableInfo();
    }

    /** The operator that integrates over a selection. */
    public String integrationMethod() {
        return "integrate";
    }

    public String integrationScope() {
        return integrationMethod();
    }

    /** Defines var + suffix as the integral of the expression over the selection. */
    public Expression defineIntegral(VariableDataBase var, String suffix, Expression expression, Selection selection,
                                     String method, Frame frame, VarAssign... assign) {
        return record("variable", var.name() + suffix, new Expression(method + "(" + expression + ")"), selection);
    }

    public Expression defineIntegralVariable(VariableDataBase var, String suffix, Expression expression, Selection selection,
                                             String method, Frame frame, VarAssign[] assign) {
        return defineIntegral(var, suffix, expression, selection, method, frame, assign);
    }

    /** Number of multigrid levels of the solver (the launcher's gmglevels setting, 1 by default). */
    public int gmgLevelCount() {
        String levels = app.getPropertyValue("gmglevels");
        return levels == null ? 1 : Integer.parseInt(levels);
    }

    public FrameType getDefaultFrame() {
        return getFrame();
    }

    /** Defines the interface's variable of a quantity from the feature's value of it. */
    public Expression defineQuantity(IPhysicalQuantity quantity, PhysicsFeature feature, FrameType frame) {
        return recordParameter(quantity.toString(), quantity.toString(), feature);
    }

    public SpaceDim coordinateSystem(FrameType frame) {
        return app.getSDim(frame);
    }

    /** The model's variables, as properties are defined into. */
    public Registry getPropertyContext() {
        return getVariables();
    }

    /** Defines var_scope as the integral of the expression over the selection. */
    public Expression defineScopedVariable(VariableDataBase var, String scope, Expression expression, Selection selection,
                                           String method, Frame frame, VarAssign[] assign) {
        return defineIntegral(var, scope, expression, selection, method, frame, assign);
    }

    /** The container of the model's variables: the model itself in the stand-in. */
    public Appl2Model variableContainer() {
        return this;
    }

    public Expression addScalarVariable(String name, Expression expression, Selection selection, VariableInfo info) {
        return record("variable", name, expression, selection);
    }

    public String addGeneralExtrusion(String name, FrameType frameType, String[] destination, boolean flag, String option) {
        record("coupling", name, new Expression("genext(" + String.join(",", destination) + ")"), currentSelection());
                return name;
    }

    /** The dimension of the mesh that the variables of the current selection live on. */
    public int getMeshFrame() {
        return getDimension();
    }

    /** A feature parameter given in another frame (material displacement ...), recorded as the parameter's variable. */
    public Expression declareFrameParam(com.zentaria.applapi.util.FeatureParam param, PhysicsFeature feature,
            SpaceDim sdim, boolean vector) {
        return recordParameter(param.getName(), param.getName(), feature);
    }

    /** A feature parameter with its variable options, recorded as the parameter's variable. */
    public Expression assignParam(String name, PhysicsFeature feature, VariableInfo info) {
        return recordParameter(name, name, feature);
    }

    /** The shape functions of that key: their name in the stand-in. */
    public String getShape(String key) {
        return key;
    }

    /** The scope of the model node (component) that holds the interface's geometry: its tag and a dot. */
    public String modelTag() {
        return physics.getModel().geom(physics.geom()).model() + ".";
    }

    /** The index of the frame of that tag (the stand-in's one frame: 0). */
    public int frameIndex(String frameTag) {
        return 0;
    }

    /** The index a new frame would get (the stand-in has one). */
    public int nextFrame() {
        return 1;
    }

    /** The index of the model's group of coupling operators (the stand-in has one). */
    public int getGroupNumber() {
        return 0;
    }

    public int getEquationIndex() {
        return getGroupNumber();
    }

    public int groupIndex() {
        return getEquationIndex();
    }

    /** The operator that restricts an expression to lower-dimensional entities. */
    public String restrictionOperator() {
        return "restrict";
    }
}
