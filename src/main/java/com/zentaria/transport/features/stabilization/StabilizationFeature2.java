/*
 * Builds the symbolic stabilization terms for a two-phase flow system whose eight unknowns are
 * stacked as pressure, three continuous-phase velocity components, three dispersed-phase velocity
 * components and the dispersed volume fraction. defineVariables assembles the per-row tau
 * parameters, a density matrix, convection Jacobians, an interphase coupling matrix and the strong
 * residual of each equation. Depending on two property flags, it then adds a streamline term,
 * crosswind terms or both, each registered as a hidden model variable. defineEquations later reads
 * those variables back by name and adds them as weak contributions, so it relies on
 * defineVariables having run first under the same flags. The fields carry the spatial dimension,
 * metric and frame-velocity expressions that the helper stabSigma reuses.
 */
package com.zentaria.transport.features.stabilization;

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
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.physics.util.StabilizationUtil;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.methods.ArrayUtil;

/**
 * Adds streamline and crosswind stabilization variables for the two-phase
 * equations (continuous and dispersed phase velocities, pressure and
 * dispersed phase volume fraction).
 */
public class StabilizationFeature2 implements ModelHook, PhysicsHook
{
  /**
   * Set at the start of defineVariables; stabSigma and every gradient or divergence below are
   * taken in this dimension.
   */
  protected SpaceDim spatialDim;

  /**
   * Read from the model only inside the crosswind branch of defineVariables; stabSigma divides by
   * forms built from them, so it is only called after they are assigned there.
   */
  protected Expression gij , gijij;
  /**
   * Holds the spatial frame velocity returned by frameVelocity(), not a distance; it is subtracted
   * from the phase velocities and from the test-side Jacobians so that scales use velocity
   * relative to the frame.
   */
  protected Expression wallDistance;
  /**
   * Resolved in defineVariables; the velocity with an empty suffix array is the continuous phase
   * and the one with suffix "d" is the dispersed phase.
   */
  protected VariableRef velocity, velocityDispersed, pressure, volumeFraction;

  /**
   * Builds every stabilization variable in one pass; order matters because later strings refer to
   * earlier defined variables such as tau_c or res_uc through their toString names.
   */
  public void defineVariables(Appl2Model model,AppContext appCtx,PhysicsFeature phys)
  {
    PhysicsProp prop = appCtx.getModelApplProp(TransportDB.Res.SystemStabilization.name());
    LocalSelection selection = phys.selection();

    spatialDim = appCtx.getSDim(FrameType.spatial);
    // These two flags choose which of the streamline and crosswind branches run; defineEquations
    // tests the same property names to decide what to add.
    boolean dispE = prop.isActive(TransportDB.Var.streamlineee.name());
    boolean crossW = prop.isActive(TransportDB.Var.crosswindee.name());
    // When a transient analysis exists, the tau parameters gain 1/timestep^2 terms and the
    // residual keeps its time-derivative term.
    boolean transientFlag = model.hasAnalysis(new AnalysisID[] { ComAnalysisID.Transient });
    boolean axisym = appCtx.isAxisymmetric();
    // Combined with axisym to decide whether the third velocity rows get their own residual
    // variables.
    boolean is3D = appCtx.getSDimMax() == 3;
    // True only when a DispersedPhase property exists and its string equals the SolidParticles
    // name; if the property is absent the condition short-circuits to false without reading it.
    // When true, the dispersed momentum terms include Psolid and divide the viscous stress by
    // phidPos.
    boolean cavtdFlag = appCtx.getProp(TransportDB.Res.DispersedPhase.name())!=null ? appCtx.getModelApplProp(TransportDB.Res.DispersedPhase.name()).getString(TransportDB.Res.DispersedPhase.name()).equals(TransportDB.Res.SolidParticles.name()): false;
    // Shared variable settings for the defined stabilization variables: hidden and not plotted.
    VariableInfo hidden_var = model.newVariableInfo().setHide(true).doPlot(false).setEncrypt(true);

    velocity = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    velocityDispersed = model.dependentVariable(PhysicalQuantityID.VELOCITY,new String[] { "d" });
    pressure = model.dependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    volumeFraction = model.dependentVariable(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, new String[0]);

    // Slip velocity components; they appear only in the continuity row of the residual Jacobian,
    // in the volume-fraction column.
    Expression[] uslip = ExprUtil.componentsOf(model.variable(TransportDB.Var.uslip));
    Expression phidReg = model.variable(TransportDB.Var.phidReg);
    Expression phic = model.variable(TransportDB.Var.phic);
    Expression phidPos = model.variable(TransportDB.Var.phidPos);
    Expression phicPos = model.variable(TransportDB.Var.phicPos);

    Expression[] u = ExprUtil.componentsOf(velocity);
    Expression[] ux = ExprUtil.componentsOf(velocity.derivatives(new int[0]));
    Expression[] ud = ExprUtil.componentsOf(velocityDispersed);
    Expression[] udx = ExprUtil.componentsOf(velocityDispersed.derivatives(new int[0]));
    // Gradient of the mixture velocity phic*u + phidReg*ud, used only for the metric term in
    // tau_c.
    Expression[] umixGrad = ExprUtil.componentsOf(velocity.times(phic).plus(velocityDispersed.times(phidReg)).derivatives(new int[0]));

    Frame fr = appCtx.getFrame(FrameType.spatial);
    wallDistance = spatialDim.frameVelocity();
    Expression[] Rd = ExprUtil.componentsOf(wallDistance);
    Expression[] Rdd = ExprUtil.componentsOf(wallDistance.derivatives(new int[0]));
    // velocity gradients relative to the frame
    for (int i = 0; i < ux.length; i++)
    {
      ux[i] = ux[i].minus(Rdd[i]);
      udx[i] = udx[i].minus(Rdd[i]);
      umixGrad[i] = umixGrad[i].minus(Rdd[i]);
    }

    // The frame suffix is appended to the function names, so a suffix S yields the calls emetricS
    // and emetric2S evaluated by the expression engine.
    String varNumPostfix = fr.varNameSuffix();
    String emetric2Name = "emetric2" + varNumPostfix;
    String emetricName = "emetric" + varNumPostfix;

    //Create the stabilization parameters matrix
    int stabDim = 8;
    Expression rhoc = model.variable(TransportDB.Var.rhoc);
    Expression rhod = model.variable(TransportDB.Var.rhod);
    // Mixture density weighted with phic and phidReg; used in tau_c and in the crosswind k_term.
    Expression rhomixReg = rhoc.times(phic).plus(rhod.times(phidReg));

    Expression muc = model.variable(TransportDB.Var.muc);
    Expression mud = model.variable(TransportDB.Var.mud);
    Expression nuB = model.variable(TransportDB.Var.nuB);
    Expression mumixPos = muc.times(phic).plus(mud.times(phidPos));

    Expression visscReg = model.variable(TransportDB.Var.visStressc);
    Expression visdReg = model.variable(TransportDB.Var.visStressd);
    Expression viscoeff = model.spatialVariable(TransportDB.Var.betaE,spatialDim);
    Expression zero = new Expression("0");
    Expression fromSFr = StabilizationUtil.metricTrace(fr,is3D);
    // The metric trace is stored as hidden variable trgij and serves as a divisor in tau_c and in
    // the crosswind scales.
    Expression trgij = model.defineVariable(TransportDB.Var.trgij,fromSFr,selection,hidden_var);

    Expression umag = StabilizationUtil.velocityMagnitude(appCtx,model,velocity);
    Expression emetric_c = ExprUtil.call(emetricName,ux);
    Expression emetric_d = ExprUtil.call(emetricName,udx);
    Expression emetric_mix = ExprUtil.call(emetricName,umixGrad);
    Expression emetric2 = new Expression(emetric2Name);
    Expression TmFrac = new Expression("timestep").pow("2");

    // Evaluates to 0.5*sqrt(4*mumixPos^2/(rhomixReg*umag)^2*emetric2 + emetric_mix)/trgij.
    // Example: mu=1, rho=1, umag=2, emetric2=1, emetric_mix=0 and trgij=1 give sqrt(1)=1, then
    // 0.5.
    Expression tau_c_ArgExpr = new Expression("4").times(mumixPos.pow("2")).over(rhomixReg.times(umag).pow("2")).times(emetric2).plus(emetric_mix).pow("0.5").over(trgij).apply("nojac").scale("0.5");
    Expression tau_c = model.defineVariable(TransportDB.Var.tau_c, tau_c_ArgExpr, selection, hidden_var);
    // Evaluates to 0.5/sqrt(rhoc^2/dt^2 + 4*muc^2*emetric2 + rhoc^2*emetric_c +
    // (betaE*phidReg/phicPos/2)^2), with the dt term only when transient. Example: steady, muc=0,
    // rhoc=1, emetric_c=4 and no coupling give 0.5/sqrt(4)=0.25.
    Expression tau_uc_ArgExpr = (transientFlag ? rhoc.pow("2").over(TmFrac) : new Expression("0")).plus(new Expression("4").times(muc.pow("2")).times(emetric2)).plus(rhoc.pow("2").times(emetric_c)).plus(viscoeff.times(phidReg).over(phicPos).divide("2").pow("2")).pow("0.5").inverse().scale("0.5").apply("nojac");
    Expression tau_uc = model.defineVariable(TransportDB.Var.tau_mc, tau_uc_ArgExpr, selection, hidden_var);
    // Vector of eight tau values, one per unknown row; it multiplies the residual element-wise in
    // the streamline term.
    Expression temp_diag = new Expression(spatialDim, null, null, new int[] { stabDim });
    temp_diag.element(new int[] { 0 }).setExpression(tau_c.toString()).setEnabled(true);
    for (int i = 1; i <= 3; i++)
      temp_diag.element(new int[] { i }).setExpression(tau_uc.toString()).setEnabled(true);

    // Dispersed analogue of tau_uc; the coupling term here is betaE/2 without the phase ratio, and
    // eps is added before the root so the denominator stays positive when all other terms vanish.
    Expression tau_ud_ArgExpr = (transientFlag ? rhod.pow("2").over(TmFrac) : new Expression("0")).plus(new Expression("4").times(mud.pow("2")).times(emetric2)).plus(rhod.pow("2").times(emetric_d)).plus(viscoeff.divide("2").pow("2")).add("eps").pow("0.5").inverse().scale("0.5").apply("nojac");
    Expression tau_ud = model.defineVariable(TransportDB.Var.tau_md, tau_ud_ArgExpr, selection, hidden_var);
    for (int i = 4; i <= 6; i++)
      temp_diag.element(new int[] { i }).setExpression(tau_ud.toString()).setEnabled(true);

    // tau_d = 1/sqrt(4/dt^2 + 4*emetric_d + eps), with no 0.5 factor. Example: steady with
    // emetric_d=1 gives about 1/sqrt(4)=0.5.
    Expression tau_d_ArgExpr = (transientFlag ? new Expression("4").over(TmFrac) : new Expression("0")).plus(emetric_d.scale("4")).plus(new Expression("eps"));
    Expression tau_d = model.defineVariable(TransportDB.Var.tau_phid, tau_d_ArgExpr.pow("0.5").inverse().apply("nojac"), selection, hidden_var);
    temp_diag.element(new int[] { 7 }).setExpression(tau_d.toString()).setEnabled(true);

    //Create the block diagonal matrix of the densities
    String[][] temp_blkDiag = ExprUtil.identity(stabDim, new SpaceDim[] { spatialDim }).componentMatrix(new int[0]);
    temp_blkDiag[0][0] = "0";
    for (int i = 1; i <= u.length; i++)
      temp_blkDiag[i][i] = rhoc.toString();
    for (int i = u.length + 1; i <= u.length + ud.length; i++)
      temp_blkDiag[i][i] = rhod.toString();
    Expression rho_blkDiag = new Expression(spatialDim, null, temp_blkDiag);
    // The Jacobians are defined as 3D string arrays and converted to matrices below
    String[][][] temp_blkAc = new String[u.length][][];
    String[][][] temp_blkBd = new String[u.length][][];
    Expression[] jac_u_phi_matrix = new Expression[temp_blkAc.length];
    Expression[] jac_ud_phi_matrix = new Expression[temp_blkBd.length];
    // Product of two comparisons, so it is 1 only when the volume fraction lies in [0,1] and 0
    // otherwise; it gates the slip term.
    Expression phi_upd = volumeFraction.binaryOp(">=", new Expression("0")).times(volumeFraction.binaryOp("<=", new Expression("1")));
    for (int i = 0; i < u.length; i++)
    {
      // Each matrix starts as the density diagonal times ud[i], then its diagonal and coupling
      // entries are overwritten. Pressure-column entries [i+1][0] and [i+4][0] add the pressure
      // gradient to momentum row i, and row 0 holds phic, phidReg and the gated slip term for
      // continuity.
      temp_blkAc[i] = rho_blkDiag.times(ud[i]).componentMatrix(new int[0]);
      for (int ii = 1; ii <= 3; ii++)
        temp_blkAc[i][ii][ii] = rhoc.times(u[i]).toString();
      for (int ii = 4; ii < 6; ii++)
        temp_blkAc[i][ii][ii] = rhod.times(ud[i]).toString();
      temp_blkAc[i][i + 1][0] = "1".toString();
      temp_blkAc[i][i + 4][0] = "1".toString();
      temp_blkAc[i][0][i + 1] = phic.toString();
      temp_blkAc[i][0][i + 4] = phidReg.toString();
      temp_blkAc[i][0][7]= phi_upd.times(uslip[i]).toString();

      // Same pattern as temp_blkAc, but the pressure column carries rhoc and rhod and there is no
      // slip entry.
      temp_blkBd[i] = rho_blkDiag.times(ud[i]).componentMatrix(new int[0]);
      for (int ii = 1; ii <= 3; ii++)
        temp_blkBd[i][ii][ii] = rhoc.times(u[i]).toString();
      for (int ii = 4; ii < 6; ii++)
        temp_blkBd[i][ii][ii] = rhod.times(ud[i]).toString();
      temp_blkBd[i][i + 1][0] = rhoc.toString();
      temp_blkBd[i][i + 4][0] = rhod.toString();
      temp_blkBd[i][0][i + 1] = phic.toString();
      temp_blkBd[i][0][i + 4] = phidReg.toString();
      jac_u_phi_matrix[i] = new Expression(spatialDim, null, temp_blkAc[i]);
      jac_ud_phi_matrix[i] = new Expression(spatialDim, null, temp_blkBd[i]);
    }

    // interphase coupling block matrix
    String[][] temp_viscoBlk = ExprUtil.identity(stabDim, new SpaceDim[] { spatialDim }).scale("0").componentMatrix(new int[0]);
    for (int i = 0; i < u.length; i++)
    {
      temp_viscoBlk[i + 1][i + 1] = viscoeff.times(phidReg).over(phicPos).negate().toString();
      temp_viscoBlk[i + 1][i + 4] = viscoeff.times(phidReg).over(phicPos).toString();
      temp_viscoBlk[i + 4][i + 4] = viscoeff.negate().toString();
      temp_viscoBlk[i + 4][i + 1] = viscoeff.toString();

    }
    Expression C_blk = new Expression(spatialDim, null, temp_viscoBlk);

    //Construct the Right Hand Side terms
    Expression g = model.variable(TransportDB.Var.g);
    // Source vector in the eight-row layout; row 0 stays "0", so continuity has no source.
    String[] fVec = { "0", "0", "0", "0", "0", "0", "0", "0" };

    Expression rho_c_grav = rhoc.times(g);
    Expression rho_d_grav = rhod.times(g);
    // Gravity plus visscReg times the gradient of log(phicPos).
    Expression visc_c_term = rho_c_grav.plus(visscReg.times((phicPos.apply("log").gradient(spatialDim))));
    Expression visc_d_term;

    if (cavtdFlag)
      visc_d_term = rho_d_grav.minus(model.variable(TransportDB.Var.Psolid).over(phidPos)).plus(visdReg.times(phidPos.apply("log").gradient(spatialDim)).over(phidPos));
    else
      visc_d_term = rho_d_grav.plus(visdReg.times(phidPos.apply("log").gradient(spatialDim)));
    Expression visc_c_term_full = visc_c_term.plus(model.variable(TransportDB.Var.Fc));
    Expression visc_d_term_full = visc_d_term.plus(model.variable(TransportDB.Var.Fd));
    // Copies exactly three components of each force vector, so these expressions must expose three
    // components.
    fVec[1] = visc_c_term_full.components(new int[0])[0];
    fVec[2] = visc_c_term_full.components(new int[0])[1];
    fVec[3] = visc_c_term_full.components(new int[0])[2];
    fVec[4] = visc_d_term_full.components(new int[0])[0];
    fVec[5] = visc_d_term_full.components(new int[0])[1];
    fVec[6] = visc_d_term_full.components(new int[0])[2];
    // Row 7 source is -phi_d*div(u_d).
    fVec[7] = velocityDispersed.divergence(spatialDim).times(volumeFraction).negate().toString();
    Expression fVexpr = new Expression(spatialDim, null, fVec);

    // var = {p, u_c, u_d, phi_d}
    String[] temp_var = { "0", "0", "0", "0", "0", "0", "0", "0" };
    temp_var[0] = pressure.toString().trim();
    
    for (int i = 1; i <= u.length; i++)
      temp_var[i] = velocity.element(new int[] { i - 1 }).toString();
    for (int i = 4; i <= 6; i++)
      temp_var[i] = velocityDispersed.element(new int[] { i - 4 }).toString();
    temp_var[7] = volumeFraction.toString();

    //Stabilization variables
    VariableRef U = new VariableRef(spatialDim, appCtx.getFrame(FrameType.spatial), temp_var);
    Expression Us = U.timeDerivative(appCtx.getSDim(FrameType.spatial));

    Expression pressureGrad = pressure.gradient(spatialDim);
    Expression velocityGrad = velocity.gradient(spatialDim);
    Expression velocityDispersedGrad = velocityDispersed.gradient(spatialDim);
    Expression volumeFractionGrad = volumeFraction.gradient(spatialDim);

    // Rows follow the unknown layout and columns the spatial directions; the transposed result has
    // one row per direction.
    String[][] temp_gp = new String[stabDim][u.length];
    String[][] temp_gu = new String[stabDim][u.length];
    String[][] temp_phi_u = new String[stabDim][u.length];
    String[][] temp_phi_ud = new String[stabDim][u.length];
    temp_gp[0] = pressureGrad.components(new int[0]);
    temp_gp[1] = velocityGrad.componentMatrix(new int[0])[0];
    temp_gp[2] = velocityGrad.componentMatrix(new int[0])[1];
    temp_gp[3] = velocityGrad.componentMatrix(new int[0])[2];
    temp_gp[4] = velocityDispersedGrad.componentMatrix(new int[0])[0];
    temp_gp[5] = velocityDispersedGrad.componentMatrix(new int[0])[1];
    temp_gp[6] = velocityDispersedGrad.componentMatrix(new int[0])[2];
    temp_gp[7] = volumeFractionGrad.components(new int[0]);
    Expression gp = new Expression(spatialDim, null, temp_gp).transpose();

    // gradients of the test functions
    Expression pressureTestGrad = pressure.test().gradient(spatialDim);
    Expression velocityTestGrad = velocity.test().gradient(spatialDim);
    Expression velocityDispersedTestGrad = velocityDispersed.test().gradient(spatialDim);
    Expression volumeFractionTestGrad = volumeFraction.test().gradient(spatialDim);
    temp_gp[0] = pressureTestGrad.components(new int[0]);
    temp_gp[1] = velocityTestGrad.componentMatrix(new int[0])[0];
    temp_gp[2] = velocityTestGrad.componentMatrix(new int[0])[1];
    temp_gp[3] = velocityTestGrad.componentMatrix(new int[0])[2];
    temp_gp[4] = velocityDispersedTestGrad.componentMatrix(new int[0])[0];
    temp_gp[5] = velocityDispersedTestGrad.componentMatrix(new int[0])[1];
    temp_gp[6] = velocityDispersedTestGrad.componentMatrix(new int[0])[2];
    temp_gp[7] = volumeFractionTestGrad.components(new int[0]);

    // Keeps only the pressure and continuous-velocity test gradients, with zero rows elsewhere;
    // feeds the continuous crosswind term.
    temp_gu[0] = pressureTestGrad.components(new int[0]);
    temp_gu[1] = velocityTestGrad.componentMatrix(new int[0])[0];
    temp_gu[2] = velocityTestGrad.componentMatrix(new int[0])[1];
    temp_gu[3] = velocityTestGrad.componentMatrix(new int[0])[2];
    temp_gu[4] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_gu[5] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_gu[6] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_gu[7] = new Expression("0").gradient(spatialDim).components(new int[0]);

    // Keeps the pressure and dispersed-velocity test gradients; feeds the dispersed crosswind
    // term.
    temp_phi_u[0] = pressureTestGrad.components(new int[0]);
    temp_phi_u[1] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_u[2] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_u[3] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_u[4] = velocityDispersedTestGrad.componentMatrix(new int[0])[0];
    temp_phi_u[5] = velocityDispersedTestGrad.componentMatrix(new int[0])[1];
    temp_phi_u[6] = velocityDispersedTestGrad.componentMatrix(new int[0])[2];
    temp_phi_u[7] = new Expression("0").gradient(spatialDim).components(new int[0]);

    // Keeps only the volume-fraction test gradient; feeds the crosswind term defined as
    // crosswindee_dpt.
    temp_phi_ud[0] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[1] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[2] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[3] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[4] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[5] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[6] = new Expression("0").gradient(spatialDim).components(new int[0]);
    temp_phi_ud[7] = volumeFractionTestGrad.components(new int[0]);

    Expression gpTest =  new Expression(spatialDim, null, temp_gp).transpose();
    Expression gu =  new Expression(spatialDim, null, temp_gu).transpose();
    Expression gd =  new Expression(spatialDim, null, temp_phi_u).transpose();
    Expression gud_umat =  new Expression(spatialDim, null, temp_phi_ud).transpose();
    // In steady runs the time term is scaled to zero instead of dropped, so resExpr keeps its
    // vector shape for the additions below.
    Expression resExpr = transientFlag ? rho_blkDiag.times(Us) : rho_blkDiag.times(Us).scale("0");
    // Adds sum over i of A_i times column i of the gradient matrix, i.e. A_i dU/dx_i.
    for (int i = 0; i < u.length; i++)
      resExpr = resExpr.plus(jac_u_phi_matrix[i].times(new Expression(spatialDim, null, gp.transpose().components(new int[] { i }))));
    // Subtracts the coupling matrix applied to the unknown vector.
    resExpr = resExpr.minus(C_blk.times(U));

    Expression resVisStress_c = model.spatialVariable(TransportDB.Var.visStressc, spatialDim).divergence(spatialDim);
    Expression resVisStress_d;

    if (cavtdFlag)
      resVisStress_d = model.spatialVariable(TransportDB.Var.visStressd, spatialDim).over(phidPos).divergence(spatialDim);
    else
      resVisStress_d = model.spatialVariable(TransportDB.Var.visStressd, spatialDim).divergence(spatialDim);

    // Diffusion of the volume fraction with coefficient nuB; it fills row 7 of the viscous vector
    // below.
    Expression resVisVeloInf = nuB.times(volumeFraction.gradient(spatialDim)).divergence(spatialDim);

    // Final strong residual: time and convection terms minus coupling, viscous divergences (row 0
    // zero) and sources.
    Expression res = resExpr.minus(new Expression(spatialDim, null, new String[] { "0", ExprUtil.componentsOf(resVisStress_c)[0].toString(), ExprUtil.componentsOf(resVisStress_c)[1].toString(), ExprUtil.componentsOf(resVisStress_c)[2].toString(), ExprUtil.componentsOf(resVisStress_d)[0].toString(), ExprUtil.componentsOf(resVisStress_d)[1].toString(), ExprUtil.componentsOf(resVisStress_d)[2].toString(), resVisVeloInf.toString() })).minus(fVexpr);

    // A row index of -1 marks a third component that has no residual variable; then the matching
    // residual stays the literal expression 0.
    int ucRow = 1, vcRow = 2, wcRow = -1;
    Expression resUcExpr = new Expression(res.components(new int[0])[ucRow]);
    Expression res_uc = model.assignVariable(TransportDB.Var.res_uc, resUcExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });
    Expression resVcExpr = new Expression(res.components(new int[0])[vcRow]);
    Expression res_vc = model.assignVariable(TransportDB.Var.res_vc, resVcExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });
    Expression res_wc = new Expression("0");
    // A third velocity residual is assigned only in 3D or axisymmetric models.
    if (is3D || axisym)
    {
      wcRow = 3;
      Expression resWcExpr = new Expression(res.components(new int[0])[wcRow]);
      res_wc = model.assignVariable(TransportDB.Var.res_wc, resWcExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });
    }

    int udRow = 4, vdRow = 5, wdRow = -1;
    Expression resUdExpr = new Expression(res.components(new int[0])[udRow]);
    Expression res_ud = model.assignVariable(TransportDB.Var.res_ud, resUdExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });
    Expression resVdExpr = new Expression(res.components(new int[0])[vdRow]);
    Expression res_vd = model.assignVariable(TransportDB.Var.res_vd, resVdExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });
    Expression res_wd = new Expression("0");
    if (is3D || axisym)
    {
      wdRow = 6;
      Expression resWdExpr = new Expression(res.components(new int[0])[wdRow]);
      res_wd = model.assignVariable(TransportDB.Var.res_wd, resWdExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });
    }

    // The pressure residual is not taken from row 0 of res; it is the divergence of phic*u plus
    // phidReg*ud.
    Expression phicTerm = phic.times(velocity).divergence(spatialDim);
    Expression phidTerm = phidReg.times(velocityDispersed).divergence(spatialDim);
    Expression totalFluxTermExpr = phicTerm.plus(phidTerm);
    Expression resPressureExpr = totalFluxTermExpr;
    Expression res_pressure = model.assignVariable(TransportDB.Var.res_p, resPressureExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });

    int phidRow = 7;
    Expression resPhidExpr = new Expression(res.components(new int[0])[phidRow]);
    Expression res_phid = model.assignVariable(TransportDB.Var.res_phid, resPhidExpr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.residual });

    // Test-side operator: minus C transposed applied to the test vector, plus for each direction
    // the transposed (B_i minus density times frame velocity component) applied to the test
    // gradient column i.
    Expression A1 = C_blk.transpose().apply("nojac").dot(U.test()).negate();
    for (int i = 0; i < u.length; i++)
    {
      A1 = A1.plus(jac_ud_phi_matrix[i].minus(rho_blkDiag.times(Rd[i])).transpose().apply("nojac").times(new Expression(spatialDim, null, gpTest.transpose().components(new int[] { i }))));
    }

    // Builds a vector of residual variable names in row order; rows without a residual remain "0"
    // from ArrayUtil.filled. It multiplies that vector element-wise by the tau vector, negates it
    // and dots it with A1.
    if (dispE)
    {
      String[] tempRv = ArrayUtil.filled(res.components(new int[0]).length, "0");
      tempRv[0] = res_pressure.toString();
      tempRv[ucRow] = res_uc.toString();
      tempRv[vcRow] = res_vc.toString();
      if (wcRow != -1)
        tempRv[wcRow] = res_wc.toString();
      tempRv[udRow] = res_ud.toString();
      tempRv[vdRow] = res_vd.toString();
      if (wdRow != -1)
        tempRv[wdRow] = res_wd.toString();
      tempRv[phidRow] = res_phid.toString();

      Expression streamlineee = A1.dot(temp_diag.binaryOp("*", new Expression(spatialDim, null, tempRv)).negate());
      model.defineVariable(TransportDB.Var.streamlineee, streamlineee, selection, hidden_var);
    }

    if (crossW)
    {
      gijij = model.variable(TransportDB.Var.gijij );
      gij = model.variable(TransportDB.Var.gij);

      //cR_term
      Expression cR_term = emetricxEx(fr,ux);
      // cR = sqrt((emetric(ux) + (betaE*phidReg/(phicPos*rhoc))^2/4)/trgij).
      cR_term = cR_term.plus(viscoeff.times(phidReg).over(phicPos).over(rhoc).pow("2").divide("4")).over(trgij);
      Expression cR = cR_term.apply("sqrt");

      //alfa_term
      Expression alfa_term = stabSigma(velocity.minus(wallDistance));
    
      //cDptR_term
      Expression emetric_dpt = emetricxEx(fr,udx);
      Expression cDptR_term = emetric_dpt.plus(viscoeff.over(rhod).pow("2").divide("4")).over(trgij);
      Expression cDptR = cDptR_term.apply("sqrt");

      //alfaDpt_term
      Expression alfaDpt_term = stabSigma(velocityDispersed.minus(wallDistance));

      //k_term
      Expression k_term = res_pressure.scale("0.5").over(trgij.apply("sqrt").times(rhomixReg));
      
      // Per-component tau times residual; in 2D planar models res_wc and res_wd are the literal 0,
      // so their products contribute nothing.
      Expression tau_mc_uc  = tau_uc.dot(res_uc);
      Expression tau_mc_vc  = tau_uc.dot(res_vc);
      Expression tau_mc_wc  = tau_uc.dot(res_wc!=null?res_wc:new Expression("0"));
      Expression tau_mc_ud  = tau_ud.dot(res_ud);
      Expression tau_mc_vd  = tau_ud.dot(res_vd);
      Expression tau_mc_wd  = tau_ud.dot(res_wd!=null?res_wd:new Expression("0"));
      // Density matrix times the transposed gradient of the unknowns, shared by all three
      // crosswind terms.
      Expression gmu_umat_gp = rho_blkDiag.dot(gp.transpose());
      
      String h_str = "h" + varNumPostfix;
      
      Expression his = stabSigma(volumeFraction);
      Expression CH_term = emetric_dpt.plus(velocityDispersed.divergence(spatialDim).pow("2").divide("4")).over(trgij);
      Expression CH = CH_term.apply("sqrt");
      
      Expression sigmaPhidInv = new Expression("1").scale("0.5");
      // The square followed by sqrt gives an absolute value: |0.5*res_phid/max(|grad phi|,
      // 1e-5/h)|. Example: res_phid=2, zero gradient and h=1e-3 give max=0.01, 2/0.01=200, then
      // 100.
      Expression stabAux = res_phid.over(ExprUtil.call("max",new Expression[]{volumeFractionGrad.norm(),new Expression("1e-5").divide(h_str)})).times(sigmaPhidInv).pow("2").apply("sqrt");

      // The constant comes as a string from the stabilization property and is defined on the
      // application mode selection rather than on the physics selection.
      Expression temp_CKep_dpt = new Expression(appCtx.getModelApplProp(TransportDB.Res.SystemStabilization.name()).getString(TransportDB.Var.ck_ee_dpt.name()));
      Expression CKep_dpt = model.defineVariable(TransportDB.Var.ck_ee_dpt,temp_CKep_dpt,appCtx.getModelApplMode().selection(),hidden_var);
      // sigmaUd = 0.5*min(CKep_dpt*stabAux, CH)*his.
      Expression sigmaUd = new Expression("0.5").times(ExprUtil.call("min",new Expression[]{CKep_dpt.times(stabAux),CH})).times(his).apply("nojac");
      
      Expression gud_umat_gu = gud_umat.dot(gmu_umat_gp);
      Expression crossWindExpr  = sigmaUd.negate().times(gij).doubleDot(gud_umat_gu);
      model.defineVariable(TransportDB.Var.crosswindee_dpt,crossWindExpr,selection,hidden_var);
      
      Expression temp_CKep_c = new Expression(appCtx.getModelApplProp(TransportDB.Res.SystemStabilization.name()).getString(TransportDB.Var.ck_ee_c.name()));
      Expression CKep_c = model.defineVariable(TransportDB.Var.ck_ee_c,temp_CKep_c,appCtx.getModelApplMode().selection(),hidden_var);
      
      // Root of summed squares. Example: k_term=3, tau_mc_uc=4 and the other terms 0 give 5.
      Expression sigmaU = k_term.pow("2").plus(tau_mc_uc.pow("2")).plus(tau_mc_vc.pow("2")).plus(tau_mc_wc.pow("2")).apply("sqrt");
      // Computes 0.5*min(CKep_c*sigmaU, cR)*min(alfa_term, rhoc*umag*cR/(4*muc)).
      Expression sigmaUPrimma =  new Expression("0.5").times(ExprUtil.call("min",new Expression[]{CKep_c.times(sigmaU),cR})).times(ExprUtil.call("min",new Expression[]{alfa_term,rhoc.times(umag).times(cR).divide("4").over(muc)})).apply("nojac");

      //sigmaUee
      Expression gu_umat_g = gu.dot(gmu_umat_gp);
      Expression crossWindU_ee = sigmaUPrimma.negate().times(gij).doubleDot(gu_umat_g);

      Expression sigmaD = k_term.pow("2").plus(tau_mc_ud.pow("2")).plus(tau_mc_vd.pow("2")).plus(tau_mc_wd.pow("2")).apply("sqrt");
      Expression temp_CKep_d = new Expression(appCtx.getModelApplProp(TransportDB.Res.SystemStabilization.name()).getString(TransportDB.Var.ck_ee_d.name()));
      Expression CKep_d = model.defineVariable(TransportDB.Var.ck_ee_d,temp_CKep_d,appCtx.getModelApplMode().selection(),hidden_var);
      // Dispersed analogue: 0.5*min(CKep_d*sigmaD, CH)*min(alfaDpt_term, rhod*umag*cDptR/(4*mud)),
      // where umag is the continuous velocity magnitude computed above.
      Expression sigmaEDptPrimma =  new Expression("0.5").times(ExprUtil.call("min",new Expression[]{CKep_d.times(sigmaD),CH})).times(ExprUtil.call("min",new Expression[]{alfaDpt_term,rhod.times(umag).times(cDptR).divide("4").over(mud)})).apply("nojac");

      Expression gd_upd = gd.dot(gmu_umat_gp);

      Expression crossWindExprD  = sigmaEDptPrimma.negate().times(gij).doubleDot(gd_upd);
      // The continuous and dispersed velocity crosswind terms are summed into one variable; the
      // volume-fraction term stays separate as crosswindee_dpt.
      model.defineVariable(TransportDB.Var.crosswindee,crossWindU_ee.plus(crossWindExprD),selection,hidden_var); 
    }
  }
  
  /**
   * Adds the weak contributions named by the active flags: one variable for streamline, and two
   * for crosswind (crosswindee and crosswindee_dpt). Each must have been defined by
   * defineVariables under the same property settings.
   */
  public void defineEquations(final Appl2Model appl, final AppContext ctx, final PhysicsFeature model) {
    final LocalSelection selection = model.selection();
    final PhysicsProp props = ctx.getModelApplProp(TransportDB.Res.SystemStabilization.name());
    if(props.isActive(TransportDB.Var.streamlineee.name())) {
        final Expression ss = appl.variable(TransportDB.Var.streamlineee); 
        appl.addWeak(ss, selection, new boolean[] {true} );
    }
    if(props.isActive(TransportDB.Var.crosswindee.name())) {
        Expression cr = appl.variable(TransportDB.Var.crosswindee); 
        appl.addWeak(cr, selection, new boolean[] {true} );
        
        cr = appl.variable(TransportDB.Var.crosswindee_dpt); 
        appl.addWeak(cr, selection, new boolean[] {true} );
    }
  }

  /**
   * No work is done after the variables and equations are defined.
   */
  public void finish(Appl2Model model, AppContext appCtx, PhysicsFeature phys)
  {
  }

  /**
   * Returns sqrt((|grad u|^2 + sqrt(eps))/(grad u . gij . grad u + sqrt(eps*gijij))), using dot
   * products for a scalar and a double dot and trace for a vector. Example: scalar gradient 2,
   * gij=1 and negligible eps give sqrt(4/4)=1.
   */
  protected Expression stabSigma(Expression u)
  {
    Expression e_u = u.gradient(spatialDim);
    Expression leftUgrad, h2mat;
    if (u.isScalar())//if scalar
    {
      leftUgrad = e_u.transpose().dot(gij).dot(e_u);
      h2mat = e_u.dot(e_u).plus(new Expression("eps").apply("sqrt")).over(leftUgrad.plus(new Expression("eps").times(gijij).apply("sqrt")));
    }
    else
    {
      leftUgrad = e_u.dot(gij).dot(e_u.transpose()).trace();
      h2mat = e_u.doubleDot(e_u).plus(new Expression("eps").apply("sqrt")).over(leftUgrad.plus(new Expression("eps").times(gijij).apply("sqrt")));
    }
    Expression h2mat_sqrt = h2mat.apply("sqrt");
    return h2mat_sqrt;
  }
  
  /**
   * Builds the same frame-suffixed emetric call that defineVariables builds for emetric_c, here
   * for any list of gradient components.
   */
  protected Expression emetricxEx(Frame fr, Expression[] u)
    {
    String varNumPostfix = fr.varNameSuffix();
    String emetricName = "emetric" + varNumPostfix;
    Expression emetric = ExprUtil.call(emetricName,u);
    
    return emetric;
    }
}
