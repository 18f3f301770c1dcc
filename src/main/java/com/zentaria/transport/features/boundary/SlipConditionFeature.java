/*
 * Boundary feature that imposes a slip-velocity condition on walls through a Lagrange multiplier
 * named lmslip. defineVariables declares the wall velocity, slip length, slip coefficient and
 * temperature, and builds the thermal creep velocity ubtc. finish registers lmslip on the
 * feature's selection. defineEquations then looks it up by name and adds two weak equations that
 * couple it to velocity and pressure. The class also supplies mesh hints, turbulence-based solve
 * filtering and a TeX display of the equations.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.FeatureBase;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.TexEquation;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class SlipConditionFeature
  extends FeatureBase
  implements ModelHook, PhysicsHook
{
  public SlipConditionFeature(AppContext context, TransportDB.Res interfaceResource)
    throws FlException
  {
    super(interfaceResource, context);
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature createInterface, AppContext context)
  {
    return new PhysicsHook[] { this };
  }
  
  // The slip settings that the equations read: u_w and Ls as given, and the thermal creep velocity
  // sigma_T mu/(rho T) grad_t T, sigma_T = 3/4 in Maxwell's model (see createEquationDisplay)
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature createInterface)
  {
    // A null selection means the feature is applied nowhere, so no parameters or variables are
    // declared.
    if (createInterface.selection() != null)
    {
      // Every parameter declared here shares this VariableInfo, so none of them is offered for
      // plotting.
      VariableInfo vi = model.variableInfo().doPlot(false);
      model.declareParam(TransportDB.Var.uwall.name(), createInterface, vi);
      model.declareParam(TransportDB.Var.Ls.name(), createInterface, vi);
      // Maxwell's model fixes sigmat at 3/4 instead of declaring it as a user parameter.
      Expression sigmat = createInterface.getString(TransportDB.Res.SlipCoefficients.name()).equals(TransportDB.Res.Maxwellsmodel.name())
        ? new Expression("3/4") : model.declareParam(TransportDB.Var.sigmat.name(), createInterface, vi);
      Expression T = model.declareParam(PhysicalQuantityID.TEMPERATURE.varName(), createInterface, vi);
      Expression gradT = T.grad(context.getSDim(model.getFrame()));
      Expression a = model.expression(VariableDB.ApiVar.a);
      // Removes the part of grad T along a, so only the remaining (tangential) part drives the
      // creep. For example, with a = (0,0,1) and grad T = (1,2,3), the term is sigmat mu/(rho T)
      // times (1,2,0).
      Expression ubtc = sigmat.multiply(model.expression(TransportDB.Var.mu)).divide(model.expression(TransportDB.Var.rho).multiply(T))
        .multiply(gradT.subtract(a.dot(gradT).multiply(a)));
      // ubtc is defined only on the feature's selection, which is where the first equation in
      // defineEquations reads it.
      model.defineVariable(TransportDB.Var.ubtc, ubtc, createInterface.selection(), new Appl2Model.VarAssign[0]);
    }
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { new SlipVariables() };
  }
  
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature createInterface)
  {
    if (createInterface.selection() != null)
    {
      // lambda is looked up by the name lmslip, which finish adds as a variable on the same
      // selection.
      VariableRef lambda = model.getVariable(TransportDB.Var.lmslip.name());
      VariableRef velocity = model.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
      // Without a velocity quantity there is nothing to constrain, so neither equation is added.
      if (velocity == null) {
        return;
      }
      VariableRef pressure = model.quantity(PhysicalQuantityID.PRESSURE, new String[0]);
      Expression uwall = model.expression(TransportDB.Var.uwall);
      Expression Ls = model.expression(TransportDB.Var.Ls);
      Expression mu = model.expression(TransportDB.Var.mu);
      Expression a = model.expression(VariableDB.ApiVar.a);
      Expression ubtc = model.expression(TransportDB.Var.ubtc);
      // Slip term (Ls/mu) times the part of lambda not along a, matching the lambda sigma_s/mu
      // tau_n,t term in the display.
      Expression kappa = Ls.divide(mu).multiply(lambda.subtract(a.dot(lambda).multiply(a)));
      // Tested with lambda's test function, this enforces u - u_w + kappa - ubtc = 0 weakly on the
      // boundary.
      Expression eqs = velocity.subtract(uwall).add(kappa).subtract(ubtc).dot(lambda.test());
      model.addEquation(eqs, createInterface.selection(), new boolean[] { true });
      // Tested with the velocity test function, this feeds lambda minus the pressure force p a
      // back into the momentum equation as the boundary traction.
      eqs = lambda.subtract(pressure.multiply(a)).dot(velocity.test());
      model.addEquation(eqs, createInterface.selection(), new boolean[] { true });
    }
  }
  
  public void finish(Appl2Model model, AppContext context, PhysicsFeature createInterface)
  {
    if (createInterface.selection() != null)
    {
      // The multiplier's name comes from the context, so it is unique per selection, while setName
      // keeps the lmslip name that defineEquations searches for.
      Expression ume = ExprUtil.toExpression(PhysicalQuantityNames.nameFor(context, TransportDB.Var.lmslip, createInterface.selection()));
      VariableRef var = new VariableRef(ume, context.getFrame(FrameType.spatial).tag());
      var.setName(TransportDB.Var.lmslip.name());
      var.setFrame(model.modelTag());
      VariableRef vel = model.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
      // The multiplier takes the velocity's frame index when velocity exists; otherwise it gets
      // the next free frame.
      int fr = 0;
      if (vel != null) {
        fr = model.frameIndex(vel.getFrameTag());
      } else {
        fr = model.nextFrame();
      }
      VariableInfo vi = model.variableInfo(fr).description(TransportDB.Var.lmslip.descr()).doPlot(false);
      
      model.addVariable(var, createInterface.selection(), vi);
    }
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature createInterface, AppContext context)
  {
    return new ModelHook[] { this };
  }
  
  public int[] getDimensions(AppContext context, int id)
  {
    // A boundary feature: one dimension below the largest space dimension, for example 2 in a 3D
    // model.
    return new int[] { context.getSDimMax() - 1 };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.p };
  }
  
  @Override
  public boolean solveFor(IAnalysisOperation op, IApplMode mode, ModelEntity var)
  {
    // Fields that TransportExpressions rejects for the current turbulence setup are never solved
    // for here. Everything else defers to the base class.
    if (((var instanceof Field)) && (!TransportExpressions.isAllowedForTurbulence((AppContext)mode, (Field)var, op))) {
      return false;
    }
    return super.solveFor(op, mode, var);
  }
  
  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature createInterface, IApplMode interfaceApplMode)
  {
    AutoMeshSuggestion result = new AutoMeshSuggestion();
    AppContext interfaceContext = (AppContext)interfaceApplMode;
    // Stokes flow counts only if the property exists and its value string is exactly "1". The null
    // check guards the getModelApplProp read.
    boolean stokesFlow = (interfaceContext.getProp(TransportDB.Res.StokesFlowProp.name()) != null) && (interfaceContext.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1"));
    if (stokesFlow) {
      // Stokes flow gets the NORMAL CFD table, while other flow gets FINE.
      result.addPreferredTable(createInterface.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
    } else {
      result.addPreferredTable(createInterface.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
    }
    addBoundaryLayers(createInterface, result, stokesFlow);
    
    return result;
  }
  
  protected void addBoundaryLayers(PhysicsFeature createInterface, AutoMeshSuggestion result, boolean stokesFlow)
  {
    // Stokes flow passes 1, 1.2 and 10.0 to addBoundaryLayer, while other flow passes 2, 1.2 and
    // 5.0.
    if (stokesFlow) {
      result.addBoundaryLayer(
        createInterface.getApplmode().selection(), 
        createInterface.selection(), 
        1, 
        1.2D,
        10.0D
      );
    } else {
      result.addBoundaryLayer(
        createInterface.getApplmode().selection(), 
        createInterface.selection(), 
        2, 
        1.2D,
        5.0D
      );
    }
  }
  
  // =========== build documentation =========== //
  
  public EquationSet createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context) {
  	// Builds display-only TeX and changes nothing in the model. It lists the slip relation, the
  	// tangential projections, the shear-stress projection and, for Maxwell's model, the slip
  	// coefficients.
  	EquationSet eqSet = new EquationSet();
  	
  	// Slip equation
  	TexEquation slipCond = new TexEquation();
  	// variables
  	String velVarSym = TexEquation.symbolFor(context, PhysicalQuantityID.VELOCITY, true, new String[0]);
  	String muSym = TransportDB.Var.mu.symbol();
  	String rhoSym = TransportDB.Var.rho.symbol();
  	String lambdaSym = TransportDB.Var.lambda.symbol();
  	String sigmasSym = TransportDB.Var.sigmas.symbol();
  	String gammaSym = TransportDB.Var.gamma.symbol();
  	String zetaTSym = TransportDB.Var.zetaT.symbol();
  	
  	String nSym = VariableDB.ApiVar.a.symbol();
  	
  	String tauNTSym = "\\tau_{\\textrm{n,t}} ";
    
  	slipCond.begin();
  	// u_t - u_w,t = (lambda sigma_s/mu)tau_n,t + (sigma_T mu/(rho T_w)) nabla_t T
  	slipCond.add(velVarSym+" -  "+TransportDB.Var.uwall.symbol().replace("w", "w,t")+" = ");
  	
  	slipCond.addFraction(
  			lambdaSym+" "+sigmasSym,
  			muSym
  	).add(tauNTSym);
  		
  	slipCond.add(" + ");
  	
  	// Thermal creep fraction sigma_T mu/(rho T_w), with a tangential gradient subscript applied to
  	// the T that follows.
  	slipCond.addFraction(
  		TransportDB.Var.sigmat.symbol()+muSym,
  		rhoSym+" "+TransportDB.Var.T.symbol()+"_{w}"
  	).addSubscript("", "\\textrm{t}");
  	
  	slipCond.add(TransportDB.Var.T.symbol());

    // T_w = T_g - zetaT lambda n . grad T_g
  	slipCond.newLine()
  		.add("T_{w} = T_{g} - "+zetaTSym)
  		.add(lambdaSym)
  		.add(VariableDB.ApiVar.a.symbol())
  		.add("\\cdot{}")
  		.addTerm("T_{g}");
  	
  	slipCond.finish();
  	
  	eqSet.add(slipCond);
  	
  	// components
  	TexEquation comp = new TexEquation();
  	
  	String nTWallSym = nSym+"^{T}";
  	String nabTTSym = "\\nabla ";
  	
  	// u_w,t = projection of u_w
  	comp.add(TransportDB.Var.uwall.symbol().replace("w", "w,t")+" = ");
  	// BoundaryEquations supplies the projection formula, so the displayed component matches
  	// however it writes projections.
  	comp.add(BoundaryEquations.projectionEquation(TransportDB.Var.uwall.symbol()));
  	// (nabla T)_t = projection of nabla T
  	comp.newLine().addSubscript("", "\\textrm{t}")
			.add(TransportDB.Var.T.symbol()+" = ");
  	comp.add(BoundaryEquations.projectionEquation(nabTTSym+TransportDB.Var.T.symbol()));

  	eqSet.add(comp);
  
  	// tau_n,t = tau_n - ((n^T tau n) n)
  	TexEquation nbT = new TexEquation();
  	nbT.add(tauNTSym).add(" = ")
  		.add("\\tau_{n} - ((")
  		.add(nTWallSym)
  		.add("\\tau")
  		.add(nSym)
  		.add(")"+nSym)
  		.add(")");

  	eqSet.add(nbT);

  	// slip coefficients
  	TexEquation coeffs = new TexEquation();
  	// add coeff expression for Maxwell's model
  	if (feature.getParamValue(TransportDB.Res.SlipCoefficients.name()).getString().equals(TransportDB.Res.Maxwellsmodel.name())) {
  		String bet_v = TransportDB.Var.alphav.symbol();
  		String sigT = TransportDB.Var.sigmat.symbol();
  		String C0 = "C_{0}";
  		String coefK = PhysicsDB.Var.j.symbol();
  		
  		// sigma_s = (2C_0 (2 - alpha_v)/alpha_v)
  		coeffs.add(sigmasSym+" = ");
  		coeffs.add("\\left(");
  		coeffs.add("2C_{0}")
  			.addFraction("2 - "+bet_v, bet_v);
  		coeffs.add("\\right)");
  		
  		//sigma_t = 3/4
  		coeffs.newLine().add(sigT+" = ").addFraction("3", "4");
  		
  		// zetaT = 2 sigma_s (gamma/(1 - gamma)) (k/(mu coefK))
  		coeffs.newLine().add(zetaTSym+" = ");
  		coeffs.add("2").add(sigmasSym);
  		coeffs.addFraction(gammaSym, "1 - "+gammaSym);
  		coeffs.addFraction(HeatDB.Var.k.symbol(), muSym+" "+coefK);
  		
  		//C_0 = 0.499
  		coeffs.newLine()
  			.add(C0+"=0.499");
  	}
  	
  	eqSet.add(coeffs);
  	
  	return eqSet;
  }

  
}
