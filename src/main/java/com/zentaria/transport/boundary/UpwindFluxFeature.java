/*
 * Imposes a normal-flux condition on the dependent variable of the inherited quantity. The
 * direction string is applied as an operator to that variable and also picks the sign of the
 * normal. The condition is (variable)·n, or −(variable − weight)·n when a weight variable is set.
 * It is enforced either pointwise through addConstraint or weakly through two terms with the
 * multiplier un_lm, as the feature's settings decide.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class UpwindFluxFeature extends ConstrainedVariable
{
    /**
     * Used both as the operator name applied to the dependent variable and, in
     * buildUpwindExpression, compared with "up" to choose the normal's sign.
     */
    private String direction;
    
    public UpwindFluxFeature(final String boundarydirection, final VariableDataBase db) {
        super(db);
        this.direction = boundarydirection;
    }
    
    public UpwindFluxFeature(final String boundarydirection) {
        this.direction = boundarydirection;
    }
    
    @Override
    public void defineEquations(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        final LocalSelection selection = feature.selection();
        // With no dependent variable for the quantity, nothing is added.
        final VariableRef varref = model.getDependentVariable(this.quantity, new String[0]);
        if (varref == null) {
            return;
        }
        final Expression test = varref.apply(this.direction);
        final Expression upwind = this.buildUpwindExpression(model, context, feature);
        Expression upwindExpr = null;
        Expression upwindexprneg = null;
        // Without a weight the constraint is v·n and its test part test(v)·n. With a weight it is
        // −(v − w)·n, and the test part is −test(v)·n for unweighted-test features, otherwise
        // −test(v − w)·n.
        if (this.weightVariable == null) {
            upwindExpr = test.dot(upwind);
            upwindexprneg = test.test().dot(upwind);
        }
        else {
            final Expression concExpr = model.getVariable(this.weightVariable);
            upwindExpr = test.minus(concExpr).dot(upwind).negate();
            if (ApplFeatureUtil.isUnweightedTest(feature)) {
                upwindexprneg = test.test().dot(upwind).negate();
            }
            else {
                upwindexprneg = test.minus(concExpr).test().dot(upwind).negate();
            }
        }
        // Weak form adds −c·test(un_lm) and −c_test·un_lm as two separate expressions, both with
        // the spatial-frame variable info of the model tag.
        if (ApplFeatureUtil.useWeakConstraint(feature)) {
            // Weak form with the Lagrange multiplier un_lm
            final Expression un_lm = new Expression(TransportDB.Var.un_lm.name());
            final VariableInfo info = model.getVariableInfo(model.getTag(), FrameType.spatial);
            final Expression finalexpr = upwindExpr.negate().times(un_lm.test());
            model.addWeakExpression(finalexpr, (Selection)selection, info);
            final Expression finalexpr2 = upwindexprneg.negate().times(un_lm);
            model.addWeakExpression(finalexpr2, (Selection)selection, info);
        }
        else {
            // Pointwise form passes the constraint and its test part directly, tied to the
            // variable's field and this feature.
            model.addConstraint(upwindExpr, upwindexprneg, (Selection)selection, VariableInfo.constraint(varref.field(), feature));
        }
    }
    
    // The normal is reversed on the "up" side
    private Expression buildUpwindExpression(final Appl2Model model, final AppContext context, final PhysicsFeature feature) {
        // Only the exact string "up" flips the normal; every other direction value returns n
        // unchanged.
        final Expression n = model.getVariable(VariableDB.ApiVar.normal);
        final Expression up = n;
        final Expression un = this.direction.equals("up") ? n.negate() : n;
        return un;
    }
}
