package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ad;
import com.zentaria.applapi.e;
import com.zentaria.applapi.l;
import com.zentaria.applapi.util.ap;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.h;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;

public class ProjectionMethodAssign implements ad, l{
	private VariableDataBase variable;
	
	public ProjectionMethodAssign(VariableDataBase variable){
		this.variable = variable;
	}
	public void a(Appl2Model model, e context, PhysicsFeature feature)
    {
        model.a(variable.name(), feature, model.f().doPlot(false));
		
    }

    public void b(Appl2Model model, e context, PhysicsFeature feature) {
        boolean projType =  (context.getEquationFormOperation()!= null) 
        	? context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod) : 
        		false;
        

		LocalSelection sel = feature.selection();
		ap sd = context.getSDim(FrameType.spatial);	        
        k predictedVel      = model.a(variable);
        k rhovar = predictedVel;
                 
        h vel     = model.a(PhysicalQuantityID.VELOCITY, new String[] {});
        if(vel ==null)return;
        model.a(rhovar.l(vel.b()).b(sd, context.getSDimMax()),
        		sel);     

        // extra terms only for the projection method analysis
        if(projType){
           
            h velY = model.a(PhysicalQuantityID.CORRECTEDVELOCITY, new String[] {});
            h p2   = model.a(PhysicalQuantityID.CORRECTEDPRESSURE, new String[] {});
            k unit = model.a(ApiVar.a);
            
            ExpressionBundle bundle = new ExpressionBundle();
            bundle.pressureTerm = model.a(PhysicalQuantityID.PRESSURE, new String[] {});            
            
            k formTerm = TransportExpressions.getCompressibleTerm(model, context, feature, bundle);
            k rhoterm = formTerm.l(unit).l(unit.s());
                      
            k velTerm = bundle.pressureTerm
            					.d(p2).e(unit)
            					.l(velY.b()).m().b(sd, context.getSDimMax());
            

            k ppTerm = rhovar.l(unit).m().c(rhoterm);
            
            model.a(velTerm, sel);
            model.a(bundle.pressureTerm.d(ppTerm),
            		 bundle.pressureTerm.b(),
                     sel, VariableInfo.constraint(bundle.pressureTerm.d(),feature));
        }
    }

    public void c(Appl2Model model, e context, PhysicsFeature feature)
    {
    }
}
