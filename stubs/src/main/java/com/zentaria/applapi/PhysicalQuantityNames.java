// Stand-in for the Zentaria host API: finds the fields and variables of an interface by physical quantity.
package com.zentaria.applapi;

import com.zentaria.applapi.util.FeatureFrame;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.FunctionFeature;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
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

    /** The components of the quantity's field; where the interface has several fields of it, their names. */
    public static String[] getComponentNames(AppContext ctx, IPhysicalQuantity quantity) {
        PhysicsField field = field(ctx, quantity);
        // the components of every field of the quantity, in order (species of several fields ...)
        java.util.List<String> components = new java.util.ArrayList<>();
        for (PhysicsField each : ctx.getModelApplMode().field()) {
            if (each.getApplfieldID().equals(quantity.fieldName())) {
                components.addAll(Arrays.asList(each.component()));
            }
        }
        return !components.isEmpty() ? components.toArray(new String[0])
                : field == null ? new String[]{quantity.fieldName()} : field.component();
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

    // Component (species, index) names of the interface's field of a quantity.
    public static String[] componentNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] getNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] names(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] getSpeciesNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] speciesNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] indexNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] shortNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] fieldNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] getNamesForId(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] namesFor(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] of(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    public static String[] getFieldNames(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity);
    }

    // Component names of the field of the given name (the name itself where the interface has no such field).
    public static String[] componentNamesOf(AppContext ctx, String fieldName) {
        PhysicsField field = ctx.getPhysicsField(fieldName);
        return field == null ? new String[]{fieldName} : field.component();
    }

    public static String[] fieldComponentNames(AppContext ctx, String fieldName) {
        return componentNamesOf(ctx, fieldName);
    }

    public static String[] fieldComponents(AppContext ctx, String fieldName) {
        return componentNamesOf(ctx, fieldName);
    }

    // Number of components of a quantity's field.
    public static int componentCount(AppContext ctx, IPhysicalQuantity quantity) {
        return getComponentNames(ctx, quantity).length;
    }

    public static int componentCount(AppContext ctx, String fieldName) {
        return componentNamesOf(ctx, fieldName).length;
    }

    public static int fieldComponentCount(AppContext ctx, String fieldName) {
        return componentNamesOf(ctx, fieldName).length;
    }

    public static int count(AppContext ctx, IPhysicalQuantity quantity) {
        return componentCount(ctx, quantity);
    }

    public static int getCount(AppContext ctx, IPhysicalQuantity quantity) {
        return componentCount(ctx, quantity);
    }

    public static int getSpeciesCount(AppContext ctx, IPhysicalQuantity quantity) {
        return componentCount(ctx, quantity);
    }

    public static int speciesCount(AppContext ctx, IPhysicalQuantity quantity) {
        return componentCount(ctx, quantity);
    }

    // Name of the interface's field of a quantity (the component names given are not needed for it).
    public static String quantityName(AppContext ctx, IPhysicalQuantity quantity, String[] components) {
        return getFieldName(ctx, quantity);
    }

    public static String quantityName(AppContext ctx, IPhysicalQuantity quantity) {
        return getFieldName(ctx, quantity);
    }

    public static String fieldName(AppContext ctx, IPhysicalQuantity quantity, String[] components) {
        return getFieldName(ctx, quantity);
    }

    public static String getName(AppContext ctx, IPhysicalQuantity quantity, String[] components) {
        return getFieldName(ctx, quantity);
    }

    public static String getQuantityName(AppContext ctx, IPhysicalQuantity quantity, String[] components) {
        return getFieldName(ctx, quantity);
    }

    public static String nameOf(AppContext ctx, IPhysicalQuantity quantity, String[] components) {
        return getFieldName(ctx, quantity);
    }

    /** The property in which a feature takes the quantity as input. */
    public static String getPropertyTag(AppContext ctx, IPhysicalQuantity quantity, String[] components) {
        return quantity.varName();
    }

    /** The scoped name of a variable of the interface, on a selection. */
    public static String nameFor(AppContext ctx, VariableDataBase var, LocalSelection selection) {
        return ctx.getModelApplMode().shortScopeDot() + var.name();
    }

    public static Expression fieldExpression(AppContext ctx, VariableDataBase var, LocalSelection selection) {
        return new Expression(nameFor(ctx, var, selection));
    }

    /** The space dimension of the feature's interface. */
    public static SpaceDim getSpaceDim(PhysicsFeature feature, FrameType frame) {
        return feature.getApplmode().getApp().getSDim(frame);
    }

    // Whether the study step is one of the analyses given (by its type or its operation), or its equation form is a
    // special case of one.
    public static boolean hasAnalysis(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        if (study == null) {
            return false;
        }
        for (AnalysisID id : ids) {
            if (String.valueOf(id).equals(study.getType()) || ctx.getEquationFormOperation() != null
                    && ctx.getEquationFormOperation().getAnalysisID().isSpecialCaseOf(id.id())) {
                return true;
            }
        }
        return study.getOperation() instanceof IAnalysisOperation
                && Arrays.asList(ids).contains(((IAnalysisOperation) study.getOperation()).getAnalysisID());
    }

    public static boolean hasAnalysis(AppContext ctx, StudyFeature study, Physics physics, AnalysisID id) {
        return hasAnalysis(ctx, study, physics, new AnalysisID[]{id});
    }

    public static boolean includesAnalysis(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        return hasAnalysis(ctx, study, physics, ids);
    }

    public static boolean isAnalysisActive(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        return hasAnalysis(ctx, study, physics, ids);
    }

    public static boolean isAnalysisType(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        return hasAnalysis(ctx, study, physics, ids);
    }

    public static boolean isStudyOfType(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        return hasAnalysis(ctx, study, physics, ids);
    }

    public static boolean isStudyType(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        return hasAnalysis(ctx, study, physics, ids);
    }

    public static boolean isTransient(AppContext ctx, StudyFeature study, Physics physics, AnalysisID[] ids) {
        return hasAnalysis(ctx, study, physics, ids);
    }

    public static boolean isDerivedForAnalysis(AppContext ctx, ModelEntity derivedFrom, IAnalysisOperation operation,
                                               AnalysisID[] ids) {
        return matchesAnalysis(ctx, derivedFrom, operation, ids);
    }

    // Hands a feature its initial values; the stand-in's Init records each value in the model as it is set.
    public static void applyInit(PhysicsFeature feature, Init init) {
    }

    public static void addInitialValues(PhysicsFeature feature, Init init) {
        applyInit(feature, init);
    }

    public static void applyNames(PhysicsFeature feature, Init init) {
        applyInit(feature, init);
    }

    public static void applySelection(PhysicsFeature feature, Init init) {
        applyInit(feature, init);
    }

    public static void assignInit(PhysicsFeature feature, Init init) {
        applyInit(feature, init);
    }

    public static void updateInit(PhysicsFeature feature, Init init) {
        applyInit(feature, init);
    }

    // The model's coupling (integration ...) of that tag; one is added to the model where there is none.
    public static Cpl getCoupling(AppContext ctx, String tag) {
        Cpl coupling = ctx.getModel().cpl().get(tag);
        return coupling != null ? coupling
                : ctx.getModel().cpl().create(tag, "Integration", ctx.getModelApplMode().geom());
    }

    public static Cpl createCoupling(AppContext ctx, String tag) {
        return getCoupling(ctx, tag);
    }

    public static Cpl addCoupling(AppContext ctx, String tag) {
        return getCoupling(ctx, tag);
    }

    public static Cpl addCpl(AppContext ctx, String tag) {
        return getCoupling(ctx, tag);
    }

    public static Cpl toCpl(AppContext ctx, String tag) {
        return getCoupling(ctx, tag);
    }

    public static Cpl feature(AppContext ctx, String tag) {
        return getCoupling(ctx, tag);
    }

    /** Puts the coupling on the feature's selection. */
    public static void attachCoupling(PhysicsFeature feature, Cpl coupling) {
        SelectionUtil.copySelection(feature.selection(), coupling.selection());
    }

    /** The model's function of that tag, or null. */
    public static FunctionFeature getFunction(AppContext ctx, String tag) {
        return ctx.getModel().func(tag);
    }

    public static FunctionFeature findFunction(AppContext ctx, String tag) {
        return getFunction(ctx, tag);
    }

    /** The model's function of that tag; one is added to the model where there is none. */
    public static FunctionFeature createFunction(AppContext ctx, String tag) {
        FunctionFeature function = getFunction(ctx, tag);
        return function != null ? function : ctx.getModel().func().create(tag, "Function");
    }

    public static void copySelection(Selection source, Selection target) {
        SelectionUtil.copySelection(source, target);
    }

    public static FeatureFrame featureFrame(PhysicsFeature feature, FrameType frame) {
        return new FeatureFrame(feature, frame);
    }

    /** The variable options of the scope's variables with the assignments given. */
    public static com.zentaria.model.applapi.VariableInfo resolve(SpaceDim scope, Appl2Model.VarAssign[] assigns) {
        return new com.zentaria.model.applapi.VariableInfo();
    }

    /** The field names in the scope given. */
    public static String[] resolveFieldNames(com.zentaria.model.internal.physics.Physics physics, String scope, String[] fields) {
        String[] names = new String[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    names[i] = scope + fields[i];
                }
                return names;
    }

    /** See resolve (its other name). */
    public static String[] fieldNames(com.zentaria.model.internal.physics.Physics physics, com.zentaria.model.applapi.ResourceDataBase resource, String[] fields) {
        return resolve(physics, resource, fields);
    }

    /** The species field names of the interface (the stand-in's names do not depend on the context). */
    public static String[] physicsSpeciesNames(com.zentaria.model.internal.physics.Physics physics, AppContext context, String[] fields) {
        return fields.clone();
    }

    /** The field names of a feature of that type (the stand-in's names do not depend on it). */
    public static String[] resolve(com.zentaria.model.internal.physics.Physics physics, com.zentaria.model.applapi.ResourceDataBase resource, String[] fields) {
        return fields.clone();
    }

    /** The field names in the frame given (the stand-in's names do not depend on the frame). */
    public static String[] resolve(com.zentaria.model.internal.physics.Physics physics, com.zentaria.model.internal.FrameType frame, String[] fields) {
        return fields.clone();
    }
}
