// Stand-in for the Zentaria host API: a reference to a (dependent) variable by name; an Expression of that name.
package com.zentaria.applapi.variables;

import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.physics.IPhysicalQuantity;

public class VariableRef extends Expression {
    private String frameTag = "spatial";

    /** The time derivative in a frequency-domain study: the variable times the frequency factor given. */
    public Expression frequencyDerivative(Expression factor) {
        return times(factor);
    }

    /** The constraint that the variable equals the expression: (v)-(e), zero where it holds. */
    public Expression constrainTo(Expression value) {
        return minus(value);
    }

    /** valueAt(v): the variable's value in the frame of the space dimension given. */
    public Expression valueAt(com.zentaria.applapi.util.SpaceDim sdim) {
        return new Expression("valueAt(" + this + ")");
    }

    /** The flag of an entry of the variable (see Expression.isSet). */
    public Expression flag(int[] index) {
        return component(index);
    }

    private String prefix = "";
    private final String name;

    public VariableRef(String name) {
        super(name);
        this.name = name;
    }

    public VariableRef(Frame frame, String name) {
        this(name);
    }

    /** A vector variable of the given component names. */
    public VariableRef(SpaceDim sdim, Frame frame, String[] components) {
        this(components.length == 1 ? components[0] : "{" + String.join(",", components) + "}");
        if (components.length > 1) {
            setEntries(components);
        }
    }

    /** Gives the variable the names of its components (a vector field of the interface). */
    public VariableRef withComponents(String[] components) {
        setEntries(components);
        return this;
    }

    /** The dependent variable of a quantity, by the quantity's field name. */
    public VariableRef(IPhysicalQuantity quantity) {
        this(quantity.fieldName());
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /** The name of the variable (the stand-in's field, dof and variable names are all the one name). */
    public String getFieldName() {
        return toString();
    }

    public String variableName() {
        return getFieldName();
    }

    public String dofName() {
        return getFieldName();
    }

    public String name() {
        return getFieldName();
    }

    public String fieldName() {
        return getFieldName();
    }

    public String field() {
        return getFieldName();
    }

    public String getField() {
        return getFieldName();
    }

    public String varName() {
        return getFieldName();
    }

    public String getVariableName() {
        return getFieldName();
    }

    public String fieldVariable() {
        return getFieldName();
    }

    public String baseTag() {
        return getFieldName();
    }

    public String fieldTag() {
        return getFieldName();
    }

    public String fullName() {
        return getFieldName();
    }

    public String matName() {
        return getFieldName();
    }

    /** The reference as a plain Expression of its name. */
    public Expression expr() {
        return new Expression(toString());
    }

    public Expression asExpression() {
        return expr();
    }

    public Expression variable() {
        return expr();
    }

    public Expression expression() {
        return expr();
    }

    public Expression getReference() {
        return expr();
    }

    public Expression getDependentVars() {
        return expr();
    }

    /** The name of one component of the variable. */
    public String getComponent(int[] index) {
        return component(index).toString();
    }

    /** The names of the components: a vector field's all (u, v, w), else the one component. */
    public String[] componentNames(int[] index) {
        return isNonScalar() ? getEntries(new int[0]) : new String[]{getComponent(index)};
    }

    public Expression magnitude() {
        return norm();
    }

    public Expression dotProduct(Expression other) {
        return dot(other);
    }

    public Expression dotWith(Expression other) {
        return dot(other);
    }

    /** The variable as a vector of its components. */
    public Expression vectorForm(int[] index) {
        return expr();
    }

    /** The variable under an operator, e.g. "up(T)". */
    public Expression withOperator(String operator) {
        return new Expression(operator + "(" + this + ")");
    }

    @Override
    public String toString() {
        return prefix == null ? name : prefix + name;
    }

    /** The frame of the field's shape functions. */
    public com.zentaria.model.internal.Frame getShape() {
        return new com.zentaria.model.internal.Frame(com.zentaria.model.internal.FrameType.spatial);
    }

    private Object shape;

    /** The shape functions of a dependent variable with its index sizes. */
    public void setShape(Object shape, int[] sizes) {
        this.shape = shape;
    }

    /** The key of the variable's shape functions: its name. */
    public String getShapeKey() {
        return toString();
    }

    /** The variable of the expression's name in the frame given by its tag. */
    public VariableRef(Expression name, String frameTag) {
        this(name.toString());
    }

    /** The frame (model tag) the variable belongs to; the stand-in keeps the name only. */
    public void setFrame(String frameTag) {
        this.frameTag = frameTag;
    }

    public String getFrameTag() {
        return frameTag;
    }

    /** Renames the variable. */
    public void setName(String name) {
        setName(name, null);
    }

    private String scope;

    /** The scope the variable's name is put in (the model's shape scope, say). */
    public VariableRef setScope(String scope) {
        this.scope = scope;
        return this;
    }

    /** See setShape. */
    public void setShapeFunction(Object shape, int[] sizes) {
        setShape(shape, sizes);
    }
}
