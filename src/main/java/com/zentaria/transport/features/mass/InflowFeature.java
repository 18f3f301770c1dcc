/*
 * Adds a mass-fraction inflow boundary condition. It applies exclusively on boundaries one
 * dimension below the model's maximum space dimension. Because it registers itself as a model
 * hook, defineEquations constrains each unflagged mass fraction to equal its w0_<name> inflow
 * variable. InflowCondition is supplied both as a physics hook and as a feature hook. The override
 * lists name the all-species boundary group and the quantity's field name.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.stdfeatures.DefaultBoundaryFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.hooks.species.InflowCondition;
import com.zentaria.transport.util.MassTransportDB;

public class InflowFeature extends SpeciesFeatureBase implements ModelHook {

    public InflowFeature(AppContext context) {
        super(MassTransportDB.Res.Inflow, context, PhysicalQuantityID.MASSFRACTION);
    }

    @Override
    public int[] getDimensions(AppContext context2, int sdim) {
        return new int[] {context2.getSDimMax() - 1};
    }

    @Override
    public IApplFeature.Type getType() {
        // Exclusive, so on a shared boundary it does not combine with other exclusive conditions.
        return IApplFeature.Type.EXCLUSIVE;
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext context) {
        return new ModelHook[] { this };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {

        return new PhysicsHook[]{
            new InflowCondition(MassTransportDB.Res.Inflow.descr()) };
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {
            new InflowCondition(MassTransportDB.Res.Inflow.descr()),
            new DefaultBoundaryFeature() };
    }

    @Override
    public String[] getOverwrites(IApplMode mode, int sdim) {
        // This feature overrides the all-species boundary condition group and can itself be
        // overridden by that group or by the field-name condition.
        return new String[] { MassTransportDB.Res.AllSpeciesBC.name() };
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int sdim)
    {
        return new String[] { MassTransportDB.Res.AllSpeciesBC.name(), physicalQuantity.fieldName()};
    }

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature stf, PhysicsFeature pf, AppContext context) {
        return new SpeciesEquations2(stf, pf, context);
    }

    @Override
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feat) {
    }

    @Override
    public void defineEquations(Appl2Model model2, AppContext context,
        PhysicsFeature feat) {
        // Names and references are read separately for the same quantity and are indexed together,
        // so both arrays must have the same order and length.
        String var[] = PhysicalQuantityNames.names(context, PhysicalQuantityID.MASSFRACTION);
        VariableRef[] c_var = model2.getVariableRefs(PhysicalQuantityID.MASSFRACTION);

        Expression res = new Expression("0");
        for(int i = 0; i < c_var.length; i++) {
            // Mass fractions with flag 0 set are left unconstrained.
            if (c_var[i].flag(new int[] { 0 }).isSet()) continue;

            // Constrain each mass fraction to its inflow value
            Expression c_in = model2.getSuffixedVar(MassTransportDB.Var.w0, "_" + var[i], feat.selection());
            // The constraint expression is w0_<name> minus the mass fraction, so it is zero only
            // when the fraction equals its inflow value. With w0_A = 0.2 the expression is 0.2 -
            // w_A.
            Expression c_neg = c_var[i].negate().plus(c_in);
            model2.addConstraint(c_neg, feat.selection(),
                    VariableInfo.constraint(c_var[i].varName(), feat));
        }
    }
}
