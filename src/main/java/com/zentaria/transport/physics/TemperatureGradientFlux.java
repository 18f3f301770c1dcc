/*
 * Sets up heat conduction scaled by a factor d. defineVariables ensures the material properties
 * exist, then defines gradT, its norm, the diffusive flux -d·k·∇T and that flux's norm.
 * defineEquations reads gradT back and adds -d·(k∇T·∇v + ρ·cp·∂T/∂t·v), with the time term only in
 * transient analyses. defineVariables must therefore define gradT before the equations use it.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;

public class TemperatureGradientFlux implements ModelHook, PhysicsHook  {
    
    /**
     * These three fields are only ever set here, so the defaults always apply.
     */
    private VariableDataBase conductivity = HeatDB.Var.k;
    private VariableDataBase density = PhysicsDB.Var.W;
    private VariableDataBase specificHeat = PhysicsDB.Var.j;
    
    @Override
    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        // make sure material properties are created
        api.featureVariable(conductivity, feature);
        api.featureParameter(ApplFeatureUtil.propertyName(feature, density), feature, api.defaultOptions());
        api.featureParameter(ApplFeatureUtil.propertyName(feature, specificHeat), feature, api.defaultOptions());
        
        //
        // gradient of temperature
        //
        
        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE);
        Expression keffa = api.variable(conductivity);
        Expression da = api.variable(HeatDB.Var.d);
        
        // gradient() is used here, not spatialGradient().
        Expression gradTa = T.gradient(api.spaceDim());
        api.defineVariable(HeatDB.Var.gradT, gradTa, feature.selection());
        Expression gradTmag = gradTa.norm();
        api.defineVariable(HeatDB.Var.gradTmag, gradTmag, feature.selection());
        
        //
        // diffusive flux
        //
        
        Expression dflux = da.negate().times(keffa.dot(gradTa)); // phi_d = - d k_eff * grad T
        // defineVariable returns an expression for dflux, and its norm is built from that.
        Expression dfluxa = api.defineVariable(HeatDB.Var.dflux, dflux, feature.selection());
        Expression dfluxMag = dfluxa.norm(); // norm of the diffusive flux in space dimension
        api.defineVariable(HeatDB.Var.dfluxMag, dfluxMag, feature.selection());
        
    }

    
    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) {

        Expression lhst;
        
        // primary variable
        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE);
        
        // The time derivative takes the frame's space dimension from the context, while the
        // gradient above uses api.spaceDim().
        Expression wa = T.timeDerivative(context.getSDim(api.frame()));
        Expression rhoa = api.variable(density);
        Expression cpa = api.variable(specificHeat);

        Expression keffa = api.variable(conductivity); // k
        Expression Dav = api.variable(HeatDB.Var.d); // d from physics options

        // The test function in the weak term comes from this variable reference via gradTa.test().
        Expression gradTa = api.variable(HeatDB.Var.gradT);

        // In stationary analyses lhst is 0, leaving only the conduction term.
        if (api.hasAnalysis(ComAnalysisID.Transient)) {
            lhst = rhoa.times(cpa).times(wa).times(T.test());
        } else {
            lhst = new Expression("0");
        }

        // -d * (k*grad T . grad test + time derivative term)
        api.addWeak(Dav.negate().times(keffa.dot(gradTa).dot(gradTa.test()).plus(lhst)), feature.selection());
        
    }
    
    
    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
    }
}
