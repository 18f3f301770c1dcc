/*
 * Builds streamline and crosswind stabilization terms for a bubbly two-phase flow model and adds
 * them to the weak form. The hook getters hand the framework this object, plus a new
 * MetricTensorAssign for physics, only when the enabled flag is set. The property methods register
 * two on/off switches and two crosswind scaling constants, all defaulting to "1". defineVariables
 * reads those switches and the model settings, then builds six-slot matrices, residuals and time
 * scales and defines streamlinebf, crosswindbf and crosswindbf_G. defineEquations then fetches
 * those variables by name under the same switches, so it relies on defineVariables having defined
 * them first.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureBase;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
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
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

public class BubblyFlowStabilization extends FeatureBase
	implements ModelHook, FeatureHook, PhysicsHook
{
	/**
	 * Set once by the constructor; it gates getModelHooks and getPhysicsHooks, but not
	 * getFeatureHooks.
	 */
	protected boolean enabled = false;
	
	/**
	 * Registers the feature under the SystemStabilization resource name and description before
	 * storing the flag.
	 */
	public BubblyFlowStabilization(AppContext acxt, boolean enabled) throws FlException {
		super(Res.SystemStabilization.name(), Res.SystemStabilization.descr(), acxt);

		this.enabled = enabled;
	}

	/**
	 * Returns an empty array rather than null when disabled, so the feature then contributes no
	 * model hook.
	 */
	public ModelHook[] getModelHooks(PhysicsProp physprop, AppContext acxt) 
	{
		if(enabled) {
			return new ModelHook[]{ this };
		}

		return new ModelHook[0];
	}

	/**
	 * When enabled, returns two hooks: this object and a fresh MetricTensorAssign. The metric
	 * names built in defineVariables from h, emetric and emetric2 are used there only by name.
	 */
	public PhysicsHook[] getPhysicsHooks(PhysicsProp physprop, AppContext acxt) 
	{
		if(enabled) {	
			return new PhysicsHook[]{ this, new MetricTensorAssign() };
		}

		return new PhysicsHook[0];
	}

	/**
	 * Unlike the other hook getters, this ignores the enabled flag and always returns this object.
	 */
	protected FeatureHook[] getFeatureHooks() 
	{
		return new FeatureHook[]{ this };
	}

	/**
	 * ck_bf and ck_bf_gas are tied to the crosswind resource, not the streamline one. Each of the
	 * four parameters is declared with default "1".
	 */
	public void defineDependencies(PropertyBuilder prop, AppContext acxt) 
	{
		prop.addParameter(Var.streamlinebf.name(), Res.StreamlineDiffusionBubblyFlow.name(), new String[]{"1"}, false);
		prop.addParameter(Var.crosswindbf.name(),  Res.CrosswindDiffusionBubblyFlow.name(), new String[]{"1"}, false);
		prop.addParameter(Var.ck_bf.name(), Res.CrosswindDiffusionBubblyFlow.name(), new String[]{"1"}, false);
		prop.addParameter(Var.ck_bf_gas.name(), Res.CrosswindDiffusionBubblyFlow.name(), new String[]{"1"}, false);
	}

	/**
	 * Both switches start on, and both crosswind constants start at 1. defineVariables reads the
	 * constants back as strings to build ck and ckGas.
	 */
	public void setDefaults(PropertyBuilder prop, AppContext acxt) 
	{
		prop.setDefault(Res.CrosswindDiffusionBubblyFlow.name(), "1");
		prop.setDefault(Res.StreamlineDiffusionBubblyFlow.name(), "1");
		prop.setDefault(Var.ck_bf.name(), "1");
		prop.setDefault(Var.ck_bf_gas.name(),"1");
	}

	public void defineGroups(PropertyBuilder prop, AppContext acxt) 
	{
	}

	/**
	 * Exposes the two switches as boolean settings and registers the four variables whose names
	 * match the parameters declared in defineDependencies.
	 */
	public void defineParameters(PropertyBuilder prop, AppContext acxt) 
	{
		prop.addSpec(Res.StreamlineDiffusionBubblyFlow.name(), new BooleanSpec(Res.StreamlineDiffusionBubblyFlow.descr()));
		prop.addSpec(Res.CrosswindDiffusionBubblyFlow.name(), new BooleanSpec(Res.CrosswindDiffusionBubblyFlow.descr()));
		prop.addVariable(Var.streamlinebf);
		prop.addVariable(Var.crosswindbf);
		prop.addVariable(Var.ck_bf);
		prop.addVariable(Var.ck_bf_gas);
	}

	public void defineOptions(PropertyBuilder prop, AppContext acxt) 
	{
	}

	/**
	 * Defines every stabilization variable in one pass. The streamline part is built only when its
	 * switch is active, and the crosswind part only when its own switch is.
	 */
	public void defineVariables(Appl2Model appl2model, AppContext appCxt, PhysicsFeature physFeat) 
	{	
		// Get global settings
		PhysicsProp appCxtProp = appCxt.getModelApplProp(this.getPropertyName());
		boolean sdstr = appCxtProp.isActive(Var.streamlinebf.name());
		boolean sdcw  = appCxtProp.isActive(Var.crosswindbf.name()); 
		// Whether the study is transient decides if time-step terms enter the time scales and if
		// time derivatives enter the residuals.
		boolean istime = appl2model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient}); 
		boolean isax = appCxt.isAxisymmetric();		
		boolean is3d = appCxt.getSDimMax() == 3;
		
		// Each of these three flags is 1 only when the property exists and its value matches ("1",
		// or the RANS model type for turbulence); otherwise it is 0. For example, a missing
		// low-gas property gives lowgas = 0, which keeps the full gas-density coupling terms
		// below.
		int lowgas = appCxt.getProp(Res.LowGasConcentration.name()) != null ? 
			  (appCxt.getModelApplProp(Res.LowGasConcentration.name())
					 .getParamValue(Res.LowGasConcentration.name()).getString().equals("1") ? 1 : 0) : 0; 
		int dnd = appCxt.getProp(Res.SolveForInterfacialArea.name()) != null ? 
				  (appCxt.getModelApplProp(Res.SolveForInterfacialArea.name())
				 .getParamValue(Res.SolveForInterfacialArea.name()).getString().equals("1") ? 1 : 0) : 0;
		  
		int turbulent = (appCxt.getProp(Res.TurbulenceProperty.name()) != null) ? 
						(appCxt.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name()) ? 1 : 0 ): 0; 
						
		// Return if any of the required fields is missing
		VariableRef velvr = appl2model.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
		VariableRef ptvr  = appl2model.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
		VariableRef rdlvr = appl2model.getVariable(PhysicalQuantityID.EFFECTIVEGASDENSITY, new String[0]);
		// Returning here defines nothing at all, not even the time scales.
		if ((velvr==null)||(ptvr==null)||(rdlvr==null)) return;
		// Number density
		VariableRef ndvr = null;
		// ndvr stays null unless interfacial area is solved for, and each later use of it is
		// guarded by dnd != 0.
		if (dnd != 0 ) 
			ndvr = appl2model.getVariable(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
		
		// Shared settings for every variable defined below: hidden, not plotted, and flagged for
		// encryption.
		VariableInfo m_vi = appl2model.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);
		// Terms live on the feature's selection, or on the whole interface selection when no
		// feature is given.
		LocalSelection slsel = physFeat == null ? appCxt.getModelApplMode().selection() : physFeat.selection();
		
		// Reference spatial frame
		SpaceDim sdim = appCxt.getSDim(FrameType.spatial);		
		// Velocity vector field
		Expression[] u   = ExprUtil.components(velvr);
		Expression[] du  = ExprUtil.components(velvr.grad(new int[0]));		
		
		Expression uslip = appl2model.getVar(Var.uslip);
		// gradeq and gradeq1 use the velocity plus slip velocity. They feed the gas-density row of
		// the flux Jacobians and the devel metric norm.
		Expression[] gradeq = ExprUtil.components(velvr.plus(uslip));
		Expression[] gradeq1 = ExprUtil.components(velvr.plus(uslip).grad(new int[0]));		
		
		Expression udrift = appl2model.getVar(Var.udrift);
		Expression md   = appl2model.getVar(Var.ug);
		Expression[] m   = ExprUtil.components(md);
		Expression[] dm  = ExprUtil.components(md.grad(new int[0]));		

		// Spatial reference frame
		Frame rr = appCxt.getFrame(FrameType.spatial);		
		// Spatial coordinates
		Expression rcad  = sdim.coordinates();
		Expression[] r   = ExprUtil.components(rcad); 
		Expression[] dru = ExprUtil.components(rcad.grad(new int[0])); 
		
		// Each gradient component has the matching coordinate-gradient component subtracted. The
		// loop runs over du.length and indexes gradeq1, dm and dru with the same index.
		for (int i = 0; i < du.length; i++) {
			du[i] = du[i].minus(dru[i]);
			gradeq1[i]  = gradeq1[i].minus(dru[i]);
			dm[i] = dm[i].minus(dru[i]);
		}		
		// The metric names carry the spatial frame suffix. esn is later called as a function on
		// gradient components, egn is used as a plain variable, and hn is used as a divisor.
		String dsuffix = rr.varNameSuffix();	
		// Metric tensor variable names
		String hn  = "h" + dsuffix;
		String egn = "emetric2" + dsuffix;
		String esn = "emetric" + dsuffix;
		
		// Six equation slots in a fixed order: 0 continuity/pressure, 1 to 3 momentum, 4 effective
		// gas density, 5 number density. Every vector and matrix below follows this indexing.
		int nsvars = 6; 		// Number of stabilization variables
		
		Expression rl    = appl2model.getVar(Var.rhol);	
		Expression ef    = appl2model.getVar(Var.phil);	
		Expression eg    = appl2model.getVar(Var.phig);	
		Expression mul   = appl2model.getVar(Var.mul);	
		Expression dgc   = appl2model.getVar(Var.Dgc);	
		// The effective viscosity is the liquid viscosity, plus the turbulent viscosity only under
		// RANS.
		Expression muef = mul;
		if (turbulent!=0) {
			Expression muT = appl2model.getVar(Var.muT);
			muef = muef.plus(muT);
		}		
		
		Expression uslip_div = velvr.plus(uslip).div(sdim);
		Expression m_div = md.div(sdim);
		Expression phigrho_div = uslip.plus(udrift).div(sdim);
		
		Expression zero = new Expression("0");
		
		// Everything below, including the tau variables, is built only when at least one switch is
		// on.
		if (sdstr || sdcw) {
			String[] sentries;
			String[][] se;
			Expression sexp, sa;
			// Element size
			Expression h    = StabilizationUtil.elementSize(rr, is3d);			
			// Velocity
			Expression vnorm   = StabilizationUtil.velocityNorm(appCxt, appl2model, velvr);
			// evel, devel and mevel apply the esn metric to the liquid-velocity,
			// slip-augmented-velocity and ug gradients. They scale the advective parts of the time
			// scales.
			Expression evel   = ExprUtil.call(esn, du);
			Expression devel  = ExprUtil.call(esn, gradeq1);
			Expression mevel  = ExprUtil.call(esn, dm);
			Expression emc_exp  = new Expression(egn);

			Expression rg  = appl2model.getVar(Var.rhog);				
			Expression tau_c = new Expression("4").times(ef.times(muef).pow("2")).divide(rl.times(vnorm).pow("2")).times(emc_exp).plus(evel.times(ef.pow("2")));
			// In low gas concentration mode the gas term is left out of tau_c.
			if (lowgas == 0)
				tau_c = tau_c.plus(mevel.times(eg.times(rg).divide(rl).pow("2")));			
						
			// tau_c = 0.5*sqrt(sum)/h. For example, if the sum under the root is 4 and h is 0.1,
			// tau_c = 0.5*2/0.1 = 10.
			tau_c = tau_c.pow("0.5").divide(h).apply("nojac").times("0.5");
			tau_c = appl2model.defineVariable(Var.tau_c, tau_c, slsel, m_vi); // Continuity stabilization time scale

			// dts is the larger of timestep^2 and 2.5e-3/(evel + (ef*muef/rl)^2*emetric2). For
			// example, a timestep of 0.1 and a denominator of 1 give max(0.01, 0.0025) = 0.01.
			Expression dts = ExprUtil.call("max", 
					new Expression[]{new Expression("timestep").pow("2"), evel.plus(ef.times(muef).divide(rl).pow("2").times(emc_exp)).reciprocal().times("2.5e-3")});
			Expression dt = new Expression("0");			
			// In a stationary study dt stays 0, so tau_m has no time-step term.
			if (istime) {			
				dt = (rl.times(ef).pow("2")).divide(dts);				
			} 
			
			// tau_m = 0.5/sqrt(dt + 4*(ef*muef)^2*emetric2 + (ef*rl)^2*evel), so a larger time,
			// viscous or advective term gives a smaller tau_m.
			Expression tau_mc = dt.plus((ef.times(muef).pow("2").times("4").times(emc_exp))).plus(ef.times(rl).pow("2").times(evel)).apply("sqrt").reciprocal().times("0.5").apply("nojac");			
			Expression tau_m = appl2model.defineVariable(Var.tau_m, tau_mc, slsel, m_vi); // Momentum stabilization time scale
			
			// Stabilization time scales, one per equation
			Expression imc = new Expression(sdim, null, null, new int[]{nsvars});
			imc.at(new int[]{0}).set(tau_c.toString()).setFlag(true);
			for(int j=1; j<=3; j++) {
				imc.at(new int[]{j}).set(tau_m.toString()).setFlag(true);				
			}
			
			Expression dt_rho = new Expression("0");
			if (istime)
			{
				dt_rho = new Expression("4").divide(dts);						
			} 			
			// tau_rhogeff = 1/sqrt(dt_rho + (4*dgc)^2*emetric2 + 4*devel), with dt_rho = 4/dts
			// only in transient studies.
			Expression tau_rho_div = dt_rho.plus(dgc.times("4").pow("2").times(emc_exp)).plus(devel.times("4")).apply("sqrt").reciprocal().apply("nojac");
			Expression tau_rho_phi = appl2model.defineVariable(Var.tau_rhogeff, tau_rho_div, slsel, m_vi); // Mass stabilization time scale
			imc.at(new int[]{4}).set(tau_rho_phi.toString()).setFlag(true);
			
			// Without number density, slot 5 gets a zero time scale, so that slot gets no
			// streamline contribution.
			if (dnd != 0)
			{
				Expression dt_nd = new Expression("0");
				if (istime) {
					dt_nd = new Expression("4").divide(dts);					
				} 			
				// Same form as tau_rhogeff but driven by mevel, with eps added under the square
				// root.
				Expression tau_nd_div = dt_nd.plus(mevel.times("4")).plus("eps").apply("sqrt").reciprocal().apply("nojac");
				appl2model.defineVariable(Var.tau_n, tau_nd_div, slsel, m_vi);
				imc.at(new int[]{5}).set(tau_nd_div.toString()).setFlag(true);
			} else {
				imc.at(new int[]{5}).set("0").setFlag(true);
			}
			
			// Jacobian of the equation system
			se = ExprUtil.identity(nsvars, new SpaceDim[]{sdim}).matrixEntries(new int[0]);

			// The gas density's pressure derivative divided by rg, used for the continuity row's
			// pressure coefficient.
			Expression p_drho = rg.diff(ptvr).divide(rg);
			if (lowgas!=0)
				se[0][0]="0";
			else 
			{
				// Unless lowgas is set, the continuity row couples the pressure rate and the
				// gas-density rate; in low-gas mode its pressure coefficient is 0.
				se[0][0]=rdlvr.times(rl).divide(rg).times(p_drho).toString();				
				se[0][4]=(new Expression("1")).minus(rl.divide(rg)).toString();
			}		
		
			for (int i=1; i <=u.length; i++)
				se[i][i]= ef.times(rl).toString();
			
			sexp = new Expression(sdim, null, se);
			
			int nrows = 6;
			Expression rho = appl2model.getVar(Var.rho);
			// Flux Jacobians, one per space direction
			String[][][] fluxEntries = new String[u.length][][];
			Expression[] fluxJac = new Expression[fluxEntries.length];
			for (int q=0; q < u.length; q++) {			
				fluxEntries[q] = sexp.times(u[q]).matrixEntries(new int[0]);  
				
				// Gas density is carried by velocity plus slip and number density by ug. Each
				// momentum row 1+q takes the pressure gradient through a unit entry in column 0.
				fluxEntries[q][4][4]=gradeq[q].toString();
				fluxEntries[q][5][5]=m[q].toString();
				fluxEntries[q][1+q][0]="1".toString();

				// The continuity row links to velocity through rho and to gas density through ug
				// minus (rl/rg)*u; in low-gas mode it links only through rl.
				if (lowgas==0) 
				{					
					fluxEntries[q][0][1+q]=rho.toString();
					fluxEntries[q][0][4]=m[q].minus(rl.divide(rg).times(u[q])).toString();					
				} else
				{
					fluxEntries[q][0][1+q]=rl.toString();						
				}
				fluxJac[q] = new Expression(sdim, null, fluxEntries[q]); 
			}		
			
			// Source terms
			sentries = new String[]{"0","0","0","0","0","0"};
			if (lowgas==0)
				sentries[0] = phigrho_div.times(rdlvr).simplify().toString();
			Expression F = appl2model.getVar(Var.F);
			Expression rlmg = rl.times(appl2model.getVar(Var.g)).times(ef);
			Expression fdf = rlmg.plus(F);
			// Momentum sources are the three components of rl*g*ef + F; reading index 2 requires a
			// three-component vector.
			sentries[1]=fdf.entries(new int[0])[0].toString();
			sentries[2]=fdf.entries(new int[0])[1].toString();
			sentries[3]=fdf.entries(new int[0])[2].toString();
			Expression dpg = appl2model.getVar(Var.mgl);
			// The gas-density source is mgl plus the divergence of (velocity + slip) times
			// rhogeff.
			dpg=dpg.plus(uslip_div.times(rdlvr)).simplify();
			sentries[4]=dpg.toString();
			if (dnd!=0) 
			{
				sentries[5] = m_div.times(ndvr).simplify().toString();
			}
			
			sa = new Expression(sdim, null, sentries);
			// Zero matrix
			String[][] zeroEntries = ExprUtil.identity(nsvars, new SpaceDim[]{sdim}).times("0").matrixEntries(new int[0]);
			Expression zeroMat = new Expression(sdim, null, zeroEntries);

			// Dependent variables
			String[] depNames = {"0","0","0","0","0","0"};
			depNames[0] = ptvr.toString().trim();
			for (int i=1; i <= u.length; i++) {
				depNames[i] = velvr.at(new int[]{i-1}).toString();
			}
			depNames[4] = rdlvr.toString();
			if (dnd != 0) {
				depNames[5] = ndvr.toString();
			}
			VariableRef depVars = new VariableRef(sdim, appCxt.getFrame(FrameType.spatial), depNames);
			Expression dtDep = depVars.timeDerivative(appCxt.getSDim(FrameType.spatial));

			// Gradients of the dependent variables
			Expression gradp = ptvr.spatialGrad(sdim);
			Expression gradu = velvr.spatialGrad(sdim);
			Expression gradrho = rdlvr.spatialGrad(sdim);
			// Each row holds one unknown's gradient, in slot order; the matrix is transposed once
			// built.
			String[][] gradEntries = new String[nsvars][u.length];
			gradEntries[0] = gradp.entries(new int[0]);
			gradEntries[1] = gradu.matrixEntries(new int[0])[0];
			gradEntries[2] = gradu.matrixEntries(new int[0])[1];
			gradEntries[3] = gradu.matrixEntries(new int[0])[2];
			gradEntries[4] = gradrho.entries(new int[0]);
			Expression gradnd;
			if (dnd != 0) {
				gradnd = ndvr.spatialGrad(sdim);
			} else {
				gradnd = new Expression("0").spatialGrad(sdim);
			}
			gradEntries[5] = gradnd.entries(new int[0]);
			Expression gradDep = new Expression(sdim, null, gradEntries).transpose();

			// Gradients of the test functions
			String[][] momTest = new String[nrows][u.length];
			String[][] rhoTest = new String[nrows][u.length];
			String[][] ndTest = new String[nrows][u.length];
			Expression testGradp = ptvr.test().spatialGrad(sdim);
			Expression testGradu = velvr.test().spatialGrad(sdim);
			Expression testGradrho = rdlvr.test().spatialGrad(sdim);
			Expression testGradnd;
			if (dnd != 0) {
				testGradnd = ndvr.test().spatialGrad(sdim);
			} else {
				testGradnd = new Expression("0").test().spatialGrad(sdim);
			}
			// gradEntries is refilled here with test-function gradients to build testGrad; gradDep
			// was created from its earlier contents.
			gradEntries[0] = testGradp.entries(new int[0]);
			gradEntries[1] = testGradu.matrixEntries(new int[0])[0];
			gradEntries[2] = testGradu.matrixEntries(new int[0])[1];
			gradEntries[3] = testGradu.matrixEntries(new int[0])[2];
			gradEntries[4] = testGradrho.entries(new int[0]);
			gradEntries[5] = testGradnd.entries(new int[0]);
			momTest[0] = testGradp.entries(new int[0]);
			momTest[1] = testGradu.matrixEntries(new int[0])[0];
			momTest[2] = testGradu.matrixEntries(new int[0])[1];
			momTest[3] = testGradu.matrixEntries(new int[0])[2];
			momTest[4] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			momTest[5] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			rhoTest[0] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			rhoTest[1] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			rhoTest[2] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			rhoTest[3] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			rhoTest[4] = testGradrho.entries(new int[0]);
			rhoTest[5] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			ndTest[0] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			ndTest[1] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			ndTest[2] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			ndTest[3] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			ndTest[4] = new Expression("0").test().spatialGrad(sdim).entries(new int[0]);
			ndTest[5] = testGradnd.entries(new int[0]);
			Expression testGrad = new Expression(sdim, null, gradEntries).transpose();
			Expression momTestGrad = new Expression(sdim, null, momTest).transpose();
			Expression rhoTestGrad = new Expression(sdim, null, rhoTest).transpose();
			Expression ndTestGrad = new Expression(sdim, null, ndTest).transpose();

			// Equation residuals
			Expression lhs = istime ? sexp.times(dtDep) : sexp.times(dtDep).times("0");
			for (int q=0; q < u.length; q++) {
				lhs = lhs.plus(fluxJac[q].times(new Expression(sdim, null, gradDep.transpose().entries(new int[]{q}))));
			}
			Expression transientFlux = lhs.minus(zeroMat.times(depVars));
			Expression gradSym = gradu.plus(gradu.transpose());
			Expression viscous = gradSym.div(sdim).times(muef.times(ef));
			Expression strainRate = lowgas == 0
					? gradSym.minus(velvr.div(sdim).times(ExprUtil.identity(3, new SpaceDim[]{sdim})).times("2/3")) : gradSym;
			Expression diffusion = dgc.times(rdlvr.spatialGrad(sdim).div(sdim));
			// residual = time term + advective flux - (viscous divergence in slots 1 to 3, gas
			// diffusion in slot 4) - sources. Slots 0 and 5 get no diffusive part.
			Expression residual = transientFlux.minus(new Expression(sdim, null,
					new String[]{"0", ExprUtil.components(viscous)[0].toString(),
					ExprUtil.components(viscous)[1].toString(), ExprUtil.components(viscous)[2].toString(),
					diffusion.toString(), "0"})).minus(sa);

			int iu = 1;
			// Each residual component is mapped into the spatial frame up to the model's maximum
			// dimension, then assigned with the RESIDUAL role.
			Expression resUExpr = new Expression(residual.entries(new int[0])[iu]).inFrame(sdim, appCxt.getSDimMax());
			Expression resU = appl2model.assignVariable(Var.res_u, resUExpr, slsel,
					new Appl2Model.VarAssign[]{Appl2Model.VarAssign.RESIDUAL});
			int iv = 2;
			Expression resVExpr = new Expression(residual.entries(new int[0])[iv]).inFrame(sdim, appCxt.getSDimMax());
			Expression resV = appl2model.assignVariable(Var.res_v, resVExpr, slsel,
					new Appl2Model.VarAssign[]{Appl2Model.VarAssign.RESIDUAL});
			// In 2D planar models iw stays -1 and resW stays 0; the third momentum residual exists
			// only in 3D or axisymmetric models.
			int iw = -1;
			Expression resW = new Expression("0");
			if (is3d || isax) {
				iw = 3;
				Expression resWExpr = new Expression(residual.entries(new int[0])[iw]).inFrame(sdim, appCxt.getSDimMax());
				resW = appl2model.assignVariable(Var.res_w, resWExpr, slsel,
						new Appl2Model.VarAssign[]{Appl2Model.VarAssign.RESIDUAL});
			}
			Expression dtp = new Expression("0");
			Expression resPExpr;
			// The continuity residual is rebuilt here rather than taken from slot 0. In low-gas
			// mode it is rl*div(u). Otherwise it is the time derivative of rl*ef + rhogeff
			// (transient studies only) plus div(rl*ef*u + rhogeff*ug).
			if (lowgas != 0) {
				resPExpr = rl.times(velvr.div(sdim));
			} else {
				if (istime) {
					dtp = rl.times(ef).plus(rdlvr).timeDerivative(sdim);
				}
				resPExpr = dtp.plus(rl.times(ef).dot(velvr).plus(rdlvr.dot(md)).div(sdim));
			}
			Expression resPFrame = resPExpr.inFrame(sdim, appCxt.getSDimMax());
			Expression resP = appl2model.assignVariable(Var.res_p, resPFrame, slsel,
					new Appl2Model.VarAssign[]{Appl2Model.VarAssign.RESIDUAL});
			Expression resRhoExpr = new Expression(residual.entries(new int[0])[4]).inFrame(sdim, appCxt.getSDimMax());
			Expression resRho = appl2model.assignVariable(Var.res_rhogeff, resRhoExpr, slsel,
					new Appl2Model.VarAssign[]{Appl2Model.VarAssign.RESIDUAL});
			// resNd stays 0 without number density.
			Expression resNd = new Expression("0");
			if (dnd != 0) {
				Expression resNdExpr = new Expression(residual.entries(new int[0])[5]).inFrame(sdim, appCxt.getSDimMax());
				resNd = appl2model.assignVariable(Var.res_nd, resNdExpr, slsel,
						new Appl2Model.VarAssign[]{Appl2Model.VarAssign.RESIDUAL});
			}

			// Streamline test operator
			Expression sdif = new Expression("0");
			// For each direction, the transpose of (fluxJac[q] - sexp*r[q]) is multiplied by that
			// direction's test gradients, and the results are summed.
			for (int q=0; q < u.length; q++) {
				sdif = sdif.plus(fluxJac[q].minus(sexp.times(r[q])).transpose().apply("nojac")
						.times(new Expression(sdim, null, testGrad.transpose().entries(new int[]{q}))));
			}

			if (sdstr) {
				// Starts from all zeros, so slots without an assigned residual contribute nothing.
				String[] resEntries = ArrayUtil.filled(residual.entries(new int[0]).length, "0");
				resEntries[0] = resP.toString();
				resEntries[iu] = resU.toString();
				resEntries[iv] = resV.toString();
				if (iw != -1) {
					resEntries[iw] = resW.toString();
				}
				resEntries[4] = resRho.toString();
				resEntries[5] = resNd.toString();
				// Each residual is scaled elementwise by its own slot's time scale before being
				// contracted with the streamline operator.
				Expression streamline = sdif.dot(imc.applyElementwise("*",
						new Expression(sdim, null, resEntries)).simplify());
				appl2model.defineVariable(Var.streamlinebf, streamline, slsel, m_vi);
			}
			if (sdcw) {
				// hcw = sqrt(evel/h) bounds both factors of the momentum crosswind coefficient.
				Expression hcw = evel.divide(h).apply("sqrt");
				Expression relGrad = velvr.minus(rcad).spatialGrad(sdim);
				Expression gijij = appl2model.getVar(Var.gijij);
				Expression gij = appl2model.getVar(Var.gij);
				// The continuity residual is scaled by 0.5*ef/(sqrt(h)*rl), and the momentum
				// residuals by tau_m, so they can be combined in momRes.
				Expression contRes = resP.times("0.5").times(ef).divide(h.apply("sqrt").dot(rl));
				Expression tauResU = tau_m.dot(resU);
				Expression tauResV = tau_m.dot(resV);
				Expression tauResW = tau_m.dot(resW != null ? resW : new Expression("0"));
				// rhoCw is |grad rhogeff|^2 + sqrt(eps) divided by the gradient's gij-weighted
				// norm + sqrt(eps*gijij).
				Expression rhoCw = gradrho.dot(gradrho)
						.plus(new Expression("eps").apply("sqrt"))
						.divide(gradrho.transpose().dot(gij).dot(gradrho)
						.plus(new Expression("eps").times(gijij).apply("sqrt")));
				// rhoRef = 1e-5*rg, taken over hn, sets a floor for the gradient magnitude that
				// divides resRho in rhoCoef. For example, rg = 2 gives rhoRef = 2e-5.
				Expression rhoRef = rg.times("1e-5");
				Expression gradrhoMax = ExprUtil.call("max",
						new Expression[]{gradrho.norm(), rhoRef.over(hn)});
				Expression ugEq = devel.divide(h).apply("sqrt");
				appl2model.defineVariable(Var.UgEq, ugEq, slsel, m_vi);
				// diffTime = vnorm/2/dgc/h is capped by the time step in transient studies.
				// cwLimit then holds cwCourant to at most 1: a value of 3 gives 1, while 0.4 stays
				// 0.4.
				Expression diffTime = vnorm.over("2").divide(dgc).divide(h);
				Expression cwTime = istime
						? ExprUtil.call("min", new Expression[]{diffTime, new Expression("timestep")}) : diffTime;
				Expression cwCourant = ugEq.times(h.apply("sqrt")).times(cwTime);
				Expression cwLimit = ExprUtil.call("min",
						new Expression[]{new Expression("1"), cwCourant});
				Expression rhoCoef = resRho.divide(gradrhoMax).times(cwLimit).times("0.5");
				Expression undEq = null;
				Expression ndCoef = null;
				Expression ndCw = null;
				// The number-density branch mirrors the gas-density one, with a fixed reference of
				// 10. Its limit uses the time step directly and is 1 in stationary studies.
				if (dnd != 0) {
					ndCw = gradnd.dot(gradnd).plus(new Expression("eps").apply("sqrt"))
							.divide(gradnd.transpose().dot(gij).dot(gradnd)
							.plus(new Expression("eps").times(gijij).apply("sqrt")));
					Expression ndRef = new Expression("10");
					Expression gradndMax = ExprUtil.call("max",
							new Expression[]{gradnd.norm(), ndRef.over(hn)});
					undEq = mevel.divide(h).apply("sqrt");
					appl2model.defineVariable(Var.UndEq, undEq, slsel, m_vi);
					Expression ndLimit;
					if (istime) {
						Expression ndCourant = undEq.times(h.apply("sqrt")).times("timestep");
						ndLimit = ExprUtil.call("min",
								new Expression[]{new Expression("1"), ndCourant});
					} else {
						ndLimit = new Expression("1");
					}
					ndCoef = resNd.divide(gradndMax).times(ndLimit).times("0.5");
				}
				// momRes is the Euclidean norm of the scaled continuity residual and the three
				// tau_m-weighted momentum residuals; resW is 0 in 2D planar models, so its term
				// vanishes there.
				Expression momRes = contRes.pow("2").plus(tauResU.pow("2")).plus(tauResV.pow("2")).plus(tauResW.pow("2"))
						.apply("sqrt");
				// gasRes is the norm of rhoCoef, plus ndCoef when number density is solved for.
				Expression gasResSq = rhoCoef.pow("2");
				if (dnd != 0) {
					gasResSq = gasResSq.plus(ndCoef.pow("2"));
				}
				Expression gasRes = gasResSq.apply("sqrt");
				Expression gradNorm = relGrad.dot(gij).dot(relGrad.transpose()).toScalar();
				Expression momCw = relGrad.contract(relGrad)
						.plus(new Expression("eps").apply("sqrt"))
						.divide(gradNorm.plus(new Expression("eps").times(gijij).apply("sqrt")));
				// ck and ckGas are built from the property strings (default "1") and are defined
				// on the whole interface selection, not on slsel.
				Expression ck = appl2model.defineVariable(Var.ck_bf,
						new Expression(appCxt.getModelApplProp(this.getPropertyName())
						.getString(Var.ck_bf.name())), appCxt.getModelApplMode().selection(), m_vi);
				Expression ckGas = appl2model.defineVariable(Var.ck_bf_gas,
						new Expression(appCxt.getModelApplProp(this.getPropertyName())
						.getString(Var.ck_bf_gas.name())), appCxt.getModelApplMode().selection(),
						m_vi);
				// momCoef = 0.5*min(ck*momRes, hcw)*min(sqrt(momCw), rl*vnorm*hcw/4/muef). For
				// example, ck*momRes = 5 with hcw = 2 uses 2 in the first factor.
				Expression momCoef = new Expression("0.5")
						.times(ExprUtil.call("min",
						new Expression[]{ck.times(momRes), hcw.inFrame(sdim, appCxt.getSDimMax())}))
						.times(ExprUtil.call("min",
						new Expression[]{momCw.apply("sqrt"), rl.times(vnorm).times(hcw).over("4").divide(muef)}))
						.apply("nojac");
				// gasCoef follows the same pattern with ckGas, gasRes, ugEq, rhoCw and the gas
				// diffusivity dgc.
				Expression gasCoef = new Expression("0.5")
						.times(ExprUtil.call("min",
						new Expression[]{ckGas.times(gasRes), ugEq.inFrame(sdim, appCxt.getSDimMax())}))
						.times(ExprUtil.call("min",
						new Expression[]{rhoCw.apply("sqrt"), vnorm.times(ugEq).over("2").divide(dgc)}))
						.apply("nojac");
				// fluxGrad is sexp applied to the unknowns' gradients. Each test mask picks its
				// rows, and the coefficient times gij is contracted with the result.
				Expression fluxGrad = sexp.dot(gradDep.transpose());
				Expression momFlux = momTestGrad.dot(fluxGrad);
				Expression cwMom = momCoef.simplify().times(gij).contract(momFlux);
				appl2model.defineVariable(Var.crosswindbf, cwMom, slsel, m_vi);
				Expression rhoFlux = rhoTestGrad.dot(fluxGrad);
				Expression cwGas = gasCoef.simplify().times(gij).contract(rhoFlux);
				// With number density, its term is added to the gas term and the method returns at
				// once, skipping the plain crosswindbf_G definition below.
				if (dnd != 0) {
					Expression ndCwCoef = new Expression("0.5")
							.times(ExprUtil.call("min",
							new Expression[]{ckGas.times(gasRes), undEq.inFrame(sdim, appCxt.getSDimMax())}))
							.times(ndCw.apply("sqrt")).apply("nojac");
					Expression ndFlux = ndTestGrad.dot(fluxGrad);
					Expression cwNd = ndCwCoef.simplify().times(gij).contract(ndFlux);
					appl2model.defineVariable(Var.crosswindbf_G, cwGas.plus(cwNd), slsel, m_vi);
					return;
				}
				appl2model.defineVariable(Var.crosswindbf_G, cwGas, slsel, m_vi);
			}
		}
		return;
	}

	/**
	 * Adds crosswindbf and crosswindbf_G only when the crosswind switch is active, and
	 * streamlinebf only when the streamline switch is, matching the checks under which
	 * defineVariables defined them.
	 */
	public void defineEquations(Appl2Model appl2model, AppContext appCxt, PhysicsFeature physFeat) 
	{
		PhysicsProp appCxtProp = appCxt.getModelApplProp(this.getPropertyName());			
		LocalSelection slsel = physFeat == null ? appCxt.getModelApplMode().selection() : physFeat.selection();
		if(appCxtProp.isActive(Var.crosswindbf.name())) {		
			appl2model.addWeak(appl2model.getVar(Var.crosswindbf), slsel, new boolean[0]);
			appl2model.addWeak(appl2model.getVar(Var.crosswindbf_G), slsel, new boolean[0]);
		}
		if(appCxtProp.isActive(Var.streamlinebf.name())) {	
			appl2model.addWeak(appl2model.getVar(Var.streamlinebf), slsel, new boolean[0]);
		}
	}

	/**
	 * No finishing step; all terms are added in defineEquations.
	 */
	public void finish(Appl2Model appl2model, AppContext appCxt, PhysicsFeature physFeat) 
	{
	}
}
