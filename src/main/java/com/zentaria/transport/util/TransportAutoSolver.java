/*
 * Builds automatic solver suggestions for fluid-flow physics. suggest picks a path from the study
 * type, the equation-form operation and the RANS turbulence model, and fills one
 * AutoSolverSuggestion with time, nonlinear, segregated-step and linear-solver property groups.
 * Segregated variable groups come from buildVarGroupSettings and are chained onto the suggestion
 * by appendVarGroup, while suggestNonlinearSettings and its siblings write fully coupled settings
 * at the suggestion level. A SolverConfig carries tuning values between these helpers and is
 * mutated on the way, so applyLinearSettings runs last for a config, once its Vanka variables,
 * relaxation factors and target are settled. Call order matters on the shared suggestion: some
 * methods read back groups stored earlier (time settings, segregated nonlinear settings) and
 * extend them, while others store fresh groups in the same slots.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.analysis.SolverType;
import com.zentaria.model.analysis.SpecialAnalysisID;
import com.zentaria.model.applapi.IDiscretizationInfo;
import com.zentaria.model.automodeling.AutoSolverSuggestion;
import com.zentaria.model.automodeling.IAutoSolverSuggestion;
import com.zentaria.model.automodeling.VarGrpNLSettings;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.ModelInternalUtil;
import com.zentaria.nativeutil.properties.DoubleProperty;
import com.zentaria.nativeutil.properties.IntProperty;
import com.zentaria.nativeutil.properties.LowerBound;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.nativeutil.properties.StringArrayProperty;
import com.zentaria.nativeutil.properties.StringProperty;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.util.methods.ArrayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static helpers and no instance state, so all shared state lives in the
 * AutoSolverSuggestion and SolverConfig arguments passed between them.
 */
public class TransportAutoSolver {
	
	/**
	 * Mutable set of tuning values passed from a suggest method into buildVarGroupSettings and
	 * applyLinearSettings. Several helpers read and overwrite its fields, so each variable group
	 * gets a fresh instance.
	 */
	public static class SolverConfig {
		/**
		 * Receives the linear settings in applyLinearSettings only while settings is null, and
		 * must be non-null on that path.
		 */
		public AutoSolverSuggestion suggestion = null;
		/**
		 * When non-null, applyLinearSettings writes into this variable group instead of the
		 * suggestion. buildVarGroupSettings sets it to the group it has just built.
		 */
		public VarGrpNLSettings settings = null;					
		/**
		 * Written as dtech only by the stationary branches of suggestNonlinearSettings and
		 * suggestUnsteadySettings.
		 */
		public String dampingMethod = "auto";
		/**
		 * Becomes subtermconst in the group's segregated step.
		 */
		public String terminationMethod = "iter";
		/**
		 * Becomes subjtech in the segregated step, but only for transient studies.
		 */
		public String jacobianUpdate = "once";
		/**
		 * Index 0 is the segregated-step damping for transient studies and index 1 the one for
		 * stationary studies, as chosen in buildVarGroupSettings.
		 */
		public double[] dampingFactors = new double[] { 0.9, 0.5 };
		/**
		 * Becomes subiter for a variable group, or maxiter in the fully coupled nonlinear
		 * settings.
		 */
		public int maxIterations = 1;
		/**
		 * Used as maxlinit only when the maximum space dimension exceeds 2.
		 * suggestNonlinearSettings lowers it to 50 for transient studies.
		 */
		public int maxLinearIterations = 200;
		/**
		 * GMRES rhob when the maximum space dimension exceeds 2. suggestNonlinearSettings drops it
		 * to 20.
		 */
		public int rhobFactor = 400;
		/**
		 * When non-null and no Vanka variables exist, both smoothers become matrix-based SORLine
		 * on this variable.
		 */
		public String lineVariable = null;
		/**
		 * Written as linemethod only for the fallback SORLine smoother that has no line variable.
		 */
		public String linearCoupling = "uncoupled";
		/**
		 * Index 0 feeds the presmoother's primary relaxation and index 1 the postsmoother's.
		 * Several helpers overwrite both with 0.8 once Vanka variables exist.
		 */
		public double[] relaxationFactors = new double[] { 0.3, 0.4 };
		/**
		 * Secondary relax values for the presmoother (index 0) and the postsmoother (index 1). No
		 * method in this class overwrites them.
		 */
		public double[] secondRelaxationFactors = new double[] { 0.3, 0.5 };
		/**
		 * A non-empty list switches both smoothers to Vanka. In transient groups its entries also
		 * get scaled absolute tolerances.
		 */
		public Vector<String> vankaVariables = new Vector<String>();
		/**
		 * mcasegen for the geometric multigrid preconditioner. It stays any unless a laminar path
		 * picks all or coarse.
		 */
		public String hierarchyMethod = "any";
		/**
		 * Zero leaves rate limiting off. applyRateLimit acts only on a nonzero value in a
		 * transient study.
		 */
		public double rateLimit = 0.;
		/**
		 * Lower bounds matched by index to the group's variable names. Surplus entries on either
		 * side are ignored.
		 */
		public ArrayList<String> lowerLimits = new ArrayList<>();
	}
	

	/**
	 * Builds a segregated group from the config, appends it after any existing groups, then stores
	 * suggestion-level segregated-step defaults. The build comes first because it also writes
	 * time, rate-limit and lower-limit settings onto the suggestion.
	 */
	public static void applySolverGroup(AutoSolverSuggestion as, String[] pdeVarNames,
										 AppContext ac, String study, SolverConfig config) {
		VarGrpNLSettings varGroup = buildVarGroupSettings(as, pdeVarNames, ac, study, config);
		appendVarGroup(as, varGroup);
		// These defaults go on the suggestion, not on the group just built, whose own segregated
		// step keeps the config values.
		setSegStepDefaults(as, ac, study);
	}

	
	/**
	 * Appends two segregated groups, then adds fully coupled velocity-pressure settings. The first
	 * group pairs mainVar and secondVar with constant damping; the second pairs firstCouple and
	 * segCouple with rate limiting, coupled line smoothing and zero lower bounds. Only the second
	 * group goes through applySolverGroup, so only it triggers setSegStepDefaults.
	 */
	public static void suggestCoupledGroups(AutoSolverSuggestion as, String mainVar, String secondVar,
			String firstCouple, String segCouple, AppContext ac, String study) {		
		ac.getModelApplMode();
				
		// Constant damping of 0.9 if transient or 0.5 if stationary, four sub-iterations, and the
		// itertol termination technique.
		SolverConfig mainGroup = new SolverConfig();
		mainGroup.dampingMethod = "const";
		mainGroup.terminationMethod = "itertol";
		mainGroup.maxIterations = 4;
		mainGroup.dampingFactors[0] = 0.9;
		mainGroup.dampingFactors[1] = 0.5;

		String[] mainVars = new String[] { mainVar, secondVar };		
		VarGrpNLSettings mainSettings = buildVarGroupSettings(as, mainVars, ac, study, mainGroup);
		appendVarGroup(as, mainSettings);
		
		// Second group: Jacobian updated onfirst, a rate limit of 10 that applies only to
		// transient studies, and damping of 0.8 or 0.5.
		SolverConfig varGroup = new SolverConfig();
		varGroup.dampingMethod = "const";
		varGroup.terminationMethod = "itertol";
		varGroup.jacobianUpdate = "onfirst";
		varGroup.rateLimit = 10;
		varGroup.maxIterations = 4;
		// Two zero bounds, one for each variable in segVars. With a single bound only firstCouple
		// would be limited.
		varGroup.lowerLimits.add("0");
		varGroup.lowerLimits.add("0");
		
		varGroup.dampingFactors[0] = 0.8;
		varGroup.dampingFactors[1] = 0.5;
		varGroup.linearCoupling = "coupled";

		String[] segVars = new String[] { firstCouple, segCouple };
		applySolverGroup(as, segVars, ac, study, varGroup);
		
		// The velocity field name and first pressure component go in unprefixed, because
		// suggestNonlinearSettings adds the scope prefix itself when it builds constraint-field
		// names.
		String velNames = PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY);
		String presName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.PRESSURE)[0];		
		String[] variableGroupSettings = new String[2];
		variableGroupSettings[0] = velNames;
		variableGroupSettings[1] = presName;
		suggestNonlinearSettings(as, variableGroupSettings, study, ac);		
	}
	
	
	/**
	 * Creates the group for pdeVarNames and configures its segregated step (damping, Jacobian
	 * update, iterations, tolerance factor), then its linear settings through applyLinearSettings.
	 * It also writes suggestion-wide side effects: transient absolute tolerances, a rate limit and
	 * lower limits. It mutates config (vankaVariables, relaxationFactors, settings), so reusing
	 * one config carries those values into the next group.
	 */
	public static VarGrpNLSettings buildVarGroupSettings(AutoSolverSuggestion as, String[] pdeVarNames, AppContext ac,
			String study, SolverConfig config) {
		Physics applmode = ac.getModelApplMode();
		// Prefix for every variable name built here. The time tolerance names replace its dots
		// with underscores; the lower-limit string keeps them.
		String uMeshName = applmode.shortXmeshScopeDot();
		
		// Fills config.vankaVariables with prefixed constraint-field names before the time
		// tolerances and the smoother choice read that list.
		VarGrpNLSettings varGroup = buildGroupSettings(pdeVarNames, ac, config);
		
		// Reads and extends the suggestion's segregated nonlinear settings. It does nothing for
		// stationary studies or a zero rate limit.
		applyRateLimit(as, applmode, study, config);

		PropertyGroup segstepgrp = new PropertyGroup("segstep", "Segregated step");
		// Transient branch: damping comes from dampingFactors[0], the Jacobian update is recorded,
		// and a new time-settings group with scaled absolute tolerances is stored on the
		// suggestion.
		if (TransportAutoSolver.isTransient(applmode, study)) {
			segstepgrp.registerProp(
					new DoubleProperty("subdamp", "Damping_factor", config.dampingFactors[0], new LowerBound(0.)));
			segstepgrp.registerProp(new StringProperty("subjtech", "Jacobian_update", config.jacobianUpdate));
			
			PropertyGroup timeSetttings = new PropertyGroup("Time Settings", "Time Settings");
			
			// Parallel flat lists of pairs: atolmethod gets [name, scaled] and atol gets [name,
			// 1e-2] for each variable. Example: with prefix m.x. and variable k, both lists start
			// with m_x_k.
			ArrayList<String> timeStepVars = new ArrayList<String>();
			ArrayList<String> timeStepValues = new ArrayList<String>();
			
			for (String pdeVarName : pdeVarNames) {
				timeStepVars.add(uMeshName.replace(".", "_") + pdeVarName);
				timeStepVars.add("scaled");
				timeStepValues.add(uMeshName.replace(".", "_") + pdeVarName);
				timeStepValues.add("1e-2");
			}
			
			// Vanka variables get the same scaled 1e-2 tolerance, including the constraint fields
			// added by buildGroupSettings and any names preset in the config.
			for (String var : config.vankaVariables) {
				timeStepVars.add(var.replace(".", "_"));
				timeStepVars.add("scaled");
				timeStepValues.add(var.replace(".", "_"));
				timeStepValues.add("1e-2");
			}			
			timeSetttings.registerProp(new StringArrayProperty("atolmethod", "Absolute_tolerance_method", 
					timeStepVars.toArray(new String[timeStepVars.size()])));
			timeSetttings.registerProp(new StringArrayProperty("atol", "Absolute_tolerance", 
					timeStepValues.toArray(new String[timeStepValues.size()])));
			// Stores a new time group. suggestNonlinearSettings reuses whatever group is stored
			// here and adds to it, so these tolerances survive when it runs afterward.
			as.setTimeSettings(timeSetttings);
		} else {
			segstepgrp.registerProp(
					new DoubleProperty("subdamp", "Damping_factor", config.dampingFactors[1], new LowerBound(0.)));
		}
		segstepgrp.registerProp(new IntProperty("subiter", "Number_of_iterations", config.maxIterations));
		segstepgrp.registerProp(new StringProperty("subtermconst", "Termination_technique", config.terminationMethod));
		// Tolerance factor is 0.1 for transient studies and 1 otherwise.
		if (TransportAutoSolver.isTransient(applmode, study)) {
			segstepgrp.registerProp(new DoubleProperty("subntolfact", "Tolerance_factor", 0.1));
		} else {
			segstepgrp.registerProp(new DoubleProperty("subntolfact", "Tolerance_factor", 1.));
		}
		varGroup.setSegStepSettings(segstepgrp);
		
		// Vanka smoothing gets relaxation 0.8 for both smoothers. Otherwise the config's values
		// stay, which default to 0.3 and 0.4.
		if (!config.vankaVariables.isEmpty()) {
			config.relaxationFactors[0] = 0.8;
			config.relaxationFactors[1] = 0.8;
		}
		// Points applyLinearSettings at this group. config.suggestion is not set on this path, so
		// this assignment must precede that call.
		config.settings = varGroup;
		
		applyLinearSettings(ac, config);
		
		// Builds one space-separated string of prefixed names paired with their bounds. Example:
		// names {k, ep}, bounds {0, 0} and prefix P. give "P.k 0 P.ep 0 " with a trailing space.
		if (config.lowerLimits.size() > 0 && pdeVarNames.length > 0) {
			String limitsStr = "";
			for (int i = 0; i < pdeVarNames.length && i < config.lowerLimits.size(); ++i)
				limitsStr += uMeshName + pdeVarNames[i] + " " + config.lowerLimits.get(i) + " ";
			
			PropertyGroup lowerLimit = new PropertyGroup("Lower Limit", "lowerlimit");
			lowerLimit.registerProp(new StringProperty("lowerlimit", "Lower Limit", limitsStr));
			// Set on the suggestion rather than on the group. Each call that has bounds stores a
			// new group in this slot.
			as.setLowerLimitSettings(lowerLimit);
		}
		
		return varGroup;
	}
	
	
	/**
	 * Turns on rate limiting in the segregated nonlinear settings. It reuses the group already on
	 * the suggestion, so entries set earlier, such as maxsegiter, are kept.
	 */
	private static void applyRateLimit(AutoSolverSuggestion as, Physics applmode,
			String study, SolverConfig config) {
		if (!isTransient(applmode, study) || config.rateLimit == 0.)
			return;
		// The stored group is cast to PropertyGroup. If null, nothing is stored yet and a new
		// group is made.
		PropertyGroup nlinSettings = (PropertyGroup)as.getNlinSettings(IAutoSolverSuggestion.NlinType.segregated);
		if (nlinSettings == null)
			nlinSettings = new PropertyGroup("Nonlin Settings", "Nonlin Settings");
		nlinSettings.registerProp(new StringProperty("ratelimitactive", "Rate_limit_active", "on"));
		nlinSettings.registerProp(new DoubleProperty("ratelimit", "Rate_limit", config.rateLimit));
		as.setNlinSsettings(IAutoSolverSuggestion.NlinType.segregated, nlinSettings);
	}
	
	 	
	/**
	 * Stores suggestion-level segregated-step settings: damping 0.8 with Jacobian update once for
	 * transient studies, and damping 0.5 otherwise.
	 */
	public static void setSegStepDefaults(AutoSolverSuggestion as, AppContext ac, String study) {
		Physics applmode = ac.getModelApplMode();
		PropertyGroup segstepgrp = new PropertyGroup("segstep", "Segregated step");
		if (TransportAutoSolver.isTransient(applmode, study)) {
			segstepgrp.registerProp(
					new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));
			segstepgrp.registerProp(new StringProperty("subjtech", "Jacobian_update", "once"));
		} else {
			segstepgrp.registerProp(
					new DoubleProperty("subdamp", "Damping_factor", 0.5, new LowerBound(0.)));
		}
		as.setSegStepSettings(segstepgrp);
	}
	
	
	/**
	 * Writes fully coupled nonlinear and time settings on the suggestion and picks the iterative
	 * solver's smoothers for the velocity-pressure system. Damping and iteration counts depend on
	 * transient versus stationary and on the pseudo-time option. Inlet, outlet and pressure Vanka
	 * variables are collected only when no RANS model is set; constraint fields are added for any
	 * model. Linear settings land on the suggestion because config.settings stays null.
	 */
	public static void suggestNonlinearSettings(AutoSolverSuggestion as, String[] eqVarNames, 
			String study, AppContext ac) {

		Physics applmode = ac.getModelApplMode();
		String uMeshName = applmode.shortScopeDot();
		
		boolean usePseudoTimeState = false;
		// Pseudo time applies only when the property exists and its flag reads exactly 1.
		if (ac.getProp(TransportDB.Res.PseudoTimeProperty.name()) != null) {
			if (ac.getModelApplProp(TransportDB.Res.PseudoTimeProperty.name()).getString(TransportDB.Res.UsePseudoTime.name()).equals("1"))
				usePseudoTimeState = true;
		}	
		
		// Only the none case matters below: it gates the laminar Vanka, Brinkman and hierarchy
		// logic.
		TurbModelEnum.RANSModel model = TurbModelEnum.RANSModel.none;
		if (ac.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			model = ((TurbulenceProperty)ac.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(ac);
		}
		
		SolverConfig config = new SolverConfig();
		String velVar = PhysicalQuantityNames.findVariable(applmode,
				applmode.shortScopeDot(), PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY));
		
		// The lookup only gates the line variable. The name used is the bare field name behind the
		// short scope prefix, normalised and with dots turned into underscores.
		if (velVar != null) {
			velVar = PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY);
			config.lineVariable = ArrayUtil.normalizeName(uMeshName + velVar);
			config.lineVariable = config.lineVariable.replace(".", "_");
		}
		
		PropertyGroup timeSettings;		
		// Reuses time settings stored by an earlier buildVarGroupSettings call, so its absolute
		// tolerances are kept alongside the BDF entries added here.
		if (as.getTimeSettings() == null) {
			timeSettings = new PropertyGroup("Time Settings", "Time Settings");
		} else {
			timeSettings = as.getTimeSettings();
		}
		
		timeSettings.registerProp(new StringProperty("estrat", "Error_estimation", "exclude"));
		timeSettings.registerProp(new StringProperty("timemethod", "Time method", "BDF"));
		timeSettings.registerProp(new IntProperty("maxorder", "Maximum BDF order", 2));		
		as.setTimeSettings(timeSettings);		
		
		
		PropertyGroup nlinSettings = new PropertyGroup("Nonlin Settings", "Nonlin Settings");
		// Transient: Jacobian update once, 5 nonlinear iterations and 50 linear iterations.
		if (TransportAutoSolver.isTransient(applmode, study)) {
			nlinSettings.registerProp(new StringProperty("jtech", "Jacobian_update", "once"));
			config.maxIterations = 5;
			config.maxLinearIterations = 50;
		} else {
			// Stationary without pseudo time uses automatic damping from 0.01 down to 1e-6 and 25
			// iterations. With pseudo time it uses constant damping 0.8 and 100 iterations.
			if (usePseudoTimeState == false) {
				nlinSettings.registerProp(new DoubleProperty("initstep", "Initial damping", "0.01"));
				nlinSettings.registerProp(new DoubleProperty("minstep", "Minimum damping", "1e-6"));
				config.maxIterations = 25;
			} else {
				config.dampingMethod = "const";
				nlinSettings.registerProp(new DoubleProperty("damp", "Damping factor", "0.8"));
				config.maxIterations = 100;
			}
			// dtech follows the branch taken: auto from the config default, or const.
			nlinSettings.registerProp(new StringProperty("dtech", "Damping", config.dampingMethod));
		}
		nlinSettings.registerProp(new IntProperty("maxiter", "Maximum number of iterations", config.maxIterations));
		as.setNlinSsettings(IAutoSolverSuggestion.NlinType.fullycoupled, nlinSettings);
		// With settings null, applyLinearSettings sends every linear group to this suggestion.
		config.suggestion = as;
		
		config.linearCoupling = "coupled";
		// rhob becomes 20 instead of the default 400 for the coupled velocity-pressure solve.
		config.rhobFactor = 20;
		
		if (model == TurbModelEnum.RANSModel.none) {
			boolean streamlineDiff = false;
			// Streamline diffusion counts as on only if the property and the parameter both exist
			// and the value is not 0.
			if ((ac.getProp(TransportDB.Res.Stabilization.name()) != null)) {
				if (ac.getModelApplProp(TransportDB.Res.Stabilization.name()).hasParam(TransportDB.Res.StreamlineDiffusion.name())) {
					if (!ac.getModelApplProp(TransportDB.Res.Stabilization.name()).getString(TransportDB.Res.StreamlineDiffusion.name()).equals("0")) {
						streamlineDiff = true;
					}
				}
			}
			
			// The Brinkman flag's source depends on the physics ID. Brinkman reads only the
			// Brinkman option, FreePorous accepts either option, and any other ID reads only the
			// Stokes-flow option.
			boolean useBrinkman = false;
			if (ac.getProp(TransportDB.Res.StokesFlowProp.name()) != null) {
				if (applmode.getApplmodeID().equals("Brinkman")) {
					useBrinkman = ac.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getString(TransportDB.Res.StokesBrinkmanProp.name()).equals("1");
				} else if (applmode.getApplmodeID().equals("FreePorous")) {
					useBrinkman = (ac.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getString(TransportDB.Res.StokesFlowProp.name()).equals("1") ||
							ac.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getString(TransportDB.Res.StokesBrinkmanProp.name()).equals("1"));
				} else {
					useBrinkman = ac.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getString(TransportDB.Res.StokesFlowProp.name()).equals("1");
				}
			}
			
			// Except for the bubbly-flow and mixture-model IDs, inlet, outlet and fan names
			// replace the config's empty Vanka list.
			if (!(applmode.getApplmodeID().equals("LaminarBubblyFlow") || applmode.getApplmodeID().equals("TurbulentBubblyFlow")
					|| applmode.getApplmodeID().equals("LaminarMixtureModel") || applmode.getApplmodeID().equals("TurbulentMixtureModel"))) {
				config.vankaVariables =	TransportAutoSolver.collectInletOutletNames(applmode);
			}
			
			// without streamline diffusion the pressure is added to the Vanka variables
			if (!streamlineDiff || useBrinkman) {
				config.vankaVariables.add(ac.getModelApplMode().shortXmeshScopeDot() + 
						PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.PRESSURE)[0]);
			}
			
			// Hierarchy is all when the shape order at the discretisation level is 3 or more, and
			// coarse below that. With streamline diffusion on, it stays any.
			if (!streamlineDiff) {
				IDiscretizationInfo discr = ac.getDiscretizationInfo(null);
				if (discr.getShapeOrder(discr.getLevel(ac.getModelApplProp(VariableDB.ApiRes.aF.name()))) >= 3)
					config.hierarchyMethod = "all";
				else config.hierarchyMethod = "coarse";
			}
		}
		
		String scopeDot = ac.getModelApplMode().shortXmeshScopeDot();
		for (String var : eqVarNames) {
			String vanLines = var + VariableDB.ApiRes.c.name();
			// The second candidate name carries the entity dimension minus 2. Example: entity
			// dimension 3 gives var + c + 1, and dimension 2 gives var + c + 0.
			String secLines = var + VariableDB.ApiRes.c.name() + (SelectionUtil.getEntityDim(applmode.selection()) - 2);
			for (Field field : applmode.getModel().field()) {
				if (vanLines.equals(field.field()))
					config.vankaVariables.add(scopeDot + vanLines);
				if (secLines.equals(field.field()))
					config.vankaVariables.add(scopeDot + secLines);
			}
		}
		
		// A non-empty Vanka list gets 0.8 for both smoothers. An empty one gets 0.3 for the
		// presmoother and 0.4 for the postsmoother, both used by SORLine.
		if (!config.vankaVariables.isEmpty()) {
			config.relaxationFactors[0] = 0.8;
			config.relaxationFactors[1] = 0.8;
		} else {
			config.relaxationFactors[0] = 0.3;
			config.relaxationFactors[1] = 0.4;
		}
		
		// Runs last so it sees the final Vanka list, relaxation factors, coupling and hierarchy.
		applyLinearSettings(ac, config);
	}
	

	/**
	 * Variant of suggestNonlinearSettings keyed to the system stabilisation property. Stationary
	 * studies get constant damping 0.9 and 100 iterations. No RANS check or inlet and outlet names
	 * are used, and the pressure becomes a Vanka variable whenever that streamline diffusion is
	 * off. rhobFactor and maxLinearIterations keep their defaults of 400 and 200.
	 */
	public static void suggestUnsteadySettings(AutoSolverSuggestion as, String[] eqVarNames, 
			String study, AppContext ac) {

		Physics applmode = ac.getModelApplMode();
		String uMeshName = applmode.shortScopeDot();
		
		SolverConfig config = new SolverConfig();
		
		String velVar = PhysicalQuantityNames.findVariable(applmode,
				applmode.shortScopeDot(), PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY));
		
		if (velVar != null) {
			velVar = PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY);
			config.lineVariable = ArrayUtil.normalizeName(uMeshName + velVar);
			config.lineVariable = config.lineVariable.replace(".", "_");
		}
		
		PropertyGroup timeSettings;		
		if (as.getTimeSettings() == null) {
			timeSettings = new PropertyGroup("Time Settings", "Time Settings");
		} else {
			timeSettings = as.getTimeSettings();
		}
		
		timeSettings.registerProp(new StringProperty("estrat", "Error_estimation", "exclude"));
		timeSettings.registerProp(new StringProperty("timemethod", "Time method", "BDF"));
		timeSettings.registerProp(new IntProperty("maxorder", "Maximum BDF order", 2));		
		as.setTimeSettings(timeSettings);		
		
		
		PropertyGroup nlinSettings = new PropertyGroup("Nonlin Settings", "Nonlin Settings");
		// Transient: Jacobian update once and 5 iterations; the linear iteration count is not
		// lowered here.
		if (TransportAutoSolver.isTransient(applmode, study)) {
			nlinSettings.registerProp(new StringProperty("jtech", "Jacobian_update", "once"));
			config.maxIterations = 5;
		} else {
			config.dampingMethod = "const";
			nlinSettings.registerProp(new DoubleProperty("damp", "Damping factor", "0.9"));
			config.maxIterations = 100;
			nlinSettings.registerProp(new StringProperty("dtech", "Damping", config.dampingMethod));
		}
		nlinSettings.registerProp(new IntProperty("maxiter", "Maximum number of iterations", config.maxIterations));
		as.setNlinSsettings(IAutoSolverSuggestion.NlinType.fullycoupled, nlinSettings);
		config.suggestion = as;
		
		config.linearCoupling = "coupled";
		
		String scopeDot = "";
		boolean streamlineDiff = false;
		// Same on/off rule as the laminar check, but it reads the Euler-Euler streamline diffusion
		// parameter.
		if ((ac.getProp(TransportDB.Res.SystemStabilization.name()) != null)) {
			if (ac.getModelApplProp(TransportDB.Res.SystemStabilization.name()).hasParam(TransportDB.Res.StreamlineDiffusionEulerEuler.name())) {
				if (!ac.getModelApplProp(TransportDB.Res.SystemStabilization.name()).getString(TransportDB.Res.StreamlineDiffusionEulerEuler.name()).equals("0")) {
					streamlineDiff = true;
				}
			}
		}		
		
		// without streamline diffusion the pressure is added to the Vanka variables
		if (!streamlineDiff) {
			config.vankaVariables.add(ac.getModelApplMode().shortXmeshScopeDot() + 
					PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.PRESSURE)[0]);
		}
		
		scopeDot = ac.getModelApplMode().shortXmeshScopeDot();
		// Only var + c constraint fields are matched here; no dimension-suffixed name is tried.
		for (String var : eqVarNames) {
			String vanLines = var + VariableDB.ApiRes.c.name();
			for (Field field : applmode.getModel().field()) {
				if (vanLines.equals(field.field()))
					config.vankaVariables.add(scopeDot + vanLines);
			}
		}
		
		// An empty list falls back to 0.4 for the presmoother and 0.3 for the postsmoother, the
		// reverse of suggestNonlinearSettings.
		if (!config.vankaVariables.isEmpty()) {
			config.relaxationFactors[0] = 0.8;
			config.relaxationFactors[1] = 0.8;
		} else {
			config.relaxationFactors[0] = 0.4;
			config.relaxationFactors[1] = 0.3;
		}
		
		if (!streamlineDiff) {
			IDiscretizationInfo discr = ac.getDiscretizationInfo(null);
			if (discr.getShapeOrder(discr.getLevel(ac.getModelApplProp(VariableDB.ApiRes.aF.name()))) >= 3)
				config.hierarchyMethod = "all";
			else config.hierarchyMethod = "coarse";
		}
		
		applyLinearSettings(ac, config);
	}

	
	/**
	 * Returns true when the study's analysis operation reports a transient solver type.
	 * Precondition: solID names a study whose operation is an IAnalysisOperation.
	 */
	public static boolean isTransient(Physics mod, String solID) {
		StudyFeature sol = ModelInternalUtil.getAnalysisFeature(mod.getModel(), solID); 		
		return ((IAnalysisOperation)sol.getOperation()).getSolverType().equals(SolverType.Transient);
	}
	

	/**
	 * Collects extra Vanka variable names for boundary features with a non-empty selection. It
	 * takes fans, laminar-inflow inlets and laminar-outflow outlets (plain or free-porous) whose
	 * p0_entr or p0_exit entry is inactive, and mass-flow inlets whose mass-flow type is not
	 * pointwise. Each name is a prefix, a variable name and the feature tag; mass-flow names use
	 * the short prefix and the rest use the full xmesh scope.
	 */
	private static Vector<String> collectInletOutletNames(Physics mod) {
		Vector<String> names = new Vector<String>();
		String prefStr = mod.xmeshScopeDot();
		
		for (PhysicsFeature feature : mod.feature()) {
			// A feature is skipped only for an empty selection; its active state is not read here.
			if (feature.selection().isEmpty())
				continue;
			
			// The branches are exclusive, so a feature adds at most one name, from the first
			// condition it matches.
			if (feature.getApplfeatureID().equals(TransportDB.Res.Fan.name())) { 
				String fanTag = feature.tag();
				names.add(prefStr + TransportDB.Var.Pinl.name() + fanTag);
			} else if (feature.getApplfeatureID().equals(TransportDB.Res.Inlet.name()) &&
					feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.LaminarInflow.name()) &&
					!feature.isActive(TransportDB.Var.p0_entr.name())) {
				String inletTag = feature.tag();
				names.add(prefStr + TransportDB.Var.Pinl.name() + inletTag);
			} else if (feature.getApplfeatureID().equals(TransportDB.Res.Inlet.name()) &&
					feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.MassFlow.name()) &&
					!feature.getString(TransportDB.Res.MassFlowType.name()).equals(TransportDB.Res.PointWiseMassFlux.name())) {
				String inletTag = feature.tag();
				String xmeshDot = mod.shortXmeshScopeDot();
				names.add(xmeshDot + TransportDB.Var.Pmf.name() + inletTag);
			} else if (feature.getApplfeatureID().equals(TransportDB.Res.Outlet.name()) &&
					feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.LaminarOutflow.name()) &&
					!feature.isActive(TransportDB.Var.p0_exit.name())) {
				String outletTag = feature.tag();
				names.add(prefStr + TransportDB.Var.Pout.name() + outletTag);
			} else if (feature.getApplfeatureID().equals(TransportDB.Res.InletFreePorous.name()) &&
					feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.LaminarInflow.name()) &&
					!feature.isActive(TransportDB.Var.p0_entr.name())) {
				String inletTag = feature.tag();
				names.add(prefStr + TransportDB.Var.Pinl.name() + inletTag);
			} else if (feature.getApplfeatureID().equals(TransportDB.Res.OutletFreePorous.name()) &&
					feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.LaminarOutflow.name()) &&
					!feature.isActive(TransportDB.Var.p0_exit.name())) {
				String outletTag = feature.tag();
				names.add(prefStr + TransportDB.Var.Pout.name() + outletTag);
			}			
		}
		return names;
	}
	
	
	/**
	 * Gathers temperature constraint names for Vanka smoothing. It adds at most one name for
	 * temperature boundaries, plus at most one per highly conductive layer from that layer's edge
	 * or point temperature subfeatures.
	 */
	public static Vector<String> collectTemperatureNames(Physics mod) {
		Vector<String> names = new Vector<String>();
		String prefStr = mod.shortXmeshScopeDot();

		// Stops at the first active temperature boundary that has a constraint and an active ak,
		// so only one such name is added however many boundaries match.
		for (PhysicsFeature feat : (List<PhysicsFeature>) (List) mod.feature().getActiveList()) {
			if (feat.getApplfeatureID().equals(HeatDB.Res.TemperatureBoundary.name()) && ApplFeatureUtil.hasConstraint(feat) && feat.isActive(VariableDB.ApiRes.ak.name())) {
				String cStr = VariableDB.ApiRes.c.name();
				String temperatureName = PhysicalQuantityNames.getComponentNames((AppContext) mod.getApp(), PhysicalQuantityID.TEMPERATURE)[0];
				names.add(prefStr + temperatureName + cStr);
				break;
			}
		}

		for (PhysicsFeature hclFeat : (List<PhysicsFeature>) (List) mod.feature().getActiveList()) {
			if (hclFeat.getApplfeatureID().equals(HeatDB.Res.HighlyConductiveLayer.name())) {
				for (PhysicsFeature edgeFeat : hclFeat.feature()) {
					// A subfeature must be active and have a non-empty selection. The inner break
					// keeps one name per layer, suffixed with that subfeature's entity string.
					if (!edgeFeat.selection().isEmpty() && edgeFeat.isActive() &&
							(edgeFeat.getApplfeatureID().equals(HeatDB.Res.TemperatureEdge.name()) ||
							edgeFeat.getApplfeatureID().equals(HeatDB.Res.TemperaturePoint.name()))) {
						if (ApplFeatureUtil.hasConstraint(edgeFeat) && edgeFeat.isActive(VariableDB.ApiRes.ak.name())) {
							String cStr = VariableDB.ApiRes.c.name();
							String temperatureName = PhysicalQuantityNames.getComponentNames((AppContext) mod.getApp(), PhysicalQuantityID.TEMPERATURE)[0];
							names.add(prefStr + temperatureName + cStr + SelectionUtil.getEntityString(edgeFeat.selection()));
							break;
						}
					}
				}
			}
		}

		return names;
	}


	/**
	 * Writes the defaults that suggest uses for wall-distance studies: BDF time settings, fully
	 * coupled nonlinear settings, a linear solver chosen by dimension, and a segregated-step
	 * damping of 0.7. Above two dimensions it builds GMRES with geometric multigrid and SORLine or
	 * Vanka smoothers directly, not through applyLinearSettings.
	 */
	public static void suggestSteadyDefaults(AutoSolverSuggestion as, Physics applmode, 
			String study, AppContext ac) {
		
		// A new group is stored, so earlier time settings on the suggestion are not reused, and no
		// error-estimation entry is set.
		PropertyGroup timeSettings = new PropertyGroup("Time Settings", "Time Settings");
		timeSettings.registerProp(new StringProperty("timemethod", "Time method", "BDF"));
		timeSettings.registerProp(new IntProperty("maxorder", "Maximum BDF order", 2));		
		as.setTimeSettings(timeSettings);		
		
		PropertyGroup nlinSettings = new PropertyGroup("Nonlin Settings", "Nonlin Settings");
		// Transient: Jacobian update once, stored under the Damping label, with 5 iterations.
		// Stationary: automatic damping from 0.01 down to 1e-6 with 50 iterations.
		if (TransportAutoSolver.isTransient(applmode, study)) {
			nlinSettings.registerProp(new StringProperty("jtech", "Damping", "once"));
			nlinSettings.registerProp(new IntProperty("maxiter", "Maximum number of iterations", 5));
		} else {
			nlinSettings.registerProp(new StringProperty("dtech", "Damping", "auto"));
			nlinSettings.registerProp(new DoubleProperty("initstep", "Initial damping", "0.01"));
			nlinSettings.registerProp(new DoubleProperty("minstep", "Minimum damping", "1e-6"));
			nlinSettings.registerProp(new IntProperty("maxiter", "Maximum number of iterations", 50));
		}
		as.setNlinSsettings(IAutoSolverSuggestion.NlinType.fullycoupled, nlinSettings);
		
		if (applmode.getApp().getSDimMax() > 2) {
			PropertyGroup iterSettings 		= new PropertyGroup("Lin Settings", "Lin Settings");
		    iterSettings.registerProp(new StringProperty("linsolver", "Solver", "gmres"));
		    iterSettings.registerProp(new StringProperty("prefuntype", "Preconditioning", "left"));
		    // rhob stays 20 unless an active thin thermally resistive layer, single or pair, has a
		    // non-empty selection; any such layer raises it to 400.
		    int rhobFactor = 20;
		    Iterator<PhysicsFeature> it = applmode.feature().iterator();
			while (it.hasNext()) {
				PhysicsFeature feat = (PhysicsFeature)it.next();				
				
				if ((feat.getApplfeatureID().equals(HeatDB.Res.ThinThermallyResistiveLayer.name()) ||
                		feat.getApplfeatureID().equals(HeatDB.Res.PairThinThermallyResistiveLayer.name())) &&
                		feat.isActive() && !feat.getSelection().isEmpty()) {
					rhobFactor = 400;
				}
			}
		    
		    iterSettings.registerProp(new IntProperty("rhob", 
		    		"Factor in error estimate", rhobFactor));
		    iterSettings.registerProp(new IntProperty("itrestart", 
		    		"Number of iterations before restart", 50));
	        as.setLinSettings(IAutoSolverSuggestion.LinType.main, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Iterative", iterSettings)));
			
			SolverConfig config = new SolverConfig();
			
	        config.vankaVariables = TransportAutoSolver.collectTemperatureNames(applmode);
	        
			String presmoothName = "SORLine";
			String relaxName = "linerelax";
			
			// Temperature constraint names switch both smoothers to Vanka with the vankarelax key.
			// Otherwise both use SORLine with linerelax.
			if (!config.vankaVariables.isEmpty()) {
				presmoothName = "Vanka";
				relaxName = "vankarelax";
			}
	        
	        iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
	        iterSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "pardiso"));
	        as.setLinSettings(IAutoSolverSuggestion.LinType.coarse, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings))); 
			
	        iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
			iterSettings.registerProp(new StringProperty("prefun", "Pre-conditioner", "gmg"));
			iterSettings.registerProp(new StringProperty("mcasegen", "Hierarchy_generation_method", "any"));
	        as.setLinSettings(IAutoSolverSuggestion.LinType.prefun, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Multigrid", iterSettings)));
	        
	        iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");	        
			iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 2));
			// Presmoother: 2 iterations at 0.4, then 1 secondary iteration at 0.3. The
			// postsmoother below uses 2 secondary iterations at 0.5.
			iterSettings.registerProp(new DoubleProperty(relaxName, "Relaxation factor", 0.4));
			iterSettings.registerProp(new IntProperty("seconditer", "Number of iterations", 1));
			iterSettings.registerProp(new DoubleProperty("relax", "Relaxation factor", 0.3));
			if (!config.vankaVariables.isEmpty())
				iterSettings.registerProp(new StringArrayProperty("vankavars", "Vanka variables",
					config.vankaVariables.toArray(new String[config.vankaVariables.size()])));
	        as.setLinSettings(IAutoSolverSuggestion.LinType.presmooth, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting(presmoothName, iterSettings)));

	        iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
			iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 2));
			iterSettings.registerProp(new DoubleProperty(relaxName, "Relaxation factor", 0.4));
			iterSettings.registerProp(new IntProperty("seconditer", "Number of iterations", 2));
			iterSettings.registerProp(new DoubleProperty("relax", "Relaxation factor", 0.5));
			if (!config.vankaVariables.isEmpty())
				iterSettings.registerProp(new StringArrayProperty("vankavars", "Vanka variables",
					config.vankaVariables.toArray(new String[config.vankaVariables.size()])));
	        // The postsmoother takes the presmoother's name, so both are SORLine or both are
	        // Vanka.
	        as.setLinSettings(IAutoSolverSuggestion.LinType.postsmooth, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting(presmoothName, iterSettings)));
		} else {
			// Two dimensions or fewer: a single direct pardiso solve with no multigrid groups.
			PropertyGroup iterSettings 		= new PropertyGroup("Lin Settings", "Lin Settings");
			iterSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "pardiso"));
	        as.setLinSettings(IAutoSolverSuggestion.LinType.main, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings)));			
		}
		
        // Suggestion-level segregated step. A later applySolverGroup call on the same suggestion
        // stores its own defaults in this slot.
        PropertyGroup segstepgrp = new PropertyGroup("segstep", "Segregated step");
        segstepgrp.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.7, new LowerBound(0.)));
		as.setSegStepSettings(segstepgrp);
	}
	
	
	/**
	 * Fills the suggestion for transient projection-method studies with one segregated group each
	 * for the velocity components, the pressure, the corrected velocity components and the
	 * corrected pressure, plus one turbulence group under RANS. Groups are stored in that order.
	 * 2D and 3D differ in the w components and the linear solvers; any other maximum dimension
	 * gets no groups. Absolute tolerances come from fixed name lists chosen by the turbulence
	 * model.
	 */
	public static void suggestFlowSettings(AutoSolverSuggestion as, Physics applmode, 
			String study, AppContext ac) {
		
		boolean swirlFlow = false;
		if (ac.getProp(TransportDB.Res.SwirlFlow.name()) != null) {
			if (ac.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1"))
					swirlFlow = true;
		}
		
		// RANS is detected from the turbulence model type. The SA and low-Re flags come from the
		// turbulence model entry and matter only when RANS is on.
		boolean solveRANS = false;
		if (ac.getProp(TransportDB.Res.TurbulenceProperty.name()) != null) {
			if (ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name())
					.getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()))
					solveRANS = true;
		}
		
		boolean useSAModel = false;
		boolean useLowKModel = false;
		if (ac.getProp(TransportDB.Res.TurbulenceProperty.name()) != null) {
			if (ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name())
					.getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.lowRekeps.name())) {
				useLowKModel = true;
			}
			if (ac.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).
					equals(TransportDB.Res.SpalartAllmaras.name())) {
				useSAModel = true;
			}
		}		
		
		// Stays null without RANS, in which case no turbulence group is built.
		String[] turbVars = null;
		if (solveRANS) {
			if (useSAModel) {
				String turbkViscosityString = 
						PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY);
				// Drops the first five characters of the short scope prefix before naming the
				// turbulence variables.
				String scopeDot = applmode.shortScopeDot().substring(5);
				String fieldVar = turbkViscosityString + VariableDB.ApiRes.c.name();
				Vector<String> vankaVars = new Vector<String>();			
				
				// SA uses the viscosity variable, plus its c-suffixed field when the model defines
				// a field by that name.
				vankaVars.add(scopeDot + turbkViscosityString);
				for (Field field : applmode.getModel().field()) {
					if (fieldVar.equals(field.field()))
						vankaVars.add(scopeDot + fieldVar);
				}
				turbVars = vankaVars.toArray(new String[vankaVars.size()]);
			} else {
				// Any other RANS model uses the dissipation rate and the kinetic energy, each with
				// its c-suffixed field if one exists.
				String turbdissipationString = 
						PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.TURBULENTDISSIPATIONRATE);
				String turbkenergyString = 
						PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.TURBULENTKINETICENERGY);
				String scopeDot = applmode.shortScopeDot().substring(5);
				String epsfieldVar = turbdissipationString + VariableDB.ApiRes.c.name();
				String kfieldVar = turbkenergyString + VariableDB.ApiRes.c.name();
		        Vector<String> vankaVars = new Vector<String>();	        		
		    	vankaVars.add(scopeDot + turbdissipationString);
		    	vankaVars.add(scopeDot + turbkenergyString);
		   	    for (Field field : applmode.getModel().field()) {
		   	    	if (epsfieldVar.equals(field.field()))
		   	    		vankaVars.add(scopeDot + epsfieldVar);
		   	    	if (kfieldVar.equals(field.field()))
		   	    		vankaVars.add(scopeDot + kfieldVar);
		   	    }
		    	turbVars = vankaVars.toArray(new String[vankaVars.size()]);
			}
		}
		
        // Velocity field name and its components, all prefixed with the short xmesh scope. 2D
        // reads two entries of coord and 3D reads three.
        String pVar = PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY);
        String uMeshName = applmode.shortXmeshScopeDot();
        String xName = uMeshName + pVar;        
        String[] coord = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.VELOCITY);
        for (int k=0;k < coord.length; ++k) {
            coord[k] = uMeshName + coord[k];
        }
        
    	String pName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.PRESSURE)[0];
    	pName = uMeshName + pName;
    	
    	// Same naming for the corrected velocity and corrected pressure that the correction groups
    	// use.
    	String uMeshVar = PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.CORRECTEDVELOCITY);
        String uMeshxName = uMeshName + uMeshVar;        
        String[] uMeshcoord = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.CORRECTEDVELOCITY);
        for (int k=0;k < uMeshcoord.length; ++k) {
        	uMeshcoord[k] = uMeshName + uMeshcoord[k];
        }
        
        String uMeshpName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.CORRECTEDPRESSURE)[0];
    	uMeshpName = uMeshName + uMeshpName;
    
    	// Groups for components absent in the current dimension stay null, and only the groups
    	// actually built go into the array.
    	VarGrpNLSettings uSegGrp = null;
    	VarGrpNLSettings vSegGrp = null;
    	VarGrpNLSettings wSegGrp = null;
    	VarGrpNLSettings pSegGrp = null;
    	VarGrpNLSettings cuSegGrp = null;
    	VarGrpNLSettings cvSegGrp = null;
    	VarGrpNLSettings cwSegGrp = null;
    	VarGrpNLSettings cpSegGrp = null;
    	VarGrpNLSettings tSegGrp = null;
    	
    	PropertyGroup nlinSettings = new PropertyGroup("Nonlin Settings", "Nonlin Settings");
    	
    	// Segregated iteration cap: 50 with RANS, 30 without.
    	if (solveRANS) {
    		nlinSettings.registerProp(new IntProperty("maxsegiter", "Maximum iterations", 50));
    	} else {
    		nlinSettings.registerProp(new IntProperty("maxsegiter", "Maximum iterations", 30));
    	}
		as.setNlinSsettings(IAutoSolverSuggestion.NlinType.segregated, nlinSettings);

    	if (applmode.getApp().getSDimMax() == 2) {
            // Each velocity component gets its own group over the whole velocity field, narrowed
            // to one component by manual segcomp, with the Jacobian updated on every iteration and
            // damping 0.8.
            uSegGrp = new VarGrpNLSettings(new String[] {xName});
            PropertyGroup ustepctr = new PropertyGroup("segstep", "Segregated step");            
            ustepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            ustepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{coord[0]}));
            ustepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            ustepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            uSegGrp.setSegStepSettings(ustepctr);
            
	        vSegGrp = new VarGrpNLSettings(new String[] {xName});
            PropertyGroup vstepctr = new PropertyGroup("segstep", "Segregated step");            
            vstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            vstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{coord[1]}));
            vstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            vstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            vSegGrp.setSegStepSettings(vstepctr);
           

            pSegGrp = new VarGrpNLSettings(new String[] {pName});
            PropertyGroup pstepctr = new PropertyGroup("segstep", "Segregated step");
            pstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            pstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            pSegGrp.setSegStepSettings(pstepctr);
            
            // Corrected velocity components: Jacobian update once and no damping entry.
            cuSegGrp = new VarGrpNLSettings(new String[] {uMeshxName});
            PropertyGroup cuMeshstepctr = new PropertyGroup("segstep", "Segregated step");            
            cuMeshstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            cuMeshstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{uMeshcoord[0]}));
            cuMeshstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "once"));
            cuSegGrp.setSegStepSettings(cuMeshstepctr);
            
            cvSegGrp = new VarGrpNLSettings(new String[] {uMeshxName});
            PropertyGroup cvMeshstepctr = new PropertyGroup("segstep", "Segregated step");            
            cvMeshstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            cvMeshstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{uMeshcoord[1]}));
            cvMeshstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "once"));
            cvSegGrp.setSegStepSettings(cvMeshstepctr);
            
            // Corrected pressure gets an empty segregated-step group.
            cpSegGrp = new VarGrpNLSettings(new String[] {uMeshpName});
            PropertyGroup cpMeshstepctr = new PropertyGroup("segstep", "Segregated step");
            cpSegGrp.setSegStepSettings(cpMeshstepctr);
            
        	// Turbulence group: Jacobian update on every iteration, damping 0.6 and 3
        	// sub-iterations.
        	if (solveRANS) {
        		tSegGrp = new VarGrpNLSettings(turbVars);
        		PropertyGroup turbstepctr = new PropertyGroup("segstep", "Segregated step");            
                turbstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
                turbstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.6, new LowerBound(0.)));
            	turbstepctr.registerProp(new IntProperty("subiter", "Number_of_iterations", 3));            
                tSegGrp.setSegStepSettings(turbstepctr);
                as.setVarGrpSolverSettings(new VarGrpNLSettings [] {uSegGrp, vSegGrp, pSegGrp, 
                		cuSegGrp, cvSegGrp, cpSegGrp, tSegGrp});
        	} else {
        		as.setVarGrpSolverSettings(new VarGrpNLSettings [] {uSegGrp, vSegGrp, pSegGrp, 
                		cuSegGrp, cvSegGrp, cpSegGrp});
        		
        	}
        	
	        // Without swirl, the u group gets a direct pardiso solver. No other group gets linear
	        // settings in 2D.
	        if (!swirlFlow) {
	           PropertyGroup iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
		       iterSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "pardiso"));
		       uSegGrp.setLinSettings(IAutoSolverSuggestion.LinType.main, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings)));
	        }
    	} else if (applmode.getApp().getSDimMax() == 3) {
    		uSegGrp = new VarGrpNLSettings(new String[] {xName});
            PropertyGroup ustepctr = new PropertyGroup("segstep", "Segregated step");            
            ustepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            ustepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{coord[0]}));
            ustepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            ustepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            uSegGrp.setSegStepSettings(ustepctr);
            
	        vSegGrp = new VarGrpNLSettings(new String[] {xName});
            PropertyGroup vstepctr = new PropertyGroup("segstep", "Segregated step");            
            vstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            vstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{coord[1]}));
            vstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            vstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            vSegGrp.setSegStepSettings(vstepctr);
	            
            // 3D adds the w component here and, further down, the corrected w component.
            wSegGrp = new VarGrpNLSettings(new String[] {xName});
            PropertyGroup wstepctr = new PropertyGroup("segstep", "Segregated step");
            wstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            wstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{coord[2]}));	            
            wstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            wstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            wSegGrp.setSegStepSettings(wstepctr);
            

            pSegGrp = new VarGrpNLSettings(new String[] {pName});
            PropertyGroup pstepctr = new PropertyGroup("segstep", "Segregated step");
            pstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
            pstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.8, new LowerBound(0.)));		  
            pSegGrp.setSegStepSettings(pstepctr);
            
            cuSegGrp = new VarGrpNLSettings(new String[] {uMeshxName});
            PropertyGroup cuMeshstepctr = new PropertyGroup("segstep", "Segregated step");            
            cuMeshstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            cuMeshstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{uMeshcoord[0]}));
            cuMeshstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "once"));
            cuSegGrp.setSegStepSettings(cuMeshstepctr);
            
            cvSegGrp = new VarGrpNLSettings(new String[] {uMeshxName});
            PropertyGroup cvMeshstepctr = new PropertyGroup("segstep", "Segregated step");            
            cvMeshstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            cvMeshstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{uMeshcoord[1]}));
            cvMeshstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "once"));
            cvSegGrp.setSegStepSettings(cvMeshstepctr);
            
            cwSegGrp = new VarGrpNLSettings(new String[] {uMeshxName});
            PropertyGroup cwMeshstepctr = new PropertyGroup("segstep", "Segregated step");            
            cwMeshstepctr.registerProp(new StringProperty("segvarspec",
            	    "Segregated component method", "manual"));
            cwMeshstepctr.registerProp(new StringArrayProperty("segcomp",
            	    "Segregated components", new String[]{uMeshcoord[2]}));
            cwMeshstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "once"));
            cwSegGrp.setSegStepSettings(cwMeshstepctr);          
            
            cpSegGrp = new VarGrpNLSettings(new String[] {uMeshpName});
            PropertyGroup cpMeshstepctr = new PropertyGroup("segstep", "Segregated step");
            cpSegGrp.setSegStepSettings(cpMeshstepctr);
            
        	if (solveRANS) {
        		tSegGrp = new VarGrpNLSettings(turbVars);
        		PropertyGroup turbstepctr = new PropertyGroup("segstep", "Segregated step");            
                turbstepctr.registerProp(new StringProperty("subjtech", "Jacobian_update", "onevery"));
                turbstepctr.registerProp(new DoubleProperty("subdamp", "Damping_factor", 0.6, new LowerBound(0.)));
            	turbstepctr.registerProp(new IntProperty("subiter", "Number_of_iterations", 3));            
                tSegGrp.setSegStepSettings(turbstepctr);
                as.setVarGrpSolverSettings(new VarGrpNLSettings [] {uSegGrp, vSegGrp, wSegGrp, pSegGrp,
                		cuSegGrp, cvSegGrp, cwSegGrp, cpSegGrp, tSegGrp});
        	} else {
        		as.setVarGrpSolverSettings(new VarGrpNLSettings [] {uSegGrp, vSegGrp, wSegGrp, pSegGrp,
                		cuSegGrp, cvSegGrp, cwSegGrp, cpSegGrp});
        	}
        	
	        // The u group and the turbulence group share this GMRES group instance. Reassigning
	        // iterSettings below does not affect them.
	        PropertyGroup iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
		    iterSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "gmres"));
		    uSegGrp.setLinSettings(IAutoSolverSuggestion.LinType.main, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Iterative", iterSettings)));
		    
		    // Corrected velocity uses conjugate gradients.
		    PropertyGroup cgSettings = new PropertyGroup("Lin Settings2", "Lin Settings2");
		    cgSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "cg"));
		    cuSegGrp.setLinSettings(IAutoSolverSuggestion.LinType.main, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Iterative", cgSettings)));
		    
		    if (solveRANS) {
			    tSegGrp.setLinSettings(IAutoSolverSuggestion.LinType.main, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Iterative", iterSettings)));
		    }
	        
		    // One AMG preconditioner instance is shared by the u group and the corrected u group.
		    iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
			iterSettings.registerProp(new StringProperty("prefun", "Pre-conditioner", "amg"));
			iterSettings.registerProp(new StringProperty("mcasegen", "Hierarchy_generation_method", "any"));
			uSegGrp.setLinSettings(IAutoSolverSuggestion.LinType.prefun, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Multigrid", iterSettings)));
			cuSegGrp.setLinSettings(IAutoSolverSuggestion.LinType.prefun, 
	        	(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Multigrid", iterSettings)));
    	}
    	
		// Absolute tolerances use fixed names instead of uMeshName, listed as [name, method] and
		// [name, value] pairs in the same order. Example without RANS: u global 1e-3, p scaled 1,
		// pc scaled 1, uc global 1e-3.
		PropertyGroup timeSettings = new PropertyGroup("Time Settings", "Time Settings");
		if (solveRANS) {
		    if (useSAModel) {
		        // SA adds nutilde (global, 1) and G (global, 1e-3). Low-Re k-epsilon adds k, ep
		        // and G; other RANS models add k and ep without G.
		        timeSettings.registerProp(new StringArrayProperty("atolmethod", "Absolute tolerance method",
		        	    new String[] {"mod1_u", "global", "mod1_p", "scaled", "mod1_pc",
		        	    	"scaled", "mod1_nutilde", "global", "mod1_uc", "global", "mod1_G", "global"}));
		        timeSettings.registerProp(new StringArrayProperty("atol", "Absolute tolerance",
		        	    new String[] {"mod1_u", "1e-3", "mod1_p", "1", "mod1_pc",
		        	    	"1", "mod1_nutilde", "1", "mod1_uc", "1e-3", "mod1_G", "1e-3"}));
		    } else if (useLowKModel) {
		        timeSettings.registerProp(new StringArrayProperty("atolmethod", "Absolute tolerance method",
		        	    new String[] {"mod1_u", "global", "mod1_p", "scaled", "mod1_pc",
		        	    	"scaled", "mod1_k", "global", "mod1_ep", "global", "mod1_uc", "global", "mod1_G", "global"}));
		        timeSettings.registerProp(new StringArrayProperty("atol", "Absolute tolerance",
		        	    new String[] {"mod1_u", "1e-3", "mod1_p", "1", "mod1_pc",
		        	    	"1", "mod1_k", "1", "mod1_ep", "1", "mod1_uc", "1e-3", "mod1_G", "1e-3"}));            	
		    } else {
		    	timeSettings.registerProp(new StringArrayProperty("atolmethod", "Absolute tolerance method",
		        	    new String[] {"mod1_u", "global", "mod1_p", "scaled", "mod1_pc",
		        	    	"scaled", "mod1_k", "global", "mod1_ep", "global", "mod1_uc", "global"}));
		        timeSettings.registerProp(new StringArrayProperty("atol", "Absolute tolerance",
		        	    new String[] {"mod1_u", "1e-3", "mod1_p", "1", "mod1_pc",
		        	    	"1", "mod1_k", "1", "mod1_ep", "1", "mod1_uc", "1e-3"}));
		    } 
		} else {
			timeSettings.registerProp(new StringArrayProperty("atolmethod", "Absolute tolerance method",
	        	    new String[] {"mod1_u", "global", "mod1_p", "scaled", "mod1_pc",
	        	    	"scaled", "mod1_uc", "global"}));
	        timeSettings.registerProp(new StringArrayProperty("atol", "Absolute tolerance",
	        	    new String[] {"mod1_u", "1e-3", "mod1_p", "1", "mod1_pc",
	        	    	"1", "mod1_uc", "1e-3"}));
		}
		as.setTimeSettings(timeSettings);	
	}
	
	
	/**
	 * Entry point that returns a one-element array holding the study's suggestion. Transient
	 * projection-method studies get only suggestFlowSettings. Otherwise RANS models append their
	 * segregated groups first, and unless the study is wall-distance initialisation the fully
	 * coupled velocity-pressure settings follow.
	 */
	public static AutoSolverSuggestion[] suggest(AppContext ac, String study) {	
		Physics applmode = ac.getModelApplMode();		
		StudyFeature sol = ModelInternalUtil.getAnalysisFeature(applmode.getModel(), study);

		TurbModelEnum.RANSModel model = TurbModelEnum.RANSModel.none;
		if (ac.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
			model = ((TurbulenceProperty)ac.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(ac);
		}
		
		// Transient is decided here from the study type, not from the solver-type check in
		// isTransient that the helpers use.
		boolean isTransient = sol.getType().equals(SpecialAnalysisID.TimeDiscrete.id());
		// The projection method needs an equation-form operation whose analysis ID matches
		// ProjectionMethod.
		boolean projectionMethod = ac.getEquationFormOperation() != null &&
				ac.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
		AutoSolverSuggestion as = new AutoSolverSuggestion();

		if (projectionMethod && isTransient) {
			suggestFlowSettings(as, applmode, study, ac);
		} else {
			boolean wallDist = sol.getType().equals(TransportAnalysisOperationProvider.TransportAnalysisID.WallDistanceInitialization.id());

			if (model != TurbModelEnum.RANSModel.none) {

				SpaceDim sdim = ac.getSDim(FrameType.spatial);

				// This switch handles only low-Re k-epsilon and SA. Wall-distance studies get
				// steady defaults, and moving frames add a reciprocal-length group. break leaves
				// only this switch, so the turbulence group below is still added for wall-distance
				// studies.
				switch (model) {
				case lowRekeps:
				case SA:
					if (wallDist) {
						suggestSteadyDefaults(as, applmode, study, ac);
						break;
					}
					if (sdim.isMovingFrame()) {
						String wallName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.RECIPROCALLENGTH)[0];
						SolverConfig wallGroup = new SolverConfig();
						wallGroup.dampingMethod = "const";
						wallGroup.terminationMethod = "itertol";
						wallGroup.maxIterations = 4;
						wallGroup.dampingFactors[0] = 0.9;
						wallGroup.dampingFactors[1] = 0.5;
						appendVarGroup(as, buildVarGroupSettings(as, new String[] { wallName }, ac, study, wallGroup));
					}
					break;
				default:
					break;
				}

				// Turbulence group settings shared by all models: constant damping, itertol,
				// Jacobian onfirst, a rate limit of 10 (transient only), 4 iterations, and a zero
				// bound for the first variable.
				SolverConfig varGroup = new SolverConfig();

				varGroup.dampingMethod = "const";
				varGroup.terminationMethod = "itertol";
				varGroup.jacobianUpdate = "onfirst";
				varGroup.rateLimit = 10;
				varGroup.maxIterations = 4;
				varGroup.lowerLimits.add("0");

				// k-omega and both k-epsilon variants add a second zero bound and coupled line
				// smoothing, pairing k with omega or epsilon. SA limits one viscosity variable and
				// stays uncoupled. Other models add no group.
				switch (model) {
				case komega:
					varGroup.dampingFactors[0] = 0.7;
					varGroup.dampingFactors[1] = 0.3;
					varGroup.linearCoupling = "coupled";
					varGroup.lowerLimits.add("0");

					String omegaName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.SPECIFICDISSIPATIONRATE)[0];
					String TName1 = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.TURBULENTKINETICENERGY)[0];
					String[] segVars1 = new String[] { TName1, omegaName };
					applySolverGroup(as, segVars1, ac, study, varGroup);
					break;
				case keps:
				case lowRekeps:
					varGroup.dampingFactors[0] = 0.7;
					varGroup.dampingFactors[1] = 0.3;
					varGroup.lowerLimits.add("0");
					varGroup.linearCoupling = "coupled";

					String epsName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.TURBULENTDISSIPATIONRATE)[0];
					String TName2 = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.TURBULENTKINETICENERGY)[0];
					String[] segVars2 = new String[] { TName2, epsName };
					applySolverGroup(as, segVars2, ac, study, varGroup);
					break;
				case SA:
					varGroup.dampingFactors[0] = 0.5;
					varGroup.dampingFactors[1] = 0.3;

					String nuName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY)[0];
					String[] segVars3 = new String[] { nuName };
					applySolverGroup(as, segVars3, ac, study, varGroup);
					break;
				default:
					break;
				}
			}

			// Wall-distance studies skip the velocity-pressure settings. For them the suggestion
			// holds the steady defaults and, with a RANS model, the turbulence group.
			if (!wallDist) {
				String velVar = PhysicalQuantityNames.getFieldName(ac, PhysicalQuantityID.VELOCITY);
				String presName = PhysicalQuantityNames.getComponentNames(ac, PhysicalQuantityID.PRESSURE)[0];
				String[] variableGroupSettings = new String[2];
				variableGroupSettings[0] = velVar;
				variableGroupSettings[1] = presName;
				suggestNonlinearSettings(as, variableGroupSettings, study, ac);
			}
		}
				
		// Wrapped in a list, then converted to an array of length 1.
		ArrayList<AutoSolverSuggestion> list = new ArrayList<AutoSolverSuggestion>();
		list.add(as);		
		return list.toArray(new AutoSolverSuggestion[list.size()]);
	}
	
	
	/**
	 * Lists the prefixed variable names for a group. Each name is followed by any model field
	 * named name + c, which is also recorded in config.vankaVariables. Example: variables {k}, a
	 * field kc in the model and prefix P. give group entries {P.k, P.kc} and Vanka list {P.kc}.
	 */
	private static VarGrpNLSettings buildGroupSettings(String[] pdeVarNames, AppContext ac, SolverConfig config) {
		Physics applmode = ac.getModelApplMode();
		Vector<String> entries = new Vector<String>();
		String prefStr = applmode.shortXmeshScopeDot();  
		
		for (String variable : pdeVarNames) {
			String vanLines = variable + VariableDB.ApiRes.c.name();
			
			entries.add(prefStr + variable);			
			for (Field field : applmode.getModel().field()) {
				if (vanLines.equals(field.field())) {
					entries.add(prefStr + vanLines);
					config.vankaVariables.add(prefStr + vanLines);
				}				
			}
		}
		
		String[] settings = entries.toArray(new String[entries.size()]);	       
        VarGrpNLSettings varGroup = new VarGrpNLSettings(settings);
		return varGroup;
	}
	
	
	/**
	 * Adds varGroup after the suggestion's existing segregated groups by copying them into an
	 * array one element longer. With none stored, it becomes the only group. Example: two stored
	 * groups give a three-element array ending with varGroup.
	 */
	public static void appendVarGroup(AutoSolverSuggestion as, VarGrpNLSettings varGroup) {
		VarGrpNLSettings[] vigrs = as.getSegGroups();
		if (vigrs != null) {
			VarGrpNLSettings[] newGroup = new VarGrpNLSettings[vigrs.length + 1];
			for (int i = 0; i < newGroup.length - 1; i++) {
				newGroup[i] = vigrs[i];
			}
			newGroup[newGroup.length - 1] = varGroup;
			as.setVarGrpSolverSettings(newGroup);
		}
		else {
			as.setVarGrpSolverSettings(new VarGrpNLSettings [] {varGroup});
		}
	}
	
	
	/**
	 * Stores linear-solver groups on config.settings when set, otherwise on config.suggestion,
	 * which must then be non-null. Above two space dimensions it writes GMRES main, pardiso
	 * coarse, presmoother, postsmoother and geometric multigrid groups. Otherwise it writes one
	 * direct pardiso main group, and the smoother fields go unused.
	 */
	private static void applyLinearSettings(AppContext ac, SolverConfig config) {
		PropertyGroup iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
		if (ac.getSDimMax() > 2) {
			
			iterSettings.registerProp(new StringProperty("linsolver", "Solver", "gmres"));
			iterSettings.registerProp(new StringProperty("prefuntype", "Preconditioning", "left"));			
			iterSettings.registerProp(new IntProperty("itrestart", "Number of iterations before restart", 50));			
		    iterSettings.registerProp(new IntProperty("rhob", "Factor in error estimate", config.rhobFactor));
		    iterSettings.registerProp(new IntProperty("maxlinit", "Maximum number of iterations", config.maxLinearIterations));		    
		    iterSettings.registerProp(new StringProperty("nlinnormuse", "Nonlinear based error norm", "on")); 		    
		    if (config.settings == null) {
		        config.suggestion.setLinSettings(IAutoSolverSuggestion.LinType.main, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Iterative", iterSettings)));
			} else {
				config.settings.setLinSettings(IAutoSolverSuggestion.LinType.main, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Iterative", iterSettings)));
			}
			
		    iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
	        iterSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "pardiso"));
	        if (config.settings == null) {
	        config.suggestion.setLinSettings(IAutoSolverSuggestion.LinType.coarse, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings)));
	        } else {
	        config.settings.setLinSettings(IAutoSolverSuggestion.LinType.coarse, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings)));	        	
	        }
			
			// SORLine by default
			iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
			// Smoother type precedence: Vanka when any Vanka variable exists, else matrix-based
			// SORLine on lineVariable, else SORLine with the configured linemethod.
			String presmoothName = "SORLine";
			
			if (!config.vankaVariables.isEmpty()) {
				presmoothName = "Vanka";				
				// Vanka runs 1 primary iteration; both line-smoother branches run 2.
				iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 1));
				iterSettings.registerProp(new DoubleProperty("vankarelax", "Relaxation factor", config.relaxationFactors[0]));
				iterSettings.registerProp(new StringArrayProperty("vankavars", "Vanka variables",
						config.vankaVariables.toArray(new String[config.vankaVariables.size()])));
			}
			else if (config.lineVariable != null) {
				iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 2));
				iterSettings.registerProp(new DoubleProperty("linerelax", "Relaxation factor", config.relaxationFactors[0]));
				iterSettings.registerProp(new StringProperty("linealgorithm", "Line based on", "matrix"));
				iterSettings.registerProp(new StringProperty("linemethodmatrix", "Multivariable method", "coupled"));
		        iterSettings.registerProp(new StringProperty("linevar", "Line variable", config.lineVariable));
			    iterSettings.registerProp(new IntProperty("maxline", "Maximumum line length", 15));
			}
			else {
				iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 2));
				iterSettings.registerProp(new StringProperty("linemethod", "Preconditioning", config.linearCoupling));
				iterSettings.registerProp(new DoubleProperty("linerelax", "Relaxation factor", config.relaxationFactors[0]));
			}
			
			// Presmoother secondary pass: 1 iteration at secondRelaxationFactors[0].
			iterSettings.registerProp(new IntProperty("seconditer", "Number of iterations", 1));
			iterSettings.registerProp(new DoubleProperty("relax", "Relaxation factor", config.secondRelaxationFactors[0]));
			if (config.settings == null) {
		        config.suggestion.setLinSettings(IAutoSolverSuggestion.LinType.presmooth, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting(presmoothName, iterSettings)));
			} else {
				config.settings.setLinSettings(IAutoSolverSuggestion.LinType.presmooth, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting(presmoothName, iterSettings)));				
			}			
			
			// The postsmoother mirrors the presmoother but uses relaxationFactors[1],
			// secondRelaxationFactors[1] and 2 secondary iterations.
			iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
			String postsmoothName = "SORLine";
			
			if (!config.vankaVariables.isEmpty()) {
				postsmoothName = "Vanka";				
				iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 1));
				iterSettings.registerProp(new DoubleProperty("vankarelax", "Relaxation factor", config.relaxationFactors[1]));
				iterSettings.registerProp(new StringArrayProperty("vankavars", "Vanka variables",
						config.vankaVariables.toArray(new String[config.vankaVariables.size()])));
			}
			else if (config.lineVariable != null) {
				iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 2));
				iterSettings.registerProp(new DoubleProperty("linerelax", "Relaxation factor", config.relaxationFactors[1]));				
				iterSettings.registerProp(new StringProperty("linealgorithm", "Line based on", "matrix"));
				iterSettings.registerProp(new StringProperty("linemethodmatrix", "Multivariable method", "coupled"));
		        iterSettings.registerProp(new StringProperty("linevar", "Line variable", config.lineVariable));
			    iterSettings.registerProp(new IntProperty("maxline", "Maximumum line length", 15));
			} else {
				iterSettings.registerProp(new IntProperty("iter", "Number of iterations", 2));
				iterSettings.registerProp(new DoubleProperty("linerelax", "Relaxation factor", config.relaxationFactors[1]));
				iterSettings.registerProp(new StringProperty("linemethod", "Preconditioning", config.linearCoupling));
			}
			iterSettings.registerProp(new IntProperty("seconditer", "Number of iterations", 2));
			iterSettings.registerProp(new DoubleProperty("relax", "Relaxation factor", config.secondRelaxationFactors[1]));
			if (config.settings == null) {
		        config.suggestion.setLinSettings(IAutoSolverSuggestion.LinType.postsmooth, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting(postsmoothName, iterSettings)));
			} else {
				config.settings.setLinSettings(IAutoSolverSuggestion.LinType.postsmooth, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting(postsmoothName, iterSettings)));
			}
			
			// Geometric multigrid whose hierarchy method comes from config. Example: coarse when
			// the shape order is 2 and streamline diffusion is off on the laminar path.
			iterSettings = new PropertyGroup("Lin Settings", "Lin Settings");
			iterSettings.registerProp(new StringProperty("prefun", "Pre-conditioner", "gmg"));
			iterSettings.registerProp(new StringProperty("mcasegen", "Hierarchy_generation_method", config.hierarchyMethod));
			if (config.settings == null) {
		        config.suggestion.setLinSettings(IAutoSolverSuggestion.LinType.prefun, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Multigrid", iterSettings)));
			} else {
				config.settings.setLinSettings(IAutoSolverSuggestion.LinType.prefun, 
		        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Multigrid", iterSettings)));
			}
		} else {
	        iterSettings.registerProp(new StringProperty("linsolver", "Linear Solver", "pardiso"));
	        if (config.settings == null) {
	        	config.suggestion.setLinSettings(IAutoSolverSuggestion.LinType.main, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings))); 
	        } else {
	        	config.settings.setLinSettings(IAutoSolverSuggestion.LinType.main, 
	        		(IAutoSolverSuggestion.LinSetting)(new IAutoSolverSuggestion.LinSetting("Direct", iterSettings)));		        	
	        }
		}
	}

}
