/*
 * Adds a layer heat source Qs. defineParameters exposes Qs, and defineVariables adds it into Qbtot
 * over the selection. defineEquations turns it into a weak term against the temperature test
 * function. Every formulation uses the Qs parameter variable, and the other property-builder
 * methods do nothing.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.EVAL;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.HeatSourceFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

public class LayerHeatSourceFeature extends HeatSourceFeature{    
            
    public LayerHeatSourceFeature(AppContext context) {
        super(HeatDB.Res.LayerHeatSource, context);        
    }
       
    @Override
    public int[] getDimensions(AppContext appContext, int i) {
        // Applies on whichever dimension the framework asks about.
        return new int[] {i};
    }
    
    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }    
    
    @Override
     protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] {this};
    }
    
    @Override
    protected Expression buildSourceExpression(Appl2Model ldb, AppContext context, PhysicsFeature feature, EVAL formulation) {
        
        // The formulation argument is ignored, so the weak form also refers to the named Qs
        // variable.
        return ldb.paramVariable(HeatDB.Var.Qs.name(), feature, ldb.varOptions().add(true).doPlot(false));
         
    }
    
    @Override
    public void defineVariables(Appl2Model ldb, AppContext context, PhysicsFeature feature) throws FlException {

        Expression expr = this.buildSourceExpression(ldb, context, feature, EVAL.VARIABLES);        
        Selection sel = this.getSelection(context, feature);        
        if(!sel.isEmpty()) {            
            ldb.defineVariable(HeatDB.Var.Qbtot, expr, sel, new Appl2Model.VarAssign[] {Appl2Model.VarAssign.ADD});
        }
    }
        
    @Override
    public void defineEquations(Appl2Model ldb, AppContext context, PhysicsFeature feature) {
        VariableRef var = ldb.dependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        Expression src = this.buildSourceExpression(ldb, context, feature, EVAL.WEAK);
        Selection selection = this.getSelection(context, feature);
        if(!selection.isEmpty()) {
            // Multiplying by the temperature test function makes the source a weak-form load.
            src = src.multiply(var.test());
            
            // The ds setting is read from the feature two container levels up. The cast requires
            // that ancestor to be a PhysicsFeature.
            PhysicsFeature parentFeature = (PhysicsFeature)feature.getContainer().getContainer();            
            
            if(parentFeature.isActive(HeatDB.Var.ds.name())) {
                src = src.multiply(ldb.varExpression(HeatDB.Var.ds));
            }
            // The dimension passed to toWeak is one below the maximum, so in a 3D model the term
            // is integrated over 2D faces.
            ldb.addWeakContribution(src.toWeak(ldb.weakContext(), context.getSDimMax()-1), selection, new boolean[0]);
        }
    }
 
    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context) {
      
    }
 
    @Override
    public void setDefaults(PropertyBuilder p, AppContext context) {
        
    }
 
    @Override
    public void defineGroups(PropertyBuilder p, AppContext context) {
        
    }
 
    @Override
    public void defineParameters(PropertyBuilder pb, AppContext context) {
        pb.addParam(HeatDB.Var.Qs);
    }
    
    @Override
    public void defineOptions(PropertyBuilder pb, AppContext context) {
        
    }    
        
}
