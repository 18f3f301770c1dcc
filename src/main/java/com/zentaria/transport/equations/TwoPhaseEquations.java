/*
 * Builds the LaTeX equation sets shown for a two-phase flow model. These cover momentum and force
 * terms for the continuous and dispersed phases, continuity and volume fraction transport, viscous
 * stress definitions, and wall, inlet, outlet and symmetry boundary conditions. buildEquations and
 * buildBoundaryConditions each call loadFieldSymbols first, so the shared symbol fields hold the
 * current model's names before any string is assembled. Highlighting marks the terms or conditions
 * that belong to the selected feature. The static helpers build slip conditions and dispersed
 * stress terms from static symbols only.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.LatexEquation;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class TwoPhaseEquations
  extends EquationSet
{
  /**
   * Set by loadFieldSymbols and read by every builder below; these fields stay null until that
   * call.
   */
  private String pressure;
  private String continuousVelocity;
  private String dispersedVelocity;
  private String dispersedPhaseVolumeFraction;
  /**
   * Set to true in buildEquations and then passed as the convective flag to buildTransientTerm, so
   * every momentum equation built there carries the convective term.
   */
  private boolean initialized;
  /**
   * Resolved once when the class loads and used by the static helpers, which cannot read the
   * instance fields.
   */
  private static final String continuousVolumeFractionSymbol = TransportDB.Var.phic.symbol();
  private static final String dispersedVolumeFractionSymbol = TransportDB.Var.phid.symbol();
  private static final String normalVector = VariableDB.ApiVar.a.symbol();
  private static final String normalComponent = VariableDB.ApiVar.d.symbol();
  
  /**
   * Domain-level set: no force term is singled out, and isTime highlights the momentum, force,
   * continuity and transport equations.
   */
  public TwoPhaseEquations(AppContext modelContext, StudyFeature mlmsf, boolean isTime)
  {
    addAll(buildEquations(modelContext, mlmsf, isTime, false, false));
  }
  
  /**
   * A Gravity or VolumeForce feature adds the momentum and force lines with its own term
   * highlighted, without continuity, transport or stress lines. Boundary conditions are appended
   * for every feature, though only wall, inlet, outlet and symmetry features yield any.
   */
  public TwoPhaseEquations(AppContext modelContext, StudyFeature mlmsf, PhysicsFeature physf)
  {
    if (physf.getApplfeatureID().toString().equals(TransportDB.Res.Gravity.name())) {
      addAll(buildEquations(modelContext, mlmsf, false, true, false));
    }
    if (physf.getApplfeatureID().toString().equals(TransportDB.Res.VolumeForce.name())) {
      addAll(buildEquations(modelContext, mlmsf, false, false, true));
    }
    addAll(buildBoundaryConditions(modelContext, mlmsf, physf));
  }
  
  /**
   * Returns a new set and leaves this one unchanged, so callers add the result themselves. Either
   * force flag being true also drops the continuity, transport and stress equations.
   */
  public EquationSet buildEquations(AppContext modelContext, StudyFeature mlmsf, boolean isTime, boolean hasGravity, boolean hasVolumeForce)
  {
    EquationSet modelEquations = new EquationSet();
    // Must run before any symbol field is concatenated below.
    loadFieldSymbols(modelContext);
    Physics physics = modelContext.getModelApplMode();
    
    // Only a transient analysis adds time-derivative terms; otherwise each momentum equation
    // starts with its convective term.
    boolean isTransient = com.zentaria.applapi.PhysicalQuantityNames.hasAnalysis((AppContext)physics.getApp(), mlmsf, 
      physics, new AnalysisID[] { ComAnalysisID.Transient });
    // Solid particles switch the dispersed momentum equation to the form with the stress divided
    // by the volume fraction and a solid pressure term.
    boolean solveForSolids = modelContext.getModelApplProp(TransportDB.Res.DispersedPhase.name())
      .getString(TransportDB.Res.DispersedPhase.name()).equals(TransportDB.Res.SolidParticles.name());
    initialized = true;
    
    String rhoc = TransportDB.Var.rhoc.symbol();
    String rhod = TransportDB.Var.rhod.symbol();
    String muc = TransportDB.Var.muc.symbol();
    String mud = TransportDB.Var.mud.symbol();
    

    new LatexEquation();
    new LatexEquation();
    

    // Momentum equation of the continuous phase
    LatexEquation momentumCont = buildTransientTerm(continuousVelocity, continuousVelocity, isTransient, initialized, rhoc);
    // With isTransient false the left side is only rhoc ( u\cdot{} \nabla )u, because the
    // convective flag passed in is always true here.
    momentumCont.append(" = ").append("\\nabla \\cdot{}");
    momentumCont.append(" \\left[ ");
    momentumCont.append(" - " + pressure + "\\,\\mathbf{I}" + " + " + "\\tau_{\\textrm{c}}");
    momentumCont.append(" \\right]");
    momentumCont.append(" + ");
    // appendFraction places the gradient over phi_c, giving (\nabla phi_c / phi_c) tau_c as a
    // separate term after the bracket.
    momentumCont.appendFraction("\\nabla " + continuousVolumeFractionSymbol, continuousVolumeFractionSymbol).append("\\tau_{\\textrm{c}}");
    // The equation returned by highlight is stored back, so the equation added below is the
    // highlighted one.
    if (isTime) {
      momentumCont = momentumCont.highlight();
    }
    modelEquations.add(momentumCont);
    

    // Force terms of the continuous phase; the term of the selected feature is highlighted
    LatexEquation volumeFractionCont = new LatexEquation();
    // Continuation line of the momentum equation above; rhoc g and Fc are highlighted individually
    // when the matching feature flag is set.
    volumeFractionCont.beginContinuation();
    volumeFractionCont.append(" + ");
    String gravity = TransportDB.Var.g.symbol();
    if (hasGravity) {
      volumeFractionCont.appendHighlighted(rhoc + gravity);
    } else {
      volumeFractionCont.append(rhoc + gravity);
    }
    volumeFractionCont.append(" + ").append("\\frac{" + TransportDB.Var.FCP.symbol() + "}{" + continuousVolumeFractionSymbol + "}");
    volumeFractionCont.append(" + ");
    
    if (hasVolumeForce) {
      volumeFractionCont.appendHighlighted(TransportDB.Var.Fc.symbol());
    } else
      volumeFractionCont.append(TransportDB.Var.Fc.symbol());
    // The whole-line highlight is applied before the closure phi_c = 1 - phi_d is appended on a
    // new line.
    if (isTime) {
      volumeFractionCont = volumeFractionCont.highlight();
    }
    volumeFractionCont.newLine().append(TransportDB.Var.phic.symbol() + " = "  + "1 - " + dispersedVolumeFractionSymbol);
    modelEquations.add(volumeFractionCont);
    

    // Momentum equation of the dispersed phase
    LatexEquation momentumDisp = buildTransientTerm(dispersedVelocity, dispersedVelocity, isTransient, initialized, rhod);
    momentumDisp.append(" = ").append("\\nabla \\cdot{}");
    // For solids, the bracket holds tau_d / phi_d, the gradient term has phi_d^2 in its
    // denominator, and Psolid / phi_d is subtracted. Any other dispersed phase reuses the
    // continuous-phase form with subscript d.
    if (solveForSolids) {
      momentumDisp.append(" \\left[ ").append(" - " + pressure + "\\,\\mathbf{I}" + " + ")
        .appendFraction("\\tau_{\\textrm{d}}", dispersedVolumeFractionSymbol);
      momentumDisp.append(" \\right] + ").appendFraction("\\nabla " + dispersedVolumeFractionSymbol, dispersedVolumeFractionSymbol + "^2")
        .append("\\tau_{\\textrm{d}} - ").appendFraction(TransportDB.Var.Psolid.symbol(), dispersedVolumeFractionSymbol);
    } else {
      momentumDisp.append(" \\left[ ");
      momentumDisp.append(" - " + pressure + "\\,\\mathbf{I}" + " + " + "\\tau_{\\textrm{d}}");
      momentumDisp.append(" \\right] + ").appendFraction("\\nabla " + dispersedVolumeFractionSymbol, dispersedVolumeFractionSymbol).append("\\tau_{\\textrm{d}}");
    }
    if (isTime) {
      momentumDisp = momentumDisp.highlight();
    }
    modelEquations.add(momentumDisp);
    

    // Force terms of the dispersed phase
    LatexEquation volumeFractionDisp = new LatexEquation();
    volumeFractionDisp.beginContinuation();
    volumeFractionDisp.append(" + ");
    
    if (hasGravity) {
      volumeFractionDisp.appendHighlighted(rhod + gravity);
    } else {
      volumeFractionDisp.append(rhod + gravity);
    }
    volumeFractionDisp.append(" + ").append("\\frac{" + TransportDB.Var.FDP.symbol() + "}{" + dispersedVolumeFractionSymbol + "}");
    volumeFractionDisp.append(" + ");
    
    if (hasVolumeForce) {
      volumeFractionDisp.appendHighlighted(TransportDB.Var.Fd.symbol());
    } else
      volumeFractionDisp.append(TransportDB.Var.Fd.symbol());
    if (isTime) {
      volumeFractionDisp = volumeFractionDisp.highlight();
    }
    // Equates the phi_d symbol with the dependent-variable symbol loaded for the dispersed volume
    // fraction.
    volumeFractionDisp.newLine().append(TransportDB.Var.phid.symbol() + " = " + dispersedPhaseVolumeFraction); 
    modelEquations.add(volumeFractionDisp);
    

    // Continuity, volume fraction transport and stress definitions only for the domain equations themselves
    if ((!hasGravity) && (!hasVolumeForce)) {
      LatexEquation continuityEq = new LatexEquation();
      String continuityEqSymbol = "\\nabla \\cdot ( {" + dispersedVolumeFractionSymbol + dispersedVelocity;
      continuityEqSymbol = continuityEqSymbol + " + ";
      continuityEqSymbol += continuousVolumeFractionSymbol + continuousVelocity + "})";
      continuityEq.append(continuityEqSymbol);
      // The highlight is applied to the divergence expression before " = 0 " is added.
      if (isTime) {
        continuityEq = continuityEq.highlight();
      }
      continuityEq.append(" = 0 ");
      modelEquations.add(continuityEq);
      


      LatexEquation dispersedEq = new LatexEquation();
      // In a non-transient study the transport equation reduces to \nabla \cdot (phi_d u_d) = 0,
      // with no time derivative.
      if (isTransient) {
        dispersedEq.appendDerivative(dispersedVolumeFractionSymbol, "t").append(" + ");
      }
      dispersedEq.append("\\nabla \\cdot{}");
      dispersedEq.append("\\left(" + dispersedVolumeFractionSymbol + dispersedVelocity + "\\right)");
      if (isTime) {
        dispersedEq = dispersedEq.highlight();
      }
      dispersedEq.append(" = 0 ");
      modelEquations.add(dispersedEq);
      
      // Both stress definitions share buildViscousStress and differ only in the viscosity and
      // velocity symbols.
      LatexEquation continuousViscousStress = 
        new LatexEquation("\\tau_{\\textrm{c}} = " + buildViscousStress(rhoc, muc, continuousVelocity));
      modelEquations.add(continuousViscousStress);
      
      LatexEquation dispersedViscousStress = 
        new LatexEquation("\\tau_{\\textrm{d}} = " + buildViscousStress(rhod, mud, dispersedVelocity));
      modelEquations.add(dispersedViscousStress);
    }
    return modelEquations;
  }
  
  /**
   * Returns a new set of conditions for one boundary feature. The four feature-type checks are
   * separate ifs, each comparing the feature ID string with one resource name.
   */
  private EquationSet buildBoundaryConditions(AppContext modelContext, StudyFeature mlmsf, PhysicsFeature physf)
  {
    EquationSet modelEquations = new EquationSet();
    loadFieldSymbols(modelContext);
    
    // Decides whether dispersed slip conditions use tau_d / phi_d or tau_d as the stress term.
    boolean solveForSolids = modelContext.getModelApplProp(TransportDB.Res.DispersedPhase.name())
      .getString(TransportDB.Res.DispersedPhase.name()).equals(TransportDB.Res.SolidParticles.name());
    // Continuous-phase normal stress, reused by each continuous slip condition in this method.
    String continuousStressNormal = "\\tau_{\\textrm{c}}" + normalVector;
    if (physf.getApplfeatureID().toString().equals(TransportDB.Res.Wall.name()))
    {
      // No-slip sets the velocity to zero, and slip delegates to buildWallSlipCondition. Any other
      // value adds no velocity condition for that phase.
      if (physf.getString(TransportDB.Res.ContinuousVelocityBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
        modelEquations.add(new LatexEquation(continuousVelocity + " = 0").highlight());
      } else if (physf.getString(TransportDB.Res.ContinuousVelocityBoundaryCondition.name())
        .equals(TransportDB.Res.Slip.name())) {
        modelEquations.addAll(
          buildWallSlipCondition(modelContext, physf, continuousVelocity, continuousStressNormal, "c"));
      }
      if (physf.getString(TransportDB.Res.DispersedVelocityBoundaryCondition.name())
        .equals(TransportDB.Res.NoSlip.name())) {
        modelEquations.add(new LatexEquation(dispersedVelocity + " = 0").highlight());
      } else if (physf.getString(TransportDB.Res.DispersedVelocityBoundaryCondition.name())
        .equals(TransportDB.Res.Slip.name()))
        modelEquations.addAll(buildWallSlipCondition(modelContext, physf, dispersedVelocity, 
          dispersedStressTerm(solveForSolids), "d"));
      LatexEquation dispFractionFlux;
      // A fixed concentration is highlighted, while the no-flux form phi_d u_d \cdot normalVector
      // = 0 is added without highlight.
      if (physf.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name()).equals(
        TransportDB.Res.DispersedPhaseConcentration.name())) {
        dispFractionFlux = new LatexEquation();
        dispFractionFlux.append(dispersedVolumeFractionSymbol + " = " + TransportDB.Var.phid0.symbol()).highlight();
        modelEquations.add(dispFractionFlux);
      } else if (physf.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name()).equals(
        TransportDB.Res.NoDispersedPhaseFlux.name())) {
        modelEquations.add(new LatexEquation(
          dispersedVolumeFractionSymbol + dispersedVelocity + " \\cdot{} " + normalVector + " = 0 "));
      }
    }
    if (physf.getApplfeatureID().toString().equals(TransportDB.Res.Inlet.name()))
    {
      // A feature without the inlet-type parameter keeps "0", which is then compared against the
      // type names like any stored value.
      String boundaryConditionType = "0";
      if (physf.hasParam(TransportDB.Res.TwoPhaseInletType.name())) {
        boundaryConditionType = physf.getString(TransportDB.Res.TwoPhaseInletType.name());
      }
      // A mixture inlet prescribes both velocities and the dispersed volume fraction.
      if (boundaryConditionType.equals(TransportDB.Res.Mixture.name()))
      {
        modelEquations.add(new LatexEquation(continuousVelocity + " = " + TransportDB.Var.uc0.symbol()).highlight());
        modelEquations.add(new LatexEquation( dispersedVelocity + " = " + TransportDB.Var.ud0.symbol()).highlight());
        modelEquations.add(new LatexEquation( dispersedVolumeFractionSymbol + " = " + TransportDB.Var.phid0.symbol()).highlight());
      } else { LatexEquation dispFractionFlux;
        if (boundaryConditionType.equals(TransportDB.Res.ContinuousPhase.name())) {
          modelEquations.add(new LatexEquation( continuousVelocity + " = " + TransportDB.Var.uc0.symbol()).highlight());
          // For a continuous-phase inlet, the dispersed velocity condition comes from the
          // DispersedPhaseBoundaryCondition parameter. The dispersed phase then always gets zero
          // normal flux.
          if (physf.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
            .equals(TransportDB.Res.NoSlip.name())) {
            modelEquations.add(new LatexEquation( dispersedVelocity + " = " + "\\mathbf{0}").highlight());
          }
          else if (physf.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
            .equals(TransportDB.Res.Slip.name()))
            modelEquations.addAll(buildWallSlipCondition(modelContext, physf, dispersedVelocity, 
              dispersedStressTerm(solveForSolids), "d"));
          modelEquations.add(new LatexEquation(
            dispersedVolumeFractionSymbol + dispersedVelocity + " \\cdot{} " + normalVector + " = 0 "));
        } else if (boundaryConditionType.equals(TransportDB.Res.DispersedPhase.name())) {
          
          // For a dispersed-phase inlet, the continuous velocity follows its own no-slip or slip
          // choice, while the dispersed velocity and volume fraction are prescribed.
          if (physf.getString(TransportDB.Res.ContinuousPhaseBoundaryCondition.name())
            .equals(TransportDB.Res.NoSlip.name())) {
            modelEquations.add(new LatexEquation( continuousVelocity + " = " + "\\mathbf{0}").highlight());
          }
          else if (physf.getString(TransportDB.Res.ContinuousPhaseBoundaryCondition.name())
            .equals(TransportDB.Res.Slip.name())) {
            modelEquations.addAll(
              buildWallSlipCondition(modelContext, physf, continuousVelocity, continuousStressNormal, "c"));
          }
          modelEquations.add(new LatexEquation( dispersedVelocity + " = " + TransportDB.Var.ud0.symbol()).highlight());
          dispFractionFlux = new LatexEquation();
          dispFractionFlux.append(dispersedVolumeFractionSymbol + " = " + TransportDB.Var.phid0.symbol()).highlight();
          modelEquations.add(dispFractionFlux);
        }}
    }
    LatexEquation normalFlow;
    if (physf.getApplfeatureID().toString().equals(TransportDB.Res.Outlet.name()))
    {
      // Same "0" default as the inlet, here read from the MixtureBoundaryCondition parameter.
      String boundaryConditionType = "0";
      if (physf.hasParam(TransportDB.Res.MixtureBoundaryCondition.name())) {
        boundaryConditionType = physf.getString(TransportDB.Res.MixtureBoundaryCondition.name());
      }
      if (boundaryConditionType.equals(TransportDB.Res.Velocity.name()))
      {
        modelEquations.add(new LatexEquation( continuousVelocity + " = " + TransportDB.Var.uc0.symbol()).highlight());
        modelEquations.add(new LatexEquation( dispersedVelocity + " = " + TransportDB.Var.ud0.symbol()).highlight());
      } else if (boundaryConditionType.equals(TransportDB.Res.PressureNoViscousStress.name()))
      {
        modelEquations.add(new LatexEquation( pressure + " = " + TransportDB.Var.p0.symbol()).highlight());
        // Zero viscous normal stress for both phases as one chained equation, not highlighted.
        modelEquations.add(new LatexEquation( "\\tau_{\\textrm{c}}" + normalVector + 
          " = " + "\\tau_{\\textrm{d}}" + normalVector + " = " + "\\mathbf{0}"));
      } else if (boundaryConditionType.equals(TransportDB.Res.PressureNormalFlow.name())) {
        modelEquations.add(new LatexEquation( pressure + " = " + TransportDB.Var.p0.symbol()).highlight());
        
        // The variable is reused for the continuous and dispersed equations, and each is
        // highlighted as it is added.
        normalFlow = new LatexEquation(continuousVelocity + " \\cdot{}" + normalComponent + " = 0");
        modelEquations.add(normalFlow.highlight());
        normalFlow = new LatexEquation(dispersedVelocity + " \\cdot{}" + normalComponent + " = 0");
        modelEquations.add(normalFlow.highlight());
      }
    }
    if (physf.getApplfeatureID().toString().equals(TransportDB.Res.SymmetryFluid.name()))
    {
      // Symmetry uses the slip form for both phases plus zero normal flux of the dispersed phase.
      String stressNormal = "\\tau_{\\textrm{c}}" + normalVector;
      modelEquations.addAll(buildWallSlipCondition(modelContext, physf, continuousVelocity, stressNormal, "c"));
      modelEquations.addAll(
        buildWallSlipCondition(modelContext, physf, dispersedVelocity, dispersedStressTerm(solveForSolids), "d"));
      
      LatexEquation dispFractionFlux = new LatexEquation(
        dispersedVolumeFractionSymbol + dispersedVelocity + " \\cdot{} " + normalVector + " = 0 ");
      modelEquations.add(dispFractionFlux);
    }
    return modelEquations;
  }
  
  /**
   * Builds the left side of a momentum equation. isTransient true with convective true gives rho
   * \partial u/\partial t + rho ( u\cdot{} \nabla )u. Both false give " 0 ", so the left side is
   * never empty.
   */
  private LatexEquation buildTransientTerm(String dependentVariable, String velocity, boolean isTransient, boolean convective, String density)
  {
    LatexEquation timeTerm = new LatexEquation();
    if (isTransient) {
      timeTerm.append(density).appendDerivative(dependentVariable, "t");
    }
    if (convective) {
      if (isTransient) {
        timeTerm.append(" + ");
      }
      timeTerm.append(density + " ( " + velocity + "\\cdot{} \\nabla )" + dependentVariable);
    }
    if ((!isTransient) && (!convective)) {
      timeTerm.append(" 0 ");
    }
    return timeTerm;
  }
  
  /**
   * Returns viscosity times (\nabla u + (\nabla u)^T - 2/3 (\nabla \cdot u) I), assembled as one
   * appended string from the viscosity and velocity symbols.
   */
  private LatexEquation buildViscousStress(String density, String viscosity, String velocity)
  {
    LatexEquation viscousStress = new LatexEquation();
    viscousStress.append(
      viscosity + "\\left( \\nabla " + velocity + " + " + " (\\nabla " + velocity + ")^T" + " - " + 
      "\\frac{2}{3}" + "( \\nabla \\cdot{} " + velocity + ") \\mathbf{I}" + 
      "\\right)");
    return viscousStress;
  }
  
  /**
   * The continuous velocity is requested with no suffix and the dispersed velocity with the suffix
   * "d", so the two symbols differ only by that suffix.
   */
  public void loadFieldSymbols(AppContext modelContext)
  {
    continuousVelocity = LatexEquation.dependentVariableSymbol(modelContext, PhysicalQuantityID.VELOCITY, true, new String[0]);
    dispersedVelocity = LatexEquation.dependentVariableSymbol(modelContext, PhysicalQuantityID.VELOCITY, true, new String[] { "d" });
    pressure = LatexEquation.dependentVariableSymbol(modelContext, PhysicalQuantityID.PRESSURE, false);
    dispersedPhaseVolumeFraction = LatexEquation.dependentVariableSymbol(modelContext, PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, true);
  }
  
  /**
   * Renders a slip condition as two equations. The first sets the velocity times normalVector to
   * zero and requires K minus its normalVector part to vanish; the second defines K as
   * stressNormal. The phase letter becomes K's subscript, so "c" gives \mathbf{K}_{\textrm{c}}.
   * highlight is called right after the zero normal velocity part is appended.
   */
  public static EquationSet buildWallSlipCondition(AppContext modelContext, PhysicsFeature physf, String velocity, String stressNormal, String phase)
  {
    EquationSet modelEquations = new EquationSet();
    LatexEquation wallCondition1 = new LatexEquation();
    String K = "\\mathbf{K}_{\\textrm{" + phase + "}}";
    wallCondition1.append(velocity + " \\cdot{} " + normalVector + " = 0").highlight().newLine();
    wallCondition1.append(K + " - " + "( " + K + " \\cdot{} " + normalVector + ")" + "\\," + normalVector);
    wallCondition1.append(" = \\mathbf{0}");
    modelEquations.add(wallCondition1);
    LatexEquation wallCondition2 = new LatexEquation();
    wallCondition2.append(K + " = " + stressNormal);
    modelEquations.add(wallCondition2);
    return modelEquations;
  }
  
  /**
   * For solid particles the dispersed stress is divided by phi_d before normalVector is appended;
   * any other dispersed phase uses tau_d directly.
   */
  public static String dispersedStressTerm(boolean dispersedSolids)
  {
    String stressTerm;
    if (dispersedSolids) {
      stressTerm = "\\frac{\\tau_{\\textrm{d}}}{" + dispersedVolumeFractionSymbol + "}" + normalVector;
    } else {
      stressTerm = "\\tau_{\\textrm{d}}" + normalVector;
    }
    return stressTerm;
  }
}
