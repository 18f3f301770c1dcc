/*
 * Adds residual-based stabilization to a mixture model of a continuous and a dispersed phase, and
 * only when the constructor's flag is set does it return itself as a model and physics hook, along
 * with a metric-tensor handler. It declares two boolean toggles and four variables with their
 * defaults. defineVariables builds the tau parameters and a six-slot residual over pressure, three
 * velocity components, dispersed volume fraction and number density, then forms the streamline and
 * crosswind terms from them. defineEquations reads those defined variables back by name and adds
 * them as weak contributions, so it relies on defineVariables having run first under the same
 * property state.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeature;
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
import com.zentaria.physics.util.PhysicsFormUtil;
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

/**
 * System stabilization of the mixture model equations. Adds streamline and
 * crosswind diffusion when stabilization is enabled.
 */
public class SystemStabilization extends ApplFeature implements ModelHook, FeatureHook, PhysicsHook {

	/**
	 * Set once in the constructor; it decides whether the model and physics hook getters return
	 * anything at all.
	 */
	protected boolean stabilized = false;

	/**
	 * Name and description come from the transport resource table, so the feature's property name
	 * matches the key used by getPropName in the methods below.
	 */
	public SystemStabilization(AppContext context, boolean stabilized) throws FlException {
		super(TransportDB.Res.SystemStabilization.name(),
			  TransportDB.Res.SystemStabilization.descr(),
			  context);
		this.stabilized = stabilized;
	}

    /**
	 * Returns this feature only when stabilization is enabled.
	 */
	public ModelHook[] getModelHooks(PhysicsProp physProp, AppContext appContext) {
		// When stabilization is off, an empty array is returned, so the framework never calls this
		// object as a model hook.
		if (stabilized)
		    return new ModelHook[] { this };		
		return new ModelHook[] {};		
	}

	/**
	 * Returns this feature and a MetricTensorAssign handler when stabilization
	 * is enabled.
	 */
	public PhysicsHook[] getPhysicsHooks(PhysicsProp physProp, AppContext appContext) {
		// A new MetricTensorAssign is created on every call, alongside this object.
		if (stabilized)
	    	return new PhysicsHook[] { this, new MetricTensorAssign() };
		return new PhysicsHook[] {};	    
	}	
	
	/**
	 * This method returns the children of this feature.
	 */
	protected FeatureHook[] getFeatureHooks() {
		// Unlike the model and physics hook getters, this one ignores the flag, so the property
		// definitions and defaults below are always registered.
		return new FeatureHook[] {this};
	}

	/**
	 * All the necessary hidden variables are defined. 
	 */
	public void defineDependencies(PropertyBuilder b, AppContext appContext) {
		// streamlinemm is tied to the streamline property; crosswindmm, ck_mm and ck_mm_gas are
		// all tied to the crosswind property. isActive on streamlinemm and crosswindmm later
		// decides which terms are built and added.
		b.addVar(TransportDB.Var.streamlinemm.name(), 
			TransportDB.Res.StreamlineDiffusionMixtureModel.name(), 
			new String[] { "1" }, false);
		b.addVar(TransportDB.Var.crosswindmm.name(), 
			TransportDB.Res.CrosswindDiffusionMixtureModel.name(), 
			new String[] { "1" }, false);
		b.addVar(TransportDB.Var.ck_mm.name(), 
			TransportDB.Res.CrosswindDiffusionMixtureModel.name(), 
			new String[] { "1" }, false);
		b.addVar(TransportDB.Var.ck_mm_gas.name(), 
			TransportDB.Res.CrosswindDiffusionMixtureModel.name(), 
			new String[] { "1" }, false);
	}

    /**
	 * The default values are defined. 
	 */
	public void setDefaults(PropertyBuilder b, AppContext appContext) {
		// Both toggles default to "1" (on). The two constants default to "0.5"; defineVariables
		// reads them back as strings and parses them into expressions.
		b.setDefault(TransportDB.Res.CrosswindDiffusionMixtureModel.name(),      "1");
		b.setDefault(TransportDB.Res.StreamlineDiffusionMixtureModel.name(),     "1");
		b.setDefault(TransportDB.Var.ck_mm.name(),                               "0.5");
		b.setDefault(TransportDB.Var.ck_mm_gas.name(),                           "0.5");
	}

	/**
	 * Units of the properties need no configuration.
	 */
	public void defineGroups(PropertyBuilder b, AppContext appContext) {}

	/**
	 * All the properties are defined.
	 */
	public void defineParameters(PropertyBuilder b, AppContext appContext) {
	    // Only the two toggles get a BooleanSpec; the four variables are exposed through
	    // addVarProperty.
	    b.addProperty(
	    	TransportDB.Res.StreamlineDiffusionMixtureModel.name(),
	    	new BooleanSpec(TransportDB.Res.StreamlineDiffusionMixtureModel.descr())
	    ); 
	    b.addProperty(
	    	TransportDB.Res.CrosswindDiffusionMixtureModel.name(),
	    	new BooleanSpec(TransportDB.Res.CrosswindDiffusionMixtureModel.descr())
	    ); 
		b.addVarProperty(TransportDB.Var.streamlinemm);
		b.addVarProperty(TransportDB.Var.crosswindmm);
		b.addVarProperty(TransportDB.Var.ck_mm);
		b.addVarProperty(TransportDB.Var.ck_mm_gas);
	}

	/**
	 * No settings are defined.
	 */
	public void defineOptions(PropertyBuilder b, AppContext appContext) {}	

	/**
	 * Builds the stabilization parameters, the residuals and the streamline
	 * and crosswind diffusion variables.
	 */
	public void defineVariables(
		Appl2Model appl2Model, 
		AppContext appContext, 
		PhysicsFeature physicsFeat
	) {
		// With no physics feature, the whole mode selection is used as the domain for every
		// defined variable.
		PhysicsProp physProp = appContext.getModelApplProp(this.getPropName());
		LocalSelection activeSel = physicsFeat == null ? appContext.getModelApplMode().selection() 
														: physicsFeat.selection();		
		SpaceDim dim = appContext.getSDim(FrameType.spatial);
		// These two flags gate everything below: if both are false, the method defines nothing.
		boolean sdEnabled = physProp.isActive(TransportDB.Var.streamlinemm.name()); 
		boolean wdEnabled = physProp.isActive(TransportDB.Var.crosswindmm.name());
		// In a transient study, time-step terms enter tau_m and tau_phid, and the time derivative
		// enters the residual.
		boolean transient_ = appl2Model.hasAnalysis(new AnalysisID[] {ComAnalysisID.Transient});
		boolean axi = appContext.isAxisymmetric();
		boolean dim3 = appContext.getSDimMax() == 3;
		
		// Set only when the interfacial-area property exists and its parameter string is exactly
		// "1"; then number density becomes the sixth unknown, and otherwise slot 5 holds zeros.
		boolean evaluateAd = false;
		if (appContext.getProp(TransportDB.Res.SolveForInterfacialArea.name()) != null &&
			appContext.getModelApplProp(TransportDB.Res.SolveForInterfacialArea.name())
			   .getParamValue(TransportDB.Res.SolveForInterfacialArea.name()).getString().equals("1"))
			evaluateAd = true;

		// Set only when a turbulence property exists and its model type equals the RANS name; this
		// switches on Dmd and adds muT to mu.
		boolean rans = false;
		if (appContext.getProp(TransportDB.Res.TurbulenceProperty.name()) != null &&
			appContext.getModelApplProp(TransportDB.Res.TurbulenceProperty.name())
			   .getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()))
			rans = true;
		
		// One shared VariableInfo (shown, not plotted) is passed to every defineVar call.
		VariableInfo vi = appl2Model.newVarInfo().setHide(false).doPlot(false);

		VariableRef vrU    = appl2Model.getVariable(PhysicalQuantityID.VELOCITY, new String[] {});
		VariableRef vrP    = appl2Model.getVariable(PhysicalQuantityID.PRESSURE, new String[] {});
		VariableRef vrPhid = appl2Model.getVariable(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[] {});

		// vrnd stays null unless evaluateAd is set, and every later use of it is guarded by the
		// same flag.
		VariableRef vrnd   = null;
		if (evaluateAd)
			vrnd   = appl2Model.getVariable(PhysicalQuantityID.NUMBERDENSITY, new String[] {});
			
		Expression ud   = appl2Model.getExpr(TransportDB.Var.ud);
		Expression uslip = appl2Model.getExpr(TransportDB.Var.uslip);
		Expression[] uslipArray = ExprUtil.components(uslip);
		
		// Without RANS, dmd is the constant 0, so its gradient and the e1b and e1c diffusion terms
		// vanish.
		Expression dmd;
		if (rans)
			dmd   = appl2Model.getExpr(TransportDB.Var.Dmd);
		else dmd   = new Expression("0");
		
		Expression cd = appl2Model.getExpr(TransportDB.Var.cd);
		
		Expression[] uArr = ExprUtil.components(vrU);
		// udArr is used only for its length, the number of velocity components, which sets column
		// counts below.
		Expression[] udArr = ExprUtil.components(vrU);		
		// The noJac velocity minus the mesh velocity, component by component, is what the emetric
		// calls see.
		Expression[] uderivArr = ExprUtil.components(vrU.noJac());
		Expression[] ududeRrArr = ExprUtil.components(ud);
		Expression[] ududereiArr = ExprUtil.components(ud.noJac());

		Frame sFrame = appContext.getFrame(FrameType.spatial);
		// Mesh velocity; AArr is subtracted again in the streamline test operator so that
		// convection is taken relative to the mesh.
		Expression A = dim.meshVelocity();
		Expression[] AArr = ExprUtil.components(A);
		Expression[] AderivArr = ExprUtil.components(A.noJac());
		// velocity relative to the mesh velocity
		for (int k = 0; k < uderivArr.length; k++)
			uderivArr[k] = uderivArr[k].minus(AderivArr[k]);
		 

		// Metric function names get the spatial frame's suffix, e.g. "emetric" plus that suffix.
		String varSuffix = sFrame.varNameSuffix();
		String emetric2Name = "emetric2" + varSuffix;
		String emetricName  = "emetric"  + varSuffix;
		// Slot layout used for every vector and matrix below: 0 pressure, 1 to 3 velocity, 4
		// volume fraction, 5 number density.
		int transDim = 6;

		Expression rhoc = appl2Model.getExpr(TransportDB.Var.rhoc);
		Expression rhod = appl2Model.getExpr(TransportDB.Var.rhod);
		Expression rho  = appl2Model.getExpr(TransportDB.Var.rho);
		Expression phic = appl2Model.getExpr(TransportDB.Var.phic);
		Expression mu = appl2Model.getExpr(TransportDB.Var.mu);
		Expression diam = appl2Model.getExpr(TransportDB.Var.diam);
		if (rans) 
			mu = mu.plus(appl2Model.getExpr(TransportDB.Var.muT));
			
		Expression veldiff = new Expression("0");

		// Both the defining here and the adding in defineEquations use the same isActive checks,
		// so a term is never added without being defined.
		if (sdEnabled || wdEnabled) {
			// axiCorrection divides tau_c and, as its square root, scales e9 in the crosswind
			// part.
			Expression axiCorrection = PhysicsFormUtil.frameScale(sFrame, dim3);
			Expression absu = PhysicsFormUtil.velocityMagnitude(appContext, appl2Model, vrU);
			Expression expr1u = ExprUtil.call(emetricName, uderivArr);
			Expression expr1udud = ExprUtil.call(emetricName, ududereiArr);
			Expression emetric2 = new Expression(emetric2Name);

			// tau_c = 0.5*sqrt(4*mu^2*emetric2/(rho*|u|)^2 + emetric(u - a))/axiCorrection.
			// Example: with a viscous term near 0, emetric(u - a) = 100 and axiCorrection = 1,
			// tau_c = 0.5*10 = 5.
			Expression x1 = new Expression("4");
			x1 = x1.times(mu.pow("2"));
			x1 = x1.divide(rho.times(absu).pow("2"));
			x1 = x1.times(emetric2); 
			// The viscous part is kept before the convective part is added, because tau_phid
			// reuses it.
			Expression viscTerm = x1;
			x1 = x1.plus(expr1u); 
			x1 = x1.pow("0.5");  
			x1 = x1.divide(axiCorrection); 
			// nojac keeps the derivatives of tau out of the Jacobian.
			x1 = x1.apply("nojac"); 
			x1 = x1.scale("0.5");

			//=======[tau_c]=============================
			Expression tauC = appl2Model.defineVar(TransportDB.Var.tau_c, x1, activeSel, vi);

			// inner = max(timestep^2, 2.5e-3/(emetric(u - a) + (mu/rho)^2*emetric2)). Example:
			// timestep 0.1 gives 0.01; with a denominator of 100 the second value is 2.5e-5, so
			// inner = 0.01.
			Expression y1 = new Expression("timestep");
			y1 = y1.pow("2");
			Expression y2 = expr1u;
			y2 = y2.plus(mu.divide(rho).pow("2").times(emetric2));
			y2 = y2.reciprocal().scale("2.5e-3");

			Expression inner = ExprUtil.call("max", new Expression[] {y1, y2});
			// Steady case: the rho^2/inner term is left out.
			Expression tauM = new Expression("0");
			if (transient_) 
				tauM = rho.pow("2").divide(inner);

			Expression x2 = new Expression("4").times(mu.pow("2")).times(emetric2); 
			tauM = tauM.plus(x2).plus(rho.pow("2").times(expr1u));
			
			// tau_m = 0.5/sqrt(rho^2/inner + 4*mu^2*emetric2 + rho^2*emetric(u - a)), then nojac.
			tauM = tauM.pow("0.5").reciprocal().scale("0.5");
			tauM = tauM.apply("nojac");
			
			//=======[tau_m]=============================
			tauM = appl2Model.defineVar(TransportDB.Var.tau_m, tauM, activeSel, vi);

			//=======[tau_matrix]=============================
			Expression tauMatrix = new Expression(dim, null, null, new int[] {transDim});	
			// Diagonal weights: slot 0 tau_c, slots 1 to 3 tau_m (slot 3 is set even in 2D), slot
			// 4 tau_phid, slot 5 tau_n or "0".
			tauMatrix.component(new int[] {0}).setExpr(tauC.toString()).setFixed(true);
			for (int i = 1; i <= 3; ++i) 
				tauMatrix.component(new int[] {i}).setExpr(tauM.toString()).setFixed(true);

			//=======[tau_PHIs]=============================
			Expression xx1Expr = new Expression("0");
			// tau_phid = 0.5/sqrt(1/inner [transient only] + viscTerm + emetric(ud) + (div ud)^2),
			// then nojac.
			if (transient_)
				xx1Expr = new Expression("1").divide(inner);
				
			xx1Expr = xx1Expr.plus(viscTerm);
			Expression x1ud = expr1udud;
			xx1Expr = xx1Expr.plus(x1ud);
			// x1ud is reassigned only after its first value has been added.
			x1ud = ud.divergence(appContext.getSDim(FrameType.spatial)).pow("2");
			xx1Expr = xx1Expr.plus(x1ud);
			xx1Expr = xx1Expr.pow("0.5");
			xx1Expr = xx1Expr.reciprocal().scale("0.5");
			xx1Expr = xx1Expr.apply("nojac");
			
			Expression tauPHIs = appl2Model.defineVar(TransportDB.Var.tau_phid, xx1Expr, activeSel, vi);
			tauMatrix.component(new int[] {4}).setExpr(tauPHIs.toString()).setFixed(true);
			
			//=======[tau_nds]=============================
			if (evaluateAd) {
				// tau_n is the same expression as tau_phid, defined under its own name.
				Expression tauNds = tauPHIs;
				appl2Model.defineVar(TransportDB.Var.tau_n, tauNds, activeSel, vi);
				tauMatrix.component(new int[] {5}).setExpr(tauNds.toString()).setFixed(true);
			} else {
				tauMatrix.component(new int[] {5}).setExpr("0").setFixed(true);
			}

			//=====[G]===============================================
			String[][] GExpr = ExprUtil.identity(transDim, new SpaceDim[] {dim}).stringMatrix();
			// G starts as the 6x6 identity with the pressure entry zeroed and rho on the velocity
			// diagonal. In 2D only slots 1 and 2 get rho, so G = diag(0, rho, rho, 1, 1, 1).
			GExpr[0][0] = "0";  
			for (int i = 1; i <= uArr.length; i++) 
				GExpr[i][i] = rho.toString();
			Expression G = new Expression(dim, null, GExpr); 

			//=====[A]===============================================
			int smallTransDim1 = 4;
			int smallTransDim2 = 2;
			// G is split into the upper-left 4x4 block (pressure and velocity) and the lower-right
			// 2x2 block (volume fraction and number density); the crosswind terms use the two
			// blocks separately.
			String[][] Astar1Expr = ExprUtil.identity(smallTransDim1, new SpaceDim[] {dim}).stringMatrix();
			String[][] Astar2Expr = ExprUtil.identity(smallTransDim2, new SpaceDim[] {dim}).stringMatrix();
			for (int i = 0; i < smallTransDim1; i++) 
				for (int j = 0; j < smallTransDim1; j++) 
					Astar1Expr[i][j] = GExpr[i][j];
		
			for (int i = smallTransDim1; i < transDim; i++) 
				for (int j = smallTransDim1; j < transDim; j++) 
					Astar2Expr[i-smallTransDim1][j-smallTransDim1] = GExpr[i][j];
		
			Expression Astar1 = new Expression(dim, null, Astar1Expr);
			Expression Astar2 = new Expression(dim, null, Astar2Expr);

			// One convection matrix per velocity direction, stored in Aas[i].
			String[][][] AExprs = new String[udArr.length][][];
			Expression[] Aas = new Expression[AExprs.length];
			// Components of grad Dmd; all zero without RANS.
			Expression[] gradDArr = ExprUtil.components( dmd.gradient(dim) );
			
			for (int i = 0; i < uArr.length; i++) {
				AExprs[i] = G.times(uArr[i]).stringMatrix();
				// Volume fraction and number density are advected by ud; entry [i+1][0] couples
				// pressure into momentum i, and [0][i+1] = rhoc forms the continuity row.
				AExprs[i][4][4] = ududeRrArr[i].toString();
				AExprs[i][5][5] = ududeRrArr[i].toString();
				AExprs[i][i + 1][0] = "1".toString();
				AExprs[i][0][i + 1] = rhoc.toString();

				AExprs[i][0][4] = rhoc.minus(rhod).times(cd.subtract("1").negate()).times(uslipArray[i]).minus(rhoc.minus(rhod).times(gradDArr[i])).toString();
				// Rows 1 to 3 of column 4 read uslipArray at indices 0, 1 and 2 in every
				// dimension.
				AExprs[i][1][4] = uslipArray[i].times(uslipArray[0]).times(rhod).times(cd.subtract("1").negate()).toString();
				AExprs[i][2][4] = uslipArray[i].times(uslipArray[1]).times(rhod).times(cd.subtract("1").negate()).toString();
				AExprs[i][3][4] = uslipArray[i].times(uslipArray[2]).times(rhod).times(cd.subtract("1").negate()).toString();
					
				Aas[i] = new Expression(dim, null, AExprs[i]); 
			}

			//=====[Sc]===============================================
			String[] Sc = {"0", "0", "0", "0", "0", "0"};

			// Source vector Sc: slot 0 (rhod - rhoc)*mdc/rhod, slots 1 to 3 rho*g + F, slot 4
			// -mdc/rhod, slot 5 stays "0".
			Expression mdc = appl2Model.getExpr(TransportDB.Var.mdc);
			Sc[0] = rhod.minus(rhoc).times(mdc).divide(rhod).toString();
			Expression FArr = appl2Model.getExpr(TransportDB.Var.F);
			Expression sourceGArr = appl2Model.getExpr(TransportDB.Var.g);
			Expression FsArr = rho.times(sourceGArr).plus(FArr);
			Sc[1] = FsArr.strings()[0];
			Sc[2] = FsArr.strings()[1];
			Sc[3] = FsArr.strings()[2];
			Sc[4] = mdc.divide(rhod).negate().toString();

			Expression gradphid = vrPhid.gradient(dim);
			Expression rho_vector = new Expression(dim, null, Sc);
			
			// A_temp is a zero 6x6 matrix whose listed entries are filled in below; it becomes the
			// reaction matrix A0.
			String[][] A_temp = ExprUtil.identity(transDim, new SpaceDim[] {dim}).scale("0").stringMatrix();
			Expression Source;
			if (rans)
				Source = rhoc.minus(rhod).times(sourceGArr).
							plus(rhod.times(uslip.times(uslip.transpose()).times(cd.subtract("1").negate().gradient(dim))));
			else 
				Source = rhoc.minus(rhod).times(sourceGArr).
							plus(rhod.times(uslip.times(uslip.transpose()).times(cd.subtract("1").negate().gradient(dim))));
				
			Source = Source.times(veldiff);
			
			//DIMDEP 
			A_temp[0][4] = rhoc.minus(rhod).times(uslip.dot(cd.subtract("1").negate().gradient(dim))).toString();
			A_temp[1][4] = Source.negate().strings()[0];
			A_temp[2][4] = Source.negate().strings()[1];
			// The third momentum row is filled only in 3D or axisymmetric models.
			if (dim3 || axi) { //DIMDEP
				A_temp[3][4] = Source.negate().strings()[2]; //DIMDEP
			} //DIMDEP

			// Because A0*U is subtracted in e1, these -div(ud) entries add +div(ud)*phid and
			// +div(ud)*nd to the residual.
			A_temp[4][4] = ud.divergence(dim).negate().toString();
			A_temp[5][5] = ud.divergence(dim).negate().toString();

			Expression A0Arr = new Expression(dim, null, A_temp);
			
			// State vector U in slot order; slot 5 stays "0" unless number density is solved.
			String[] U = {"0", "0", "0", "0", "0", "0"};
			U[0] = vrP.toString().trim();
			for (int i = 1; i <= uArr.length; i++)
				U[i] = vrU.component(new int[] {i - 1}).toString();

			U[4] = vrPhid.toString();
			if (evaluateAd)
				U[5] = vrnd.toString();
			
			VariableRef uVrr =
				 new VariableRef(dim, appContext.getFrame(FrameType.spatial), U);

			// Despite its name, gradUArr holds the time derivative of U, used only in the
			// transient G*dU/dt term.
			Expression gradUArr = uVrr.timeDerivative(appContext.getSDim(FrameType.spatial));
			Expression gradPArr = vrP.gradient(dim);
			Expression gradu = vrU.gradient(dim);  
	
			// Row k holds the spatial gradient of unknown k; Fc pairs these gradients with each
			// A_i.
			String[][] FcArr = new String[transDim][udArr.length];
			FcArr[0] = gradPArr.strings();
			FcArr[1] = gradu.stringMatrix()[0];
			FcArr[2] = gradu.stringMatrix()[1];
			FcArr[3] = gradu.stringMatrix()[2];
			FcArr[4] = gradphid.strings();
			Expression gradnd;
			if (evaluateAd)
				gradnd = vrnd.gradient(dim);
			else
				gradnd = new Expression("0").gradient(dim);
			FcArr[5] = gradnd.strings();
			Expression Fc = new Expression(dim, null, FcArr).transpose(); 
	
			// The first four gradient rows feed the 4x4 block and the last two feed the 2x2 block.
			String[][] Astar1_temp = new String[smallTransDim1][udArr.length];
			String[][] Astar2_temp = new String[smallTransDim2][udArr.length];
	
			for (int i = 0; i < smallTransDim1; i++) 
				Astar1_temp[i] = FcArr[i]; 
			
			Astar2_temp[0] = gradphid.strings();
			Astar2_temp[1] = gradnd.strings();
	
			// Astar1b and Astar2b are the trial-gradient operands of the crosswind contraction.
			Expression Astar1b = new Expression(dim, null, Astar1_temp).transpose(); 
			Expression Astar2b = new Expression(dim, null, Astar2_temp).transpose();

			// gradients of the test functions
			Expression testGradP = vrP.test().gradient(dim);
			Expression testGradU = vrU.test().gradient(dim);
			Expression testGradPhid = vrPhid.test().gradient(dim);
			Expression testGradNd;
			if (evaluateAd)
				testGradNd = vrnd.test().gradient(dim);
			else
				testGradNd = new Expression("0").test().gradient(dim);

			// The same arrays are refilled with test gradients, after the trial-gradient
			// expressions above were built from them.
			FcArr[0] = testGradP.strings();
			FcArr[1] = testGradU.stringMatrix()[0];
			FcArr[2] = testGradU.stringMatrix()[1];
			FcArr[3] = testGradU.stringMatrix()[2];
			FcArr[4] = testGradPhid.strings();
			FcArr[5] = testGradNd.strings();
			Astar1_temp[0] = testGradP.strings();
			Astar1_temp[1] = testGradU.stringMatrix()[0];
			Astar1_temp[2] = testGradU.stringMatrix()[1];
			Astar1_temp[3] = testGradU.stringMatrix()[2];
			Astar2_temp[0] = testGradPhid.strings();
			Astar2_temp[1] = testGradNd.strings();
			
			Expression Fd = new Expression(dim, null, FcArr).transpose();
			Expression Astar1a = new Expression(dim, null, Astar1_temp).transpose(); 
			Expression Astar2a = new Expression(dim, null, Astar2_temp).transpose();

			//=======[Expressions]=============================
	
			Expression e1 = transient_ ? G.times(gradUArr) : G.times(gradUArr).scale("0");
			// Residual e1 = G*dU/dt (transient only) + sum of A_i times the i-th slice of Fc -
			// A0*U; diffusion and sources are subtracted next.
			for (int i = 0; i < uArr.length; i++) {
				e1 = e1.plus( Aas[i].times(new Expression(dim, null, Fc.transpose().strings(new int[] {i}))) );
			}
			e1 = e1.minus(A0Arr.times(uVrr));
			
			// e1a = mu*div(grad u + grad u^T); e1b and e1c are Dmd-weighted Laplacians of phid for
			// slots 0 and 4.
			Expression e1a = gradu.plus(gradu.transpose()).divergence(dim).times(mu);
			Expression e1b = dmd.times(rhoc.minus(rhod)).times(gradphid.divergence(dim));
			Expression e1c = dmd.negate().times(gradphid.divergence(dim));

			Expression e2Arr = new Expression(dim, null, new String[] 
				{e1b.toString(), ExprUtil.components(e1a)[0].toString(), ExprUtil.components(e1a)[1].toString(),  ExprUtil.components(e1a)[2].toString(),
				e1c.toString(), "0"});
			// Subtracts the diffusion vector: slot 0 e1b, slots 1 to 3 viscous, slot 4 e1c, slot 5
			// zero.
			e1 = e1.minus(e2Arr);
			e1 = e1.minus(rho_vector);

			//=======[res_u]=============================
			Expression t1 = new Expression( e1.strings()[1] ).forSDim(dim, appContext.getSDimMax());
			// Each residual component is cast to the model's maximum space dimension and assigned
			// as a RESIDUAL variable on activeSel.
			Expression res_u = appl2Model.assignVar(TransportDB.Var.res_u, t1, activeSel, Appl2Model.VarAssign.RESIDUAL);
			
			//=======[res_v]=============================
			Expression t2 = new Expression( e1.strings()[2] ).forSDim(dim, appContext.getSDimMax());
			Expression res_v = appl2Model.assignVar(TransportDB.Var.res_v, t2, activeSel, Appl2Model.VarAssign.RESIDUAL);
			
			//=======[res_w]=============================
			int resIdx = -1;
			Expression t3 = new Expression("0");
			// Only in 3D or axisymmetric models is res_w assigned; resIdx then places it in slot
			// 3, and otherwise res_w stays "0" and resIdx stays -1.
			if ((dim3) || (axi)) { //DIMDEP
				resIdx = 3;
				t3 = new Expression( e1.strings()[3] ).forSDim(dim, appContext.getSDimMax()); //DIMDEP
				t3 = appl2Model.assignVar(TransportDB.Var.res_w, t3, activeSel, Appl2Model.VarAssign.RESIDUAL); //DIMDEP
			}
			Expression res_w = t3;

			//=======[residual pressure ]=============================
			Expression t4 = new Expression( e1.strings()[0] ).forSDim(dim, appContext.getSDimMax());
			// The pressure residual is the continuity row, slot 0.
			Expression res_p = appl2Model.assignVar(TransportDB.Var.res_p, t4, activeSel, Appl2Model.VarAssign.RESIDUAL);
			
			//=======[residual volume fraction]=============================
			Expression t5 = new Expression( e1.strings()[4] ).forSDim(dim, appContext.getSDimMax());
			Expression res_phid = appl2Model.assignVar(TransportDB.Var.res_phid, t5, activeSel, Appl2Model.VarAssign.RESIDUAL);

			// res_nd stays "0" unless number density is solved, so slot 5 contributes nothing.
			Expression res_nd = new Expression("0");
			if (evaluateAd) {
				Expression t7 = new Expression( e1.strings()[5] ).forSDim(dim, appContext.getSDimMax());
				res_nd = appl2Model.assignVar(TransportDB.Var.res_nd, t7, activeSel, Appl2Model.VarAssign.RESIDUAL);
			}

			//=======[streamline diffusion]=============================
			Expression e2 = A0Arr.transpose().apply("nojac").dot(uVrr.test()).negate();
	
			// Test operator e2 = -A0^T*test + the sum of (A_i - G*a_i)^T times the test gradient,
			// with no Jacobian; subtracting G*a_i accounts for mesh motion.
			for (int i = 0; i < uArr.length; i++)
				e2 = e2.plus( Aas[i].minus(G.times(AArr[i])).transpose().apply("nojac").times( new Expression(dim, null, Fd.transpose().strings(new int[] {i}) ) ) );

			// The streamline term is -e2·(tau ∘ residual): each slot's residual is weighted by its
			// own tau. In 2D non-axisymmetric models, slot 3 stays "0".
			if (sdEnabled) {
				String[] streamlineEq = ArrayUtil.filled(e1.strings().length, "0");
				streamlineEq[0] = res_p.toString();
				streamlineEq[1] = res_u.toString();
				streamlineEq[2] = res_v.toString();
				if (resIdx != -1) //DIMDEP
					streamlineEq[resIdx] = res_w.toString();
				streamlineEq[4] = res_phid.toString();
				streamlineEq[5] = res_nd.toString();

				Expression streamlinemm = e2.dot(tauMatrix.elementwise("*", new Expression(dim, null, streamlineEq)).negate());
				appl2Model.defineVar(TransportDB.Var.streamlinemm, streamlinemm, activeSel, vi);
			}
	
		
			//=======[crosswind diffusion]=============================
			if (wdEnabled) {
				// relSpeed = |u - a| without Jacobian; gradRelU is the gradient of the relative
				// velocity.
				Expression relSpeed = vrU.noJac().minus(A.noJac()).norm();
				Expression gradRelU = vrU.minus(A).gradient(dim);
				// e5 is dvol, raised to 2/3 in 3D. e7 = sqrt(ud·ud + (div ud)^2*e5/4). Example:
				// dvol = 8e-6 gives e5 = 4e-4.
				Expression e5 = new Expression("dvol");
				if (dim3) { //DIMDEP
					e5 = e5.pow("2/3"); //DIMDEP
				} //DIMDEP
				Expression e6 = ud.dot(ud).plus(ud.divergence(dim).dot(ud.divergence(dim)).times(e5).divideBy("4"));
				Expression e7 = e6.apply("sqrt");

				//=======[nu_t]=============================
				Expression e9 = res_p;
				// e9 = 0.5*res_p*phic/(sqrt(axiCorrection)*rhoc).
				e9 = e9.scale("0.5");
				e9 = e9.times(phic.apply("nojac"));
				e9 = e9.divide(axiCorrection.apply("sqrt").dot(rhoc));

				//=======[nu_t_G]=============================
				Expression e10 = tauM.dot(res_u); 
				// e10 to e12 are tau_m times the momentum residuals. e13 divides tau_phid*res_phid
				// by max(0.001, phid). Example: phid = 0.0002 uses 0.001.
				Expression e11 = tauM.dot(res_v); 
				Expression e12 = tauM.dot(res_w != null ? res_w : new Expression("0")); 
				Expression e13 = tauPHIs.divide( 
									ExprUtil.call("max", new Expression[] {new Expression("0.001"), vrPhid}) 
									).dot(res_phid);

				// e14 = max(1000, 0.75*phid/(pi*r^3)) with r = diam/2, the count of spheres per
				// volume. Example: phid = 0.1 and r = 1e-3 give about 2.39e7.
				Expression e20 = diam.scale("0.5");
				Expression e14 = ExprUtil.call("max", new Expression[] {new Expression("1000"),
									vrPhid.scale("0.75").divideBy("pi").divide(e20.pow("3"))});

				Expression e21 = tauPHIs.dot(res_nd).divide(e14);

				// e16 is the Euclidean norm of (e9, e10, e11, e12); e17 is the norm of (e13, e21).
				// Example: e9 = 3, e10 = 4 and the rest 0 give 5.
				Expression e16 = e9.pow("2").plus(e10.pow("2")).plus(e11.pow("2")).plus(e12.pow("2"));
				e16 = e16.apply("sqrt");

				Expression e17 = e13.pow("2").plus(e21.pow("2"));
				e17 = e17.apply("sqrt");

				//=======[nu_ck]=============================
				Expression gijij = appl2Model.getExpr(TransportDB.Var.gijij);
				Expression gij = appl2Model.getExpr(TransportDB.Var.gij);

				// The constant is parsed from the property string and defined on the whole mode
				// selection, not on activeSel.
				Expression ck_mmExpr = new Expression(appContext.getModelApplProp(this.getPropName()).
							getString(TransportDB.Var.ck_mm.name()));
				Expression ck_mm = appl2Model.defineVar(TransportDB.Var.ck_mm, ck_mmExpr, 
										appContext.getModelApplMode().selection(), vi);
				
				// inf1 = (gradRelU:gradRelU + sqrt(eps))/(trace(gradRelU·gij·gradRelU^T) +
				// sqrt(eps*gijij)); inf3 below has the same form for grad phid.
				Expression inf1 = gradRelU.contract(gradRelU).plus(new Expression("eps").apply("sqrt"))
									.divide(gradRelU.dot(gij).dot(gradRelU.transpose()).trace()
									.plus(new Expression("eps").times(gijij).apply("sqrt")));

				//=======[nu_Ad]=============================
				Expression inf3 = gradphid.dot(gradphid).plus(new Expression("eps").apply("sqrt"))
									.divide(gradphid.transpose().dot(gij).dot(gradphid)
									.plus(new Expression("eps").times(gijij).apply("sqrt")));
				
				// Same handling as ck_mm, for the constant that scales the dispersed-phase
				// crosswind term.
				Expression ck_mm_gasExpr = new Expression(appContext.getModelApplProp(this.getPropName()).
							getString(TransportDB.Var.ck_mm_gas.name()));
				Expression ck_mm_gas = appl2Model.defineVar(TransportDB.Var.ck_mm_gas, ck_mm_gasExpr, 
										appContext.getModelApplMode().selection(), vi);
				
				// d_lim = min(ck_mm*e16, relSpeed). Example: 0.5*5 = 2.5 against relSpeed 1 gives
				// 1. e60 = 0.5*d_lim*min(sqrt(inf1), rhoc*|u|*relSpeed/(4*mu)).
				Expression d_lim = ExprUtil.call("min", new Expression[] {ck_mm.times(e16), relSpeed.forSDim(dim, appContext.getSDimMax())});
				Expression e62 = ExprUtil.call("min", new Expression[] {inf1.apply("sqrt"),  rhoc.times(absu).times(relSpeed).divideBy("4").divide(mu)});
				
				Expression e60 = new Expression("0.5");
				e60 = e60.times(d_lim);
				e60 = e60.times(e62);
				e60 = e60.apply("nojac");

				// sig is capped at 1; e51 = 0.5*sig*e7*sqrt(inf3), then nojac.
				Expression sig = ExprUtil.call("min", new Expression[] {ck_mm_gas.times(e17), new Expression("1").forSDim(dim, appContext.getSDimMax())});
				Expression e51 = new Expression("0.5");
				e51 = e51.times(sig);
				e51 = e51.times(e7);
				e51 = e51.times(inf3.apply("sqrt"));
				e51 = e51.apply("nojac");

				// Each crosswind term is -coefficient*gij contracted with
				// test-grad·block·trial-grad^T: the 4x4 block gives crosswindmm and the 2x2 block
				// gives crosswindmm_G.
				Expression crosswindMM9 = e60.negate().times(gij).contract(Astar1a.dot(Astar1.dot(Astar1b.transpose())));
				Expression crosswindG = e51.negate().times(gij).contract(Astar2a.dot(Astar2.dot(Astar2b.transpose())));
				appl2Model.defineVar(TransportDB.Var.crosswindmm, crosswindMM9, activeSel, vi);
				appl2Model.defineVar(TransportDB.Var.crosswindmm_G, crosswindG, activeSel, vi);
			}//wDiffusion
			
		}//sDiffusion or wDIffusion
	}//buildEquation

	
	/**
	 * Reads the variables that defineVariables defined and adds them as weak contributions;
	 * crosswind adds both of its terms, and the domain rule matches defineVariables.
	 */
	public void defineEquations( Appl2Model appl2Model, 
					AppContext appContext, 
					PhysicsFeature physFeat 
	) {
		PhysicsProp physProp = appContext.getModelApplProp(this.getPropName());
		LocalSelection activeSel = 
			physFeat == null ? appContext.getModelApplMode().selection() : physFeat.selection();
		if (physProp.isActive(TransportDB.Var.crosswindmm.name())) {
			Expression crosswindmm = appl2Model.getExpr( TransportDB.Var.crosswindmm );
			appl2Model.addWeak( crosswindmm, activeSel);
			Expression crosswindDmm = appl2Model.getExpr(TransportDB.Var.crosswindmm_G);
			appl2Model.addWeak( crosswindDmm, activeSel);
		}
		if (physProp.isActive(TransportDB.Var.streamlinemm.name())) {
			Expression streamlineDiff = appl2Model.getExpr(TransportDB.Var.streamlinemm);
			appl2Model.addWeak( streamlineDiff, activeSel);
		}
	}//unsetVariables
	
    /**
     * Nothing is done at this stage.
     */
    public void finish(Appl2Model appl2Model, AppContext appContext, PhysicsFeature physFt) {
		// No initialization is needed for this feature
    }
}
