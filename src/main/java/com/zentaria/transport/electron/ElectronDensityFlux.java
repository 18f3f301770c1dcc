/*
 * Adds the weak-form transport terms for the log electron density quantity on the feature
 * selection. It combines a negated time-derivative term with the electron flux variable gflux_ne
 * dotted into the gradient of the test function. The interface's uselog setting picks the form. In
 * the log form the time term is multiplied by ne, and an optional source stabilization term is
 * added. finish does nothing.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;

/**
 * Convects the chosen electron density variable using the electron flux,
 * with optional source stabilization for the logarithmic formulation.
 * 
 */
public class ElectronDensityFlux implements ModelHook {
    /**
     * @see com.zentaria.applapi.ModelHook#defineEquations(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void defineEquations(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) {
        // Convection of the chosen density variable
        
        VariableRef lnNe = appModel.quantity(PhysicalQuantityID.LOGELECTRONDENSITY);
        Expression ne = appModel.variable(PlasmaDB.Var.ne);
        
        Expression flux, fluxDim, lnDim;
        Expression neFlux;
        // This gradient's test counterpart pairs with gflux_ne to form the integrated-by-parts
        // flux divergence.
        lnDim = lnNe.gradient(appContext.getSDim(appModel.frame()));
        fluxDim = appModel.variable(PlasmaDB.Var.gflux_ne);
        
        if (appContext.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name()).
                equals(RelDB.Res.linear.name())) { 
            // In the linear setting the time derivative of the dependent variable enters without
            // the ne factor used in the log branch.
            flux = lnNe.timeDerivative(appContext.getSDim(appModel.frame())).times(lnNe.test()).negate();
            
            // The weak terms are -(time derivative)*test plus gflux_ne·grad(test).
            neFlux = flux.plus(fluxDim.dot(lnDim.test()));  
            
            appModel.addWeak(neFlux.weakForm(appContext.getSDim(appModel.frame()), appContext.getSDimMax()),
                    feature.selection());
        } else {
            // By the chain rule, dne/dt = ne*d(ln ne)/dt, so the time derivative of the log
            // variable is scaled by ne.
            flux = ne.times(lnNe.timeDerivative(appContext.getSDim(appModel.frame())).times(lnNe.test())).negate(); 
            
            neFlux = flux.plus(fluxDim.dot(lnDim.test()));
                
            appModel.addWeak(neFlux.weakForm(appContext.getSDim(appModel.frame()), appContext.getSDimMax()),
                    feature.selection());
            
            // Source stabilization exists only in the log branch and is on when the stabilization
            // property holds the string "1".
            if (appContext.getModelApplProp(TransportDB.Res.Stabilization.name()).
                    getString(PlasmaDB.Res.SourceStabilization.name()).equals("1")) {
                Expression zetaExpr = new Expression(appContext.getModelApplProp(
                        TransportDB.Res.Stabilization.name()).getString(PlasmaDB.Var.zeta.name()));
                // zeta is defined on the whole interface selection, not only the feature's.
                Expression zeta = appModel.define(PlasmaDB.Var.zeta, zetaExpr, appContext.getModelApplMode().selection());
                // The source is N_A*exp(-zeta*lnNe); for example, zeta=1 and lnNe=0 give exactly
                // N_A.
                Expression src = lnNe.times(zeta).negate().apply("exp");
                appModel.addWeak(appModel.constant(PhysicalConstantID.AVOGADRO_CONSTANT).times(src).times(lnNe.test()).weakForm(appContext.getSDim(appModel.frame()), 
                        appContext.getSDimMax()), feature.selection());
            }
        }
    }

    /**
     * @see com.zentaria.applapi.ModelHook#completeEquations(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void finish(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) { }

}
