/*
 * Constrains a dependent variable on a feature's selection to equal a declared variable, or to
 * zero when no variable is given. defineVariables declares the variable when the feature has a
 * parameter of that name, and otherwise defines it as a zero vector. defineEquations then builds
 * the constraint, choosing its test expression from an explicit forced setting or from the
 * feature. Vector constraints are projected in plane unless swirl flow is on.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.d;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Arrays;

public class VariableAssign implements ModelHook, PhysicsHook{
    protected VariableDataBase variable;
    protected IPhysicalQuantity quantity;
    /**
     * forced counts only when forcedSet is true; otherwise the feature decides.
     */
    protected  boolean forced = false;
    protected  boolean forcedSet = false;
    protected VarAssign[] assigns;
    /**
     * Sub-name passed to dependentVariable; it stays empty unless the constructor taking a name is
     * used.
     */
    private String subName = "";
    
    
    public VariableAssign(VariableDataBase var, VarAssign... assigns){
    	variable = var;
    	// The quantity is taken from the variable's id, so var cannot be null in this constructor.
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

	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		int swirlFlow = 0;
		if(PhysicalQuantityID.VELOCITY.hasSameID(quantity)) {
			// Swirl flow is read only for the velocity quantity; it is 1 only when the stored
			// string equals "1", and any other value leaves it 0.
			if( context.getProp(TransportDB.Res.SwirlFlow.name()) != null ) {
				swirlFlow = context.getModelApplProp( TransportDB.Res.SwirlFlow.name() ).getString( TransportDB.Res.SwirlFlow.name() ).equals("1") ? 1:0;
			}
		}
       
		VariableRef ref = model.dependentVariable(quantity, subName);
		if(ref==null)return;
		if(variable != null){
			Expression var = model.variable(variable);
                       
			// an explicit setting wins, otherwise the feature decides
			boolean forced = (forcedSet && this.forced) || (!forcedSet && ApplFeatureUtil.useSymmetricConstraint(feature));
            // Scalars, and vectors under swirl flow, take the unprojected branch below.
            if (var.isVector() && swirlFlow==0) {
            	Expression a1 = ExprUtil.inPlane(ref.negate().plus(var));
            	// When forced, the test is the negated test of ref alone; otherwise it is the test
            	// of the whole constraint expression.
            	Expression a2 = forced ? ExprUtil.inPlane(ref.negate().test())
            						   : a1.test();
            	
                // For the two dissipation-rate quantities, the test is always the negated,
                // unprojected test of ref, whatever forced says.
                if( PhysicalQuantityID.TURBULENTDISSIPATIONRATE.hasSameID(quantity)
                || PhysicalQuantityID.SPECIFICDISSIPATIONRATE.hasSameID(quantity)){
                	a2 = ref.negate().test();
                }
                
            	model.addConstraint(a1, a2, feature.selection(), VariableInfo.constraint(ref.variableName(),feature));
            }
            else {
            	Expression a1 = ref.negate().plus(var);
            	Expression a2 = forced ? ref.negate().test() : a1.test();
            			
            	if( PhysicalQuantityID.TURBULENTDISSIPATIONRATE.hasSameID(quantity)
            	|| PhysicalQuantityID.SPECIFICDISSIPATIONRATE.hasSameID(quantity) ){
            		a2 = ref.negate().test();
            	}
            	
            	model.addConstraint(a1, a2, feature.selection(), VariableInfo.constraint( ref.variableName(),feature));
            } 
		}else{
			// With no variable, ref itself is the constraint expression, which holds it at zero.
			model.addConstraint( ref.negate(), 
					ref.negate().test(), 
			        feature.selection(),
			        VariableInfo.constraint(ref.variableName(),feature));
		}
	}
	

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {
		
	}
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)throws FlException {
		if(variable == null)return;
		if(feature.hasParam(variable.name())){
            model.declareVariable(variable.name(), 
					feature, 
					d.a( model.varOptions().doPlot(false),assigns));
		}else{
			// A zero vector sized by the variable's first size entry; a size of {3} gives {"0",
			// "0", "0"}.
			String[] zero = new String[variable.size()[0]];
			Arrays.fill(zero, "0");
			model.defineVariable(variable, 
					new Expression(context.getSDim(model.getFrame()), null,zero), 
					feature.selection(), assigns);
		}
	}

	
}
