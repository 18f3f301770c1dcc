/*
 * Mass fraction field setup in which one species, chosen 1-based by the FromMassConstraint
 * property, is not solved for but computed as one minus the sum of the mass fractions.
 * addDependentVariables announces every other species as a dependent variable in its plot group.
 * addVariables defines the constrained species by that expression.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ExpressionOptions;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.field.FieldSetup;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

public class MassFractionSetup extends FieldSetup implements PhysicsHook {

    public MassFractionSetup(AppContext app) throws FlException {           
    	super(PhysicalQuantityID.MASSFRACTION, app);
    }
   
    /**
     * Adds the plot variables of all species except the one computed from the mass constraint.
     * @param model
     * @param app
     * @param feature
     */
    public void addDependentVariables(Appl2Model model, AppContext app, PhysicsFeature feature) {
    	// With no feature, the application's whole selection is used.
    	LocalSelection selection = (feature == null ? app.getModelApplMode().selection(): feature.selection());
    	// Converts the 1-based property to an index; a value of 3 skips lbl[2]. A value outside
    	// the label range skips no species.
    	int fromMass = (app.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name())
    		.getParamValue(MassTransportDB.Res.FromMassConstraint.name()).
    		getInt()) - 1;
    	String[] lbl = field.component();    	
        for (int i = 0; i < lbl.length; i++) {     	
        	int n = model.getVariableIndex(lbl[i]);
        	String  descr = app.getPhysicsField(quantity.fieldName()).getField().getFieldDescr();
        	if (i != fromMass) {
        		VariableRef ref = new VariableRef(app.getFrame(model.getGeometry()), lbl[i]);
        		VariableInfo info = model.getVariableInfo(n);
        		info.group(MassTransportDB.Res.Plotgroup.descr() + "#" +
                    	lbl[i]).id(quantity).description(descr).announce(true);
        		model.addDependentVariable(ref, selection, info);
        	}
        }    	
    }
    
    /**
     * Adds the variable expressing the mass fraction.
     * @param model
     * @param app
     * @param feature
     */
    public void addVariables(Appl2Model model, AppContext app, PhysicsFeature feature) {
        VariableRef refs[]=model.getVariables(PhysicalQuantityID.MASSFRACTION);
        int fromMass = (app.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name())
        		.getParamValue(MassTransportDB.Res.FromMassConstraint.name()).
        		getInt()) - 1;
        // exp = 1 minus each reference returned for MASSFRACTION; with references w1 and w2 it
        // becomes 1 − w1 − w2.
        Expression exp = new Expression("1");
        for (int i = 0; i < refs.length; i++) {
            exp = exp.minus(refs[i]);
        }
        // The rebuilt copy is renamed to the scope prefix plus the constrained label and passed as
        // the constraint, with exp as its defining expression.
        Expression constraint = exp.rebuild(exp.getValues(), exp.getUnit());
        String[]lbl = field.component();
        constraint.setName(model.getScopePrefix() + 
                    lbl[fromMass], (ExpressionOptions) null);
        String descr = app.getApplField(app.getFieldIDs()[0]).getFieldDescr();
        VariableInfo varinfo = com.zentaria.model.applapi.VariableInfo.expression(feature).description(descr);
        varinfo.group(MassTransportDB.Res.Plotgroup.descr() + "#" + lbl[fromMass]);
        // In a multiphysics context, the variable is tagged with the ID of the first
        // ConvectionDiffusion sub-mode.
        if(app instanceof MultiphysicsMode) {
            String name = ((MultiphysicsMode)app).getSubModes(MassTransportDB.Res.ConvectionDiffusion.name())[0].getApplModeID().getID();
            varinfo.subApp(name);
        }        
        model.dependentVariables().define(lbl[fromMass], constraint, exp, feature.selection(), varinfo);        
    }    
}
