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

    /** Sizes that the files pass for a plain (scalar) variable. */
    public static final int[] DEFAULT_KIND = SCALAR;
    public static final int[] VARIABLE = SCALAR;
    public static final int[] VARIABLE_KIND = SCALAR;

    private String text;
    private String[] entries;
    /** For a matrix given row by row or built from others: its number of columns (0: told by the number of entries). */
    private int columns;
    /** For an entry taken out of a vector or matrix: the owner and the entry's place in it. */
    private Expression owner;
    private int slot;
    /** For a variable given by its name and size: the size (its entries are name[0], name[1] ...). */
    private int[] size;
    private boolean flag;

    public Expression(String text) {
        this.text = text;
        this.entries = null;
    }

    /** The variable of the given name in a model scope (whose prefix it takes). */
    public Expression(com.zentaria.applapi.ModelScope scope, String name) {
        this(scope + name);
    }

    /** A copy of another expression. */
    public Expression(Expression other) {
        this.text = other.toString();
        this.entries = other.entries == null ? null : other.entries.clone();
        this.columns = other.columns;
    }

    /** A vector or matrix of the given entries, in the space dimension and scope given. */
    public Expression(SpaceDim sdim, Object scope, String[] entries) {
        this.text = "{" + String.join(",", entries) + "}";
        this.entries = entries.clone();
    }

    /** A matrix given row by row. */
    public Expression(SpaceDim sdim, Object scope, String[][] rows) {
        this(sdim, scope, flatten(rows));
        this.columns = rows.length == 0 ? 0 : rows[0].length;
    }

    /** The variable of the given name and size, in a scope (a ModelScope or FieldScope, whose prefix it takes). */
    public Expression(SpaceDim sdim, Object scope, String name, int[] size) {
        this(scope == null ? name : scope + name);
        this.size = size;
        if (name == null) {
            // a new vector or matrix of the size given, its entries 0 until set
            entries = new String[size[0] * (size.length > 1 ? size[1] : 1)];
            java.util.Arrays.fill(entries, "0");
            text = "{" + String.join(",", entries) + "}";
            columns = size.length > 1 ? size[1] : 1;
        }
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

    /** The text given, with the entries given (null: a scalar) and their number of columns. */
    private static Expression shaped(String text, String[] entries, int columns) {
        Expression result = of(text);
        result.entries = entries;
        result.columns = entries == null ? 0 : columns;
        return result;
    }

    /** The entries of a vector or matrix (those given, or name[0], name[1] ... of a named one); null for a scalar. */
    private String[] entryList() {
        return entries != null ? entries : size != null && size[0] * (size.length > 1 ? size[1] : 1) > 1
                ? getEntries(new int[0]) : null;
    }

    /** The number of columns: as given, else n for the n*n entries of a square matrix, else 1 (a vector). */
    private int columnCount() {
        int n = (int) Math.round(Math.sqrt(entryList().length));
        return columns > 0 ? columns : n * n == entryList().length ? n : 1;
    }

    /**
     * The result with entries built one by one: of two of the same number of entries, or (when the other is a
     * scalar and scalars are spread) of each entry with the scalar.
     */
    private Expression entrywise(Expression result, Expression other, java.util.function.BinaryOperator<String> op,
                                 boolean spread) {
        String[] mine = entryList();
        String[] theirs = other == null ? null : other.entryList();
        if (mine != null && theirs != null && mine.length != theirs.length
                || mine == null && (theirs == null || !spread) || theirs == null && !spread) {
            return result;
        }
        String[] combined = new String[mine != null ? mine.length : theirs.length];
        for (int i = 0; i < combined.length; i++) {
            combined[i] = op.apply(mine != null ? mine[i] : text, theirs != null ? theirs[i] : String.valueOf(other));
        }
        return shaped(result.text, combined, mine != null ? columnCount() : other.columnCount());
    }

    /** The result with the entries of the matrix product (a vector to the left of a matrix is a row); null if none. */
    private Expression matrixProduct(Expression result, Expression other) {
        String[] a = entryList();
        String[] b = other == null ? null : other.entryList();
        if (a == null || b == null || columnCount() == 1 && other.columnCount() == 1) {
            return null;
        }
        int ac = columnCount() == 1 ? a.length : columnCount();
        int ar = a.length / ac;
        // as many entries as the matrix has columns, of no shape given: a vector
        int bc = other.columns == 0 && b.length == ac ? 1 : other.columnCount();
        if (b.length / bc != ac) {
            return null;
        }
        String[] c = new String[ar * bc];
        for (int i = 0; i < ar; i++) {
            for (int j = 0; j < bc; j++) {
                StringBuilder sum = new StringBuilder();
                for (int k = 0; k < ac; k++) {
                    sum.append(k > 0 ? "+" : "").append("(").append(a[i * ac + k]).append(")*(").append(b[k * bc + j]).append(")");
                }
                c[i * bc + j] = sum.toString();
            }
        }
        return shaped(result.text, c, ar == 1 ? 1 : bc);
    }

    /** The result with each entry under the operator. */
    private Expression mapped(Expression result, java.util.function.UnaryOperator<String> op) {
        String[] mine = entryList();
        if (mine == null) {
            return result;
        }
        String[] each = new String[mine.length];
        for (int i = 0; i < each.length; i++) {
            each[i] = op.apply(mine[i]);
        }
        return shaped(result.text, each, columnCount());
    }

    private static final String[] COORDINATES = {"x", "y", "z"};

    /** Operators whose result is not taken entry by entry (grad, div and transpose build their own entries). */
    private static final java.util.Set<String> WHOLE = java.util.Set.of(
            "grad", "div", "curl", "tgrad", "transpose", "norm", "trace", "inv", "sum", "diag");

    /** The entries of a gradient: d(a,x), d(a,y), d(a,z) of a scalar; row i holds those of entry i of a vector. */
    private Expression gradientOf(Expression result) {
        String[] mine = entryList();
        if (mine != null && columnCount() > 1) {
            return result;
        }
        String[] of = mine == null ? new String[]{text} : mine;
        String[] d = new String[of.length * 3];
        for (int i = 0; i < d.length; i++) {
            d[i] = "d(" + of[i / 3] + "," + COORDINATES[i % 3] + ")";
        }
        return shaped(result.text, d, mine == null ? 1 : 3);
    }

    /** The entries of a matrix's divergence: entry i is the sum of d(a_ij, x_j). */
    private Expression divergenceOf(Expression result) {
        String[] mine = entryList();
        if (mine == null || columnCount() == 1) {
            return result;
        }
        int c = columnCount();
        String[] d = new String[mine.length / c];
        for (int i = 0; i < d.length; i++) {
            StringBuilder sum = new StringBuilder();
            for (int j = 0; j < c && j < 3; j++) {
                sum.append(j > 0 ? "+" : "").append("d(").append(mine[i * c + j]).append(",").append(COORDINATES[j]).append(")");
            }
            d[i] = sum.toString();
        }
        return shaped(result.text, d, 1);
    }

    /** The entries of a matrix's transpose (a vector's are its own). */
    private Expression transposeOf(Expression result) {
        String[] mine = entryList();
        if (mine == null) {
            return result;
        }
        int c = columnCount();
        int r = mine.length / c;
        String[] t = new String[mine.length];
        for (int i = 0; i < r; i++) {
            for (int j = 0; j < c; j++) {
                t[j * r + i] = mine[i * c + j];
            }
        }
        return shaped(result.text, t, c == 1 ? 1 : r);
    }

    /** This expression where it has a text, else the other (a value given by the user over a default). */
    public Expression combine(Expression other) {
        return text.trim().isEmpty() && other != null ? new Expression(other) : new Expression(this);
    }

    public Expression plus(Expression other) {
        return entrywise(of("(" + text + ")+(" + other + ")"), other, (a, b) -> "(" + a + ")+(" + b + ")", true);
    }

    public Expression plus(String other) {
        return plus(of(other));
    }

    public Expression minus(Expression other) {
        return entrywise(of("(" + text + ")-(" + other + ")"), other, (a, b) -> "(" + a + ")-(" + b + ")", true);
    }

    public Expression minus(String other) {
        return minus(of(other));
    }

    public Expression times(Expression other) {
        Expression product = of("(" + text + ")*(" + other + ")");
        // a vector or matrix times a scalar keeps its entries, each multiplied
        if (entryList() != null && (other == null || other.entryList() == null)) {
            return mapped(product, a -> "(" + a + ")*(" + other + ")");
        }
        if (entryList() == null && other != null && other.entryList() != null) {
            return other.mapped(product, a -> "(" + text + ")*(" + a + ")");
        }
        // a matrix times a vector or matrix: the matrix product; else entry by entry (a named vector by a scalar ...)
        Expression matrix = matrixProduct(product, other);
        return matrix != null ? matrix : entrywise(product, other, (a, b) -> "(" + a + ")*(" + b + ")", true);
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
        return entrywise(of("(" + text + ")/(" + other + ")"), other, (a, b) -> "(" + a + ")/(" + b + ")", true);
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
        // of two vectors a scalar; with a matrix the matrix product
        Expression result = of("(" + text + ").(" + other + ")");
        Expression matrix = matrixProduct(result, other);
        return matrix != null ? matrix : result;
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
        return mapped(of("-(" + text + ")"), a -> "-(" + a + ")");
    }

    public Expression transpose() {
        return applyOperator("transpose");
    }

    public Expression test() {
        return applyOperator("test");
    }

    /** op(this), e.g. test(a), mean(h), up(u). */
    public Expression applyOperator(String operator) {
        Expression result = of(operator + "(" + text + ")");
        if (operator.equals("grad")) {
            return gradientOf(result);
        }
        if (operator.equals("div")) {
            return divergenceOf(result);
        }
        if (operator.equals("transpose")) {
            return transposeOf(result);
        }
        return WHOLE.contains(operator) ? result : mapped(result, a -> operator + "(" + a + ")");
    }

    /** Binary operator written between the operands, e.g. a&&b (entry by entry). */
    public Expression op(String operator, Expression other) {
        return entrywise(of("(" + text + ")" + operator + "(" + other + ")"), other,
                (a, b) -> "(" + a + ")" + operator + "(" + b + ")", true);
    }

    public Expression withScope(String scope) {
        return of(scope + "." + text);
    }

    /** The entry at the given index (flat for a matrix given by its entries). */
    public Expression component(int index) {
        return component(new int[] { index });
    }

    /** The equation that the expression equals the other: (a)=(b). */
    public Expression equalTo(Expression other) {
        return of("(" + text + ")=(" + other + ")");
    }

    /** The product with a vector, entry by entry. */
    public Expression mulVector(Expression vector) {
        return times(vector);
    }

    public Expression component(int[] index) {
        if (entries == null) {
            return of(text + java.util.Arrays.toString(index));
        }
        // a matrix entry {row, column} of a matrix given row by row
        int flat = index.length == 0 ? 0 : index.length == 2 && columns > 1 ? index[0] * columns + index[1] : index[0];
        Expression entry = of(entries[flat]);
        entry.owner = this;
        entry.slot = flat;
        return entry;
    }

    /** Sets the size of a variable given by its name (its entries are then name[0], name[1] ...). */
    public void setSize(int[] size) {
        this.size = size;
    }

    public String[] getEntries(int[] index) {
        if (entries != null && columns > 1 && index.length == 1) {
            // a matrix given by its columns: the entries of column index[0]
            String[] column = new String[entries.length / columns];
            for (int i = 0; i < column.length; i++) {
                column[i] = entries[i * columns + index[0]];
            }
            return column;
        }
        if (entries == null && size != null && size[0] * (size.length > 1 ? size[1] : 1) > 1) {
            // a named vector or matrix: its entries are name[0], name[1] ...
            String[] named = new String[size[0] * (size.length > 1 ? size[1] : 1)];
            for (int i = 0; i < named.length; i++) {
                named[i] = text + "[" + i + "]";
            }
            return named;
        }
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

    // Synonyms the plug-in's files use; each builds the text of its result.
    public Expression add(Expression other) {
        return plus(other);
    }

    public Expression plusConst(String other) {
        return plus(other);
    }

    public Expression plusConstant(String other) {
        return plus(other);
    }

    public Expression plusString(String other) {
        return plus(other);
    }

    public Expression plusValue(String other) {
        return plus(other);
    }

    public Expression plusRef(Expression other) {
        return plus(other);
    }

    public Expression subtract(Expression other) {
        return minus(other);
    }

    public Expression subtract(String other) {
        return minus(other);
    }

    public Expression subtractExpr(Expression other) {
        return minus(other);
    }

    public Expression minusValue(String other) {
        return minus(other);
    }

    public Expression minusLiteral(String other) {
        return minus(other);
    }

    public Expression minusText(String other) {
        return minus(other);
    }

    public Expression multiply(Expression other) {
        return times(other);
    }

    public Expression mult(Expression other) {
        return times(other);
    }

    public Expression mult(String other) {
        return times(other);
    }

    public Expression mulText(String other) {
        return times(other);
    }

    public Expression multiplyValue(String other) {
        return times(other);
    }

    public Expression timesConst(String other) {
        return times(other);
    }

    public Expression timesNum(String other) {
        return times(other);
    }

    public Expression timesRef(Expression other) {
        return times(other);
    }

    public Expression timesStr(String other) {
        return times(other);
    }

    public Expression timesString(String other) {
        return times(other);
    }

    public Expression timesValue(String other) {
        return times(other);
    }

    public Expression timesVector(Expression other) {
        return times(other);
    }

    public Expression scale(String factor) {
        return times(factor);
    }

    public Expression scale(Expression factor) {
        return times(factor);
    }

    public Expression scaleBy(String factor) {
        return times(factor);
    }

    public Expression scaledBy(Expression factor) {
        return times(factor);
    }

    public Expression product(Expression other) {
        return times(other);
    }

    public Expression matmul(Expression other) {
        return times(other);
    }

    public Expression dividedBy(Expression other) {
        return divide(other);
    }

    public Expression divideBy(String other) {
        return divide(other);
    }

    public Expression divBy(String other) {
        return divide(other);
    }

    public Expression divConst(String other) {
        return divide(other);
    }

    public Expression divNum(String other) {
        return divide(other);
    }

    public Expression divStr(String other) {
        return divide(other);
    }

    public Expression divideByConstant(String other) {
        return divide(other);
    }

    public Expression divideByValue(String other) {
        return divide(other);
    }

    public Expression divideValue(String other) {
        return divide(other);
    }

    public Expression over(Expression other) {
        return divide(other);
    }

    public Expression over(String other) {
        return divide(other);
    }

    /** 1/(a) */
    public Expression reciprocal() {
        return of("1").divide(this);
    }

    /** (a)^(b) */
    public Expression pow(Expression exponent) {
        return op("^", exponent);
    }

    public Expression pow(String exponent) {
        return pow(of(exponent));
    }

    public Expression power(Expression exponent) {
        return pow(exponent);
    }

    public Expression power(String exponent) {
        return pow(exponent);
    }

    public Expression powerValue(String exponent) {
        return pow(exponent);
    }

    public Expression powConst(String exponent) {
        return pow(exponent);
    }

    public Expression powStr(String exponent) {
        return pow(exponent);
    }

    public Expression powValue(String exponent) {
        return pow(exponent);
    }

    public Expression raise(Expression exponent) {
        return pow(exponent);
    }

    public Expression raiseTo(Expression exponent) {
        return pow(exponent);
    }

    public Expression neg() {
        return negate();
    }

    /** f(a), e.g. sqrt(a). */
    public Expression apply(String function) {
        return applyOperator(function);
    }

    public Expression applyFunction(String function) {
        return applyOperator(function);
    }

    public Expression applyOp(String operator) {
        return applyOperator(operator);
    }

    public Expression wrapIn(String function) {
        return applyOperator(function);
    }

    /** The expression evaluated by the given operator, e.g. mean(a). */
    public Expression evaluatedIn(String operator) {
        return applyOperator(operator);
    }

    /** The expression on one side of a boundary: up(a), down(a). */
    public Expression side(String side) {
        return applyOperator(side);
    }

    public Expression abs() {
        return applyOperator("abs");
    }

    public Expression conjugate() {
        return applyOperator("conj");
    }

    /** The expression in parentheses. */
    public Expression enclosed() {
        return applyOperator("");
    }

    public Expression noJac() {
        return applyOperator("nojac");
    }

    public Expression withoutJacobian(int[] index) {
        return applyOperator("nojac");
    }

    public Expression norm() {
        return applyOperator("norm");
    }

    public Expression trace() {
        return applyOperator("trace");
    }

    public Expression inverse() {
        return applyOperator("inv");
    }

    public Expression sum() {
        return applyOperator("sum");
    }

    public Expression testFunction() {
        return test();
    }

    /** a op b, e.g. (a)>(b). */
    public Expression compare(String operator, Expression other) {
        return op(operator, other);
    }

    public Expression binary(String operator, Expression other) {
        return op(operator, other);
    }

    public Expression operator(String operator, Expression other) {
        return op(operator, other);
    }

    public Expression elementwise(String operator, Expression other) {
        return op(operator, other);
    }

    public Expression applyElementwise(String operator, Expression other) {
        return op(operator, other);
    }

    /** (a):(b), the double dot product. */
    public Expression contract(Expression other) {
        return op(":", other);
    }

    public Expression doubleDot(Expression other) {
        return contract(other);
    }

    public Expression ddot(Expression other) {
        return contract(other);
    }

    public Expression ddot(String other) {
        return contract(of(other));
    }

    public Expression inner(Expression other) {
        return dot(other);
    }

    public Expression dotVariable(Expression other) {
        return dot(other);
    }

    public Expression grad(SpaceDim sdim) {
        return gradient(sdim);
    }

    public Expression grad(int[] index) {
        return applyOperator("grad");
    }

    public Expression spatialGrad(SpaceDim sdim) {
        return gradient(sdim);
    }

    public Expression spaceDerivative(SpaceDim sdim) {
        return gradient(sdim);
    }

    /** The derivative in the model's space, or in time in a model with no space coordinates (0D). */
    public Expression diff(SpaceDim sdim) {
        return sdim.getNSDims() == 0 ? timeDerivative(sdim) : gradient(sdim);
    }

    public Expression jacobian() {
        return applyOperator("grad");
    }

    public Expression derivatives(int[] index) {
        return applyOperator("grad");
    }

    /** d(a,b), the derivative of a with respect to b. */
    public Expression diff(Expression variable) {
        return mapped(of("d(" + text + "," + variable + ")"), a -> "d(" + a + "," + variable + ")");
    }

    public Expression derivative(Expression variable) {
        return diff(variable);
    }

    public Expression differentiate(Expression variable) {
        return diff(variable);
    }

    public Expression divergence(SpaceDim sdim) {
        return applyOperator("div");
    }

    /** d(a,t), the time derivative. */
    public Expression timeDerivative(SpaceDim sdim) {
        return diff(of("t"));
    }

    public Expression dt(SpaceDim sdim) {
        return timeDerivative(sdim);
    }

    /** The expression with the suffix on each variable name in it (not on functions, numbers or units). */
    public Expression withSuffix(String suffix) {
        String[] list = entries == null ? null : new String[entries.length];
        for (int i = 0; list != null && i < list.length; i++) {
            list[i] = suffixed(entries[i], suffix);
        }
        return shaped(suffixed(text, suffix), list, columns);
    }

    private static String suffixed(String text, String suffix) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[[^\\]]*\\]|[0-9.]+(?:[eE][-+]?[0-9]+)?|([A-Za-z_][A-Za-z0-9_.]*)(\\s*\\()?")
                .matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            boolean variable = m.group(1) != null && m.group(2) == null;
            m.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(m.group() + (variable ? suffix : "")));
        }
        m.appendTail(result);
        return result.toString();
    }

    // The expression as it applies in the given space dimension (its text is unchanged).
    public Expression adaptToDimension(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression forDim(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression forDimension(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression forSDim(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression inDimension(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression inFrame(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression inSpaceDim(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression expand(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression restrictTo(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression toWeak(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression weak(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression restrictDims(int sdim, int sdimMax) {
        return this;
    }

    public Expression scaleToDimension(com.zentaria.model.internal.FrameType frame, int sdim) {
        return this;
    }

    public Expression mapToSDims(SpaceDim[] sdims) {
        return this;
    }

    // The expression itself, in another form that the stand-in does not tell apart.
    public Expression expand() {
        return this;
    }

    public Expression resolve() {
        return this;
    }

    public Expression simplify() {
        return this;
    }

    public Expression copy() {
        return entries == null ? of(text) : new Expression(null, null, entries);
    }

    public Expression finish() {
        return this;
    }

    public Expression toExpression() {
        return this;
    }

    public Expression asReference() {
        return this;
    }

    public Expression asMatrix() {
        return this;
    }

    public Expression asVector(int[] index) {
        return this;
    }

    public Expression select(int[] index) {
        return this;
    }

    public Expression slice(int[] index) {
        return this;
    }

    public Expression toScalar() {
        return this;
    }

    // Entries as text.
    public String[] components(int[] index) {
        return getEntries(index);
    }

    public String[] components() {
        return getEntries(new int[0]);
    }

    public String[] strings() {
        return getEntries(new int[0]);
    }

    public String[] strings(int[] index) {
        return getEntries(index);
    }

    public String[] toStringArray() {
        return getEntries(new int[0]);
    }

    public String[] toStringArray(int[] index) {
        return getEntries(index);
    }

    public String[] toArray(int[] index) {
        return getEntries(index);
    }

    public String[] toStrings() {
        return getEntries(new int[0]);
    }

    public String[] entries(int[] index) {
        return getEntries(index);
    }

    public String[] terms(int[] index) {
        return getEntries(index);
    }

    /** The entries row by row: a square matrix when their number is a square, else one entry per row. */
    public String[][] componentMatrix(int[] index) {
        String[] all = getEntries(index);
        int n = (int) Math.round(Math.sqrt(all.length));
        int columns = this.columns > 0 && entries != null && all.length == entries.length ? this.columns : n * n == all.length ? n : 1;
        String[][] rows = new String[all.length / columns][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = java.util.Arrays.copyOfRange(all, i * columns, (i + 1) * columns);
        }
        return rows;
    }

    public String[][] stringMatrix() {
        return componentMatrix(new int[0]);
    }

    public String[][] toStringMatrix() {
        return componentMatrix(new int[0]);
    }

    public String[][] toStringMatrix(int[] index) {
        return componentMatrix(index);
    }

    public String[][] toMatrix(int[] index) {
        return componentMatrix(index);
    }

    public String[][] matrixEntries(int[] index) {
        return componentMatrix(index);
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    public boolean isZero() {
        return text.trim().equals("0");
    }

    /** An entry that is switched off stands as 0. */
    public boolean isInert() {
        return isZero();
    }

    public boolean isInactive() {
        return isZero();
    }

    public boolean isScalar() {
        return !isNonScalar();
    }

    public boolean isVector() {
        return isNonScalar() && componentMatrix(new int[0])[0].length == 1;
    }

    public boolean isTensor() {
        return isNonScalar() && componentMatrix(new int[0])[0].length > 1;
    }

    public String getName() {
        return text;
    }

    // One entry of a vector or matrix; setting it changes the owner's entry.
    public Expression element(int[] index) {
        return component(index);
    }

    public Expression entry(int[] index) {
        return component(index);
    }

    public Expression at(int[] index) {
        return component(index);
    }

    public Expression entry() {
        return this;
    }

    public Expression element() {
        return this;
    }

    public Expression value() {
        return this;
    }

    public Expression setExpression(String value) {
        text = value;
        if (owner != null) {
            owner.entries[slot] = value;
            owner.text = "{" + String.join(",", owner.entries) + "}";
        }
        return this;
    }

    public Expression setExpr(String value) {
        return setExpression(value);
    }

    public Expression setValue(String value) {
        return setExpression(value);
    }

    public Expression assign(String value) {
        return setExpression(value);
    }

    public Expression assign(Expression value) {
        return setExpression(value.toString());
    }

    // Flags of an entry that the stand-in does not use.
    public Expression setActive(boolean active) {
        return this;
    }

    public Expression setFixed(boolean fixed) {
        return this;
    }

    public Expression setDefined(boolean defined) {
        return this;
    }

    public Expression divText(String other) {
        return divide(other);
    }

    public Expression minusConst(String other) {
        return minus(other);
    }

    public Expression minusVariable(String other) {
        return minus(other);
    }

    public Expression relativeTo(Expression other) {
        return minus(other);
    }

    public Expression multiplyBy(String other) {
        return times(other);
    }

    public Expression mulConst(String other) {
        return times(other);
    }

    public Expression timesConstant(String other) {
        return times(other);
    }

    public Expression multiplyVariable(Expression other) {
        return times(other);
    }

    public Expression timesVariable(Expression other) {
        return times(other);
    }

    public Expression plusSymbol(String other) {
        return plus(other);
    }

    public Expression offset(String other) {
        return plus(other);
    }

    public Expression bracket() {
        return enclosed();
    }

    public Expression curl(SpaceDim sdim) {
        return applyOperator("curl");
    }

    public Expression spatialGradient(SpaceDim sdim) {
        return gradient(sdim);
    }

    /** The tangential (surface) gradient. */
    public Expression surfaceGrad(SpaceDim sdim) {
        return applyOperator("tgrad");
    }

    public Expression timeDeriv(SpaceDim sdim) {
        return timeDerivative(sdim);
    }

    public Expression embed(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression expandDim(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression forDimensions(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression forSpaceDim(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression onDimension(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression project(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression restrictToDimension(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression scaleForDimension(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression toSDim(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression toWeakForm(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression weakForm(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    public Expression inSpace(SpaceDim sdim) {
        return this;
    }

    public Expression withDimension(com.zentaria.model.internal.FrameType frame, int sdim) {
        return this;
    }

    public Expression selectComponents(int[] index) {
        return this;
    }

    /** The text of a real-valued quantity is the same. */
    public Expression assume(String property) {
        return this;
    }

    public Expression set(String value) {
        return setExpression(value);
    }

    public Expression clear() {
        return setExpression("");
    }

    public Expression append(String more) {
        return setExpression(text + more);
    }

    public Expression setEnabled(boolean enabled) {
        return this;
    }

    /** The expression's text, entry by entry. */
    public String[] getValues() {
        return entries == null ? new String[]{text} : entries.clone();
    }

    /** The unit the expression was given (the stand-in keeps none). */
    public String getUnit() {
        return "";
    }

    /** An expression of the given entries. */
    public Expression rebuild(String[] values, String unit) {
        return values.length == 1 ? new Expression(values[0]) : new Expression(null, null, values);
    }

    /** Names the expression: its text becomes the name (the options are not kept). */
    public Expression setName(String name, com.zentaria.applapi.ExpressionOptions options) {
        return setExpression(name);
    }

    public Expression setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    /** Whether setFlag marked this expression (an entry of a field, such as a species that is not solved for). */
    public boolean isSet() {
        return flag;
    }

    public Expression minusRef(Expression other) {
        return minus(other);
    }

    /** cross(a,b) */
    public Expression cross(Expression other) {
        return of("cross(" + text + "," + other + ")");
    }

    public Expression adaptDims(SpaceDim sdim, int sdimMax) {
        return toDimension(sdim, sdimMax);
    }

    /** Appends the time of a time variable. */
    public Expression appendTime(TimeVariable time) {
        return append(time.toString());
    }

    /** dtang(a): the gradient in the tangent plane of the frame given. */
    public Expression tangentGrad(com.zentaria.model.internal.FrameType frame) {
        return of("dtang(" + text + ")");
    }

    public Expression appendExpression(Expression more) {
        return append(more.toString());
    }

    public Expression raise(String exponent) {
        return pow(exponent);
    }

    public Expression multiply(String other) {
        return times(other);
    }

    public Expression div(SpaceDim sdim) {
        return divergence(sdim);
    }

    public Expression timeDerivative(com.zentaria.model.internal.FrameType frame) {
        return diff(of("t"));
    }

    public Expression gradient() {
        return applyOperator("grad");
    }

    public Expression derivative(SpaceDim sdim) {
        return gradient(sdim);
    }

    public Expression toExpression(SpaceDim sdim) {
        return this;
    }

    public Expression forSDim(SpaceDim sdim) {
        return this;
    }

    /** f(a,b), e.g. pow(a,b). */
    public Expression applyFunction(String function, Expression argument) {
        return of(function + "(" + text + "," + argument + ")");
    }

    public Expression add(String other) {
        return plus(other);
    }

    public Expression divideBy(Expression other) {
        return divide(other);
    }

    public Expression gradient(com.zentaria.model.internal.FrameType frame) {
        return applyOperator("grad");
    }

    public Expression toExpression(int[] index) {
        return this;
    }

    public Expression weak(com.zentaria.model.internal.FrameType frame, int sdim) {
        return this;
    }

    public Expression inFrame(com.zentaria.model.internal.FrameType frame, int sdim) {
        return this;
    }

    public Expression magnitude() {
        return norm();
    }

    /** The variation of the expression (its derivative with respect to the unknowns). */
    public Expression derivative() {
        return new Expression("d(" + this + ")");
    }

    public Expression diagonal() {
        return new Expression("diag(" + this + ")");
    }

    public Expression applyDifferential(Expression operator) {
        return new Expression("(" + operator + ")(" + this + ")");
    }

    /** The integral of a variable by an integration operator. */
    public Expression(com.zentaria.applapi.ModelIntegral integral, String name) {
        this(integral.of(name));
    }

    public Expression multDim(SpaceDim sdim) {
        return new Expression("(" + this + ")*dim");
    }

    public Expression minusDim(SpaceDim sdim) {
        return new Expression("(" + this + ")-dim");
    }

    public Expression gradient(int[] index) {
        return new Expression("grad(" + this + ")");
    }

    /** Gives a variable the names of its entries (a vector of components). */
    void setEntries(String[] names) {
        entries = names.clone();
        columns = 1;
    }

    /** The out-of-plane (swirl) component of a vector. */
    public Expression swirlComponent(int[] index) {
        return new Expression("(" + this + ")_phi");
    }

    /** The entries of a matrix at the indices given by an expression (its diagonal ...). */
    public Expression element(Expression index) {
        return new Expression("(" + this + ")[" + index + "]");
    }

    /** The expression as the weak equation that it is. */
    public Expression toEquation() {
        return this;
    }

    /** The expression restricted by an operator to entities of a dimension. */
    public Expression restrict(String operator, int dim) {
        return of(operator + "(" + text + ")");
    }
}
