// Stand-in for the Zentaria host API: facts about a feature in the model.
package com.zentaria.applapi.util;

import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class ApplFeatureUtil {
    private ApplFeatureUtil() {
    }

    /** Whether the feature has put a constraint into the model. */
    public static boolean hasConstraint(PhysicsFeature feature) {
        return feature.hasConstraint();
    }

    /**
     * The property in which a feature takes a quantity as input (components are not part of the name): the quantity's
     * name where the feature declares it, else the one active property of the feature that holds the quantity, else
     * the quantity's name.
     */
    public static String featureQuantity(ParameterContainer feature, IPhysicalQuantity quantity) {
        if (feature == null || feature.getSpec(quantity.varName()) != null) {
            return quantity.varName();
        }
        java.util.List<String> held = new java.util.ArrayList<>();
        for (String name : feature.getSpecNames()) {
            IPhysicalQuantity id = feature.getSpec(name).getPhysicalIdentifier();
            if (id != null && id.hasSameID(quantity) && (!(feature instanceof com.zentaria.model.internal.ModelEntity)
                    || ((com.zentaria.model.internal.ModelEntity) feature).isActive(name))) {
                held.add(name);
            }
        }
        return held.size() == 1 ? held.get(0) : quantity.varName();
    }

    /** The input of the feature for the quantity (its property is named by the quantity). */
    public static QuantityInput findQuantityInput(ParameterContainer feature, IPhysicalQuantity quantity,
                                           String[] components) {
        return new QuantityInput((com.zentaria.model.internal.physics.PhysicalQuantityID) quantity, new String[0][]);
    }

    public static String getQuantityName(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String getQuantityParam(ParameterContainer feature, IPhysicalQuantity quantity) {
        return featureQuantity(feature, quantity);
    }

    public static String getQuantityParam(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String getQuantityParameter(ParameterContainer feature, IPhysicalQuantity quantity,
                                              String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String getVariableName(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String modelInput(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String modelInputFor(ParameterContainer feature, IPhysicalQuantity quantity) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityExpression(ParameterContainer feature, IPhysicalQuantity quantity,
                                            String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityInput(ParameterContainer feature, IPhysicalQuantity quantity) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityName(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityParamName(ParameterContainer feature, IPhysicalQuantity quantity,
                                           String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityParameter(ParameterContainer feature, IPhysicalQuantity quantity) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityParameterName(ParameterContainer feature, IPhysicalQuantity quantity,
                                               String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityVarName(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityVariable(ParameterContainer feature, IPhysicalQuantity quantity) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityVariable(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String quantityVariableName(ParameterContainer feature, IPhysicalQuantity quantity,
                                              String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String variableFor(ParameterContainer feature, IPhysicalQuantity quantity) {
        return featureQuantity(feature, quantity);
    }

    public static String dependentVariableName(ParameterContainer feature, IPhysicalQuantity quantity,
                                               String[] components) {
        return featureQuantity(feature, quantity);
    }

    public static String variableName(ParameterContainer feature, IPhysicalQuantity quantity, String[] components) {
        return featureQuantity(feature, quantity);
    }

    /** The name of a feature's property or variable of a table. */
    public static String defineInternalVariableName(ParameterContainer feature, VariableDataBase var) {
        return var.name();
    }

    public static String getMaterialPropertyName(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String propName(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String propertyName(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String qualifiedName(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String resolveVar(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String specForVariable(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String variableInput(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    public static String variableName(ParameterContainer feature, VariableDataBase var) {
        return defineInternalVariableName(feature, var);
    }

    // The quantity that the feature takes as input (the stand-in's features take the quantity itself).
    public static IPhysicalQuantity quantity(ParameterContainer feature, IPhysicalQuantity quantity) {
        return quantity;
    }

    public static IPhysicalQuantity findQuantity(ParameterContainer feature, IPhysicalQuantity quantity) {
        return quantity;
    }

    /** The scope prefix of the feature's variables. */
    public static String getPrefix(PhysicsFeature feature) {
        return feature.shortScopeDot();
    }

    public static String getVariablePrefix(PhysicsFeature feature) {
        return getPrefix(feature);
    }

    /** Whether the feature's selection is a boundary of the geometry. */
    public static boolean isBoundarySelection(PhysicsFeature feature) {
        return feature.getEdim() == feature.getApplmode().getApp().getNSDims() - 1;
    }

    // The feature's constraint settings: "weakConstraints" (1 when on) and "constraintType".
    public static boolean useWeakConstraints(PhysicsFeature feature) {
        return feature.hasParam("weakConstraints") && feature.getString("weakConstraints").equals("1");
    }

    public static boolean useWeakConstraint(PhysicsFeature feature) {
        return useWeakConstraints(feature);
    }

    public static boolean useConstraint(PhysicsFeature feature) {
        return !useWeakConstraints(feature);
    }

    public static boolean usesConstraintForm(PhysicsFeature feature) {
        return !useWeakConstraints(feature);
    }

    public static boolean useSymmetricConstraint(PhysicsFeature feature) {
        return feature.hasParam("constraintType") && feature.getString("constraintType").equals("symmetric");
    }

    // The constraint force acts on the variable's own test function where the constraint is not symmetric.
    public static boolean useVariableConstraintForce(PhysicsFeature feature) {
        return !useSymmetricConstraint(feature);
    }

    public static boolean useVariableTest(PhysicsFeature feature) {
        return useVariableConstraintForce(feature);
    }

    public static boolean isUnweightedTest(PhysicsFeature feature) {
        return useVariableConstraintForce(feature);
    }

    public static boolean isUnidirectional(PhysicsFeature feature) {
        return feature.hasParam("constraintType") && feature.getString("constraintType").equals("unidirectional");
    }

    /** The value of the feature's property of the key. */
    public static ParamValue getParamValue(ParameterContainer feature, ParameterKey key) {
        return new ParamValue(feature.getString(key.name()));
    }

    public static ParamValue getParam(ParameterContainer feature, ParameterKey key) {
        return getParamValue(feature, key);
    }

    public static ParamValue evaluate(ParameterContainer feature, ParameterKey key) {
        return getParamValue(feature, key);
    }

    /** The feature's property of the key, with its value as default. */
    public static ParameterSpec specForKey(ParameterContainer feature, ParameterKey key) {
        return new ParameterSpec(key, new String[][]{{feature.getString(key.name())}});
    }

    public static FeatureParam getParam(ParameterContainer feature, VariableDataBase var) {
        return new FeatureParam(var);
    }

    /** Whether the feature's interior boundaries use upwind fluxes (the stand-in's features do not). */
    public static boolean usesUpwindFlux(com.zentaria.model.internal.physics.PhysicsFeature feature) {
        return false;
    }
}
