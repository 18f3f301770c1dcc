/*
 * Builds the residual-based stabilization terms of a porous or Brinkman flow model and registers
 * them as model variables. defineVariables gathers model flags first: compressibility,
 * Stokes-Brinkman flow, transient analysis, 3D, axisymmetry, swirl and projection method. It then
 * assembles the stabilization parameters tau_c and tau_m, the hidden residuals res_u, res_v, res_w
 * and res_p, and the streamline and crosswind contributions. Everything after the flags is built
 * only when the streamline or crosswind property is active. defineDependencies ties those two
 * properties, plus ck, to the streamline-diffusion and crosswind-diffusion settings that
 * defineVariables later checks.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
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
import com.zentaria.physics.util.StabilizationUtil;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

/**
 * The superclass supplies propName(), which names the property this class reads and writes.
 */
public class StabilizationFeature
  extends StabilizationFeature3
{
  public StabilizationFeature(AppContext ctx)
    throws FlException
  {
    super(ctx, false, false);
  }
  
  /**
   * Defines nothing beyond local expressions when neither streamlinens nor crosswindns is active
   * on the property.
   */
  @Override
  public void defineVariables(Appl2Model m, final AppContext ctx, PhysicsFeature physicsFeat)
  {
    final PhysicsProp prop = ctx.getModelApplProp(propName());
    
    // When no physics feature is passed (null), the variables fall back to the whole mode's
    // selection.
    final LocalSelection sel = physicsFeat == null ? 
      ctx.getModelApplMode().selection() : physicsFeat.selection();
    
    final SpaceDim dim = ctx.getSDim(FrameType.spatial);
    final Frame frame = ctx.getFrame(FrameType.spatial);
    
    // Hidden, non-plotted variable settings shared by tau_c, tau_m, ck and the two stabilization
    // terms.
    VariableInfo vi = m.variableInfo().setHide(true).doPlot(false);
    
    // The && short-circuit reads the compressibility parameter only after confirming the property
    // exists. The flow counts as compressible only for the CompressibleMALT03 option.
    boolean compressible = (ctx.getProp(TransportDB.Res.CompressibilityProperty.name()) != null) && (ctx.getModelApplProp(TransportDB.Res.CompressibilityProperty
      .name()).getParamValue(TransportDB.Res.Compressibility.name()).getString()
      .equals(TransportDB.Res.CompressibleMALT03.name()));
    
    // A value of "1" removes the convective metric (emetric becomes 0) and clears the velocity
    // diagonal of each convective matrix.
    boolean stokesBrinkmanFlow = ctx.getModelApplProp(TransportDB.Res.StokesFlowProp
      .name()).getParamValue(TransportDB.Res.StokesBrinkmanProp.name()).getString().equals("1");
    
    boolean streamlineNSActive = prop.isActive(TransportDB.Var.streamlinens.name());
    boolean crosswindNSActive = prop.isActive(TransportDB.Var.crosswindns.name());
    
    boolean isTransient = m.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient });
    
    boolean is3D = ctx.getSDimMax() == 3;
    
    boolean isAxisymmetric = ctx.isAxisymmetric();
    // Swirl can be true only in axisymmetric models whose SwirlFlow string is "1". It decides
    // whether the porosity and friction vector keeps all three components or is reduced by
    // ExprUtil.planar.
    boolean isSwirlFlow = (isAxisymmetric) && (ctx.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (ctx.getModelApplProp(TransportDB.Res.SwirlFlow
      .name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1"));
    
    boolean oldTauCompressibleTurbulence = false;
    boolean isProjection;
    // Projection changes three things: u_t becomes the corrected velocity, the continuity coupling
    // entry becomes "1" instead of rho, and the time term uses bdf/prev instead of a time
    // derivative.
    if ((ctx.getEquationFormOperation() != null) && (ctx.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod)))
    {
      isProjection = true;
    }
    else
      isProjection = false;
    VariableRef u = m.getVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    VariableRef p = m.getVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    VariableRef u_t = u;
    if (isProjection)
    {
      u_t = m.getVariable(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
    }
    Expression[] u_c = ExprUtil.components(u);
    Expression[] u_t_c = ExprUtil.components(u_t);
    Expression[] u_t_GradUt = ExprUtil.components(u_t.withoutJacobian(new int[0]));
    Expression rho = m.getExpression(TransportDB.Var.rho);
    Expression mu = m.getExpression(TransportDB.Var.mu);
    Expression epsilon_p = m.getExpression(TransportDB.Var.epsilon_p);
    Expression kappabr = m.getExpression(TransportDB.Var.kappabr);
    Expression Qbr = m.getExpression(TransportDB.Var.Qbr);
    Expression x_sdim = dim.meshVelocity();
    Expression[] x_c = ExprUtil.components(x_sdim);
    Expression[] GradX = ExprUtil.components(x_sdim.withoutJacobian(new int[0]));
    // Subtracts the mesh velocity component by component, so the element metric is evaluated with
    // the velocity relative to a moving mesh.
    for (int i = 0; i < GradX.length; i++)
    {
      u_t_GradUt[i] = u_t_GradUt[i].minus(GradX[i]);
    }
    String suffix = frame.varNameSuffix();
    
    // Both metric names carry the spatial frame suffix, so they address that frame's metric
    // variables.
    String emetric2Str = "emetric2" + suffix;
    String emetricStr = "emetric" + suffix;
    
    Expression emetric = stokesBrinkmanFlow ? new Expression("0") : 
      ExprUtil.call(emetricStr, u_t_GradUt);
    
    Expression emetric2 = new Expression(emetric2Str);
    if (streamlineNSActive || crosswindNSActive)
    {
      Expression beta_T = new Expression("0");
      if (compressible)
      {
        // beta_T is (d rho/d p)/rho. For incompressible flow it stays 0, which zeroes the
        // pressure-pressure entry of tau_e.
        Expression DpRhoTtot = rho.diff(p).divide(rho);
        
        beta_T = m.defineVariable(TransportDB.Var.betaT, DpRhoTtot, sel, new Appl2Model.VarAssign[0]);
      }
      
      Expression lenFrame = StabilizationUtil.frameLength(frame, is3D);
      
      Expression mapC = StabilizationUtil.mappingFactor(ctx, m, u);
      
      Expression DfStab = m.getExpression(TransportDB.Var.DFstab);
      
      // Squares the sum of the Brinkman friction mu/kappabr, the source Qbr and DfStab, then
      // divides by 4. It is added under the square root of tau_m.
      Expression hmut = mu.divide(kappabr).plus(Qbr).plus(DfStab).pow("2").over("4");
      
      // Stabilization parameter of the continuity equation
      Expression tauC_expr_e = new Expression("4").times(mu.pow("2"))
        .divide(epsilon_p.times(rho).times(mapC).pow("2")).times(emetric2).plus(emetric)
        .divide(epsilon_p.pow("4")).pow("0.5").divide(lenFrame).apply("nojac").times("0.5");
      
      // Computed as 0.5*sqrt((4 mu^2/(eps rho mapC)^2 * emetric2 + emetric)/eps^4)/lenFrame. For
      // example, with mu=0 and eps=1 this reduces to 0.5*sqrt(emetric)/lenFrame.
      Expression tau_c = m.defineVariable(TransportDB.Var.tau_c, tauC_expr_e, sel, vi);
      
      // Stabilization parameter of the momentum equations
      Expression tauM_max = ExprUtil.call("max", new Expression[] { new Expression("timestep").pow("2"), 
        emetric.plus(mu.divide(rho).pow("2").times(emetric2)).reciprocal().times("2.5e-3") });
      
      // tau_m = 0.5/sqrt(transient + viscous + convective + hmut). Stationary studies drop the
      // transient term entirely.
      Expression tauM_expr_e = (isTransient ? rho.pow("2").divide(epsilon_p.pow("2")).divide(tauM_max) : 
        new Expression("0"))
        .plus(new Expression("4").times(mu.pow("2")).divide(epsilon_p.times(mapC).pow("2")).times(emetric2))
        .plus(rho.divide(epsilon_p).pow("2").times(emetric)).plus(hmut).pow("0.5").reciprocal().times("0.5").apply("nojac");
      Expression tau_m = m.defineVariable(TransportDB.Var.tau_m, tauM_expr_e, sel, vi);
      
      // Packed 4-slot vector: slot 0 holds tau_c and slots 1 to the velocity component count hold
      // tau_m, matching the pressure-then-velocity ordering used by the matrices below.
      Expression tau_sym = new Expression(dim, null, null, new int[] { 4 });
      
      tau_sym.component(new int[] { 0 }).setExpression(tau_c.toString()).setActive(true);
      for (int i = 1; i <= u_c.length; i++)
      {
        tau_sym.component(new int[] { i }).setExpression(tau_m.toString()).setActive(true);
      }
      // tau_e has rho/eps on the diagonal, except the pressure slot, which becomes rho*eps*beta_T.
      String[][] tau_e_arr = ExprUtil.identity(4, new SpaceDim[] { dim }).times(rho.divide(epsilon_p)).toStringMatrix(new int[0]);
      
      tau_e_arr[0][0] = rho.times(epsilon_p).times(beta_T).toString();
      Expression tau_e = new Expression(dim, null, tau_e_arr);
      
      String[][][] tau_uE_arr = new String[u_t_c.length][][];
      Expression[] tau_uE = new Expression[tau_uE_arr.length];
      // Each tau_uE[i] is tau_e scaled by u_i*eps. Entry [i+1][0] couples the pressure gradient
      // into momentum row i. Entry [0][i+1] couples velocity into continuity, with 1 under
      // projection and rho otherwise.
      for (int i = 0; i < u_c.length; i++)
      {
        tau_uE_arr[i] = tau_e.times(u_c[i]).times(epsilon_p).toStringMatrix(new int[0]);
        tau_uE_arr[i][(i + 1)][0] = "1";
        tau_uE_arr[i][0][(i + 1)] = (isProjection ? "1" : rho.toString());
        if (stokesBrinkmanFlow)
        {
          tau_uE_arr[i][1][1] = "0";
          tau_uE_arr[i][2][2] = "0";
          tau_uE_arr[i][3][3] = "0";
        }
        tau_uE[i] = new Expression(dim, null, tau_uE_arr[i]);
      }
      // Source vector in packed order: Qbr in the pressure slot, then the three components of the
      // volume force F.
      String[] tau_p_arr = new String[] { Qbr.toString(), null, null, null };
      
      Expression F = m.getExpression(TransportDB.Var.F);
      tau_p_arr[1] = F.toStringArray(new int[0])[0];
      tau_p_arr[2] = F.toStringArray(new int[0])[1];
      tau_p_arr[3] = F.toStringArray(new int[0])[2];
      Expression tau_p = new Expression(dim, null, tau_p_arr);
      
      Expression mu_eff = mu.divide(kappabr).plus(Qbr);
      
      String[][] tau_sigma_arr = ExprUtil.identity(4, new SpaceDim[] { dim }).times(mu_eff).toStringMatrix(new int[0]);
      
      // The pressure row of the viscous/reaction matrix has no diagonal term. Its velocity
      // diagonal is filled from DfStabarr below.
      tau_sigma_arr[0][0] = "0";
      Expression DfStabaxi = ExprUtil.zeroVector(dim);
      if (!isAxisymmetric)
      {
        // For planar models the porosity-gradient term is -rho/eps * grad(1/eps). It is skipped
        // for Stokes-Brinkman flow.
        if (!stokesBrinkmanFlow)
          DfStabaxi = rho.divide(epsilon_p).times(epsilon_p.reciprocal().gradient(dim)).negate();
      } else {
        if (!stokesBrinkmanFlow)
        {
          DfStabaxi = DfStabaxi.minus(rho.divide(epsilon_p).times(u.dot(epsilon_p.reciprocal().gradient(dim))));
        }
        // rho divided by the radial coordinate supplies the axisymmetric coupling entries. The
        // swirl entries are antisymmetric, one positive and one negated.
        Expression DfStabaxiTmp = rho.divide(new Expression(dim.getRadialAxis()));
        
        tau_sigma_arr[0][1] = DfStabaxiTmp.negate().toString();
        tau_sigma_arr[1][2] = DfStabaxiTmp.times(u.swirlComponent(new int[0])).divide(epsilon_p.pow("2")).toString();
        
        tau_sigma_arr[2][1] = DfStabaxiTmp.times(u.swirlComponent(new int[0])).divide(epsilon_p.pow("2")).negate().toString();
      }
      
      String[] DfStabarr = isSwirlFlow ? DfStabaxi.minus(mu_eff).minus(DfStab).toStringArray(new int[0]) : 
        ExprUtil.planar(DfStabaxi.minus(mu_eff).minus(DfStab)).toStringArray(new int[0]);
      
      tau_sigma_arr[1][1] = DfStabarr[0];
      tau_sigma_arr[2][2] = DfStabarr[1];
      tau_sigma_arr[3][3] = DfStabarr[2];
      Expression tau_sigma = new Expression(dim, null, tau_sigma_arr);
      
      // Packs pressure and the velocity components into one unknown vector, in the same slot order
      // as tau_e and tau_sigma.
      String[] u_t_arr = new String[4];
      u_t_arr[0] = p.toString().trim();
      for (int i = 1; i <= u_c.length; i++)
      {
        u_t_arr[i] = u.component(new int[] { i - 1 }).toString();
      }
      VariableRef u_t_p = new VariableRef(dim, ctx.getFrame(FrameType.spatial), u_t_arr);
      
      Expression u_U_prev_p_tau;
      // Under projection the time term uses bdf(p,1) for pressure and (u - prev(u_t,1))/timestep
      // for velocity.
      if (isProjection)
      {
        Expression p_tau_prev = ExprUtil.call("bdf", new Expression[] { p, new Expression("1") });
        Expression U_tau_prev = u.minus(ExprUtil.call("prev", new Expression[] { u_t, new Expression("1") })).over("timestep");
        
        String[] u_U_prev_p_arr = new String[4];
        u_U_prev_p_arr[0] = p_tau_prev.toString().trim();
        for (int i = 1; i <= u_c.length; i++)
        {
          u_U_prev_p_arr[i] = U_tau_prev.component(new int[] { i - 1 }).toString();
        }
        u_U_prev_p_tau = new Expression(dim, null, u_U_prev_p_arr);
      }
      else
      {
        u_U_prev_p_tau = u_t_p.timeDerivative(ctx.getSDim(FrameType.spatial));
      }
      
      Expression Gradp = p.gradient(dim);
      Expression Graduv = u.gradient(dim);
      
      // Builds the gradient of each unknown as a row (grad p first, then each row of grad u). The
      // transpose makes column i hold derivatives along coordinate i, which the loops below
      // extract.
      String[][] Graduv_p_sym_arr = new String[4][];
      Graduv_p_sym_arr[0] = Gradp.toStringArray(new int[0]);
      Graduv_p_sym_arr[1] = Graduv.toStringMatrix(new int[0])[0];
      Graduv_p_sym_arr[2] = Graduv.toStringMatrix(new int[0])[1];
      Graduv_p_sym_arr[3] = Graduv.toStringMatrix(new int[0])[2];
      Expression Graduv_p_sym = new Expression(dim, null, Graduv_p_sym_arr).transpose();
      
      // Same gradients of the test functions
      Expression Gradp_HS = p.test().gradient(dim);
      Expression Graduv_HS = u.test().gradient(dim);
      
      Graduv_p_sym_arr[0] = Gradp_HS.toStringArray(new int[0]);
      Graduv_p_sym_arr[1] = Graduv_HS.toStringMatrix(new int[0])[0];
      Graduv_p_sym_arr[2] = Graduv_HS.toStringMatrix(new int[0])[1];
      Graduv_p_sym_arr[3] = Graduv_HS.toStringMatrix(new int[0])[2];
      Expression Graduv_p_sym_HS = new Expression(dim, null, Graduv_p_sym_arr).transpose();
      
      // Multiplying by "0" in stationary studies keeps the vector's shape while removing the time
      // term.
      Expression res_v_taut = isTransient ? 
        tau_e.times(u_U_prev_p_tau) : 
        tau_e.times(u_U_prev_p_tau).times("0");
      
      // Adds the convective part of the residual: for each direction i, tau_uE[i] times the i-th
      // column of the gradient matrix.
      for (int i = 0; i < u_c.length; i++)
      {
        Expression tau_prv = new Expression(dim, null, 
          Graduv_p_sym.transpose().toStringArray(new int[] { i }));
        res_v_taut = res_v_taut.plus(tau_uE[i].times(tau_prv));
      }
      res_v_taut = res_v_taut.minus(tau_sigma.times(u_t_p));
      
      Expression GradW = Graduv.plus(Graduv.transpose());
      
      // Compressible flow subtracts 2/3 div(u) times the identity from the symmetric gradient
      // before taking its divergence.
      Expression div_u_U = compressible ? GradW.minus(u.divergence(dim).times(ExprUtil.identity(3, new SpaceDim[] { dim })).times("2/3")) : GradW;
      
      Expression Fcte = div_u_U.divergence(dim).times(mu).divide(epsilon_p);
      
      if (oldTauCompressibleTurbulence)
      {
        Fcte = div_u_U.times(mu).divide(epsilon_p).divergence(dim);
      }
      // Slot 0 is "0" because the continuity row carries no viscous term.
      String[] F_cted = { "0", ExprUtil.components(Fcte)[0].toString(), 
        ExprUtil.components(Fcte)[1].toString(), ExprUtil.components(Fcte)[2].toString() };
      
      // Residuals of the momentum equations
      Expression res_v_tau_cte = new Expression(dim, null, F_cted);
      // Slots 1 to 3 of this full residual become the momentum residuals. Slot 0 is replaced by
      // the separately built continuity residual.
      res_v_taut = res_v_taut.minus(res_v_tau_cte).minus(tau_p);
      Expression res_u_01 = new Expression(res_v_taut.toStringArray(new int[0])[1]);
      res_u_01 = res_u_01.forDimension(dim, ctx.getSDimMax());
      Expression res_u = m.defineVariable(TransportDB.Var.res_u, res_u_01, sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.HIDDEN });
      
      Expression res_v_02 = new Expression(res_v_taut.toStringArray(new int[0])[2]);
      res_v_02 = res_v_02.forDimension(dim, ctx.getSDimMax());
      Expression res_v = m.defineVariable(TransportDB.Var.res_v, res_v_02, sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.HIDDEN });
      
      Expression res_w = null;
      // A third momentum residual exists only in 3D or axisymmetric models. Otherwise res_w stays
      // null and is treated as 0 further down.
      if ((is3D) || (isAxisymmetric))
      {
        Expression res_w_03 = new Expression(res_v_taut.toStringArray(new int[0])[3]);
        res_w_03 = res_w_03.forDimension(dim, ctx.getSDimMax());
        res_w = m.defineVariable(TransportDB.Var.res_w, res_w_03, sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.HIDDEN });
      }
      // Residual of the continuity equation
      Expression res_v_p_r = isTransient ? 
        new Expression(rho.timeDerivative(ctx.getSDim(FrameType.spatial))) : 
        new Expression("0");
      // Continuity residual: d rho/dt (transient only) + rho div u, plus u·grad rho when
      // compressible.
      res_v_p_r = res_v_p_r.plus(rho.times(u.divergence(ctx.getSDim(FrameType.spatial))));
      if (compressible)
      {
        res_v_p_r = res_v_p_r.plus(u.dot(rho.gradient(dim)));
      }
      Expression res_v_p_00 = res_v_p_r.forDimension(dim, ctx.getSDimMax());
      Expression res_p = m.defineVariable(TransportDB.Var.res_p, res_v_p_00, sel, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.HIDDEN });
      
      // Test-function side of the streamline term: -tau_sigma^T applied to the test vector, plus
      // each convective matrix (with mesh velocity removed) times the matching column of test
      // gradients.
      Expression res_v_tau = tau_sigma.transpose().apply("nojac").dot(u_t_p.test()).negate();
      for (int i = 0; i < u_c.length; i++)
      {
        Expression divu_case_ii = tau_uE[i].minus(tau_e.times(x_c[i])).transpose().apply("nojac");
        Expression GradWi = new Expression(dim, null, Graduv_p_sym_HS.transpose().toStringArray(new int[] { i }));
        res_v_tau = res_v_tau.plus(divu_case_ii.times(GradWi));
      }
      if (streamlineNSActive)
      {
        // Unfilled slots default to "0", which covers the missing third component in 2D.
        String[] res_NS_str = ArrayUtil.filled(res_v_taut.toStringArray(new int[0]).length, "0");
        res_NS_str[0] = res_p.toString();
        res_NS_str[1] = res_u.toString();
        res_NS_str[2] = res_v.toString();
        if (res_w != null)
          res_NS_str[3] = res_w.toString();
        Expression res_NS = new Expression(dim, null, res_NS_str);
        // Streamline term = test side dotted with -(tau_sym ⊙ residual), each residual weighted by
        // its own tau.
        Expression streamline_res_v_expr = res_v_tau.dot(tau_sym.elementwise("*", res_NS).negate());
        m.defineVariable(TransportDB.Var.streamlinens, streamline_res_v_expr, sel, vi);
      }
      if (crosswindNSActive)
      {
        Expression gradU_rel = u.minus(x_sdim).gradient(dim);
        Expression sum = new Expression("1").divide(lenFrame);
        Expression Aux_c_k = m.getExpression(TransportDB.Var.gij);
        Expression gijij = m.getExpression(TransportDB.Var.gijij);
        // Ratio of |grad(u - x)|^2 to its metric-weighted counterpart through gij. The eps terms
        // keep both numerator and denominator above zero when the gradient vanishes.
        Expression piu_b_bsqrt = gradU_rel.doubleDot(gradU_rel)
          .plus(new Expression("eps").apply("sqrt"))
          .divide(gradU_rel.dot(Aux_c_k).dot(gradU_rel.transpose()).trace()
          .plus(new Expression("eps").times(gijij).apply("sqrt")));
        
        // h_elem = sqrt(|u - x|^2 + ((friction + Qbr + DfStab) * eps^2/rho)^2 / (4 lenFrame)), a
        // velocity scale that stays positive when the flow is at rest.
        Expression h_elem = u.withoutJacobian(new int[0]).minus(x_sdim.withoutJacobian(new int[0]))
          .dot(u.withoutJacobian(new int[0]).minus(x_sdim.withoutJacobian(new int[0])))
          .plus(mu.divide(kappabr).plus(Qbr).plus(DfStab).times(epsilon_p.pow("2")).divide(rho).pow("2").times(sum).over("4")).apply("sqrt");
        
        // Combines the scaled continuity residual with the tau_m-weighted momentum residuals as
        // the square root of the sum of squares.
        Expression cTaud1aux2 = res_p.times("0.5").divide(lenFrame.apply("sqrt").dot(rho));
        Expression res_u_tau = tau_m.dot(res_u);
        Expression res_v_tau_m = tau_m.dot(res_v);
        Expression res_w_tau = tau_m.dot(res_w != null ? res_w : new Expression("0"));
        cTaud1aux2 = cTaud1aux2.pow("2").plus(res_u_tau.pow("2")).plus(res_v_tau_m.pow("2")).plus(res_w_tau.pow("2"))
          .apply("sqrt");
        
        // The user-entered ck string becomes a variable on the mode selection.
        Expression crosswind_ck = m.defineVariable(TransportDB.Var.ck, new Expression(ctx.getModelApplProp(propName()).getString(TransportDB.Var.ck.name())), ctx.getModelApplMode().selection(), vi);
        
        // cTaud1 = 0.5 * min(ck*residual norm, h_elem) * min(sqrt(ratio), rho mapC h_elem/(4 mu
        // eps)). "nojac" keeps it out of the Jacobian.
        Expression cTaud1 = new Expression("0.5").times(ExprUtil.call("min", new Expression[] { crosswind_ck.times(cTaud1aux2), h_elem.forDimension(dim, ctx.getSDimMax()) })).times(ExprUtil.call("min", new Expression[] { piu_b_bsqrt.apply("sqrt"), rho.times(mapC).times(h_elem).over("4").divide(mu).divide(epsilon_p) })).apply("nojac");
        
        Expression v_tau_p_b = Graduv_p_sym_HS.dot(tau_e.dot(Graduv_p_sym.transpose()));
        
        // Crosswind term = -cTaud1 times the double contraction of gij with the
        // test-gradient/tau_e/trial-gradient product.
        Expression ressNSguc = cTaud1.negate().times(Aux_c_k).doubleDot(v_tau_p_b);
        m.defineVariable(TransportDB.Var.crosswindns, ressNSguc, sel, vi);
      }
    }
  }
  
  /**
   * Each variable property is switched on only when its diffusion setting equals "1". ck follows
   * the crosswind setting because only the crosswind block reads it.
   */
  @Override
  public void defineDependencies(PropertyBuilder pb, AppContext ctx)
  {
    pb.addProperty(TransportDB.Var.streamlinens
      .name(), TransportDB.Res.StreamlineDiffusion.name(), new String[] { "1" }, false);
    pb.addProperty(TransportDB.Var.crosswindns
      .name(), TransportDB.Res.CrosswindDiffusion.name(), new String[] { "1" }, false);
    pb.addProperty(TransportDB.Var.ck
      .name(), TransportDB.Res.CrosswindDiffusion.name(), new String[] { "1" }, false);
  }
}
