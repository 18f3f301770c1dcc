// Stand-in for the Zentaria host API: finds the fields and variables of an interface by physical quantity.
package com.zentaria.applapi;

import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsField;

import java.util.Arrays;

public class PhysicalQuantityNames {
    private PhysicalQuantityNames() {
    }

    /** The interface's field of that quantity, or null. */
    private static PhysicsField field(AppContext ctx, IPhysicalQuantity quantity) {
        return ctx.getPhysicsField(quantity.fieldName());
    }

    /** Name of the interface's field of the quantity (the quantity's own field name where it has none). */
    public static String getFieldName(AppContext ctx, IPhysicalQuantity quantity) {
        PhysicsField field = field(ctx, quantity);
        return field == null ? quantity.fieldName() : field.field();
    }

    public static String[] getComponentNames(AppContext ctx, IPhysicalQuantity quantity) {
        PhysicsField field = field(ctx, quantity);
        return field == null ? new String[]{quantity.fieldName()} : field.component();
    }

    /** The scoped name of a variable of the interface. */
    public static String findVariable(Physics physics, String scopeDot, String name) {
        return scopeDot + name;
    }

    /** Whether the operation (a study step) is one of the analyses given. */
    public static boolean matchesAnalysis(AppContext ctx, ModelEntity derivedFrom, IAnalysisOperation operation,
                                          AnalysisID[] ids) {
        return operation != null && Arrays.asList(ids).contains(operation.getAnalysisID());
    }

    /** A name without the scope of its interface. */
    public static String resolve(AppContext ctx, String name) {
        String scope = ctx.getModelApplMode().shortScopeDot();
        return name.startsWith(scope) ? name.substring(scope.length()) : name;
    }

    /** The field of that name; one is added to the interface where there is none. */
    public static PhysicsField get(AppContext ctx, String name) {
        PhysicsField field = ctx.getPhysicsField(name);
        if (field == null) {
            field = new PhysicsField(name, name, new String[]{name});
            ctx.getModelApplMode().field().add(field);
        }
        return field;
    }
}
