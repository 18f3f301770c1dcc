// Stand-in for the Zentaria host API: an expression that keeps its text; each operation builds the text of the result.
package com.zentaria.applapi.variables;

import com.zentaria.applapi.util.SpaceDim;

public class Expression {
    public static final int[] SCALAR = {1};
    public static final int[] VECTOR = {3};
    public static final int[] VECTOR_SIZE = {3, 1};
    public static final int[] MATRIX = {3, 3};
    public static final int[] MATRIX_SIZE = {3, 3};
    /** Sizes of the discrete-ordinates direction and weight variables. */
    public static final int[] ordinate = {3};
    public static final int[] weight = {1};

    private final String text;
    private final String[] entries;

    public Expression(String text) {
        this.text = text;
        this.entries = null;
    }

    /** A vector or matrix of the given entries, in the space dimension and scope given. */
    public Expression(SpaceDim sdim, Object scope, String[] entries) {
        this.text = "{" + String.join(",", entries) + "}";
        this.entries = entries.clone();
    }

    /** A matrix given row by row. */
    public Expression(SpaceDim sdim, Object scope, String[][] rows) {
        this(sdim, scope, flatten(rows));
    }

    /** The variable of the given name and size, in a scope (a ModelScope or FieldScope, whose prefix it takes). */
    public Expression(SpaceDim sdim, Object scope, String name, int[] size) {
        this(scope == null ? name : scope + name);
    }

    private static String[] flatten(String[][] rows) {
        java.util.List<String> all = new java.util.ArrayList<>();
        for (String[] row : rows) {
            all.addAll(java.util.Arrays.asList(row));
        }
        return all.toArray(new String[0]);
    }

    private static Expression of(String text) {
        return new Expression(text);
    }

    public Expression plus(Expression other) {
        return of("(" + text + ")+(" + other + ")");
    }

    public Expression plus(String other) {
        return plus(of(other));
    }

    public Expression minus(Expression other) {
        return of("(" + text + ")-(" + other + ")");
    }

    public Expression minus(String other) {
        return minus(of(other));
    }

    public Expression times(Expression other) {
        return of("(" + text + ")*(" + other + ")");
    }

    public Expression times(String other) {
        return times(of(other));
    }

    /** Multiplies by a literal factor, written as it is. */
    public Expression timesLiteral(String factor) {
        return of("(" + text + ")*" + factor);
    }

    public Expression mul(Expression other) {
        return times(other);
    }

    public Expression mul(String other) {
        return times(other);
    }

    public Expression divide(Expression other) {
        return of("(" + text + ")/(" + other + ")");
    }

    public Expression divide(String other) {
        return divide(of(other));
    }

    public Expression div(Expression other) {
        return divide(other);
    }

    public Expression div(String other) {
        return divide(other);
    }

    public Expression dot(Expression other) {
        return of("(" + text + ").(" + other + ")");
    }

    /** Adds a literal term, written as it is. */
    public Expression plusLiteral(String term) {
        return of("(" + text + ")+" + term);
    }

    /** a op b, with the operator written between the operands. */
    public Expression applyBinary(String operator, Expression other) {
        return op(operator, other);
    }

    public Expression binaryOp(String operator, Expression other) {
        return op(operator, other);
    }

    public Expression gradient(SpaceDim sdim) {
        return applyOperator("grad");
    }

    /** The expression as it applies in the given space dimension (its text is unchanged). */
    public Expression toDimension(SpaceDim sdim, int sdimMax) {
        return this;
    }

    public Expression negate() {
        return of("-(" + text + ")");
    }

    public Expression transpose() {
        return applyOperator("transpose");
    }

    public Expression test() {
        return applyOperator("test");
    }

    /** op(this), e.g. test(a), mean(h), up(u). */
    public Expression applyOperator(String operator) {
        return of(operator + "(" + text + ")");
    }

    /** Binary operator written between the operands, e.g. a&&b. */
    public Expression op(String operator, Expression other) {
        return of("(" + text + ")" + operator + "(" + other + ")");
    }

    public Expression withScope(String scope) {
        return of(scope + "." + text);
    }

    /** The entry at the given index (flat for a matrix given by its entries). */
    public Expression component(int[] index) {
        if (entries == null) {
            return of(text + java.util.Arrays.toString(index));
        }
        int flat = index.length == 0 ? 0 : index[0];
        return of(entries[flat]);
    }

    public String[] getEntries(int[] index) {
        return entries == null ? new String[]{text} : entries.clone();
    }

    public boolean isNonScalar() {
        return entries != null && entries.length > 1;
    }

    /** The expression as it applies in the given space dimension (its text is unchanged). */
    public Expression onDimensions(SpaceDim sdim, int sdimMax) {
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
