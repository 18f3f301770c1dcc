/*
 * Declares a non-plotted variable on a feature and couples it to the velocity through a weak term.
 * When the active analysis is the projection method, it also adds a weak term on the corrected
 * velocity and a constraint tying the pressure to an expression built from the compressible term.
 * defineEquations reads the variable that defineVariables declares, and finish does nothing.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;

public class ProjectionMethodAssign implements ModelHook, PhysicsHook{
	private VariableDataBase variable;
	
	public ProjectionMethodAssign(VariableDataBase variable){
		this.variable = variable;
	}
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
        model.declareVariable(variable.name(), feature, model.varOptions().doPlot(false));
		
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        // False when no equation form operation is set, so the projection terms are skipped; true
        // only when that operation's analysis ID equals ProjectionMethod.
        boolean projType =  (context.getEquationFormOperation()!= null) 
        	? context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod) : 
        		false;
        

		LocalSelection sel = feature.selection();
		SpaceDim sd = context.getSDim(FrameType.spatial);	        
        Expression predictedVel      = model.variable(variable);
        Expression rhovar = predictedVel;
                 
        VariableRef vel     = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[] {});
        // Without a velocity dependent variable, no weak term or constraint is added at all.
        if(vel ==null)return;
        // Adds the dot product of the declared variable with the velocity test function, passed
        // through forDimension with the spatial dimension and the maximum dimension.
        model.addWeak(rhovar.dot(vel.test()).forDimension(sd, context.getSDimMax()),
        		sel);     

        // extra terms only for the projection method analysis
        if(projType){
           
            VariableRef velY = model.dependentVariable(PhysicalQuantityID.CORRECTEDVELOCITY, new String[] {});
            VariableRef p2   = model.dependentVariable(PhysicalQuantityID.CORRECTEDPRESSURE, new String[] {});
            Expression unit = model.variable(ApiVar.a);
            
            ExpressionBundle bundle = new ExpressionBundle();
            // The pressure is stored in the bundle before the call that receives the bundle.
            bundle.pressureTerm = model.dependentVariable(PhysicalQuantityID.PRESSURE, new String[] {});            
            
            Expression formTerm = TransportExpressions.getCompressibleTerm(model, context, feature, bundle);
            // Contracts the compressible term with ApiVar.a on both sides, formTerm · a · aᵀ.
            Expression rhoterm = formTerm.dot(unit).dot(unit.transpose());
                      
            // velTerm = −((pressure − corrected pressure) a · test of corrected velocity).
            Expression velTerm = bundle.pressureTerm
            					.subtract(p2).times(unit)
            					.dot(velY.test()).negate().forDimension(sd, context.getSDimMax());
            

            // ppTerm = rhoterm − (variable · a); the constraint below drives pressure − ppTerm to
            // zero against the pressure test function.
            Expression ppTerm = rhovar.dot(unit).negate().plus(rhoterm);
            
            model.addWeak(velTerm, sel);
            model.addConstraint(bundle.pressureTerm.subtract(ppTerm),
            		 bundle.pressureTerm.test(),
                     sel, VariableInfo.constraint(bundle.pressureTerm.getName(),feature));
        }
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
    }
}
