/*
 * Adds an optional stabilization term to the heat equation, controlled by a boolean
 * HeatIsotropicDiffusion parameter (default "0") and a tuning variable delidht (default "0.25").
 * The define* methods on PropertyBuilder register both, and defineOptions ties delidht to the flag
 * value "1". At model build time, defineVariables and defineEquations both test whether delidht is
 * active. When it is, the first defines it over the mode's selection and the second adds the weak
 * term -delidht*h*|W j u|*grad T·grad T~ on the same selection.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyFeature;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

/** Inconsistent stabilization model hooks */
public class InconsistentStabilization extends PropertyFeature
		implements ModelHook, FeatureHook, PhysicsHook {
/**
 *  The main constructor of the model hook.
 *  @param context  the application context.
 */
public InconsistentStabilization(AppContext context) {
	// Name and description both come from the same HeatDB resource entry, so the feature's
	// identity lives in that resource database.
	super(HeatDB.Res.HeatInconsistentStabilization.name(),HeatDB.Res.HeatInconsistentStabilization.descr(),context);	
}
/** Define ModelHook associated with physicsprop
 * @param physicsprop
 * @param context
 * @return AdditionalModels
 */
public ModelHook[] getModelHooks(PhysicsProp physicsprop, AppContext context) {
	// An empty array means this property contributes no additional model hooks.
	return new ModelHook[0];
}
/** Define Feature associated with physicsprop
 * @param physicsprop
 * @param context
 * @return Physics Hook
 */
public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsprop, AppContext context) {
	// The instance itself is the only physics hook returned, so the equation and variable methods
	// below run on this same object.
	return new PhysicsHook[] { this };
}

protected FeatureHook[] getFeatureHooks() {
	FeatureHook[] bind = new FeatureHook[1];
	bind[0] = this;
	return bind;
}
public void setDefaults(PropertyBuilder builder, AppContext context) {
	// A flag default of "0" keeps the stabilization term out of the model unless the user switches
	// it on.
	builder.setDefault(HeatDB.Res.HeatIsotropicDiffusion.name(),"0");
	builder.setDefault(HeatDB.Var.delidht.name(), "0.25");	
}

public void defineDependencies(PropertyBuilder builder, AppContext context) {

}

public void defineParameters(PropertyBuilder builder, AppContext context) {
	builder.addVariable(HeatDB.Var.delidht);	
	builder.addBooleanProperty(HeatDB.Res.HeatIsotropicDiffusion.name(), new BooleanSpec(HeatDB.Res.HeatIsotropicDiffusion.descr()));
}

public void defineGroups(PropertyBuilder builder, AppContext context) {

				}

public void defineVariables(Appl2Model appl2comsol, AppContext context, PhysicsFeature physicsfeature) {
	// The guard reads this feature's own property through propName(), so the value it checks is
	// the one registered by defineParameters.
	if (context.getModelApplProp(propName()).
			isActive(HeatDB.Var.delidht.name())) {
		// The user's string is wrapped unparsed as an Expression and defined with a FIXED
		// assignment on the mode selection, the same selection defineEquations adds its term on.
		appl2comsol.define(
				HeatDB.Var.delidht, 
				new Expression(context.getModelApplProp(propName()).getString(
						HeatDB.Var.delidht.name())), 
						context.getModelApplMode().selection(),
						new Appl2Model.VarAssign[]{Appl2Model.VarAssign.FIXED});
	}
}
public void finish(Appl2Model appl2comsol, AppContext context, PhysicsFeature physicsfeature) {

}

public  void defineOptions(PropertyBuilder builder, AppContext context) {
	// Links delidht to HeatIsotropicDiffusion having the value "1"; the isActive guards in
	// defineVariables and defineEquations test this same name.
	builder.addOption(HeatDB.Var.delidht.name(), HeatDB.Res.HeatIsotropicDiffusion.name(), new String[]{"1"}, false);
}

public void defineEquations(Appl2Model appl2comsol, AppContext context,
		PhysicsFeature physicsprop) {
	PhysicsProp phprop	= context.getModelApplProp(propName());
	LocalSelection localSel 		= context.getModelApplMode().selection();		
	SpaceDim sdim = context.getSDim(appl2comsol.geometry());
	// This repeats the guard used in defineVariables, so the term only refers to delidht when that
	// variable has also been defined.
	if (phprop.isActive(HeatDB.Var.delidht.name())) 
	{
		String frmnmsx = context.getFrame(appl2comsol.geometry()).varNameSuffix();	
		Expression expr1=appl2comsol.varExpr(HeatDB.Var.delidht);		
		// h is built by name with the frame's variable-name suffix appended, so it refers to the
		// variant of h for the geometry's current frame.
		Expression h = new Expression("h"+ frmnmsx);				
		Expression W=appl2comsol.varExpr(PhysicsDB.Var.W);
		Expression j=appl2comsol.varExpr(PhysicsDB.Var.j);
		Expression u=appl2comsol.varExpr(TransportDB.Var.u);
		VariableRef T=appl2comsol.quantity( PhysicalQuantityID.TEMPERATURE, new String[0]);
		// isotropic diffusion: - delta_id * h * |rho Cp u| * grad T . grad T~
		Expression expr3=T.gradient(sdim).dot(T.test().gradient(sdim));
		// The norm of this product scales the term. For example, delidht 0.25, h 0.01 and |W j u|
		// 2 give a coefficient of 0.25*0.01*2 = 0.005 on grad T·grad T~.
		Expression expr4=W.times(j).times(u);
		// The product is negated before conversion to weak form, with both the geometry's
		// dimension and the maximum dimension passed in.
		Expression expr_new=expr1.times(h).times(expr4.norm()).times(expr3).negate().toWeakForm(sdim,context.getSDimMax());
		appl2comsol.addTerm(expr_new,localSel,new boolean[0]);		
	}							
}
}
