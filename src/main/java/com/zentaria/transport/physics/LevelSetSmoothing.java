package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

/**
 * The Class LevelSetSmoothing defines the level set equation of a {@link PhysicsFeature},
 * together with its variables and parameters.
 * 
 */
public class LevelSetSmoothing implements ModelHook, FeatureHook, PhysicsHook {
	
	/**
	 * This must not be null. It is unboxed in defineEquations, defineVariables and
	 * defineParameters.
	 */
	private Boolean singlePhase; //Phys mode is single-phase or multiphase
	public LevelSetSmoothing (Boolean singlePhase){
		this.singlePhase=singlePhase;
	}

	/**
	 * Define the level set equation.
	 * 
	 * @param model      the model (to define in)
	 * @param ac         the application context
	 * @param physics    the physics feature
	 */
	@SuppressWarnings("deprecation")
	public void defineEquations (Appl2Model model, AppContext ac, PhysicsFeature physics)
	{
        LocalSelection sel = physics.selection();
        VariableRef fi = model.getQuantity(PhysicalQuantityID.LEVELSETVARIABLE);
        Expression eps     = model.getVar(TransportDB.Var.epsilon_ls);
        Expression gamma   = model.getVar(TransportDB.Var.gamma);
        Expression intnorm = model.getVar(TransportDB.Var.intnorm);
        // Flux c = gamma·(fi·(1−fi)·intnorm − eps·∇fi). The fi·(1−fi) factor is 0 at fi = 0 or 1
        // and peaks at 0.25 at fi = 0.5, so the intnorm term acts only inside the interface band.
        Expression c       = gamma.times(fi.times(fi.minus("1").negate()).times(intnorm.apply("nojac")).minus(eps.times(fi.grad(ac.getSDim(model.frame())))));
        // This is the weak form: test·∂fi/∂t − ∇test·c. It relies on epsilon_ls, gamma and intnorm
        // being defined in defineVariables.
        final Expression eq = fi.test().times(fi.timeDerivative(ac.getSDim(model.frame()))).minus(fi.test().grad(ac.getSDim(model.frame())).dot(c));
        model.addWeak(eq.weak(ac.getSDim(model.frame()), ac.getSDimMax()), sel);
        
        boolean convective;
        // Single-phase reads the convective form from the ConvectiveTerm property. Multiphase
        // reads it from the multiphase property and also requires that setting to be active;
        // otherwise the non-conservative form is used.
        if (singlePhase){
        	convective = ac.getModelApplProp(TransportDB.Res.ConvectiveTerm.name())
	        .getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name());
        }else {
        	convective = ac.getModelApplProp(TransportDB.Res.MultiphaseProperty.name())
	        .getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name())  //Multiphase, convective term
	        && ac.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).isActive(TransportDB.Res.ConvectiveTerm.name());	//Multiphase, use
        }
		// the convective term is only added for transient analyses
		if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})){
			final Expression vel = model.getVar(TransportDB.Var.u);
			if (convective){
				// The conservative form −∇test·(u·fi) is the integrated-by-parts divergence of
				// u·fi.
				model.addWeak(fi.test().grad(ac.getSDim(model.frame())).dot(vel).times(fi).negate().weak(ac.getSDim(model.frame()), ac.getSDimMax()), sel);
			}else{
				// The non-conservative form is test·(u·∇fi).
				model.addWeak(fi.grad(ac.getSDim(model.frame())).dot(vel).times(fi.test()).weak(ac.getSDim(model.frame()), ac.getSDimMax()), sel);
			}
		}
	}

    public void finish(Appl2Model model, AppContext context, PhysicsFeature physics) {
      
    
    }

	/**
	 * Define the variables of the feature.
	 * 
	 * @param model   the model (to define in)
	 * @param context the application context
	 * @param physics the physics feature
	 */
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physics) {
        final Model com = model.getModel();
        String opName;
        String cplName;
        opName = "dom_max";
        String tag = model.identifier();
        cplName = tag.replace(".","_")+opName;
        // maximum operator over the physics selection, used for the maximum mesh element size
        if (com.cpl().index(cplName) == -1) {
            Cpl cpl = com.cpl().create(cplName,"Maximum",model.geomTag());
            cpl.setDerivedFrom(physics);
            cpl.set("opname",opName);
            PhysicalQuantityNames.copySelection(model.physics().selection(), cpl.selection());
            model.scope().addFunctions(tag+opName, cpl.shortScopeDot());
        }
        // hmax is the largest mesh element size over the selection. The epsilon_ls default in
        // setDefaults is hmax/2, so hmax must be defined under this model's identifier.
        model.defineVar(TransportDB.Var.hmax, new Expression(tag+opName+"(root.h)"), physics.selection(), Appl2Model.VarAssign.f);
        Expression eps_ls   = new Expression(physics.getParamValue(TransportDB.Var.epsilon_ls.name()).get());
        model.defineVar(TransportDB.Var.epsilon_ls, eps_ls, physics.selection());
        Expression gamma   = new Expression(physics.getParamValue(TransportDB.Var.gamma.name()).get());
        model.defineVar(TransportDB.Var.gamma, gamma, physics.selection());
        LocalSelection sel = physics.selection();
        VariableRef fi = model.getQuantity(PhysicalQuantityID.LEVELSETVARIABLE);
        // normalized gradient of the level set variable
        Expression intnorm = fi.grad(context.getSDim(model.frame())).divide(fi.grad(context.getSDim(model.frame())).dot(fi.grad(context.getSDim(model.frame()))).plus("eps").apply("sqrt").plus("eps")).apply("ppr");
        model.defineVar(TransportDB.Var.intnorm, intnorm, sel);
        // In single-phase, u comes from this feature's own parameter, which is added only in that
        // case in defineParameters. In multiphase, u is bound to the velocity quantity instead.
        if (singlePhase){
        	model.defineVarFromFeature(TransportDB.Var.u.name(), physics, model.varAssign());
        }else{
        	final VariableRef vel = model.getQuantity(PhysicalQuantityID.VELOCITY);
			model.defineVar(TransportDB.Var.u, vel, physics.selection(), Appl2Model.VarAssign.f);        	
        }
    }

	public void defineDependencies(PropertyBuilder pb, AppContext ac) {
	}

	/**
	 * Set the default values of the parameters.
	 * 
	 * @param pb the property builder
	 * @param ac the application context
	 */
	public void setDefaults(PropertyBuilder pb, AppContext ac) {
		pb.setDefault(TransportDB.Var.epsilon_ls.name(),ac.getModelApplMode().identifierDot()+TransportDB.Var.hmax.name() +"/2");
		pb.setDefault(TransportDB.Var.gamma.name(), "1");
	} 

	public void defineGroups(PropertyBuilder pb, AppContext ac) {
		}

	/**
	 * Create the custom properties for the feature.
	 * 
	 * @param pb the property builder
	 * @param ac the application context
	 */
	public void defineParameters(PropertyBuilder pb, AppContext ac) {
        
		pb.addParam(TransportDB.Var.epsilon_ls);
		pb.addParam(TransportDB.Var.gamma);
		if (singlePhase){
			pb.addParam(TransportDB.Var.u);
		}
	} 

	public void defineOptions(PropertyBuilder pb, AppContext ac) {
	}

}
