// Stand-in for the Zentaria host API: helpers that build expression text (function calls, components, identity) and
// record helper variables in the model.
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;

import java.util.List;

public class ExprUtil {
    private ExprUtil() {
    }

    /** name(a,b,...); a time level (prev, bdf) of a vector is the vector of its entries' time levels. */
    public static Expression call(String name, Expression[] args) {
        if ((name.equals("prev") || name.equals("bdf")) && args[0].isNonScalar()) {
            String[] entries = args[0].getEntries(new int[0]);
            for (int i = 0; i < entries.length; i++) {
                Expression[] entryArgs = args.clone();
                entryArgs[0] = new Expression(entries[i]);
                entries[i] = call(name, entryArgs).toString();
            }
            return new Expression(null, null, entries);
        }
        StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i > 0 ? "," : "").append(args[i]);
        }
        return new Expression(text.append(')').toString());
    }

    public static Expression callFunction(String name, Expression[] args) {
        return call(name, args);
    }

    public static Expression toExpression(Object value) {
        return value instanceof Expression ? (Expression) value : new Expression(String.valueOf(value));
    }

    /** The entries of a vector or matrix, each as an Expression. */
    public static Expression[] components(Expression expression) {
        String[] entries = expression.getEntries(new int[0]);
        Expression[] components = new Expression[entries.length];
        for (int i = 0; i < entries.length; i++) {
            components[i] = new Expression(entries[i]);
        }
        return components;
    }

    /** The n x n identity matrix. */
    public static Expression identity(int n, SpaceDim[] sdims) {
        String[] entries = new String[n * n];
        for (int i = 0; i < n * n; i++) {
            entries[i] = i % (n + 1) == 0 ? "1" : "0";
        }
        return new Expression(sdims.length > 0 ? sdims[0] : null, null, entries);
    }

    /** The identity matrix of the space dimension. */
    public static Expression identity(SpaceDim sdim) {
        return identity(sdim.getNSDims(), new SpaceDim[]{sdim});
    }

    public static Expression identity(int n, SpaceDim sdim) {
        return identity(n, new SpaceDim[]{sdim});
    }

    /** The expression with its entries written out. */
    public static Expression resolve(Expression expression) {
        return new Expression(null, null, expression.getEntries(new int[0]));
    }

    /** The first two components of a vector (the out-of-plane one dropped). */
    public static Expression reduceTo2D(Expression expression) {
        String[] entries = expression.getEntries(new int[0]);
        return entries.length < 3 ? expression : new Expression(null, null, new String[]{entries[0], entries[1]});
    }

    /** Defines name_min and name_max, the smallest and largest entry of a tensor, and gives both back. */
    public static Expression[] createExtremeValues(Appl2Model model, AppContext ctx, PhysicsFeature feature,
                                                   String group, String name, Expression tensor, Selection selection) {
        Expression[] entries = components(tensor);
        return new Expression[]{
                model.record("variable", name + "_min", call("min", entries), selection),
                model.record("variable", name + "_max", call("max", entries), selection)};
    }

    /** Defines a variable in the model's variable list. */
    public static void define(Appl2Model.Registry variables, PhysicsFeature feature, AppContext ctx, String name,
                              String group, Expression expression, Selection selection) {
        variables.define(name, expression, selection);
    }

    /** Adds the quantity that a table variable stands for. */
    public static void addQuantity(List<PhysicalQuantity> quantities, IPhysicalQuantity id, VariableDataBase var,
                                   boolean material) {
        quantities.add(new PhysicalQuantity(id, var.name(), new ScalarSpec(var.descr(), var.symbol()), material));
    }

    public static Expression function(String name, Expression[] args) {
        return call(name, args);
    }

    public static Expression function(String name, Expression first, Expression second) {
        return call(name, new Expression[]{first, second});
    }

    public static Expression func(String name, Expression[] args) {
        return call(name, args);
    }

    public static Expression[] componentsOf(Expression expression) {
        return components(expression);
    }

    public static Expression[] getComponents(Expression expression) {
        return components(expression);
    }

    public static Expression[] split(Expression expression) {
        return components(expression);
    }

    public static Expression[] toArray(Expression expression) {
        return components(expression);
    }

    /** The entries of a matrix, row by row. */
    public static Expression[][] toMatrix(Expression expression) {
        String[][] rows = expression.componentMatrix(new int[0]);
        Expression[][] result = new Expression[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = new Expression[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                result[i][j] = new Expression(rows[i][j]);
            }
        }
        return result;
    }

    /** The rows of a matrix, each as a vector. */
    public static Expression[] toRows(Expression expression) {
        String[][] rows = expression.componentMatrix(new int[0]);
        Expression[] result = new Expression[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = new Expression(null, null, rows[i]);
        }
        return result;
    }

    public static Expression identityMatrix(int n, SpaceDim[] sdims) {
        return identity(n, sdims);
    }

    public static Expression unitTensor(int n, SpaceDim[] sdims) {
        return identity(n, sdims);
    }

    /** The vector of n ones. */
    public static Expression unitVector(int n, SpaceDim[] sdims) {
        String[] entries = new String[n];
        java.util.Arrays.fill(entries, "1");
        return new Expression(sdims.length > 0 ? sdims[0] : null, null, entries);
    }

    /** The zero vector of the space dimension (the host's vectors have three components). */
    public static Expression zeroVector(SpaceDim sdim) {
        String[] entries = new String[sdim.getCoordNames().length];
        java.util.Arrays.fill(entries, "0");
        return new Expression(sdim, null, entries);
    }

    /** A vector of the space dimension (the zero vector), to be filled in. */
    public static Expression forDimension(SpaceDim sdim) {
        return zeroVector(sdim);
    }

    public static Expression vectorExpression(SpaceDim sdim) {
        return zeroVector(sdim);
    }

    public static Expression zero(SpaceDim sdim) {
        return new Expression("0");
    }

    // The in-plane components of a vector.
    public static Expression asPlanar(Expression expression) {
        return reduceTo2D(expression);
    }

    /** The space dimension of the host's current model (the launcher sets it). */
    public static int modelSDim = 2;

    /** Without the out-of-plane component of a vector: in 3D a vector has none. */
    public static Expression inPlane(Expression expression) {
        return modelSDim == 3 ? expression : reduceTo2D(expression);
    }

    /** The vector kept in the plane: its out-of-plane component 0. */
    public static Expression planar(Expression expression) {
        String[] entries = expression.getEntries(new int[0]);
        return entries.length < 2 ? expression : new Expression(null, null, new String[]{entries[0], entries[1], "0"});
    }

    public static Expression removeOutOfPlaneComponent(Expression expression) {
        return reduceTo2D(expression);
    }

    /** The first component of a vector. */
    public static Expression reduceTo1D(Expression expression) {
        return components(expression)[0];
    }

    // The expression as it stands (the stand-in keeps one form of it).
    public static Expression asTensor(Expression expression) {
        return expression;
    }

    public static Expression toTensor(Expression expression) {
        return expression;
    }


    public static Expression toColumn(Expression expression) {
        return expression;
    }

    /** 0, in the shape of the expression. */
    public static Expression zeroLike(Expression expression) {
        String[] entries = expression.getEntries(new int[0]);
        if (!expression.isNonScalar()) {
            return new Expression("0");
        }
        java.util.Arrays.fill(entries, "0");
        return new Expression(null, null, entries);
    }

    public static Expression simplify(Expression expression) {
        return expression;
    }

    public static String simplify(String expression) {
        return expression;
    }

    public static Expression prepare(Expression expression) {
        return expression;
    }

    public static Expression toConstraint(Expression expression) {
        return expression;
    }

    /** a/norm(a) */
    public static Expression normalize(Expression expression) {
        return expression.divide(expression.norm());
    }

    /** A matrix of the given rows. */
    public static Expression matrix(SpaceDim sdim, Expression[][] rows) {
        String[][] text = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            text[i] = new String[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) {
                text[i][j] = rows[i][j].toString();
            }
        }
        return new Expression(sdim, null, text);
    }

    public static Expression fromMatrix(IndexSet indices, Expression[][] rows) {
        return matrix((SpaceDim) null, rows);
    }

    public static Expression matrix(FrameType frame, Expression[][] rows) {
        return matrix((SpaceDim) null, rows);
    }

    /** A vector of the given entries. */
    public static Expression toVector(SpaceDim sdim, Expression[] entries) {
        String[] text = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            text[i] = entries[i].toString();
        }
        return new Expression(sdim, null, text);
    }

    public static Expression toVector(Expression[] entries) {
        return toVector(null, entries);
    }

    public static Expression vector(Expression[] entries) {
        return toVector(null, entries);
    }

    public static Expression vector(String[] entries) {
        return new Expression(null, null, entries);
    }

    public static Expression tensor(String[] entries) {
        return new Expression(null, null, entries);
    }

    /** (a)+(b)+... */
    public static Expression sum(Expression[] terms) {
        Expression sum = terms[0];
        for (int i = 1; i < terms.length; i++) {
            sum = sum.plus(terms[i]);
        }
        return sum;
    }

    /** The mean of the diagonal of a tensor, trace(a)/3. */
    public static Expression tensorAverage(AppContext ctx, ParamSpec spec, Expression tensor) {
        return tensor.trace().divide("3");
    }

    public static Expression upwindHelp(SpaceDim sdim) {
        return call("upwind_help", new Expression[] { sdim.coordinates() });
    }

    public static Expression toAxisymmetric(Expression vector) {
        return call("axi", new Expression[] { vector });
    }

    public static Expression axisymmetric(Expression vector) {
        return toAxisymmetric(vector);
    }

    /** Defines a property variable of a feature in the model's variables. */
    public static void defineProperty(Appl2Model.Registry variables, PhysicsFeature feature, AppContext ctx, String name,
                                      String group, Expression expression, Selection selection) {
        variables.define(name, expression, selection);
    }

    /** Defines a feature variable among the model's definitions. */
    public static void defineFeatureVariable(Appl2Model.Functions definitions, PhysicsFeature feature, AppContext ctx,
                                             String name, String group, Expression expression, Selection selection) {
        definitions.defineVariable(name, expression, selection);
    }

    /** The gradient operator of a space dimension, as text. */
    public static Expression nabla(SpaceDim sdim) {
        return new Expression("nabla");
    }

    /** A 3-vector reduced to its r and z entries in an axisymmetric geometry. */
    public static Expression asAxial(Expression expression) {
        String[] entries = expression.getEntries(new int[0]);
        return entries.length < 3 ? expression : new Expression(null, null, new String[]{entries[0], entries[2]});
    }

    /** A square matrix of the size, for the space dimensions given, its entries all "0". */
    public static Matrix createMatrix(int size, SpaceDim[] dims) {
        return new Matrix(size);
    }

    /** A matrix of expression texts. */
    public static class Matrix {
        private final String[][] entries;

        Matrix(int size) {
            entries = new String[size][size];
            for (String[] row : entries) {
                java.util.Arrays.fill(row, "0");
            }
        }

        /** The entries (a copy) of the matrix at the index (the whole matrix for the empty index). */
        public String[][] getEntries(int[] index) {
            String[][] copy = new String[entries.length][];
            for (int i = 0; i < entries.length; i++) {
                copy[i] = entries[i].clone();
            }
            return copy;
        }
    }
}
