// Stand-in for the Zentaria host API: helpers that build expression text (function calls, components, identity) and
// record helper variables in the model.
package com.zentaria.applapi.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;

import java.util.List;

public class ExprUtil {
    private ExprUtil() {
    }

    /** name(a,b,...) */
    public static Expression call(String name, Expression[] args) {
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
}
