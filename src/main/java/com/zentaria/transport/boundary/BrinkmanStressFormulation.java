/*
 * Assembles the weak form of a porous-media (Brinkman-type) flow and the stress variables it
 * needs, with the porosity variable epsilon_p dividing the inertial, viscous and convective terms.
 * defineVariables registers parameters, the mass source Qbr and the stress expressions.
 * defineEquations then loads the shared ExpressionBundle and derives four weak contributions from
 * it: inertia, divergence, force and continuity. All four are added on the feature's selection.
 * The bundle's diffusionTerm must hold epsilon_p before computePressureTerm reads it.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.DomainSelectionFilter;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;

public class BrinkmanStressFormulation extends TransportPhysicsBase
{
    public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature pf)
    {
        // The property lookup is checked for null first, so a model without a compressibility
        // property counts as incompressible and the model property is never read.
        boolean isCompressible = (ctx.getProp(Res.CompressibilityProperty.name()) != null && ctx.getModelApplProp(Res.CompressibilityProperty.name()).getParamValue(Res.Compressibility.name()).getString().equals(Res.CompressibleMALT03.name()));
        ExpressionBundle expr = new ExpressionBundle();
        Selection sel = getSelection(pf, ctx);
        SpaceDim sdim = ctx.getSDim(m.getFrame());
        loadFlowState(expr, ctx, m, pf);
        // Later steps read diffusionTerm: computePressureTerm and the compressible continuity
        // term. It has to be set from epsilon_p before either of them runs.
        expr.diffusionTerm = m.getVariable(Var.epsilon_p);
        Expression Q = m.getVariable(Var.Qbr);
        Expression e1 = computePressureTerm(expr, m, ctx);
        boolean startOfStress = true;
        Expression e2 = getDivergenceTerm(m, ctx, expr, startOfStress, pf);
        Expression e3 = getForceTerm(m, pf, ctx, expr);
        // Qbr defaults to 0 in defineBaseVariables, so this source adds nothing unless that
        // variable is overridden.
        Expression e4 = getContinuityTerm(m, pf, ctx, expr).plus(Q.times(expr.pressureTerm.test()));
        if (isCompressible)
        {
            // For compressible flow the continuity residual loses d(rho*epsilon_p)/dt weighted by
            // the pressure test function.
            e4 = e4.minus(expr.densityTerm.times(expr.diffusionTerm).timeDerivative(sdim).times(expr.pressureTerm.test()));
        }
        m.addWeak(e1, sel, new boolean[] { true });
        m.addWeak(e2, sel, new boolean[] { true });
        m.addWeak(e3, sel, new boolean[] { true });
        m.addWeak(e4, sel, new boolean[] { true });
    }

    @Override
    public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature pf)
    {
        // The parent variables come first, then the base parameters, then the stress variables.
        super.defineVariables(m, ctx, pf);
        defineBaseVariables(m, ctx, pf);
        defineStressVariables(m, ctx, pf);
    }
    
    protected void defineBaseVariables(Appl2Model m, AppContext ctx, PhysicsFeature pf)
    {
        Selection sel = getSelection(pf, ctx);
        m.addParameterVariable(ApplFeatureUtil.quantityParamName(pf, PhysicalQuantityID.HYDRAULICPERMEABILITY, new String[0]), pf, m.newVarAssign());
        m.addParameterVariable(ApplFeatureUtil.quantityParamName(pf, PhysicalQuantityID.POROSITY, new String[0]), pf, m.newVarAssign());
        // Qbr is declared OVERRIDABLE with value 0, which lets another feature replace it on the
        // same selection.
        Expression Q_br = new Expression("0");
        m.defineVariable(Var.Qbr, Q_br, sel, new VarAssign[] { VarAssign.OVERRIDABLE });
    }
    
    protected void defineStressVariables(Appl2Model m, AppContext ctx, PhysicsFeature pf)
    {
        Selection sel = getSelection(pf, ctx);
        Expression epsilon_p = m.getVariable(Var.epsilon_p);
        Expression u = m.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
        // Without a velocity quantity no stress, upwind or gradient variables are defined at all.
        if (u == null) { return; }
        Expression gradu = u.grad(ctx.getSDim(m.getFrame()));
        Expression tgradu = gradu.transpose();
        Expression ugradu = u.divergence(ctx.getSDim(m.getFrame()));
        // Boundary-only variables live one dimension below the space dimension (faces in 3D, edges
        // in 2D), filtered to exterior boundaries.
        Selection lowestDimSel = SelectionUtil.toDimension(sel, ctx.getNSDims() - 1);
        lowestDimSel.setSelectionFilter(new DomainSelectionFilter(ctx, new DomainType[] { DomainType.EXTERIOR }));
        Expression n = m.getVariable(Var.n);
        Expression p = m.getQuantity(PhysicalQuantityID.PRESSURE, new String[0]);
        Expression mu = m.getVariable(Var.mu);
        // ugradu holds the divergence of u. K_stress = (mu(grad u + grad u^T)n - (2/3)mu(div
        // u)n)/epsilon_p, and T_stress also subtracts p*n.
        Expression e2 = mu.times(gradu.plus(tgradu)).times(n).minus(ugradu.times(mu).times(n).timesValue("2/3")).dividedBy(epsilon_p);
        Expression e3 = e2.minus(p.times(n));
        m.defineVariable(Var.T_stress, e3, lowestDimSel, m.newVarAssign());
        m.defineVariable(Var.K_stress, e2, lowestDimSel, new VarAssign[0]);
        SpaceDim sdim = ctx.getSDim(m.getFrame());
        Expression e4 = ExprUtil.upwindHelp(sdim);
        m.defineVariable(Var.upwind_help, e4, lowestDimSel, m.newVarAssign().doPlot(false));
        Expression graduDG = m.defineVariable(Var.graduDG, gradu, sel, m.newVarAssign().doPlot(false));
        Expression divuDG = m.defineVariable(Var.divuDG, ugradu, sel, m.newVarAssign().doPlot(false));
        // The domain tensor is -mu(G + G^T)/epsilon_p + (2/3)mu(div u)/epsilon_p times a 3x3
        // identity, with G = graduDG.
        Expression termK_stress_tensor = mu.times(graduDG.plus(graduDG.transpose())).negate().dividedBy(epsilon_p).plus(new Expression("2/3").times(mu).times(u.divergence(ctx.getSDim(m.getFrame()))).dividedBy(epsilon_p).times(ExprUtil.identity(3, new SpaceDim[] { ctx.getSDim(m.getFrame()) })));
        m.defineVariable(Var.K_stress_tensor, termK_stress_tensor, sel, m.newVarAssign().doPlot(false));
        Expression termDivFluiduDG = graduDG.test();
        String[] velocityField = { PhysicalQuantityID.VELOCITY.fieldName() };
        Expression rho_bulk = m.getFieldVariable(Var.rho, velocityField).times(p).times(ExprUtil.identity(3, new SpaceDim[] { ctx.getSDim(m.getFrame()) }));
        // This test-function form pairs mu(test(G) + test(G)^T) with the test of rho*p*I, and
        // subtracts (2/3)mu*test(divuDG)/epsilon_p times I.
        Expression termK_stress_tensor_test = mu.times(termDivFluiduDG.plus(termDivFluiduDG.transpose())).plus(rho_bulk.test()).minus(new Expression("2/3").times(mu).times(divuDG.test()).dividedBy(epsilon_p).times(ExprUtil.identity(3, new SpaceDim[] { ctx.getSDim(m.getFrame()) })));
        m.defineVariable(Var.K_stress_tensor_test, termK_stress_tensor_test, sel, m.newVarAssign().doPlot(false).setHide(true));
    }
    
    protected Expression computePressureTerm(ExpressionBundle expr, Appl2Model m, AppContext ctx)
    {
        SpaceDim sdim = ctx.getSDim(m.getFrame());
        // The result is -(rho/epsilon_p)(du/dt . test(u)), the inertial term scaled by porosity.
        Expression e1 = expr.densityTerm.dividedBy(expr.diffusionTerm).times(expr.velocityTerm.timeDerivative(sdim).dot(expr.velocityTerm.test())).negate();
        return e1;
    }
    
    @Override
    protected Expression getForceTerm(Appl2Model m, PhysicsFeature pf, AppContext ctx, ExpressionBundle expr)
    {
        boolean isStokesWithPoro = ctx.getModelApplProp(Res.StokesFlowProp.name()).getParamValue(Res.StokesBrinkmanProp.name()).getString().equals("1");
        SpaceDim sdim = ctx.getSDim(m.getFrame());
        Expression sfterm = super.getForceTerm(m, pf, ctx, expr);
        // When the Stokes-Brinkman flag equals "1", the parent force term is returned unchanged.
        // Any other value also subtracts the convective term rho((grad(u/epsilon_p)).u)/epsilon_p
        // . test(u).
        if (!isStokesWithPoro)
        {
            Expression eps = m.getVariable(Var.epsilon_p);
            Expression Kdiv = expr.velocityTerm.dividedBy(eps).grad(sdim);
            Expression e2 = expr.densityTerm.times(Kdiv.dot(expr.velocityTerm)).dividedBy(eps).dot(expr.velocityTerm.test());
            sfterm = sfterm.minus(e2);
        }
        return sfterm;
    }
}
