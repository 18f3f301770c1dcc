/*
 * Builds the weak-form flux terms on one side of an interior boundary, either "up" or "down", from
 * the model's velocity and pressure variables. The constructor picks that side's set of named
 * variables. defineEquations hands off to assembleFlux, which does four things in turn: reads the
 * turbulence settings from the context, fills an ExpressionBundle, defines the side's stress,
 * jump, penalty and upwind variables, and adds their sum as one weak contribution on the feature's
 * selection. computeCompressionTerm and computeStressTerm read the bundle, so they can only run
 * after its velocity, pressure, density, viscosity and wall entries are set. upwindSide gives each
 * side an oppositely signed mesh vector.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;
import com.zentaria.transport.util.TurbModelEnum;

public class DgFluxInterface
  implements ModelHook
{
  /**
   * The side string also goes to apply(...) on every side-dependent expression, so it selects
   * which side's value each term is evaluated on.
   */
  private String side;
  private VariableDataBase gammanAv;
  private VariableDataBase gammanAvTest;
  private VariableDataBase ujump;
  private VariableDataBase sigmaDg;
  private VariableDataBase upwind;
  /**
   * Stays null unless the two-argument constructor sets it; null makes assembleFlux use zero
   * source terms.
   */
  private VariableDataBase source = null;
  private VariableDataBase dvol;
  
  /**
   * Only "up" and "down" pick a variable set; any other string leaves every side variable field
   * null, and a null Side throws NullPointerException at equals.
   */
  public DgFluxInterface(String Side)
  {
    this.side = Side;
    if (Side.equals("up"))
    {
      this.gammanAv = TransportDB.Var.gamman_av_u;
      this.gammanAvTest = TransportDB.Var.gamman_av_test_u;
      this.ujump = TransportDB.Var.ujump_u;
      this.sigmaDg = TransportDB.Var.sigma_dg_u;
      this.upwind = TransportDB.Var.upwind_u;
      this.dvol = TransportDB.Var.dvol_u;
    }
    else if (Side.equals("down"))
    {
      this.gammanAv = TransportDB.Var.gamman_av_d;
      this.gammanAvTest = TransportDB.Var.gamman_av_test_d;
      this.ujump = TransportDB.Var.ujump_d;
      this.sigmaDg = TransportDB.Var.sigma_dg_d;
      this.upwind = TransportDB.Var.upwind_d;
      this.dvol = TransportDB.Var.dvol_d;
    }
  }
  
  /**
   * Uses the same side mapping as the one-argument constructor and adds a source variable whose
   * projection is subtracted from the flux; passing null behaves like the one-argument form.
   */
  public DgFluxInterface(String Side, VariableDataBase sorceVar)
  {
    this.side = Side;
    if (Side.equals("up"))
    {
      this.gammanAv = TransportDB.Var.gamman_av_u;
      this.gammanAvTest = TransportDB.Var.gamman_av_test_u;
      this.ujump = TransportDB.Var.ujump_u;
      this.sigmaDg = TransportDB.Var.sigma_dg_u;
      this.upwind = TransportDB.Var.upwind_u;
      this.dvol = TransportDB.Var.dvol_u;
    }
    else if (Side.equals("down"))
    {
      this.gammanAv = TransportDB.Var.gamman_av_d;
      this.gammanAvTest = TransportDB.Var.gamman_av_test_d;
      this.ujump = TransportDB.Var.ujump_d;
      this.sigmaDg = TransportDB.Var.sigma_dg_d;
      this.upwind = TransportDB.Var.upwind_d;
      this.dvol = TransportDB.Var.dvol_d;
    }
    this.source = sorceVar;
  }
  
  /**
   * All of the work is in the protected assembleFlux, so a subclass can replace the assembly while
   * this hook stays the same.
   */
  public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature)
  {
    assembleFlux(model, ctx, feature);
  }
  
  protected void assembleFlux(Appl2Model model, AppContext ctx, PhysicsFeature feature)
  {
    // With no turbulence property these defaults hold: no RANS model and no kinetic energy term.
    boolean withKineticEnergy = false;
    TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
    if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      TurbulenceProperty turbProp = (TurbulenceProperty)ctx.getProp(TransportDB.Res.TurbulenceProperty.name());
      turbModel = turbProp.getRansModel(ctx);
      withKineticEnergy = turbProp.isTwoEquationModel(ctx);
    }
    ExpressionBundle bundle = new ExpressionBundle();
    
    bundle.velocityTerm = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    
    bundle.pressureTerm = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    // If either dependent variable is missing, nothing is defined or added to the model.
    if ((bundle.velocityTerm == null) || (bundle.pressureTerm == null)) {
      return;
    }
    Expression velocity_h = bundle.velocityTerm.apply(this.side);
    String pOrd = String.valueOf(model.getDiscretizationOrder());
    String spVarSuffix = ctx.getFrame(FrameType.spatial).varNameSuffix();
    SpaceDim sDim = ctx.getSDim(model.geometry());
    LocalSelection selection = feature.selection();
    int nSDims = ctx.getNSDims();
    
    bundle.densityTerm = model.getVariable(TransportDB.Var.rho);
    bundle.viscosityTerm = model.getVariable(TransportDB.Var.mu);
    Expression viscosity_h = bundle.viscosityTerm.apply(this.side);
    
    Expression spFrameCoords = new Expression(model.variableContext(), null, 
      GeomMeshVariables.GMVar.d.name() + spVarSuffix, GeomMeshVariables.GMVar.d.size());
    
    // The side's volume variable, from the spatial-frame mesh expression on this side; it has unit
    // m^n for n space dimensions, e.g. m^2 in 2D, and is the divisor in the penalty below.
    Expression dvol_h = model.defineVariableWithOptions(this.dvol, spFrameCoords.apply(this.side), feature.selection(), model.varOptions().doPlot(false).unit("m^" + String.valueOf(nSDims)));
    

    // When a RANS model is active the effective viscosity adds this side's muT; otherwise it is
    // the molecular viscosity alone.
    Expression viscosity_tot = viscosity_h;
    if (turbModel != TurbModelEnum.RANSModel.none)
    {
      bundle.productionTerm = model.getVariable(TransportDB.Var.muT);
      viscosity_tot = viscosity_tot.plus(bundle.productionTerm.apply(this.side));
      if (withKineticEnergy)
      {
        bundle.dissipationTerm = 
          model.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
        // A two-equation model without a kinetic energy variable returns before any variable is
        // defined. dissipationTerm holds that variable, and computeCompressionTerm reads it.
        if (bundle.dissipationTerm == null) {
          return;
        }
      }
    }
    // Held at the constant 1, so dividing the viscosity by it in the penalty leaves the value
    // unchanged.
    bundle.diffusionTerm = new Expression("1");
    

    Expression upwind_dg = upwindSide(model, ctx, feature);
    
    // Must be set before computeCompressionTerm, which adds it to the pressure tensor.
    bundle.wallTerm = model.getVariable(TransportDB.Var.K_stress_tensor);
    

    // Scalar projection of this side's velocity on the oriented mesh vector; the test form scales
    // that vector back by the scalar.
    Expression zentariaFluctOp_h = velocity_h.dot(upwind_dg.apply("nojac"));
    
    Expression zentariaFluctOp_test_h = zentariaFluctOp_h.times(upwind_dg.apply("nojac"));
    
    Expression zentariaSourceOp_h;
    Expression zentariaSourceOp_test_h;
    // With no source, both source pieces are zero (a scalar and a zero vector of dimension sDim),
    // so the subtractions below change nothing.
    if (this.source == null)
    {
      zentariaSourceOp_h = new Expression("0");
      zentariaSourceOp_test_h = ExprUtil.zeroVector(sDim);
    }
    else
    {
      zentariaSourceOp_h = model.getVariable(this.source).dot(upwind_dg.apply("nojac"));
      zentariaSourceOp_test_h = zentariaSourceOp_h.times(upwind_dg.apply("nojac"));
    }
    // Projected velocity minus projected source, reused by the penalty and upwind terms.
    Expression zentariaFluxOp = zentariaFluctOp_h.minus(zentariaSourceOp_h);
    

    // The pressure tensor, negated, transposed and applied to the oriented vector. Besides
    // pressure it holds the wall term, and in the compressible two-equation case also 2/3 rho k;
    // it is stored as gammanAv.
    Expression compressionTerm = computeCompressionTerm(model, ctx, feature, true, bundle, this.side).negate().transpose().times(upwind_dg);
    

    Expression expr1 = model.defineVariable(this.gammanAv, compressionTerm, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    

    // Test-form stress tensor applied to the oriented vector, stored as gammanAvTest and paired
    // with the jump below.
    Expression stressTerm = computeStressTerm(ctx, model, feature, bundle, this.side).transpose().times(upwind_dg);
    

    Expression expr2 = model.defineVariable(this.gammanAvTest, stressTerm, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    

    Expression zentariaFluxOp_test_h = zentariaFluctOp_test_h.minus(zentariaSourceOp_test_h);
    

    Expression ujumpExpr = model.defineVariable(this.ujump, zentariaFluxOp_test_h, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    

    Expression FirstTerm = expr1.dot(zentariaFluctOp_test_h.test());
    

    Expression SecondTerm = expr2.dot(ujumpExpr);
    

    String dvolName = "dvol" + spVarSuffix;
    Expression hVarExp = new Expression("h" + spVarSuffix);
    // Penalty factor scaled by the discretization order and the element size
    Expression denominator;
    if (ctx.getNSDims() == 2) {
      denominator = 
        viscosity_tot.divide(bundle.diffusionTerm).apply("nojac").times("24").times(new Expression(pOrd)).times(new Expression(pOrd).plus("1")).times(hVarExp).divide(dvol_h);
    } else {
      denominator = 
        viscosity_tot.divide(bundle.diffusionTerm).apply("nojac").times("36").times(new Expression(pOrd)).times(new Expression(pOrd).plus("2")).times(dvolName).divide(dvol_h);
    }
    // For a worked value, take p=2 in 2D: the factor is 24*2*3 = 144 times viscosity*h/dvol_h, and
    // this step makes it 576.
    denominator = denominator.times("4");
    

    Expression sigmaExpr = model.defineVariable(this.sigmaDg, denominator, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    

    // The penalty term: sigma times the projected flux against the test projection, negated.
    Expression Third_h = sigmaExpr.times(zentariaFluxOp).dot(zentariaFluctOp_h.test()).negate();
    
    // This side's upwind helper projected on the oriented vector; its sign picks the branch below.
    Expression upwind_help = model.getVariable(TransportDB.Var.upwind_help).apply(this.side).dot(upwind_dg);
    

    // Zero when the helper is positive; otherwise its absolute value times flux times test. For
    // example, a helper of -3 gives 3*flux*test, while +3 gives 0.
    Expression FourthTerm = ExprUtil.function("if", new Expression[] { upwind_help
      .compare(">", new Expression("0")), 
      
      new Expression("0"), 
      
      upwind_help.apply("abs")
      .times(zentariaFluxOp)
      .times(zentariaFluctOp_h.test()) });
    

    Expression upwindExpr = model.defineVariable(this.upwind, FourthTerm, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
    

    // The total is First + Second + Third minus the upwind variable, added on the feature's
    // selection.
    Expression flux = FirstTerm.plus(SecondTerm);
    flux = flux.plus(Third_h);
    flux = flux.minus(upwindExpr);
    model.addWeakContribution(flux, selection, new boolean[] { true });
  }
  
  public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feature) {}
  
  private static Expression computeCompressionTerm(Appl2Model model, AppContext ctx, PhysicsFeature feature, boolean withWallTerm, ExpressionBundle bundle, String Side)
  {
    boolean isCompressible = (ctx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (ctx.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name()));
    

    boolean withKineticEnergy = false;
    if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      TurbulenceProperty turbProp = (TurbulenceProperty)ctx.getProp(TransportDB.Res.TurbulenceProperty.name());
      withKineticEnergy = turbProp.isTwoEquationModel(ctx);
    }
    Expression comp = ExprUtil.identityMatrix(3, new SpaceDim[] { ctx.getSDim(model.geometry()) });
    

    Expression comp_final_h = bundle.pressureTerm.apply(Side).times(comp);
    if (withWallTerm) {
      comp_final_h = comp_final_h.plus(bundle.wallTerm.apply(Side));
    }
    if ((withKineticEnergy) && (isCompressible))
    {
      Expression highMax = ExprUtil.function("max", new Expression[] { bundle.dissipationTerm
        .apply(Side), new Expression("0") });
      comp_final_h = comp_final_h
        .plus(bundle.densityTerm
        .apply(Side).times(highMax).times("2/3").times(comp));
    }
    return comp_final_h;
  }
  
  /**
   * Reads the bundle's pressure, density, viscosity and velocity for the given side. Despite their
   * names, divergence_h holds the test form of the velocity gradient and vel holds the velocity
   * divergence. The result is mu*(grad + grad^T) + rho*p_test*I; compressible flow subtracts
   * 2/3*mu*div_test*I. Under RANS, muT is added before apply(Side).
   */
  public static Expression computeStressTerm(AppContext ctx, Appl2Model model, PhysicsFeature feature, ExpressionBundle bundle, String Side)
  {
    boolean isCompressible = (ctx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (ctx.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(TransportDB.Res.CompressibleMALT03.name()));
    

    TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
    if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      TurbulenceProperty turbProp = (TurbulenceProperty)ctx.getProp(TransportDB.Res.TurbulenceProperty.name());
      turbModel = turbProp.getRansModel(ctx);
    }
    SpaceDim sDim = ctx.getSDim(model.geometry());
    
    Expression p_h = bundle.pressureTerm.apply(Side);
    Expression rho_h = bundle.densityTerm.apply(Side);
    Expression viscosity_h = turbModel == TurbModelEnum.RANSModel.none ? bundle.viscosityTerm
      .apply(Side) : bundle.viscosityTerm.plus(
      model.getVariable(TransportDB.Var.muT)).apply(Side);
    

    Expression divergence_h = bundle.velocityTerm.apply(Side).gradient(sDim).test();
    Expression vel = bundle.velocityTerm.apply(Side).divergence(sDim);
    
    Expression p_h_comp = p_h.times(ExprUtil.identityMatrix(3, new SpaceDim[] {
      ctx.getSDim(model.geometry()) }));
    

    Expression sigma_h = viscosity_h.times(divergence_h
      .plus(divergence_h
      .transpose())).plus(p_h_comp.test().times(rho_h));
    if (isCompressible) {
      sigma_h = sigma_h
        .minus(new Expression("2/3").times(viscosity_h).times(vel.test()).times(ExprUtil.identityMatrix(3, new SpaceDim[] {
        ctx.getSDim(model.geometry()) })));
    }
    return sigma_h;
  }
  
  /**
   * Takes the mesh API variable on the feature's selection and negates it only for "up", so the
   * two sides get opposite signs.
   */
  private Expression upwindSide(Appl2Model model, AppContext ctx, PhysicsFeature feature)
  {
    Expression Dg_help = model.getApiVariable(VariableDB.ApiVar.a, "mesh", feature.selection());
    Expression upwind_dg = Dg_help;
    if (this.side.equals("up")) {
      upwind_dg = Dg_help.negate();
    }
    return upwind_dg;
  }
}
