package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ad;
import com.zentaria.applapi.d;
import com.zentaria.applapi.e;
import com.zentaria.applapi.variables.h;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.exceptions.FlException;

public class PhysicalQuantityAssign implements ad{
    protected String variableName;
    protected IPhysicalQuantity quantity;
    
    public PhysicalQuantityAssign(IPhysicalQuantity quantity, e context) throws FlException{
    	this.quantity = quantity;
    	variableName = d.a(context, quantity)[0];
    }
	public void b(Appl2Model model, e context, PhysicsFeature feature) {

	}
	
	public void c(Appl2Model model, e context, PhysicsFeature feature) {
        LocalSelection selection = feature.selection();
		h ref = new h( 
				context.getFrame(FrameType.spatial), variableName);
		model.a(quantity, ref,	quantity!=null? quantity.descr():null, selection);
		// element set of the first shape of the variable
		d.a(context, d.b(context, d.e(context, variableName)).shape()[0])
				.elementSet("!"+TransportExpressions.getWallBoundaryName(model,true));
	}
}
