/*
 * Imposes a pointwise constraint on a quantity variable (velocity unless another quantity is
 * given) over the feature's selection, dotting it with the normal variable. Without a weight
 * variable the constrained value is the quantity dotted with the normal; with one, it is the
 * quantity minus the weight, dotted with the normal. defineEquations adds this either as a direct
 * constraint with a matching test expression or, under weak constraints, as two weak contributions
 * tied to the multiplier un_lm. finish declares that multiplier as a dependent variable on the
 * same selection, and both methods look up the quantity by the same quantity and optional name.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class ConstrainedVariable implements ModelHook {
    /**
     * Null means the constraint is vel·n = 0; when set, its value is subtracted from the quantity
     * before dotting with the normal.
     */
    protected VariableDataBase weightVariable = null;
    protected PhysicalQuantityID quantity;
    private String quantityName;

    public ConstrainedVariable() {
        this.quantity = PhysicalQuantityID.VELOCITY;
        this.quantityName = null;
    }

    public ConstrainedVariable(VariableDataBase weightVariable) {
        this.quantity = PhysicalQuantityID.VELOCITY;
        this.quantityName = null;
        this.weightVariable = weightVariable;
    }

    /**
     * The quantity argument replaces the VELOCITY default set just before it.
     */
    public ConstrainedVariable(PhysicalQuantityID quantity, String... names) {
        this.quantity = PhysicalQuantityID.VELOCITY;
        this.quantityName = null;
        this.quantity = quantity;
        // Only the first name is kept and any further names are ignored; with none, the quantity
        // variable is looked up without a name.
        if (names.length > 0) {
            this.quantityName = names[0];
        }

    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        LocalSelection selection = physicsFeature.selection();
        VariableRef vel;
        if (this.quantityName != null) {
            vel = model.getQuantityVariable(this.quantity, new String[]{this.quantityName});
        } else {
            vel = model.getQuantityVariable(this.quantity, new String[0]);
        }

        // A model without this quantity variable gets no constraint at all.
        if (vel == null) {
            return;
        }

        Expression levelSetVar = model.getVariable(VariableDB.ApiVar.normal);
        Expression velTestPointWiseConstrExpr;
        Expression pressureTestPointWiseConstrExpr;
        if (this.weightVariable == null) {
            velTestPointWiseConstrExpr = vel.dot(levelSetVar);
            pressureTestPointWiseConstrExpr = vel.test().dot(levelSetVar);
        } else {
            Expression rho = model.getVariable(this.weightVariable);
            // The negation here also carries into the weak branch, where it is negated again.
            velTestPointWiseConstrExpr = vel.minus(rho).dot(levelSetVar).negate();
            // Unidirectional features take the test function of the quantity alone, not of the
            // quantity minus the weight.
            if (ApplFeatureUtil.isUnidirectional(physicsFeature)) {
                pressureTestPointWiseConstrExpr = vel.test().dot(levelSetVar).negate();
            } else {
                pressureTestPointWiseConstrExpr = vel.minus(rho).test().dot(levelSetVar).negate();
            }
        }

        // Weak branch: the negated constraint is multiplied by the multiplier's test function, and
        // the negated test expression by the multiplier itself, e.g. without a weight the first
        // term is -(vel·n)·test(un_lm).
        if (ApplFeatureUtil.useWeakConstraints(physicsFeature)) {
            // weak form of the constraint with the Lagrange multiplier un_lm
            Expression laVar = new Expression(TransportDB.Var.un_lm.name());
            VariableInfo constraintVelExpr2 = model.getFrameInfo(model.getCoordinates(), FrameType.spatial);
            Expression velTestPointWiseConstrExpr1 = velTestPointWiseConstrExpr.negate();
            velTestPointWiseConstrExpr1 = velTestPointWiseConstrExpr1.times(laVar.test());
            model.addWeakContribution(velTestPointWiseConstrExpr1, selection, constraintVelExpr2);
            Expression pressureTestConstrExpr = pressureTestPointWiseConstrExpr.negate();
            pressureTestConstrExpr = pressureTestConstrExpr.times(laVar);
            model.addWeakContribution(pressureTestConstrExpr, selection, constraintVelExpr2);
        } else {
            // Strong branch: the constraint and its test expression go in together, labelled with
            // the quantity's name.
            model.addConstraintWithTest(velTestPointWiseConstrExpr, pressureTestPointWiseConstrExpr, selection, VariableInfo.constraint(vel.getName(), physicsFeature));
        }

    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        // The multiplier exists only when weak constraints are in use and the weakConstraints
        // setting is active on the feature.
        if (ApplFeatureUtil.useWeakConstraints(physicsFeature) && physicsFeature.isActive(VariableDB.ApiRes.weakConstraints.name())) {
            VariableRef vel = model.getQuantityVariable(this.quantity, this.quantityName != null ? new String[]{this.quantityName} : new String[0]);
            if (vel == null) {
                return;
            }

            // The multiplier takes the quantity's shape and its field's info, so it is discretized
            // like that field.
            VariableRef lambdaRef = new VariableRef(vel.getShape(), TransportDB.Var.un_lm.name());
            VariableInfo dataInfo = model.getFieldInfo(model.getField(vel.getFieldName()));
            dataInfo.description(TransportDB.Var.un_lm.descr());
            model.addDependentVariable(lambdaRef, physicsFeature.selection(), dataInfo);
        }

    }
}
