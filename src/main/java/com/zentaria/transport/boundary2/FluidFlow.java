/*
 * Builds the thin-film flow on a feature's selection in two hook passes. defineVariables declares
 * the viscosity, and the density too unless the modified Reynolds form is active. It then defines
 * the total pressure p as pA plus the dependent pressure, and from the pressure gradient defines
 * the film velocity u and its magnitude U. defineEquations reads these back, together with the gap
 * and wall variables (h, h0, nwall, tuwall, tubase) that WallMovement defines, and adds one weak
 * continuity term made of a storage term, a flux term and a wall geometry term. The axisymmetric
 * flag, fixed at construction, switches gradients to surface gradients in both passes.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Builds the fluid flow, where the formulation defines the fluid flow
 * as a pressure-based convection-diffusion equation. With the modified
 * Reynolds form the pressure is used as coefficient, otherwise the density.
 */
public class FluidFlow implements ModelHook, PhysicsHook {

    /**
     * Set once at construction. When true, the test function and the gap deviations use
     * surfaceGrad instead of a projected grad, and the pressure gradient in defineVariables
     * becomes a surface gradient plus the projected gradient of pA.
     */
    private boolean axisymmetric;

    public FluidFlow(boolean isAxisymmetric, boolean isLongCoords) {        
        axisymmetric = isAxisymmetric;             
    }

    public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature) {              
     
        // Selects the coefficient of the continuity equation: p when true, rho otherwise.
        // defineVariables checks the same flag, so rho is declared exactly when this branch needs
        // it.
        final boolean ishre = TransportVarUtil.isModifiedReynolds(appContext);
        
        // The test function of this dependent pressure variable weights every term of the weak
        // equation below.
        final VariableRef presExpr = TransportVarUtil.createPressureVariable(model, appContext,feature);
        
        // The term u must be 3d to be able to dot with the three-dimensional 'grad operator' below.          
        final Expression u = model.getVar(TransportDB.Var.u);                        
        final Expression p = model.getVar(TransportDB.Var.p);
        
        final Expression h = model.getVar(ReDB.Var.h);
        final Expression h0 = model.getVar(ReDB.Var.h0);
        
        final String phaseName = model.prefix();
		// The gap deviations are looked up under the model prefix, so they resolve to the names
		// registered for this physics instance and feature.
		final Expression hdevb = model.variables().lookup(phaseName+ReDB.Var.hdevb.name(), feature);             
        final Expression hdevw = model.variables().lookup(phaseName+ReDB.Var.hdevw.name(), feature);
        
        // Gradient of the test function. In the axisymmetric case it is the surface gradient, so
        // the flux term u·∇test only sees tangential components.
        final Expression tranExpr = axisymmetric ? presExpr.test().surfaceGrad(model.sDim()) : 
            presExpr.test().grad(model.sDim());
        
        final Expression dnab = ExprUtil.nabla(model.sDim());
        final Expression nwall = model.getVar(ReDB.Var.nwall);
        // I − n nᵀ projects a 3D vector onto the plane normal to nwall; for example, with nwall =
        // (0,0,−1) it zeroes the z component and keeps x and y.
        final Expression twall_base_cross_term = ExprUtil.identity(3, model.sDim()).minus(nwall.times(
                nwall.transpose()));
        
        // Without axisymmetry, the full gradients of the wall and base deviations are projected
        // with the same tangential projector.
        Expression hdevwExpr = axisymmetric ? hdevw.surfaceGrad(model.sDim()) : twall_base_cross_term.dot(hdevw.grad(model.sDim()));
        Expression hdevbExpr = axisymmetric ? hdevb.surfaceGrad(model.sDim()) : twall_base_cross_term.dot(hdevb.grad(model.sDim()));                
        
        // The projected gradient of h0 plus the wall deviation gradient is dotted with tuwall, and
        // the base deviation gradient dotted with tubase is subtracted. The resulting scalar is
        // later multiplied by the coefficient and the test function.
        Expression d_one_sided_term = twall_base_cross_term.dot(h0.grad(model.sDim()))
                .plus(hdevwExpr).dot(model.getVar(ReDB.Var.tuwall))
                .minus(hdevbExpr.dot(model.getVar(ReDB.Var.tubase)));
        
        Expression contEqn;
        if(ishre) {
            // Zero by default, which covers the stationary case. A transient analysis uses the
            // time derivative of p·h, and any other non-stationary analysis multiplies p·h by
            // iomega.
            Expression compterm = new Expression(model.sDim(), null, new String[]{"0"});
            if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
                compterm = p.times(h).timeDeriv(appContext.getSDim(model.frame()));                 
            } else if(!model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Stationary})) {
                compterm = model.getVar(VariableDB.ApiVar.iomega).times(p.times(h));
            }            
            // Weak continuity: minus the storage term times the test function, plus the flux p·h·u
            // against the test gradient, plus p times the geometric term times the test function.
            contEqn = compterm.neg().times(presExpr.test())
                .plus(p.times(h).times(u).dot(tranExpr))
                .plus(p.times(d_one_sided_term).times(presExpr.test()));
                
        } else {
            // Declared in defineVariables, which runs the same isModifiedReynolds check.
            Expression rho = model.getVar(TransportDB.Var.rho);
            Expression compterm = new Expression(model.sDim(), null, new String[]{"0"});
            if(model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
                compterm = rho.times(h).timeDeriv(appContext.getSDim(model.frame())); 
            } else if(!model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Stationary})) {
                compterm = model.getVar(VariableDB.ApiVar.iomega).times(rho.times(h));
            }
            
            // Same three terms as the modified Reynolds branch, with rho in place of p.
            contEqn = compterm.neg().times(presExpr.test())
                .plus(rho.times(h).times(u).dot(tranExpr))
                .plus(rho.times(d_one_sided_term).times(presExpr.test()));      
        }     
        // The equation is embedded from the model dimension into the maximum space dimension
        // before it is added on the feature selection.
        model.addWeak(contEqn.embed(model.sDim(), appContext.getSDimMax()), feature.selection());                           
    }
    
    public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature) {  
    }

    public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature) {
        
        // An empty selection returns at once, so this feature then declares no parameters and
        // defines no p, u or U.
        if (feature.selection().isEmpty()) {
            return;
        }
        
        if(!TransportVarUtil.isModifiedReynolds(appContext)) {
            // without the modified Reynolds form the density is needed
            final Expression rho = model.declareParam(ApplFeatureUtil.getQuantityParam(
                    feature, PhysicalQuantityID.DENSITY), feature, model.declOptions());
        }
                
        // Needed in both formulations, because it scales the pressure-driven part of u.
        final Expression mu = model.declareParam(ApplFeatureUtil.getQuantityParam(
                feature, PhysicalQuantityID.DYNAMICVISCOSITY), feature, model.declOptions());
        final Expression pA = model.getVar(ReDB.Var.pA);
        final VariableRef presExpr = TransportVarUtil.createPressureVariable(model, appContext, feature);         
        
        final Expression p = model.defineVar(TransportDB.Var.p, pA.plus(presExpr), feature.selection());    
        
        final Expression identity = ExprUtil.identity(3, model.sDim());
        final Expression nwall = model.getVar(ReDB.Var.nwall);
        Expression twall_base_cross_term = identity.minus(nwall.times(
                nwall.transpose()));
        
        final Expression h = model.getVar(ReDB.Var.h);
        final Expression Qch = model.getVar(ReDB.Var.Qch);
        
        final Expression tuwall = model.getVar(ReDB.Var.tuwall);
        final Expression tubase = model.getVar(ReDB.Var.tubase);
        
        // Axisymmetric: the surface gradient of the dependent pressure plus the tangential
        // projection of grad pA. Otherwise: the full gradient of p.
        final Expression pTerm = axisymmetric ? presExpr.surfaceGrad(model.sDim()).plus(twall_base_cross_term.dot(pA.grad(model.sDim()))) 
            : p.grad(model.sDim());
        
        // u is −∇p·h²/(12·mu) scaled by Qch, plus the mean of tuwall and tubase. For example, with
        // Qch = 1, a zero pressure gradient, tuwall = (2,0,0) and tubase = 0, this gives u =
        // (1,0,0).
        final Expression u = (((pTerm.neg().div(mu.timesConst("12")).times(h.pow("2")))
            .times(Qch).plus((tuwall.plus(tubase)).divConst("2"))));        
        model.defineVar(TransportDB.Var.u, u, feature.selection());
        
        // U is the Euclidean norm sqrt(u·u); for example, u = (3,4,0) gives U = 5.
        Expression Uabs = u.inner(u).apply("sqrt");
        
        model.defineVar(TransportDB.Var.U, Uabs, feature.selection());       
    }
}
