/*
 * Registers a physical quantity as a dependent variable on a feature's selection during the finish
 * phase, under the first field name the quantity has in the given context. It then sets an element
 * set, taken from the wall boundary name prefixed with "!", on the quantity found through the
 * first shape entry of that name. No equations are added.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.exceptions.FlException;

public class PhysicalQuantityAssign implements ModelHook{
    protected String variableName;
    protected IPhysicalQuantity quantity;
    
    public PhysicalQuantityAssign(IPhysicalQuantity quantity, AppContext context) throws FlException{
    	this.quantity = quantity;
    	// Only the first of the quantity's field names is kept; the constructor passes on any
    	// FlException from the name lookup.
    	variableName = PhysicalQuantityNames.getFieldNames(context, quantity)[0];
    }
	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {

	}
	
	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
        LocalSelection selection = feature.selection();
		VariableRef ref = new VariableRef( 
				context.getFrame(FrameType.spatial), variableName);
		// The description is passed only when quantity is non-null; otherwise null is passed in
		// its place.
		model.addDependentVariable(quantity, ref,	quantity!=null? quantity.descr():null, selection);
		// element set of the first shape of the variable
		PhysicalQuantityNames.get(context, PhysicalQuantityNames.get(context, PhysicalQuantityNames.resolve(context, variableName)).shape()[0])
				.elementSet("!"+TransportExpressions.getWallBoundaryName(model,true));
	}
}
