/*
 * Adds stabilization terms to the Spalart-Allmaras turbulent viscosity equation when the
 * turbulence property reports the SA model. defineVariables builds the equation residual, a time
 * scale tau_nu, a streamline term and a crosswind term limited by a metric tensor. It also defines
 * an isotropic viscosity when delidRANS is active. defineEquations adds each term as a
 * contribution when its check box in the RANS stabilization property is set. Both methods stop
 * early when the velocity or turbulent viscosity quantity is missing, and finish does nothing.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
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
import com.zentaria.physics.util.StabilizationUtil;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;

public class SpalartAllmarasTurbulence implements ModelHook, PhysicsHook {

	public void finish(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
		
	}

	public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
    	
    	// Get turbulence model
    	TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
    	// Without a turbulence property the model stays none and no term is added.
    	if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    		turbModel = ((TurbulenceProperty) 
    				ctx.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(ctx);
    	
    	// Assign stabilization if SA model
    	if (turbModel == TurbModelEnum.RANSModel.SA) {
    		
    		VariableRef velVR = m.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
    		VariableRef nuVR = m.quantity(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
    		LocalSelection sel = feat.selection();
    		
        	// Returns before any contribution if either quantity is undefined for this model.
        	if (nuVR == null || velVR == null)
        		return;
        	
    		// Apply crosswind diffusion
    		if (ctx.getModelApplProp(TransportDB.Res.RANSStabilization.name()).
    				getParamValue(TransportDB.Res.RANSCrosswindDiffusion.name()).getString().
    				equals("1")) {
    						
    			// Uses the crosswindnu variable that defineVariables defines under the same SA and
    			// quantity conditions.
    			m.addContribution(m.variable(TransportDB.Var.crosswindnu), sel, new boolean[0]);
    		}
    		
    		// Apply streamline diffusion
    		if (ctx.getModelApplProp(TransportDB.Res.RANSStabilization.name()).
    				getParamValue(TransportDB.Res.RANSStreamlineDiffusion.name()).getString().
    				equals("1")) {
    			
    			m.addContribution(m.variable(TransportDB.Var.streamlinenu), sel, new boolean[0]);
    		}
    		
    		// Apply isotropic diffusion
    		if (ctx.getModelApplProp(TransportDB.Res.RANSStabilization.name()).
    				isActive(TransportDB.Var.delidRANS.name())) {
    			
    			// The isotropic term is isovisc_SA * (grad nu · grad test), added with the flag
    			// set to true.
    			Expression gradNu = nuVR.gradient(ctx.getSDim(m.frameType()));
    			Expression gradNuBar = nuVR.testFunction().gradient(ctx.getSDim(m.frameType()));
    			
    			m.addContribution(m.variable(TransportDB.Var.isovisc_SA).times(gradNu.dot(gradNuBar)).bracket(), sel,
    					new boolean[] {true});
    		}
    	}
    }
	
	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat) {
    	
    	// Get turbulence model
    	TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
    	if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    		turbModel = ((TurbulenceProperty) 
    				ctx.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(ctx);
    	
    	// Define stabilization variables if SA model
    	if (turbModel == TurbModelEnum.RANSModel.SA) {
    		
    		VariableRef velVR = m.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
    		VariableRef nuVR = m.quantity(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
    		// The helper variables below are defined with this info, which hides them and turns
    		// plotting off.
    		VariableInfo vi = m.defaultInfo().setHide(true).doPlot(false).
    			setEncrypt(true);
    		LocalSelection sel = feat.selection();
    		
        	if (nuVR == null || velVR == null)
        		return;
        	
    		// Check analysis lists
    		boolean bTransient = m.hasAnalysis(new AnalysisID[] {ComAnalysisID.Transient});
    		
    		// Create constants and definitions
    		Expression zero = new Expression("0");
    		Expression nu = m.variable(TransportDB.Var.nu);
    		Expression cb1 = m.variable(TransportDB.Var.cb1); 
    		Expression cb2 = m.variable(TransportDB.Var.cb2); 
    		Expression cw1 = m.variable(TransportDB.Var.cw1); 
    		Expression sTilde = m.variable(TransportDB.Var.Stilde); 
    		Expression fw = m.variable(TransportDB.Var.fw); 
    		Expression lw = m.variable(TransportDB.Var.l_w); 
    		Expression sigmanu = m.variable(TransportDB.Var.sigmanu); 
    		
    		// Compute the source term
    		Expression s1 = cb1.times(sTilde).minus(cw1.times(fw).times(nuVR.dividedBy(lw.pow("2"))));
    		Expression snutilde = ExprUtil.call("if", new Expression[] {nuVR.compare("<", zero), zero, s1});

    		// Velocity components
    		SpaceDim sdim = ctx.getSDim(m.frameType());
    		Expression[] velComp = ExprUtil.components(velVR.vectorForm(new int[0]));

    		// Subtract the mesh velocity in a moving frame
    		Frame spatialFrame = ctx.getFrame(FrameType.spatial);
    		Expression meshVel = sdim.meshVelocity();

    		if (sdim.isMovingFrame()) {

    			Expression[] meshVelComp = ExprUtil.components(meshVel.asVector(new int[0]));
    			for (int ic = 0; ic < velComp.length; ic++) {
    				velComp[ic] = velComp[ic].minus(meshVelComp[ic]);
    			}
    		}

    		// Viscosity offset, velocity gradient measure, frame factor and length scale come from
    		// StabilizationUtil; the length scale uses the 3D form only when the maximum space
    		// dimension is 3.
    		Expression nuOffset = StabilizationUtil.viscosityOffset(ctx, m, nuVR);
    		Expression gradVel = StabilizationUtil.velocityGradient(sdim, spatialFrame, velVR);
    		Expression r = StabilizationUtil.frameFactor(spatialFrame);
    		Expression scds = StabilizationUtil.lengthScale(spatialFrame, (ctx.getSDimMax() == 3));
    		
    		if (ctx.getModelApplProp(TransportDB.Res.RANSStabilization.name()).
    				isActive(TransportDB.Var.delidRANS.name())) {
    			
    			
    			// isoVisc = delidRANS * sqrt(gradVel / scds^2), and nojac is applied to the
    			// result.
    			Expression isoVisc = m.defineVariable(TransportDB.Var.delidRANS, new Expression 
    					(ctx.getModelApplProp(
    							TransportDB.Res.RANSStabilization.name()).
    							getString(TransportDB.Var.delidRANS.name())), sel, 
    							new Appl2Model.VarAssign[] {Appl2Model.VarAssign.f})
    					.times(gradVel.divide(scds.pow("2")).apply("sqrt")).apply("nojac");
    			
    			m.defineVariable(TransportDB.Var.isovisc_SA, isoVisc, sel,
    					new Appl2Model.VarAssign[] {Appl2Model.VarAssign.f});
    		}
    		
    		// sl1 = 4*gradVel + 4*r*((nu + nuVR)/(nuOffset*sigmanu))^2, and svisc adds snutilde^2.
    		Expression sl1 = gradVel.timesValue("4").plus((nu.plusRef(nuVR)).divide(nuOffset.times(sigmanu)).pow("2").
    				timesValue("4").times(r));
    		Expression svisc = sl1.plus((snutilde.pow("2")));

    		// Transient runs add 1/max(timestep^2, 0.025*(gradVel +
    		// ((nu+nuVR)/(nuOffset*sigmanu))^2 + 0.25*snutilde^2)); with timestep 0.1 and a second
    		// term of 0.004 the max is 0.01, adding 100.
    		if (bTransient) {
    			// Transient contribution
    			svisc = svisc.plus(
    					new Expression("1")
    							.divide(ExprUtil.call("max", 
    									new Expression[] {
    											new Expression("timestep").pow("2"), 
    											gradVel.plus(
    		    									(nu.plusRef(nuVR)).divide(
    		    											nuOffset.times(sigmanu)).
    		    									pow("2")).plus(
    		    											snutilde.pow("2").timesValue("0.25")).timesValue("0.025")}))); 
    		}
    			
    		// tau is 1/sqrt(svisc); e.g. svisc = 4 gives 0.5.
    		Expression sqrtViscosityInvariant = new Expression("1").divide(svisc.apply("sqrt")).apply("nojac"); 

    		Expression tauNu = m.defineInfoVariable(TransportDB.Var.tau_nu, sqrtViscosityInvariant, sel, vi);		

    		// Time derivative term, transient analyses only
    		Expression convectionStrain = (bTransient ? nuVR.timeDerivative(sdim) : zero);

    		// Residual of the transport equation
    		Expression userNu = convectionStrain.plus(velVR.dotWith(nuVR.gradient(sdim))).minus
    				(snutilde.timesRef(nuVR)).minus(
    						(new Expression("1").divide(sigmanu).times(nu.plus(nuVR.applyFunction("nojac")).times
    								(nuVR.gradient(sdim)).inSpace(sdim)))).minus(cb2.divide(sigmanu).times(nuVR.gradient(sdim).dot(nuVR.gradient(sdim))));
    		Expression rhsNu = m.defineVariable(TransportDB.Var.res_nu, userNu, sel,
    				new Appl2Model.VarAssign[] {Appl2Model.VarAssign.f});

    		// Streamline diffusion	
    		Expression streamlineDiff = velVR.dotWith(nuVR.testFunction().gradient(sdim)).
    				plus(snutilde.timesRef(nuVR.testFunction())).bracket().times(tauNu).dot(rhsNu); 
    		m.defineInfoVariable(TransportDB.Var.streamlinenu, streamlineDiff, sel, vi);

    		// Crosswind diffusion
    		Expression Gij = m.variable(TransportDB.Var.gij);
    		Expression Gijij = m.variable(TransportDB.Var.gijij);

    		Expression r1 = nuVR.gradient(sdim);
    		Expression r2 = r1.transpose().dot(Gij).dot(r1);
    		// volLim = (|grad nu|^2 + sqrt(eps)) / (grad nu^T G grad nu + sqrt(eps*Gijij)); the
    		// eps terms keep the denominator from being zero when the gradient vanishes.
    		Expression volLim = r1.dot(r1).plus((new Expression("eps").apply("sqrt"))).
    				divide(r2.plus((new Expression("eps").times(Gijij).apply("sqrt"))));
    		// surfLim = max(|grad nu|, 0.5*nu/Gijij^0.25), so the division below stays bounded
    		// where the gradient is small.
    		Expression surfLim = ExprUtil.call("max", new Expression[]{r1.norm(), nu.timesValue("0.5").
    				divide(Gijij.pow("0.25"))});
    		// Ueqnu = sqrt((gradVel + snutilde^2/4)/scds).
    		Expression limUEqnNu = (gradVel.plus(snutilde.pow("2").divideValue
    				("4"))).divide(scds).apply("sqrt");
    		Expression ueqnNu = m.defineInfoVariable(TransportDB.Var.Ueqnu, limUEqnNu, sel, vi);

    		// lsnu = sigmanu*nuOffset/2/(nu + nuVR)/scds; transient runs cap it at the time step.
    		Expression lsnu = (sigmanu.times(nuOffset).divideValue("2").divide(nu.plusRef(nuVR))).divide(scds);
    		Expression clsnu = bTransient ? ExprUtil.call("min", new Expression[] {lsnu, new Expression("timestep")}) : lsnu;
    		
    		Expression limUisNu = ueqnNu.times(scds.apply("sqrt")).times(clsnu);
    		// The factor is clipped so it never exceeds 1.
    		Expression limUisMinNu = ExprUtil.call("min", new Expression[] {new Expression("1"), limUisNu});

    		// Artificial viscosity from the residual
    		Expression Ckrans = m.defineVariable(TransportDB.Var.ck_RANS, 
    				new Expression( ctx.getModelApplProp(TransportDB.Res.RANSStabilization.name()).
    	    				getString(TransportDB.Var.ck_RANS.name())), sel,
    				new Appl2Model.VarAssign[] {Appl2Model.VarAssign.f});
    		// nuDiff = ck_RANS * 0.5 * |res_nu|/surfLim * limUisMinNu.
    		Expression nuDiff = Ckrans.times((rhsNu.apply("abs").divide(surfLim)).times(
    				limUisMinNu).timesValue("0.5"));

    		// Limit the artificial viscosity
    		Expression UisLimSh = ExprUtil.call("min", new Expression[] {nuDiff, ueqnNu}).
    				times(ExprUtil.call("min", new Expression[] {volLim.apply("sqrt"), sigmanu
    						.times(nuOffset).times(ueqnNu).divideValue("2").divide(nu.plusRef(nuVR))})).
    						timesValue("0.5").apply("nojac");

    		// Compute crosswind diffusion term
    		Expression isoNu = UisLimSh.times(Gij).times(nuVR.gradient(sdim)).dot(nuVR.testFunction().gradient(sdim)).bracket().forSpaceDim(sdim, ctx.getSDimMax());
    		m.defineInfoVariable(TransportDB.Var.crosswindnu, isoNu, sel, vi);
    	}
    }
}
