package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ad;
import com.zentaria.applapi.d;
import com.zentaria.applapi.e;
import com.zentaria.applapi.l;
import com.zentaria.applapi.util.ae;
import com.zentaria.applapi.util.n;
import com.zentaria.applapi.variables.h;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Arrays;

public class VariableAssign implements ad, l{
    protected VariableDataBase variable;
    protected IPhysicalQuantity quantity;
    protected  boolean forced = false;
    protected  boolean forcedSet = false;
    protected VarAssign[] assigns;
    private String subName = "";
    
    
    public VariableAssign(VariableDataBase var, VarAssign... assigns){
    	variable = var;
    	quantity = var.id();
    	this.assigns = assigns;
    }
    public VariableAssign(IPhysicalQuantity quantity,VariableDataBase var, VarAssign... assigns){
    	variable = var;
    	this.quantity =  quantity;
    	this.assigns = assigns;
    }
    public VariableAssign(IPhysicalQuantity quantity, String name, VariableDataBase var, VarAssign... assigns){
    	variable = var;
    	this.quantity =  quantity;
    	this.assigns = assigns;
    	this.subName = name;
    }
    
    public VariableAssign setForced(boolean forced){
    	this.forced = forced;
    	forcedSet = true;
    	return this;
    }

	public void b(Appl2Model model, e context, PhysicsFeature feature) {
		int swirlFlow = 0;
		if(PhysicalQuantityID.VELOCITY.hasSameID(quantity)) {
			if( context.getProp(TransportDB.Res.SwirlFlow.name()) != null ) {
				swirlFlow = context.getModelApplProp( TransportDB.Res.SwirlFlow.name() ).getString( TransportDB.Res.SwirlFlow.name() ).equals("1") ? 1:0;
			}
		}
       
		h ref = model.a(quantity, subName);
		if(ref==null)return;
		if(variable != null){
			k var = model.a(variable);
                       
			// an explicit setting wins, otherwise the feature decides
			boolean forced = (forcedSet && this.forced) || (!forcedSet && ae.a(feature));
            if (var.B() && swirlFlow==0) {
            	k a1 = n.a(ref.m().c(var));
            	k a2 = forced ? n.a(ref.m().b())
            						   : a1.b();
            	
                if( PhysicalQuantityID.TURBULENTDISSIPATIONRATE.hasSameID(quantity)
                || PhysicalQuantityID.SPECIFICDISSIPATIONRATE.hasSameID(quantity)){
                	a2 = ref.m().b();
                }
                
            	model.a(a1, a2, feature.selection(), VariableInfo.constraint(ref.d(),feature));
            }
            else {
            	k a1 = ref.m().c(var);
            	k a2 = forced ? ref.m().b() : a1.b();
            			
            	if( PhysicalQuantityID.TURBULENTDISSIPATIONRATE.hasSameID(quantity)
            	|| PhysicalQuantityID.SPECIFICDISSIPATIONRATE.hasSameID(quantity) ){
            		a2 = ref.m().b();
            	}
            	
            	model.a(a1, a2, feature.selection(), VariableInfo.constraint( ref.d(),feature));
            } 
		}else{
			model.a( ref.m(), 
					ref.m().b(), 
			        feature.selection(),
			        VariableInfo.constraint(ref.d(),feature));
		}
	}
	

	public void c(Appl2Model model, e context, PhysicsFeature feature) throws FlException {
		
	}
	public void a(Appl2Model model, e context, PhysicsFeature feature)throws FlException {
		if(feature.hasParam(variable.name())){
            model.a(variable.name(), 
					feature, 
					d.a( model.f().doPlot(false),assigns));
		}else{
			String[] zero = new String[variable.size()[0]];
			Arrays.fill(zero, "0");
			model.a(variable, 
					new k(context.getSDim(model.i()), null,zero), 
					feature.selection(), assigns);
		}
	}

	
}
