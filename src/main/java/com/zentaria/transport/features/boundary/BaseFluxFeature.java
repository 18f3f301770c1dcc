/*
 * Builds the boundary equations of a discrete-velocity flux condition on the feature's selection,
 * and registers the same object as its feature, model and physics hook. defineEquations first adds
 * an integration coupling and an Area variable. It then walks the number-density variables from
 * CubatureRules twice. The first pass splits each direction by the sign of its normal velocity
 * into summed flux, count and charge variables. The second pass defines the per-direction feqn,
 * cwu and cwd variables, which the first pass already refers to by name, and adds one weak
 * contribution per direction.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeature;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHelperProvider;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.FeatureHelper;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.DiscreteVelocityEquations;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public abstract class BaseFluxFeature extends ApplFeature implements ModelHook, FeatureHelperProvider, FeatureHook, PhysicsHook {
  public BaseFluxFeature(String applName, String applDesc, String applType, AppContext context) throws FlException {
    super(applName, applDesc, applType, context);
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[]{this};
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature f, AppContext context) {
    Vector operators = new Vector();
    operators.add(this);
    return (PhysicsHook[])operators.toArray(new PhysicsHook[operators.size()]);
  }

  /**
   * The property-builder callbacks are empty, so at this level the feature declares no
   * dependencies, defaults, groups, parameters or options.
   */
  public void defineDependencies(PropertyBuilder b, AppContext context) {
  }  

  public void setDefaults(PropertyBuilder b, AppContext context) {
  }

  public void defineGroups(PropertyBuilder b, AppContext context) {
  }

  public void defineParameters(PropertyBuilder b, AppContext context) {
  }

  public void defineOptions(PropertyBuilder b, AppContext context) {
  }

  /**
   * The integration coupling and Area are made only for a non-empty selection; the flux variables
   * and contributions below are defined in either case.
   */
  public void defineEquations(Appl2Model m, AppContext context, PhysicsFeature f) {
    Selection sel = f.getSelection();
  
    if (!sel.isEmpty()) {
      // If the model's integration order is 0, the order 2 is used instead, so 0 never reaches
      // createIntegration.
      int sdim = m.getIntOrder();
  
      if (sdim == 0)
        sdim = 2;
  
      // Creates the integration coupling named intJ plus the feature tag in the selected frame,
      // with order sdim; for example, tag bnd1 gives intJbnd1.
      Cpl integrationCpl = PhysicalQuantityNames.addCpl(context, m.createIntegration("intJ" + f.tag(), context.getSelectedFrameType(), sdim, true));
      integrationCpl.set("opname", "intJ" + f.tag());
      // Copies the feature selection onto the coupling so that it integrates over the same
      // boundaries.
      SelectionUtil.copy(sel, integrationCpl.getSelection());
      String microScopeDotDoubleIntJ = m.scopeDot() + "intJ" + f.tag();
      m.functions().addFunctions(microScopeDotDoubleIntJ, integrationCpl.shortScopeDot());
      // Applying the integration operator to the constant 1 gives the measure of the selection,
      // which becomes the Area variable.
      Expression macroScopeIntJ = new Expression("1");
      macroScopeIntJ = macroScopeIntJ.inFrame(m.frame(), context.getNSDims());
      macroScopeIntJ = macroScopeIntJ.applyOperator(microScopeDotDoubleIntJ);
      m.defineVar(TransportDB.Var.Area, macroScopeIntJ, sel, m.varInfo().doPlot(false));
    } 

    // nsubd is the number of number-density variables; both loops run that many times, and indexed
    // variables use the 1-based index string i+1.
    VariableRef[] microQ = CubatureRules.numberDensityVariables(m, context, f);
    int nsubd = microQ.length;
    Expression expRoot = m.getVar(VariableDB.ApiVar.a);
    Expression expCwu = TransitionalFlow.buildVariable(VariableDB.ApiVar.c, m, context);
    Expression expCwd = TransitionalFlow.buildVariable(VariableDB.ApiVar.b, m, context);
    Expression expMinus1 = new Expression("0");
    Expression expMinus2 = new Expression("0");
    Expression expM = new Expression("0");
    Expression expNormFact = new Expression("0");
    Expression expAcc = new Expression("0");
    Expression expDec = new Expression("0");
    Expression micchargeAcc = new Expression("0");
    Expression micchargeDec = new Expression("0");
    Expression chargedensityAcc = new Expression("0");
    Expression chargedensityDec = new Expression("0");
    Expression chargedensityAccPart = new Expression("0");
    Expression chargedensityDecPart = new Expression("0");
    Expression expUeq = m.getVar(MflDB.Var.ueq);
    Expression expNAvog = m.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
    // Divides F by the Avogadro constant; the result scales the charge terms in the first loop.
    Expression expF = m.getVar(PhysicsDB.Var.F).div(expNAvog);
    
    int i;
    for(i = 0; i < nsubd; ++i) {
      Expression quadU = m.getIndexedVar(MflDB.Var.e, Integer.toString(i+1), f.selection());
      Expression intquadU = m.getIndexedVar(MflDB.Var.feqn, Integer.toString(i+1), f.selection());
      // ut is the velocity of direction i relative to ueq, projected on a. cond1 is 1 where ut is
      // positive and cond2 where it is negative, so a zero ut feeds neither side.
      Expression ut = quadU.minus(expUeq).dot(expRoot);
      Expression cond1 = ut.compare(">", new Expression("0"));
      Expression cond2 = ut.compare("<", new Expression("0"));
      // Worked case: ut = 3 adds 3 times microQ[i] to expM and microQ[i] to expAcc, while ut = -2
      // adds 2 times feqn i to expNormFact and microQ[i] to expDec.
      expM = expM.plus(cond1.times(ut).times(microQ[i]));
      expNormFact = expNormFact.plus(cond2.times(ut.negate()).times(intquadU));
      expAcc = expAcc.plus(cond1.times(microQ[i]));
      expDec = expDec.plus(cond2.times(microQ[i]));
      // The per-direction parts are overwritten on each pass, and only chargedensityAcc and
      // chargedensityDec keep running sums; ut = 3 contributes 1.5 times expF times microQ[i].
      chargedensityAccPart = cond1.times(ut).divBy("2").times(expF);
      chargedensityDecPart = cond2.times(ut).divBy("2").times(expF);
      micchargeAcc = chargedensityAccPart.times(microQ[i]);
      micchargeDec = chargedensityDecPart.times(microQ[i]);
      chargedensityAcc = chargedensityAcc.plus(micchargeAcc);
      chargedensityDec = chargedensityDec.plus(micchargeDec);
    } 

    /*
     * exposes flux densities
     */
    m.defineVar(MflDB.Var.G, expM, f.getSelection(), m.varInfo().doPlot(false));
    // J is read by name and divided by normfact in the second loop.
    Expression expJ = m.getVar(MflDB.Var.J);
    // defineVar returns the defined normfact expression, which the second loop uses as the
    // divisor.
    Expression expNormFact1 = m.defineVar(MflDB.Var.normfact, expNormFact, f.getSelection(), m.varInfo().doPlot(false));
    m.defineVar(MflDB.Var.Nin, expAcc, f.getSelection(), m.varInfo().doPlot(false));
    m.defineVar(MflDB.Var.Nout, expDec, f.getSelection(), m.varInfo().doPlot(false));
    Expression counterChargeAcc = m.defineVar(MflDB.Var.Pin, chargedensityAcc, f.getSelection(), m.varInfo().doPlot(false));
    Expression counterChargeDec = m.defineVar(MflDB.Var.Pout, chargedensityDec, f.getSelection(), m.varInfo().doPlot(false));
    m.defineVar(TransportDB.Var.p, counterChargeAcc.plus(counterChargeDec), f.getSelection(), m.varInfo().doPlot(false));

    /*
     * defines the per-direction variables and adds the up/down contributions
     */
    Expression[] intquadUPart = CubatureRules.transitionalFluxExpressions(m, context, f, nsubd, context.getSDim(m.frame()));

    for (i = 0; i < nsubd; ++i) {
      Expression quadUp = microQ[i].applyOperator("up");
      Expression quadUm = microQ[i].applyOperator("down");
      Expression quadU = m.getIndexedVar(MflDB.Var.e, Integer.toString(i+1), f.selection());
      // Gives feqn i the definition from CubatureRules that the first loop already referred to;
      // intquadUPart must hold at least nsubd entries.
      Expression intquadU = m.defineIndexedVar(MflDB.Var.feqn, Integer.toString(i+1), intquadUPart[i], f.selection(), new VariableInfo[]{m.varInfo().doPlot(false)});
      // Keeps (e_i - ueq) dotted with c only where it is negative and gives 0 otherwise: a dot of
      // -4 gives -4, a dot of 5 gives 0. crd does the same with b.
      Expression cru = quadU.minus(expUeq).dot(expCwu).compare("<", new Expression("0")).times(quadU.minus(expUeq).dot(expCwu));
      Expression cwu = m.defineIndexedVar(MflDB.Var.cwu, Integer.toString(i+1), cru, f.selection(), new VariableInfo[]{m.varInfo().doPlot(false)});
      Expression crd = quadU.minus(expUeq).dot(expCwd).compare("<", new Expression("0")).times(quadU.minus(expUeq).dot(expCwd));
      Expression cwd = m.defineIndexedVar(MflDB.Var.cwd, Integer.toString(i+1), crd, f.selection(), new VariableInfo[]{m.varInfo().doPlot(false)});
      // J over normfact, weighted by feqn i, is subtracted from both the up and down values.
      Expression mmicrouppart = expJ.div(expNormFact1).times(intquadU);
      Expression mmicrouApp = quadUp.minus(mmicrouppart).times(quadUp.test());
      Expression mmicroumm = quadUm.minus(mmicrouppart).times(quadUm.test());
      // Adds one weak contribution per direction: cwu times the up term plus cwd times the down
      // term.
      m.addContribution(cwu.times(mmicrouApp).plus(cwd.times(mmicroumm)), f.getSelection(), new boolean[0]);
    } 
  }

  public void finish(Appl2Model m, AppContext context, PhysicsFeature f) {
  }

  public void defineVariables(Appl2Model m, AppContext context, PhysicsFeature f) {
  }

  /**
   * Returns one dimension, one below the largest space dimension: 3 gives 2, and 2 gives 1.
   */
  public int[] getDimensions(AppContext context, int taglist) {
    int[] dims = new int[1];
    int s1d = context.getSDimMax();

    for(int i = 0; i < dims.length; ++i) {
      dims[i] = s1d - i - 1;
    } 

    return dims;
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  public DomainType[] getDomainTypes(int taglist, AppContext context) {
    DomainType dt = DomainType.BOUNDARY;
    DomainType[] res = new DomainType[]{dt};
    return res;
  }

  public ModelHook[] getModelHooks(PhysicsFeature f, AppContext context) {
    return new ModelHook[]{this};
  }

  public LicenseType[] licenseRequirements() {
    LicenseType[] licenserequirements = new LicenseType[1];
    licenserequirements[0] = LicenseType.MOLECULAR_FLOW;
    return licenserequirements;
  }

  public FeatureHelper[] getFeatureHelpers() {
    FeatureHelper[] helpers = new FeatureHelper[0];
    return helpers;
  }

  public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature f, AppContext context) {
    return new DiscreteVelocityEquations(context, sf, f);
  }
}
