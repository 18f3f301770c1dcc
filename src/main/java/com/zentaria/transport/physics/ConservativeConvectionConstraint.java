/*
 * Adds the weak term -(u·n)·φ·test(φ) for the level set variable on the feature's selection, but
 * only when convection is not in conservative form. The constructor flag chooses which model
 * property holds the convective-term setting. defineEquations reads that setting, then adds the
 * term for single-phase models, or for multiphase models whose flow model is two-phase level set.
 * finish does nothing.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class ConservativeConvectionConstraint implements ModelHook {
    
    /**
     * Unboxed by the if test in defineEquations, so a null value there throws
     * NullPointerException.
     */
    private Boolean singlePhase;
    
    public ConservativeConvectionConstraint(Boolean singlePhase) {
        
        this.singlePhase = singlePhase;
    }
    
    @Override
    public void defineEquations(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        Boolean convectionIsConservative = false;
        // Single-phase models read the setting from the ConvectiveTerm property group, and the
        // plain string comparison alone decides the form.
        if (singlePhase) {
            convectionIsConservative = context.getModelApplProp(TransportDB.Res.ConvectiveTerm.name()).getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name());
        } else {
            // Multiphase models read the setting from the MultiphaseProperty group and also
            // require it to be active, so an inactive setting counts as non-conservative and the
            // term is added.
            convectionIsConservative = context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name()) && 
                    context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).isActive(TransportDB.Res.ConvectiveTerm.name());
        }
        
        // Weak term -(u.n)*phi*test(phi) on the feature selection
        // for the non-conservative level set form
        if ((singlePhase || 
                context.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name())) &&
                !convectionIsConservative) {
            VariableRef LevelSet = api.dependentVariable(PhysicalQuantityID.LEVELSETVARIABLE);
            // The dot product u·nUnit is scaled by φ·test(φ), converted to weak form with the
            // frame's space dimension and the model's maximum, and negated last.
            Expression LevelSetMagn = api.variable(TransportDB.Var.u).dot(api.variable(VariableDB.ApiVar.nUnit)).
                    times(LevelSet.times(LevelSet.test())).toWeakForm(context.getSDim(api.frame()), context.getSDimMax()).negate();
            
            api.addWeak(LevelSetMagn , feature.selection());
        }
    }
    
    @Override
    public void finish(Appl2Model api, AppContext context, PhysicsFeature feature) {
        
        
    }
    
    

}
