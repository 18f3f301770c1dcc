/*
 * Defines the wall force variables of the thin film on the feature selection. nF is the dependent
 * pressure acting along −nwall. tF combines viscous shear from the relative tangential motion of
 * wall and base over an effective gap with half the gap times the pressure gradient. Their sum F
 * is registered as a weak contribution. The method reads variables defined by FluidFlow and
 * WallMovement (p, h, nwall, tuwall, tubase), and uses mure instead of mu when no equation type is
 * set.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Normal and tangential wall fluxes at the fluid flow boundaries. The weak
 * contribution F is only declared when an equation type is set.
 */
public class WallFlux implements FeatureHook, PhysicsHook {
    
    /**
     * Set once at construction. It switches the pressure gradient to the surface form used by
     * FluidFlow.defineVariables, so u and tF use the same gradient.
     */
    private boolean axisymmetric;

    public WallFlux(boolean isAxisymmetric) {
        axisymmetric = isAxisymmetric;
    }
    
    /**
     * All five property-building hooks are empty, so this feature adds no dependencies, defaults,
     * groups, parameters or options of its own.
     */
    public void defineDependencies(PropertyBuilder propBuilder, AppContext appContext) {        
    }

    public void setDefaults(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineGroups(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineParameters(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineOptions(PropertyBuilder propBuilder, AppContext appContext) {
    }

    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        
        boolean ishre = TransportVarUtil.isModifiedReynolds(appContext);
        
        Expression presExpr = TransportVarUtil.createPressureVariable(model, appContext, feature);
        // When no pressure variable is created, the method returns before it defines nF, tF or F.
        if(presExpr==null)
            return;
                
        // nF = -p*nwall
        Expression nwall = model.getVar(ReDB.Var.nwall);
        Expression nFExpr = presExpr.neg().times(nwall);
        
        // tF = -mu*(tuwall-tubase)/hlin - 0.5*h*pressureTerm
        Expression mu = model.getVar(TransportDB.Var.mu);
        
        // The same check later decides whether F is defined, so the mure case only ever yields the
        // nF and tF variables.
        if(TransportVarUtil.hasNoEquationType(appContext)) {
            mu = model.getVar(ReDB.Var.mure);
        }
                
        Expression tuwall = model.getVar(ReDB.Var.tuwall);
        Expression tubase = model.getVar(ReDB.Var.tubase);
        
        Expression nwallVar = model.getVar(ReDB.Var.nwall);
        // The tangential projector I − n nᵀ, rebuilt here from nwall in the same way as in
        // FluidFlow.
        Expression twall_base_cross_term = ExprUtil.identity(3, model.sDim()).minus(nwallVar.times(nwallVar.transpose()));
        Expression pA = model.getVar(ReDB.Var.pA);
        Expression p = model.getVar(TransportDB.Var.p);
        
        // The 'grad' operators below need to evaluated to 3D for the dot
        // products with 3D vectors below.
        Expression pressureTerm = axisymmetric ? presExpr.surfaceGrad(model.sDim()).plus(twall_base_cross_term.dot(pA.grad(model.sDim()))) :
            p.grad(model.sDim());

        Expression h = model.getVar(ReDB.Var.h);
                        
        // Effective gap used for the shear term; it differs from h only for slip conditions.
        Expression hlin = model.getVar(ReDB.Var.h);
        // Any QchType other than NoSlip widens the shear gap. With the modified Reynolds form hlin
        // = h·(1 + 2·Ks); otherwise hlin = h + 2·Ls. For example, h = 10 and Ls = 1 give hlin =
        // 12.
        if (!feature.getParamValue(ReDB.Var.QchType.name()).getString().
                equals(TransportDB.Res.NoSlip.name())) {
            Expression one  = new Expression("1");
            Expression two  = new Expression("2");
            if (ishre) {
                hlin = hlin.times(one.plus(two.times(model.getVar(ReDB.Var.Ks))));
            } else {    
                hlin = hlin.plus(two.times(model.getVar(TransportDB.Var.Ls)));
            }
        }
        
        // For example, mu = 1, tuwall − tubase = (6,0,0), hlin = 12 and a zero pressure term give
        // tF = (−0.5,0,0).
        Expression tFExpr = (mu.neg().times(tuwall.minus(tubase)).div(hlin).minus(
                new Expression("0.5").times(h).times(pressureTerm)));
        
        Expression nFVar = model.defineVar(ReDB.Var.nF, nFExpr, feature.selection());
        Expression tFVar = model.defineVar(ReDB.Var.tF, tFExpr, feature.selection());
        
        // Weak contribution of the wall forces.
        if (! TransportVarUtil.hasNoEquationType(appContext)) {
            // F sums the normal and tangential forces. It is registered with WEAK_CONTRIBUTION
            // rather than as a plain variable.
            Expression weak = nFVar.plus(tFVar);                    
            model.defineVar(ReDB.Var.F, weak, feature.selection(), Appl2Model.VarAssign.WEAK_CONTRIBUTION);
        }
    }
}
