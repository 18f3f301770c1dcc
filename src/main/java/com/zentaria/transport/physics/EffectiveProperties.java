package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

public class EffectiveProperties implements ModelHook, PhysicsHook  {
    
    /**
     * Zero means defineEquations asks the context for the maximum space dimension when it runs;
     * the four-argument constructor fixes the value when the object is built.
     */
    private int spatialDim = 0;
    /**
     * These three defaults apply to the no-argument constructor; the other constructor replaces
     * all three.
     */
    private VariableDataBase conductivity = HeatDB.Var.k;
    private VariableDataBase density = PhysicsDB.Var.W;
    private VariableDataBase specificHeat = PhysicsDB.Var.j;
    
    public EffectiveProperties() {
        
        
    }
    
    public EffectiveProperties(AppContext context, VariableDataBase conductivity, VariableDataBase density, VariableDataBase specificHeat) {
        
        this.spatialDim = context.getSDimMax();
        this.conductivity = conductivity;
        this.density = density;
        this.specificHeat = specificHeat;
    }

    @Override
    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {

        Selection sel = getSelection(context, feature);
        
        Expression Ka;
        
        //
        // Make sure variables are created
        //
        
        Ka = api.featureVariable(conductivity, feature);
        // Density and specific heat are registered as feature parameters under feature-specific
        // property names, while conductivity is a feature variable whose components feed k_eff
        // below.
        api.featureParameter(ApplFeatureUtil.propertyName(feature, density), feature, api.defaultOptions());
        api.featureParameter(ApplFeatureUtil.propertyName(feature, specificHeat), feature, api.defaultOptions());
        
        //
        // effective thermal conductivity
        //
        
        Expression keff = ExprUtil.tensor(Ka.components());        
        // save variable
        api.defineVariable(HeatDB.Var.k_eff, keff, sel, Appl2Model.VarAssign.INTERNAL);
        
        //
        // effective heat capacity
        //
        
        Expression Ceff = api.variable(density).dot(api.variable(specificHeat));  // density times specific heat
        
        // save variable
        api.defineVariable(HeatDB.Var.C_eff, Ceff, sel, Appl2Model.VarAssign.INTERNAL);
        
    }
    
    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {

        Selection sel = getSelection(context, feature);
        
        boolean accountForMissingDimensions = false;
        int sDim = spatialDim > 0 ? spatialDim : context.getSDimMax();
        // True when the selection has a lower dimension than sDim. For example, sDim 3 on a
        // selection of dimension 2 gives true and selects gradient(); dimension 3 gives false and
        // selects spatialGradient().
        if (!(sDim <= SelectionUtil.dimension(sel)))
            accountForMissingDimensions = true;

        //
        // Equation = - div ( (k_eff * grad T) * dz*Ac ) + C_eff*dT/dt * dz*Ac = 0
        //

        // primary variable
        VariableRef T = api.dependentVariable(PhysicalQuantityID.TEMPERATURE); 

        // time derivative
        Expression C_effa = api.variable(HeatDB.Var.C_eff);

        // left-hand side
        Expression k_effa = api.variable(HeatDB.Var.k_eff);
        Expression gradT;
        Expression gradtT;
        if (accountForMissingDimensions) {
            gradT = T.gradient(api.spaceDim());
            gradtT = T.test().gradient(api.spaceDim());
        } else {
            gradT = T.spatialGradient(api.spaceDim());
            gradtT = T.test().spatialGradient(api.spaceDim());
        }
        
        Expression lhsa = k_effa.times(gradT).dot(gradtT);
        // Diffusion and transient parts are both negated, so the combined form is -k_eff∇T·∇v -
        // C_eff·∂T/∂t·v.
        Expression sum = lhsa.negate();

        // In stationary analyses Tt is the constant 0, and the check below keeps it from being
        // added.
        Expression Tt = api.hasAnalysis(ComAnalysisID.Transient)
                ? C_effa.times(T.timeDerivative(api.spaceDim())).times(T.test()).negate() : new Expression("0");

        // multiply by dz, Ac and ds where active
        sum = sum.times(buildExtraTerms(api, context, feature, sel));
        // buildExtraTerms runs a second time here, producing the same factor for the mass term.
        Expression Mass = Tt.times(buildExtraTerms(api, context, feature, sel));

        api.addWeak(sum.toWeakForm(api.spaceDim(), context.getSDimMax()), sel);
        
        //
        // transient part
        //
        if (api.hasAnalysis(ComAnalysisID.Transient)) {
            api.addWeak(Mass.toWeakForm(api.spaceDim(), context.getSDimMax()), sel);
        }

    }
        
    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {
        
    }
    
    protected Selection getSelection(AppContext context, PhysicsFeature feature) {
        
         return feature.selection();
    }
    
    protected Expression buildExtraTerms(Appl2Model api, AppContext context, PhysicsFeature feature, Selection sel) {
         
        // Starting from 1 leaves the terms unchanged when no factor is active. dz and Ac each need
        // the model property to exist and be active, while ds is checked on the feature itself;
        // with dz and ds active and Ac absent the result is 1·dz·ds.
        Expression sum = new Expression("1");
        
        if ((context.getProp(HeatDB.Var.dz.name()) != null) && (context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())))
            sum = sum.times(api.variable(HeatDB.Var.dz));
        
        if ((context.getProp(HeatDB.Var.Ac.name()) != null) && (context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())))
            sum = sum.times(api.variable(HeatDB.Var.Ac));

        if (feature.isActive(HeatDB.Var.ds.name()))
            sum = sum.times(api.variable(HeatDB.Var.ds));
        
        return sum;
    }

}
