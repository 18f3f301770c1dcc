/*
 * Adds optional cross-wind and streamline artificial diffusion to the level set equation as weak
 * contributions. defineParameters and setDefaults register two boolean switches, both on by
 * default. defineVariables builds the equation residual res_ls, an effective velocity ueff and,
 * for each switch that is on, a diffusion variable (crosswindls or streamlinels). defineEquations
 * looks those variables up by name under the same switches, so the two methods must test the
 * switches identically. A feature that is not standalone is only activated while the multiphase
 * flow model is level set two-phase flow.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyFeature;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.physics.util.StabilizationUtil;
import com.zentaria.transport.features.heat.HeatConsistentStabilizationFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Level set stabilization settings: defines the residual, cross-wind and
 * streamline diffusion variables of the level set equation.
 */
public class LevelSetStabilizationFeature extends PropertyFeature
	implements ModelHook, FeatureHook, PhysicsHook {
	
	/**
	 * True from the one-argument constructor; when false, defineDependencies adds an activation
	 * condition tied to the multiphase model.
	 */
	private boolean standalone;

    /**
     * Constructor method
     */
    public LevelSetStabilizationFeature(AppContext app) throws FlException
    {
        super(TransportDB.Res.LevelSetStabilization.name(), TransportDB.Res.LevelSetStabilization.descr(), app);
        // A standalone feature gets no activation condition in defineDependencies.
        standalone = true;
    }
    
    /**
     * Constructor method; a feature that is not standalone depends on the multiphase flow model.
     */
    public LevelSetStabilizationFeature(AppContext app, boolean standalone) throws FlException
    {
        super(TransportDB.Res.LevelSetStabilization.name(), TransportDB.Res.LevelSetStabilization.descr(), app);
        this.standalone = standalone;
    }

    /**
     * Each hook getter returns this same instance, so every framework callback lands on this
     * object's define methods.
     */
    @Override
    public ModelHook[] getModelHooks(PhysicsProp physicsProp, AppContext app) {
        return new ModelHook[] {this};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProp, AppContext app) {
        return new PhysicsHook[] {this};
    }
    
    @Override
    protected FeatureHook[] getFeatureHooks() {
    	return new FeatureHook[] {this};
    }
    
    @Override
    public void defineEquations(Appl2Model model2, AppContext app, PhysicsFeature physics) {
        // Nothing is added unless stabilization is active for this feature's tag; defineVariables
        // uses the same guard, so the variables looked up below exist only when it passes.
        boolean isStabilization = app.getModelApplProp(getTag()).isActive(TransportDB.Res.LevelSetStabilization.name());
        if (isStabilization) {
        	// Selection of the physics interface
        	LocalSelection entities = app.getModelApplMode().selection();
        	
        	// The boolean switch is read back as a string: only "1" enables it, and any other
        	// value such as "0" skips the contribution.
        	if (app.getModelApplProp(TransportDB.Res.LevelSetStabilization.name()).getParamValue(TransportDB.Res.LevelSetCrosswindDiffusion.name()).getString().equals("1")) {
        	
        		// crosswindls already contains the test function, so adding it as a weak term puts
        		// the cross-wind diffusion into the equation.
        		model2.addWeakContribution(model2.variable(TransportDB.Var.crosswindls), entities);
    	
        	}
        	
        	// Same "1" test as in defineVariables, so streamlinels is defined whenever it is
        	// looked up here.
        	if (app.getModelApplProp(TransportDB.Res.LevelSetStabilization.name()).getParamValue(TransportDB.Res.LevelSetStreamlineDiffusion.name()).getString().equals("1")) {
        	
        		model2.addWeakContribution(model2.variable(TransportDB.Var.streamlinels), entities);
    	
        	}
        
        }

    }
    
    /**
     * No work is needed after the equations are defined.
     */
    @Override
    public void finish(Appl2Model model2, AppContext app, PhysicsFeature physics)
    {
    	// Do nothing
    }
    
    @Override
    public void defineDependencies(PropertyBuilder propBuilder, AppContext app) {
    	// Standalone features return early and stay independent of the multiphase settings.
    	if (standalone) {
    		return;
    	}
    	// Depend on the multiphase flow model being the level set two-phase flow.
    	propBuilder.addActivationCondition(app, 
    		TransportDB.Res.MultiphaseProperty.name(), 
    		TransportDB.Res.LevelSetStabilization.name(), 
    		TransportDB.Res.MultiphaseFlowModel.name(),
    		new String[] {TransportDB.Res.TwoPhaseFlowLevelSet.name()}, 
    		false);
    }
    
    @Override
    public void setDefaults(PropertyBuilder propBuilder, AppContext app)
    {
    	// Sets default parameters for the feature. 
    	propBuilder.setDefault(TransportDB.Res.LevelSetCrosswindDiffusion.name(), "1");
    	// Both switches default to "1", so a new feature has both diffusions on.
    	propBuilder.setDefault(TransportDB.Res.LevelSetStreamlineDiffusion.name(), "1");
    	
    }
    
    @Override
    public void defineGroups(PropertyBuilder propBuilder, AppContext app)
    {
    	// Makes both switches depend on the stabilization property, which groups them under it.
    	propBuilder.addDependency(TransportDB.Res.LevelSetStabilization.name(), new String[] {TransportDB.Res.LevelSetCrosswindDiffusion.name(),
    		TransportDB.Res.LevelSetStreamlineDiffusion.name()});
    	
    }
    
    @Override
    public void defineParameters(PropertyBuilder propBuilder, AppContext app)
    {
    	// Set parameters for the feature
    	propBuilder.addParameter(TransportDB.Res.LevelSetStreamlineDiffusion.name(), new BooleanSpec(TransportDB.Res.LevelSetStreamlineDiffusion.descr()));
    	// Both are BooleanSpec parameters; their values are compared against the string "1"
    	// elsewhere in this class.
    	propBuilder.addParameter(TransportDB.Res.LevelSetCrosswindDiffusion.name(), new BooleanSpec(TransportDB.Res.LevelSetCrosswindDiffusion.descr()));
        
    }
    
    @Override
    public void defineOptions(PropertyBuilder spec, AppContext app) {
    }
    
    @Override
    public void defineVariables(Appl2Model model2, AppContext app, PhysicsFeature physics) {
    	
    	// Whether the current study is time dependent
        boolean isTransient = model2.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient });
        
        // Defines nothing unless stabilization is active, matching the guard in defineEquations.
        if (app.getModelApplProp(getTag()).isActive(TransportDB.Res.LevelSetStabilization.name())) {
        
        // Selection of the physics interface
        LocalSelection entities = app.getModelApplMode().selection();
        // Variables defined here are hidden and not plotted.
        VariableInfo varInfo = model2.newVariableInfo().setHide(true).doPlot(false);
        
        // Variable references
        VariableRef fluidLs = model2.dependentVariable(PhysicalQuantityID.LEVELSETVARIABLE);
        Expression velocity = model2.variable(TransportDB.Var.u);
        Expression mr = model2.variable(TransportDB.Var.gamma);
        Expression epsls = model2.variable(TransportDB.Var.epsilon_ls);
        Expression normint = model2.variable(TransportDB.Var.intnorm);
        
        // ueff = u + gamma*(1 - phi)*intnorm, because negating (phi - 1) gives (1 - phi). For
        // example, phi = 0.25 and gamma = 2 give u + 1.5*intnorm. nojac keeps the normal out of
        // the Jacobian.
        Expression ueffExpr = velocity.plus(mr.times(fluidLs.minusValue("1").negate()).times(normint.apply("nojac")));
        
        Frame frame = app.getFrame(FrameType.spatial);
        SpaceDim spaceDimObj = app.getSDim(model2.getFrameType());
        Expression fmExpr = spaceDimObj.frameVelocity();
        
        // In a moving frame, the frame velocity is subtracted from the effective velocity.
        Expression[] flsx = ExprUtil.split(ueffExpr.expand());
        // In a moving frame each component of the effective velocity has the matching frame
        // velocity component subtracted. This assumes both splits have the same length.
        if (spaceDimObj.isMovingFrame()) {
        	Expression[] fmx = ExprUtil.split(fmExpr.expand());
        	for (int i = 0; i < flsx.length; i++) {
        		flsx[i] = flsx[i].minus(fmx[i]);
        	}
        }
        
        // The frame suffix is appended to the h and metric names so they refer to the current
        // frame.
        String frameText = frame.varNameSuffix();
        String emetric2Text = "emetric2" + frameText;
        String emetricText = "emetric" + frameText;
        
        // Local variables
        Expression hExpr = new Expression("h" + frameText);
        // emetric is called with the frame-relative effective velocity components as arguments.
        Expression emetric = ExprUtil.call(emetricText, flsx);
        Expression emetric2 = new Expression(emetric2Text);
        
        // Residual of the level set equation.
        Expression resls = fluidLs.timeDerivative(app.getSDim(model2.getFrameType()))
        		.plus(fluidLs.gradient(app.getSDim(model2.getFrameType())).dot(velocity))
                .plus(mr.times(fluidLs.times(fluidLs.minusValue("1").negate()).times(normint.apply("nojac"))
                		.minus(epsls.times(fluidLs.gradient(app.getSDim(model2.getFrameType())))))
                		.divergence(app.getSDim(model2.getFrameType())));
        
        // The residual is d(phi)/dt + u·grad(phi) + div(gamma*(phi*(1 - phi)*intnorm -
        // eps*grad(phi))). It uses the plain velocity u, not ueff, and OVERWRITE replaces any
        // earlier definition.
        model2.defineVariable(TransportDB.Var.res_ls, resls, entities, Appl2Model.VarAssign.OVERWRITE);
        
        
        // If either diffusion is on, ueff must exist as a named variable, because both branches
        // below read it back with model2.variable.
        if ((app.getModelApplProp(TransportDB.Res.LevelSetStabilization.name())
        	.getParamValue(TransportDB.Res.LevelSetCrosswindDiffusion.name()).getString().equals("1"))
        	|| (app.getModelApplProp(TransportDB.Res.LevelSetStabilization.name())
        			.getParamValue(TransportDB.Res.LevelSetStreamlineDiffusion.name()).getString().equals("1"))) {
        	
        	// Hidden and not plotted, like every variable defined through varInfo.
        	model2.addVariable(TransportDB.Var.ueff, ueffExpr, entities, varInfo);
        	model2.defineVariable(TransportDB.Var.res_ls, resls, entities, Appl2Model.VarAssign.OVERWRITE);
        
        }
        
        // Define variables related with cross-wind artificial diffusion
        if (app.getModelApplProp(TransportDB.Res.LevelSetStabilization.name())
        	.getParamValue(TransportDB.Res.LevelSetCrosswindDiffusion.name()).getString().equals("1")) {
        
	        // References to job's variables
	        Expression ueff = model2.variable(TransportDB.Var.ueff);
	        // Ce_ls is added as a variable and then read back by name, so later expressions refer
	        // to the variable rather than the raw expression.
	        Expression ceExpr = HeatConsistentStabilizationFeature.buildGmgLevelExpression(app, model2);
	        Expression res_ls = model2.variable(TransportDB.Var.res_ls);
	        model2.addVariable(TransportDB.Var.Ce_ls, ceExpr, entities, varInfo);
	        Expression Ce_ls = model2.variable(TransportDB.Var.Ce_ls);
	        
	        // Lower bound for the max below, which keeps the cross-wind coefficient from going
	        // negative.
	        Expression max0 = new Expression("0");     
	        // The gradient components become the arguments to the frame's emetric function.
	        Expression[] flsx2 = ExprUtil.split(fluidLs.gradient(app.getSDim(model2.getFrameType())).expand()); 

	        // crossMax = 0.5*max(0, Ce_ls - 2*gamma*eps*sqrt(emetric(grad phi))/max(|grad
	        // phi·ueff|, gamma*eps*1e-5*emetric2^0.25/h)). The inner max keeps the divisor
	        // positive when grad phi is perpendicular to ueff. For example, Ce_ls = 1 with a
	        // subtracted term of 0.4 gives 0.3, while a subtracted term above 1 gives 0.
	        Expression crossMax = ExprUtil.call("max",
	        		new Expression[] {
	        			max0, 
	                Ce_ls.minus(
	                		mr.times(epsls)
	                		.times(ExprUtil.call(emetricText, flsx2).apply("sqrt").timesValue("2"))
	                		.divide(ExprUtil.call("max",
	        	        		new Expression[] {
	        	        			fluidLs.gradient(app.getSDim(model2.getFrameType()))
                                            .dot(ueff).apply("abs"),
	        	        			mr
	        	        			.times(epsls.timesValue("1e-5"))
	        	        			.times(emetric2.pow("0.25"))
	        	        			.divide(hExpr)
	        	        		}))
	                )
	            }).apply("nojac").timesValue("0.5");
	        
	        // When |grad phi·grad phi| < 1e-10/h^2 the factor is 1e5*h/emetric2^0.25. Otherwise it
	        // is emetric(grad phi)^-0.5, which avoids a negative power of a nearly zero gradient.
	        Expression cIf = ExprUtil.call("if",
	                new Expression[] {
	                    fluidLs.gradient(app.getSDim(model2.getFrameType())).dot(fluidLs.gradient(app.getSDim(model2.getFrameType()))).apply("abs")
	                        .binary("<", new Expression("1e-10/(h^2)")), 
	                    new Expression("1/1e-5").times(hExpr).divide(emetric2.pow("0.25")), 
	                    ExprUtil.call(emetricText, flsx2).pow("-0.5")});

	        // This takes |res_ls| times grad(test)·(grad phi minus its projection on ueff), so
	        // only the cross-wind part remains. If grad phi is parallel to ueff, the bracket is 0.
	        // The divisor max(|ueff|^2, sqrt(eps)) stays positive even when ueff = 0.
	        Expression diffusion = res_ls
	        		.apply("abs")
	        		.times(fluidLs.testFunction().gradient(app.getSDim(model2.getFrameType()))
	        				.dot(fluidLs.gradient(app.getSDim(model2.getFrameType())))
	        				.minus(fluidLs.testFunction().gradient(app.getSDim(model2.getFrameType()))
	        						.dot(ueff.times(ueff.transpose()).apply("nojac").times(fluidLs.gradient(app.getSDim(model2.getFrameType()))))
	        						.divide(ExprUtil.call("max",
	        								new Expression[] {ueff.dot(ueff), new Expression("sqrt(eps)")})
	        								.apply("nojac")))); // Prevents division by zero

	        // Cross-wind diffusion term
	        diffusion = crossMax.times(cIf).times(diffusion);

	        // Scales the term to the geometry's dimension relative to the maximum space dimension.
	        diffusion = diffusion.adaptToDimension(app.getSDim(model2.getFrameType()), app.getSDimMax());
	        
	        // defineEquations adds this variable as a weak contribution when the cross-wind switch
	        // is "1".
	        model2.addVariable(TransportDB.Var.crosswindls, diffusion, entities, varInfo);
	        
        }
        
        // Define variables related with streamline artificial diffusion
        if (app.getModelApplProp(TransportDB.Res.LevelSetStabilization.name())
        	.getParamValue(TransportDB.Res.LevelSetStreamlineDiffusion.name()).getString().equals("1")) {
        	
        	// The element scale is computed from the level set dependent variable, and addVariable
        	// returns an expression for the new me_ls variable.
        	Expression meExpr = StabilizationUtil.elementScale(app, model2, fluidLs);
        	Expression me = model2.addVariable(TransportDB.Var.me_ls, meExpr, entities, varInfo);
        	
        	// Stabilization parameter of the level set equation
            Expression dtVar = new Expression("timestep");
            // The first stage is max(timestep, 0.05/sqrt(emetric + eps/2*emetric2)), which is used
            // only in the transient term below.
            Expression tauls = ExprUtil.call("max", 
                    new Expression[] {dtVar, emetric.plus(epsls.divideByValue("2").times(emetric2)).apply("sqrt").reciprocal().timesValue("0.05")});
            // tau = 1/sqrt((2/first)^2 + 4*emetric + 2*eps/me*emetric2), and the first term is 0
            // in a steady study. For example, first = 0.1 contributes (2/0.1)^2 = 400. nojac keeps
            // tau out of the Jacobian.
            tauls = (isTransient ? new Expression("2").divide(tauls).pow("2") : new Expression("0"))
                    .plus(emetric.timesValue("4"))
                    .plus(epsls.divide(me).divideByValue("2").timesValue("4").times(emetric2))
                    .apply("sqrt").reciprocal()
                    .apply("nojac");
            
            // Stored as tau_ls and read back by name for the streamline term.
            model2.addVariable(TransportDB.Var.tau_ls, tauls, entities, varInfo);
            
            // Streamline diffusion term
            Expression ueff = model2.variable(TransportDB.Var.ueff);
            Expression tau_ls = model2.variable(TransportDB.Var.tau_ls);
            Expression res_ls = model2.variable(TransportDB.Var.res_ls);
            
            // Streamline term = test(ueff·grad phi)*tau_ls*res_ls. nojac on ueff means only phi
            // enters the test-function expansion, and the result is adapted to the dimension like
            // the cross-wind term.
            Expression stls = ueff.apply("nojac").dot(fluidLs.gradient(app.getSDim(model2.getFrameType()))).apply("test")
                    .times(tau_ls.times(res_ls))
                    .adaptToDimension(app.getSDim(model2.getFrameType()), app.getSDimMax());
            
            // defineEquations adds this variable as a weak contribution when the streamline switch
            // is "1".
            model2.addVariable(TransportDB.Var.streamlinels, stls, entities, varInfo);
        	
        	}
        
        }

    }

}
