/*
 * Defines an exclusive feature, licensed for plasma, that constrains the EEDF variable on a
 * selection one dimension below the maximum space dimension. It returns itself as its only model
 * hook and has no physics or feature hooks. The equation display shows the symbol of f followed by
 * " = 0".
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ExpressionBuilder;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.InitialValues;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.license.LicenseType;

public class EedfInterface extends ApplFeatureImpl implements ModelHook {
    public EedfInterface(final AppContext context) {
        // Registers the feature under the ZeroProbability resource.
        super(PlasmaDB.Res.ZeroProbability, context);
    }
    
    public int[] getDimensions(final AppContext context, final int sdim) {
        // The sdim argument is ignored. For example, a maximum space dimension of 1 gives {0}, so
        // the feature applies to points.
        return new int[] { context.getSDimMax() - 1 };
    }

    public ModelHook[] getModelHooks(final PhysicsFeature feature, final AppContext context) {
        // Returning this object means its defineEquations and finish run for the feature.
        return new ModelHook[] { this };
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.EXCLUSIVE;
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[] { LicenseType.PLASMA };
    }

    // Constrains the EEDF variable on the feature selection
    public void defineEquations(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        final VariableRef var = model.quantityVariable(PhysicalQuantityID.EEDF, new String[0]);
        // The constraint expression is the EEDF variable itself, paired with its test function. It
        // is labelled with the variable name and this feature.
        model.addConstraint(var.variable(), var.variable().test(), feature.selection(), VariableInfo.constraint(var.name(), feature));
    }

    public void finish(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
    }

    public PhysicsHook[] getPhysicsHooks(final PhysicsFeature feature, final AppContext context) {
        // Empty arrays rather than null tell callers there is nothing to run.
        return new PhysicsHook[0];
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[0];
    }
    
    public InitialValues createEquationDisplay(final StudyFeature studyFeature, final PhysicsFeature feature, final AppContext context) {
        // The display text is built only from the symbol of f and " = 0", so it does not depend on
        // the study or feature passed in.
        final ExpressionBuilder eb = new ExpressionBuilder().append(PlasmaDB.Var.f.symbol()).append(" = 0");
        return new InitialValues(eb);
    }
}
