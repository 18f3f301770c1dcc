/*
 * Adds consistent stabilization to a heat transfer model: an optional streamline term and an
 * optional crosswind term, each switched on by a boolean property whose value is "1".
 * defineParameters, setDefaults and defineDependencies register the two switches and the glim
 * limit, and glim is tied to the crosswind switch. defineVariables builds each enabled term as a
 * hidden, non-plotted variable on the feature selection. defineEquations then adds the variable of
 * the same name as a weak contribution under the same switch, so both methods must see the same
 * property values. buildGmgLevelExpression supplies a factor for the crosswind term that changes
 * with the multigrid level.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AbstractFeature;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Frame;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

import java.util.Hashtable;

public class HeatConsistentStabilizationFeature extends AbstractFeature implements ModelHook, FeatureHook, PhysicsHook
{	
    public HeatConsistentStabilizationFeature(AppContext context) {
        super(HeatDB.Res.HeatConsistentStabilization.name(), HeatDB.Res.HeatConsistentStabilization.descr(), context);
    }

    public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
        return new ModelHook[0];
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
        return new PhysicsHook[0];
    }

    /**
     * The feature works only as its own feature hook, because getModelHooks and getPhysicsHooks
     * above return empty arrays.
     */
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{this};
    }
    
    public void defineEquations(Appl2Model physics, AppContext context, PhysicsFeature feature) {
        LocalSelection sel = feature.selection();
        
    	// The switch is compared with the string "1", so any other stored value, including the "0"
    	// crosswind default, leaves the term out. getVar reads the variable by name, so this
    	// relies on defineVariables having defined it under the same switch.
    	if(context.getModelApplProp(propName()).getString(HeatDB.Res.heatCrosswindDiffusion.name()).equals("1")) {
    		physics.addWeak(physics.getVar(HeatDB.Var.crosswind), sel, new boolean[0]);
    	}

    	if(context.getModelApplProp(propName()).getString(HeatDB.Res.heatStreamlineDiffusion.name()).equals("1")) {
    		physics.addWeak(physics.getVar(HeatDB.Var.streamline), sel, new boolean[0]);
    	}
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {}

    
    public void defineDependencies(PropertyBuilder b, AppContext context) {
        // glim depends on the crosswind switch having the value "1", and only the crosswind term
        // reads it.
        b.setDependency(HeatDB.Var.glim.name(), HeatDB.Res.heatCrosswindDiffusion.name(), new String[]{"1"}, false);
    }
    
    public void setDefaults(PropertyBuilder b, AppContext context) {
    	// By default streamline diffusion is on and crosswind diffusion is off. The glim default
    	// divides 0.01 K by the mode-qualified helem, which defineVariables defines only when
    	// crosswind is on.
    	b.setDefault(HeatDB.Res.heatCrosswindDiffusion.name(), "0");
        b.setDefault(HeatDB.Res.heatStreamlineDiffusion.name(), "1");
        b.setDefault(HeatDB.Var.glim.name(), "0.01[K]/" + context.getModelApplMode().identifierDot() + HeatDB.Var.helem.name());
        
    }

    public void defineGroups(PropertyBuilder b, AppContext context) {}

    
    public void defineParameters(PropertyBuilder b, AppContext context) {

        b.addSpec(HeatDB.Res.heatStreamlineDiffusion.name(), new BooleanSpec(HeatDB.Res.heatStreamlineDiffusion.descr()));
        b.addSpec(HeatDB.Res.heatCrosswindDiffusion.name(), new BooleanSpec(HeatDB.Res.heatCrosswindDiffusion.descr()));
        b.addVariable(HeatDB.Var.glim);
    }
    

    public void defineOptions(PropertyBuilder b, AppContext context) {}

    
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {       
      
        LocalSelection globalSel = feature.selection();

        // T is the temperature dependent variable, and both terms are built from its test function
        // and gradient.
        VariableRef T =  model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        
        Expression u = model.getVar(TransportDB.Var.u);
        Expression j = model.getVar(PhysicsDB.Var.j);
        Expression w = model.getVar(PhysicsDB.Var.W);
        Expression q = model.getVar(HeatDB.Var.qs);
        // The source used in the streamline term is qs plus qs_oop.
        q = q.plus(model.getVar(HeatDB.Var.qs_oop));

        SpaceDim sdim  = context.getSDim(model.frameType());
        
        Expression dz;
        // The thickness dz falls back to the constant 1 when the property is absent or inactive.
        // The null check short-circuits, so isActive is only called for a property that exists. Ac
        // below follows the same rule, so with neither present the streamline term is scaled by
        // 1·1.
        if (context.getProp(HeatDB.Var.dz.name()) == null || 
        		!context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name()) ) {
        	dz = new Expression("1");
        } else {
        	dz = model.getVar(HeatDB.Var.dz);
        }
        
        Expression Ac;
        if (context.getProp(HeatDB.Var.Ac.name()) == null || 
        		!context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name()) )
        {
        	Ac = new Expression("1");
        } else {
        	Ac = model.getVar(HeatDB.Var.Ac);
        }         

        Expression k = model.getVar(HeatDB.Var.kmean);
        
        // res_T is the residual that scales both stabilization terms.
        Expression uTau = model.getVar(TransportDB.Var.res_T);
        
        
        // Velocity components relative to the mesh
        Expression[] uVal = ExprUtil.components(u.select(new int[0]));
        Frame modelFrame = context.getFrame(model.frameType());
        Expression meshVel = sdim.meshVelocity();
        Expression[] scaling = ExprUtil.components(meshVel.select(new int[0]));
        for(int i=0; i<uVal.length; i++) {
            uVal[i] = uVal[i].minus(scaling[i]);
        }
        
        // The suffix ties the metric names emetric, emetric2 and h to the model frame's variables.
        String suffix = modelFrame.varNameSuffix();


        String emetric2 = "emetric2" + suffix;
        
        String emetric = "emetric" + suffix;
        
        // Ra is the velocity relative to the moving mesh, weighted by W and j, and both terms use
        // it as the convective velocity.
        Expression Ra = w.times(j).times((u.minus(meshVel)));


        
        VariableInfo varInfoToSet = model.newVariableInfo().setHide(true).doPlot(false);
        
        // The streamline term is -(-q·test(T) + Ra·∇test(T))·dz·Ac·tau_e·res_T. With q = 0 and
        // unit dz and Ac it reduces to -tau_e·res_T·Ra·∇test(T).
        if (context.getModelApplProp(propName()).getString(HeatDB.Res.heatStreamlineDiffusion.name()).equals("1")) {
            Expression diffAdd = q.apply("nojac");
            diffAdd  = diffAdd.dot(T.test());
            diffAdd  = diffAdd.negate();
            Expression tempStab = Ra.apply("nojac");
            tempStab  = tempStab.dot(T.grad(sdim).test());
            diffAdd = diffAdd.plus(tempStab);
        	diffAdd = diffAdd.dot(dz.times(Ac));
            diffAdd = diffAdd.dot( model.getVar(TransportDB.Var.tau_e) );
                       
            diffAdd = diffAdd.dot(uTau);
            diffAdd  = diffAdd.negate();
            
            model.defineVar( HeatDB.Var.streamline, diffAdd, globalSel, varInfoToSet);
        }

        if (context.getModelApplProp(propName()).getString(HeatDB.Res.heatCrosswindDiffusion.name()).equals("1")) {
            // helem is set to the frame's mesh size h, which the glim default divides by.
            Expression hstab = new Expression("h" + suffix);
         
            model.defineVar(HeatDB.Var.helem, hstab, globalSel, new Appl2Model.VarAssign[0]);
       
            Expression gmgVar = buildGmgLevelExpression(context, model);
            
            // glim is defined on the whole mode selection from the user's property text, so the
            // default 0.01[K]/helem acts as a scale for the temperature gradient.
            Expression velLim = model.defineVar( HeatDB.Var.glim, new Expression(  
			context.getModelApplProp(propName()).getString(HeatDB.Var.glim.name()) ), 
			context.getModelApplMode().selection(), 
			new Appl2Model.VarAssign[0]);

            // Components of the temperature gradient
            Expression[] gradTComponents = new Expression[context.getSDimMax()];
            for (int i = 0; i < context.getSDimMax(); i++) {
                // Each component up to getSDimMax is rebuilt as a new Expression from its text,
                // and these are passed as the arguments of the emetric call.
                gradTComponents[i] = new Expression(T.grad(sdim).component(new int[]{i}).toString());
            }
	
            // Build the degree of upwinding
            Expression uTempTerm = ExprUtil.call("max", new Expression[]{ 
                    new Expression("0"), 
                    gmgVar.minus( k.times("2").dot( ExprUtil.call(emetric, gradTComponents).apply("sqrt") ).div(ExprUtil.call("max",new Expression[]{
                            Ra.dot(T.grad(sdim).apply("abs")),
                            k.dot(velLim).times((new Expression(emetric2).pow("0.25")))}
                            )) 
                    )
                    }).apply("nojac").times("-0.5");
    				
            // Build the limiter
            Expression lim = ExprUtil.call("if", new Expression[]{
                    T.grad(context.getSDim(model.frameType())).dot(T.grad(context.getSDim(model.frameType()))).compare("<", velLim.pow("2")),
                    // then
                    (new Expression(emetric2)).pow("-0.25").div(velLim),
                    // else     
                    ExprUtil.call(emetric, gradTComponents).pow("-0.5")
            }).apply("nojac");
            
            // Crosswind diffusion term, scaled by the residual magnitude
            Expression absRes = uTau.apply("abs");
            Expression l = T.test().grad(context.getSDim(model.frameType()));
            Expression s = T.grad(context.getSDim(model.frameType()));

            Expression temp1 = l.dot(s);

            // This subtracts the streamline part. With v = u - meshVel, removing ∇test·(v vᵀ
            // ∇T)/|v|² leaves only the gradient parts normal to v. In 2D with v=(1,0), ∇T=(a,b)
            // and ∇test=(c,d), the result is ca+db-ca = db. max(v·v, sqrt(eps)) keeps the divisor
            // above zero, and at v=0 the subtracted part is zero, so the full product remains.
            temp1 = temp1.minus( (T.test().grad(context.getSDim(model.frameType()))) .dot(
                         u.minus(meshVel).times(u.minus(meshVel).transpose()).apply("nojac").times(T.grad(context.getSDim(model.frameType()))))
                        .div(ExprUtil.call("max", new Expression[]{
                                u.minus(meshVel).dot(u.minus(meshVel)),
                                new Expression("sqrt(eps)")}).apply("nojac")
                                )
                    );
            // Scaling by |res_T| makes the crosswind term vanish wherever the residual is zero.
            temp1 = absRes.times(temp1);

            // uTempTerm is -0.5·max(0, g - 2k·sqrt(emetric(∇T))/max(Ra·|∇T|,
            // k·glim·emetric2^0.25)), where g is the multigrid factor, so it is never positive.
            // lim is emetric2^-0.25/glim while |∇T|² < glim², else emetric(∇T)^-0.5, so the
            // small-gradient branch avoids the power of a vanishing metric.
            Expression diffAdd = uTempTerm.times(lim).times(temp1);

            model.defineVar(HeatDB.Var.crosswind, diffAdd, globalSel, varInfoToSet);
        }
    }  
  
    // Stabilization factor chosen per multigrid level
    public static Expression buildGmgLevelExpression(AppContext context, Appl2Model physics) {
        // Factors for one to five levels. With n levels, gmg_level 0 gets factor n, level 1 gets
        // n-1, and so on, with factor 1 (0.7) as the fallback. For n=3 this gives 0.2 on level 0,
        // 0.4 on level 1 and 0.7 elsewhere.
        Hashtable factors = new Hashtable();
        factors.put("1", "0.7");
        factors.put("2", "0.4");
        factors.put("3", "0.2");
        factors.put("4", "0.1");
        factors.put("5", "0.05");

        // The level count is clamped to 1..5, so each value reaches one of the five cases below. A
        // count of 0 or less gives the constant 0.7, and more than five uses the five-factor
        // chain.
        int nGmgLevels = Math.max(1, Math.min(5, physics.gmgLevelCount()));
        Expression val = null;
        
        switch(nGmgLevels) {
        case 1:
            return new Expression((String)factors.get(Integer.toString(nGmgLevels)));
        case 2:
            val = new Expression((String)factors.get(Integer.toString(nGmgLevels)));
            Expression val_lm1 = new Expression((String)factors.get(Integer.toString(nGmgLevels-1)));
            
            val = ExprUtil.call("if", new Expression[] {
                    new Expression("gmg_level").compare("==", new Expression("0")),
                    val, val_lm1
            });
            
            return val;
        case 3:
            val = new Expression((String)factors.get(Integer.toString(nGmgLevels)));
            val_lm1 = new Expression((String)factors.get(Integer.toString(nGmgLevels-1)));
            Expression val_lm2 = new Expression((String)factors.get(Integer.toString(nGmgLevels-2)));
            
            // The arguments are condition/value pairs followed by a fallback value, and cases 4
            // and 5 extend the same pattern.
            val = ExprUtil.call("nif", new Expression[] {
                    new Expression("gmg_level").compare("==", new Expression("0")),
                    val, 
                    new Expression("gmg_level").compare("==", new Expression("1")),
                    val_lm1, 
                    val_lm2
            });
            
            return val;
        case 4:
            val = new Expression((String)factors.get(Integer.toString(nGmgLevels)));
            val_lm1 = new Expression((String)factors.get(Integer.toString(nGmgLevels-1)));
            val_lm2 = new Expression((String)factors.get(Integer.toString(nGmgLevels-2)));
            Expression val_lm3 = new Expression((String)factors.get(Integer.toString(nGmgLevels-3)));
            
            val = ExprUtil.call("nif", new Expression[] {
                    new Expression("gmg_level").compare("==", new Expression("0")),
                    val, 
                    new Expression("gmg_level").compare("==", new Expression("1")),
                    val_lm1, 
                    new Expression("gmg_level").compare("==", new Expression("2")),
                    val_lm2,
                    val_lm3
            });
            
            return val;
		case 5:
			val = new Expression((String) factors.get(Integer.toString(nGmgLevels)));
			val_lm1 = new Expression((String) factors.get(Integer.toString(nGmgLevels - 1)));
			val_lm2 = new Expression((String) factors.get(Integer.toString(nGmgLevels - 2)));
			val_lm3 = new Expression((String) factors.get(Integer
					.toString(nGmgLevels - 3)));
			Expression val_lm4 = new Expression((String) factors.get(Integer
					.toString(nGmgLevels - 4)));

			val = ExprUtil.call("nif", new Expression[] {
					new Expression("gmg_level").compare("==", new Expression("0")),
					val, new Expression("gmg_level").compare("==",
							new Expression("1")), val_lm1,
					new Expression("gmg_level").compare("==", new Expression("2")),
					val_lm2,
					new Expression("gmg_level").compare("==", new Expression("3")),
					val_lm3, val_lm4 });
			return val;
		}

		return null;
	}
}
