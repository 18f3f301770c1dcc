/*
 * Builds LaTeX-style display equations for species mass transport written in mass fractions, and
 * adds each one to this EquationList in the order it should be shown. The first constructor covers
 * the domain: a mass balance, then a total flux definition and the flux law of the chosen
 * diffusion model, with terms switched on by the study's analyses and by the model's Convection,
 * Migration and DiffusionModel properties. The second constructor tests a physics feature's ID
 * against several names and adds the matching boundary, inflow, outflow or pair condition. The
 * static symbol fields are shared by every builder. The public static builders take an optional
 * suffix that tags coefficient symbols.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Equation;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.StudyUtil;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB;

public class SpeciesEquations2
  extends EquationList
{
  /**
   * Symbol fragments shared by every builder. indexSuffix and kSuffix are appended to form
   * species-indexed names, for example omega + indexSuffix gives \omega_{i}.
   */
  private static String omega = "\\omega";
  private static String temperature = MassTransportDB.Var.T.symbol();
  private static String partialPressure = "p_A";
  private static String velocity = "V";
  /**
   * String.replace is literal, not regex, so this removes the \[ and \] sequences from the
   * constant's symbol and lets it be embedded inline in a larger expression.
   */
  private static String faraday = PhysicalConstantID.FARADAY_CONSTANT.symbol().replace("\\[", "").replace("\\]", "");
  private static String indexSuffix = "_{i}";
  private static String kSuffix = "_{k}";
  
  // Domain equations: mass balance, flux definition and the diffusion model's flux law
  public SpeciesEquations2(AppContext context, StudyFeature study, boolean convectionIsoTransientCase, boolean isCreateFluxInput, boolean isReactionTerm, boolean isCreateContribution)
  {
    Physics physics = context.getModelApplMode();
    
    boolean isStationary = StudyUtil.hasAnalysis((AppContext)physics.getApp(), study, physics, new AnalysisID[] { ComAnalysisID.Stationary });
    
    boolean isTemperatureSpeciesCase = false;
    boolean isCreateElectricFieldSpecies = false;
    // Both flags are read only when no contribution is being created. Otherwise they stay false,
    // which drops the convective term and every electric migration term below.
    if (!isCreateContribution)
    {
      // Convection counts as on when the property is absent. When it is present, its parameter
      // must be exactly the string "1".
      isTemperatureSpeciesCase = (!context.hasProp(MassTransportDB.Res.Convection.name())) || (context.getModelApplProp(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1"));
      
      isCreateElectricFieldSpecies = context.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1");
    }
    // A transient analysis adds the rho times time-derivative term at the start of the mass
    // balance.
    boolean timeDependentStudy = StudyUtil.hasAnalysis((AppContext)physics.getApp(), study, physics, new AnalysisID[] { ComAnalysisID.Transient });
    
    // The model name chooses the flux-law branch below. Any name other than FicksLaw or
    // MaxwellStefan falls through to the last branch.
    String modelName = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name()).getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
    
    // Only the first character of the mole-fraction symbol is kept before "_k" is added, so any
    // subscript the symbol already has is dropped.
    String x_k = MassTransportDB.Var.x.symbol().substring(0, 1) + "_k";
    String omega_k = omega + kSuffix;
    
    // replace swaps every "i" in the charge-number symbol for "k", not only the subscript.
    String z_k = MassTransportDB.Var.z.symbol().replace("i", "k");
    
    Equation massBalance = buildMassBalance(omega, indexSuffix, isStationary, timeDependentStudy, isTemperatureSpeciesCase, isCreateElectricFieldSpecies, convectionIsoTransientCase, isCreateFluxInput, isReactionTerm);
    addEquation(massBalance);
    
    // When the flux is a user input, only the mass balance is emitted. No flux definition or
    // constitutive law is added.
    if (!isCreateFluxInput)
    {
      Equation fluxDefinition = new Equation();
      fluxDefinition.append(MassTransportDB.Var.N.symbol() + indexSuffix + " = " + MassTransportDB.Var.j.symbol() + indexSuffix);
      // With convection the total flux becomes N_i = j_i + rho u omega_i. Without it, N_i is just
      // the diffusive flux j_i.
      if (isTemperatureSpeciesCase) {
        fluxDefinition.append(" + " + MassTransportDB.Var.rho.symbol() + MassTransportDB.Var.u.symbol() + omega + indexSuffix);
      }
      addEquation(fluxDefinition);
      
      Equation diffusivityEquation = new Equation();
      if (modelName.equals(MassTransportDB.Res.FicksLaw.name()))
      {
        // Fick branch: the diffusive flux law first, then the mixture molar-mass relation it
        // refers to.
        Equation equation = buildFicksFlux(omega, indexSuffix, temperature, faraday, isCreateElectricFieldSpecies, null);
        
        addEquation(equation);
        
        equation = buildMolarMassFactor(omega, indexSuffix);
        addEquation(equation);
      }
      else if (modelName.equals(MassTransportDB.Res.MaxwellStefan.name()))
      {
        // The Maxwell-Stefan flux uses the driving force d_k. Migration terms for this model
        // appear only inside that driving force, built next.
        addEquation(buildStefanMaxwellFlux(omega, indexSuffix, temperature, isCreateElectricFieldSpecies, null));
        Equation drivingForce = new Equation();
        drivingForce.append(MassTransportDB.Var.df.symbol() + "= ");
        // Driving force d_k = grad x_k + (1/p_A)[(x_k - omega_k) grad p_A + migration terms], with
        // the bracket closed after the optional terms.
        drivingForce.appendGradient(x_k).append("+ ").appendFraction("1", partialPressure);
        drivingForce.append(" \\left[");
        drivingForce.append("(" + x_k + " - " + omega_k + ")").appendGradient(partialPressure);
        if (isCreateElectricFieldSpecies)
        {
          // Migration adds the charge term for species k and then subtracts the same expression
          // summed over l. The "l" versions come from replacing "k" or "i" in the symbols.
          drivingForce.append("+ ").appendFraction(MassTransportDB.Var.rho.symbol() + " " + omega_k + " " + z_k, MassTransportDB.Var.M.symbol().replace("i", "k"));
          drivingForce.append(faraday).appendGradient(velocity);
          
          drivingForce.append("- \\sum_{l}");
          drivingForce.appendFraction(MassTransportDB.Var.rho.symbol() + " " + omega_k.replace("k", "l") + " " + z_k.replace("k", "l"), MassTransportDB.Var.M.symbol().replace("i", "l"));
          
          drivingForce.append(faraday).appendGradient(velocity);
        }
        drivingForce.append(" \\right]");
        addEquation(drivingForce);
        // The third argument is the molar-mass symbol for k, so this gives x_k = omega_k / M_k
        // times the mixture factor. The factor's definition then follows on a new line of the same
        // equation.
        Equation moleFraction = buildProportionality(x_k, omega_k, MassTransportDB.Var.M.symbol().replace("i", "k"));
        moleFraction.newLine().appendEquation(buildMolarMassFactor(omega, indexSuffix));
        addEquation(moleFraction);
      }
      else
      {
        // Mixture-averaged branch: the flux law uses D_m, and D_m is then defined from the binary
        // coefficients.
        Equation mixtureFlux = buildMigrationFlux(omega, indexSuffix, temperature, faraday, isCreateElectricFieldSpecies, null);
        addEquation(mixtureFlux);
        diffusivityEquation.append(MassTransportDB.Var.Dm.symbol() + "= ");
        // Builds D_m = (1 - omega_i) / sum over k != i of x_k / D_ik.
        diffusivityEquation.appendFraction("1 - " + omega + indexSuffix, " \\sum_{k\\neq i}\\frac{" + x_k + "}{" + MassTransportDB.Var.Dik.symbol() + "}");
        diffusivityEquation.append(", \\quad \\;");
        // The molar-mass factor shares this line, separated by LaTeX spacing, instead of being
        // added as its own equation.
        diffusivityEquation.appendEquation(buildMolarMassFactor(omega, indexSuffix));
        addEquation(diffusivityEquation);
      }
    }
  }
  
  // Boundary and pair feature equations
  public SpeciesEquations2(StudyFeature study, PhysicsFeature physicsNode, AppContext context)
  {
    // The model name is needed only to build the outflow diffusive term.
    String modelName = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name()).getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
    // Each check is an independent if, not else-if. IDs are compared as strings against resource
    // names, and pair variants carry a "Pair" prefix.
    if ((physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.MassFraction.name())) || (physicsNode.getApplfeatureID().toString().equals("Pair" + MassTransportDB.Res.MassFraction.name()))) {
      // A constraint that fixes the mass fraction to its given value, omega_i = omega_{0,i}.
      addEquation(buildInitialMassFraction().markConstraint());
    }
    if ((physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.Inflow.name())) || (physicsNode.getApplfeatureID().toString().equals("Pair" + MassTransportDB.Res.Inflow.name())))
    {
      new Equation();
      // Inflow adds the same mass-fraction constraint plus a conversion from the chosen mixture
      // quantity. That conversion is empty when the inflow is given as mass fractions.
      Equation inflowEquation = buildInitialMassFraction().markConstraint();
      inflowEquation.appendEquation(buildMixtureEquation(physicsNode, true));
      addEquation(inflowEquation);
    }
    if ((physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.Flux.name())) || (physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.ReactingBoundary.name()))) {
      // Flux and reacting boundaries set -n dot N_i to N0, shown as an input field.
      addEquation(buildBoundaryFlux(MassTransportDB.Var.N0.symbol(), true));
    }
    if (physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.NoFlux.name())) {
      // No-flux and symmetry both emit the same plain zero normal-flux condition.
      addEquation(buildBoundaryFlux("0", false));
    }
    if (physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.Symmetry.name())) {
      addEquation(buildBoundaryFlux("0", false));
    }
    if ((physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.Outflow.name())) || (physicsNode.getApplfeatureID().toString().equals("Pair" + MassTransportDB.Res.Outflow.name())))
    {
      Equation outflowEquation = new Equation();
      
      // Only the diffusive part of the flux, for the active model, is set to zero at an outflow,
      // so convective transport still leaves the domain.
      String diffusionTerm = buildDiffusionTerm(modelName);
      
      outflowEquation.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot{}" + diffusionTerm + " = 0");
      addEquation(outflowEquation);
    }
    if ((physicsNode.getApplfeatureID().toString().equals(MassTransportDB.Res.FluxDiscontinuity.name())) || (physicsNode.getApplfeatureID().toString().equals("Pair" + MassTransportDB.Res.FluxDiscontinuity.name())))
    {
      Equation discontinuityEquation = new Equation();
      discontinuityEquation.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot ");
      // The normal flux jump between the two sides, labelled 1 and 2, is set to the input N0.
      String fluxDifference = "(" + MassTransportDB.Var.N.symbol() + "_{i,1} - " + MassTransportDB.Var.N.symbol() + "_{i,2})";
      discontinuityEquation.append(fluxDifference);
      discontinuityEquation.append(" = ").appendInput(MassTransportDB.Var.N0.symbol());
      addEquation(discontinuityEquation);
    }
    if (physicsNode.getApplfeatureID().toString().equals(PhysicsDB.Res.w.name()))
    {
      Equation continuityEquation = new Equation();
      // Mass fractions on the source and destination sides are made equal as a constraint.
      continuityEquation.append(omega + "_{i,\\textrm{source}}" + " = " + omega + "_{i,\\textrm{dest}}");
      addEquation(continuityEquation.markConstraint());
    }
  }
  
  /**
   * Left side in order: optional rho d(omega_i)/dt, div j_i, and the optional rho times the
   * convective term of omega_i. The right side is R, shown as an input when the flux is user
   * input.
   */
  private Equation buildMassBalance(String omega, String index, boolean isStationary, boolean isTimeDependentCase, boolean isTemperatureSpeciesCase, boolean isCreateElectricFieldSpecies, boolean convectionIsoTransientCase, boolean isCreateFluxInput, boolean isReactionTerm)
  {
    Equation equation = new Equation();
    String omegaSuffix = omega + index;
    if (isTimeDependentCase) {
      equation.append(MassTransportDB.Var.rho.symbol()).appendPartialDerivative(omegaSuffix, "t").append(" + ");
    }
    // The index is appended after the divergence, so the subscript attaches to j.
    equation.appendDivergence(MassTransportDB.Var.j.symbol()).append(index);
    if (isTemperatureSpeciesCase) {
      equation.append(" + " + MassTransportDB.Var.rho.symbol()).appendConvection(MassTransportDB.Var.u.symbol(), omegaSuffix, true);
    }
    if (convectionIsoTransientCase) {
      // The equation is marked as a constraint before its right-hand side is appended.
      equation.markConstraint();
    }
    equation.append(" = ");
    Equation result;
    if (!isCreateFluxInput) {
      result = equation.append(MassTransportDB.Var.R.symbol());
    } else {
      result = equation.appendInput(MassTransportDB.Var.R.symbol());
    }
    // The extra reaction term subtracts omega_i times the summed R, always as an input field.
    if (isReactionTerm) {
      result.append(" - ");
      result = result.appendInput(omegaSuffix + "\\sum{" + MassTransportDB.Var.R.symbol() + "}");
    }
    return result;
  }
  
  /**
   * Gives j_i = -(rho D_m grad omega_i + rho omega_i D_m grad F / F + D_T grad T / T), plus rho
   * omega_i z u_m F grad V with migration. j's subscript always comes from the indexSuffix field,
   * while the index parameter affects only omega.
   */
  public static Equation buildMigrationFlux(String omega, String index, String temperature, String faraday, boolean isCreateElectricFieldSpecies, String suffix)
  {
    Equation equation = new Equation();
    String omegaSuffix = omega + index;
    equation.append(MassTransportDB.Var.j.symbol() + indexSuffix + "= - \\left(");
    String Dm = MassTransportDB.Var.Dm.symbol();
    if (suffix != null) {
      // A non-null suffix tags the coefficient. For example, suffix "s" turns every "i" in the
      // symbol into "i,\textrm{s}", so a subscript i becomes i,\textrm{s}.
      Dm = Dm.replace("i", "i,\\textrm{" + suffix + "}");
    }
    String DT = MassTransportDB.Var.DT.symbol();
    if (suffix != null) {
      DT = DT.replace("i", "i,\\textrm{" + suffix + "}");
    }
    equation.append(MassTransportDB.Var.rho.symbol() + " " + Dm + "\\nabla " + omegaSuffix + "+ ");
    equation.append(MassTransportDB.Var.rho.symbol()).append(" " + omegaSuffix).append(Dm);
    
    equation.append("\\frac{\\nabla " + PhysicsDB.Var.F.symbol() + "}{" + PhysicsDB.Var.F.symbol() + "}" + "+ ");
    
    equation.append(DT + "\\frac{" + "\\nabla " + temperature + "}{" + temperature + "}");
    if (isCreateElectricFieldSpecies)
    {
      String um = MassTransportDB.Var.um.symbol();
      if (suffix != null) {
        um = um.replace("i", "i,\\textrm{" + suffix + "}");
      }
      equation.append("+ " + MassTransportDB.Var.rho.symbol()).append(" " + omegaSuffix).append(" " + MassTransportDB.Var.z.symbol()).append(um + " " + faraday + " " + "\\nabla " + velocity);
    }
    equation.append("\\right)");
    return equation;
  }
  
  /**
   * Gives j_i = -(rho omega_i sum_k D_ik d_k + D_T grad T / T). Suffix tagging works as in
   * buildMigrationFlux.
   */
  public static Equation buildStefanMaxwellFlux(String omega, String index, String temperature, boolean isCreateElectricFieldSpecies, String suffix)
  {
    Equation equation = new Equation();
    String omegaSuffix = omega + index;
    equation.append(MassTransportDB.Var.j.symbol() + indexSuffix + "= - \\left(");
    equation.append(MassTransportDB.Var.rho.symbol() + " " + omegaSuffix);
    
    String Dik = MassTransportDB.Var.Dik.symbol();
    if (suffix != null) {
      Dik = Dik.replace("i", "i,\\textrm{" + suffix + "}");
    }
    String DT = MassTransportDB.Var.DT.symbol();
    if (suffix != null) {
      DT = DT.replace("i", "i,\\textrm{" + suffix + "}");
    }
    equation.append("\\sum_{k}" + Dik + MassTransportDB.Var.df.symbol() + "+ ");
    equation.append(DT + "\\frac{" + "\\nabla " + temperature + "}{" + temperature + "}");
    equation.append("\\right)");
    return equation;
  }
  
  /**
   * Same structure as buildMigrationFlux but with the Fick coefficient Df. The j subscript
   * likewise comes from the indexSuffix field.
   */
  public static Equation buildFicksFlux(String omega, String index, String temperature, String faraday, boolean isCreateElectricFieldSpecies, String suffix)
  {
    Equation equation = new Equation();
    String omegaSuffix = omega + index;
    equation.append(MassTransportDB.Var.j.symbol() + indexSuffix + " = - \\left(");
    String Df = MassTransportDB.Var.Df.symbol();
    if (suffix != null) {
      Df = Df.replace("i", "i,\\textrm{" + suffix + "}");
    }
    String DT = MassTransportDB.Var.DT.symbol();
    if (suffix != null) {
      DT = DT.replace("i", "i,\\textrm{" + suffix + "}");
    }
    equation.append(MassTransportDB.Var.rho.symbol() + " " + Df + "\\nabla " + omegaSuffix + "+ ");
    equation.append(MassTransportDB.Var.rho.symbol()).append(" " + omegaSuffix).append(Df);
    
    equation.append("\\frac{\\nabla " + PhysicsDB.Var.F.symbol() + "}{" + PhysicsDB.Var.F.symbol() + "}" + "+ ");
    
    equation.append(DT + "\\frac{" + "\\nabla " + temperature + "}{" + temperature + "}");
    if (isCreateElectricFieldSpecies)
    {
      String um = MassTransportDB.Var.um.symbol();
      if (suffix != null) {
        um = um.replace("i", "i,\\textrm{" + suffix + "}");
      }
      equation.append("+ " + MassTransportDB.Var.rho.symbol()).append(" " + omegaSuffix).append(" " + MassTransportDB.Var.z.symbol()).append(um + " " + faraday + " " + "\\nabla " + velocity);
    }
    equation.append("\\right)");
    return equation;
  }
  
  /**
   * Mixture factor F = (sum over i of omega_i / M_i)^{-1}, which the flux laws and mole-fraction
   * relations divide or multiply by.
   */
  private Equation buildMolarMassFactor(String omega, String index)
  {
    Equation equation = new Equation();
    String omegaSuffix = omega + index;
    equation.append(PhysicsDB.Var.F.symbol() + "= ");
    equation.append("\\left(");
    equation.append("\\sum" + index + "\\frac{" + omegaSuffix + "}{" + MassTransportDB.Var.M + index + "}");
    equation.append("\\right)^{-1}");
    return equation;
  }
  
  private Equation buildProportionality(String LHS, String omega_k, String z_k)
  {
    Equation equation = new Equation();
    // Produces LHS = (second argument / third argument) times the mixture factor F.
    equation.append(LHS + "= ").appendFraction(omega_k, z_k).append(PhysicsDB.Var.F.symbol());
    return equation;
  }
  
  private Equation buildInitialMassFraction()
  {
    // Replacing "{" with "{0," turns "_{i}" into "_{0,i}", giving omega_{i} = omega_{0,i}.
    return new Equation().append(omega + indexSuffix + " = " + omega + indexSuffix.replace("{", "{0,"));
  }
  
  // Normal flux condition: -n . N_i = value
  private Equation buildBoundaryFlux(String valueToMatch, boolean isQuotation)
  {
    Equation equation = new Equation();
    equation.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot {}" + MassTransportDB.Var.N.symbol() + indexSuffix);
    equation.append(" = ");
    // isQuotation chooses whether the right-hand value is shown as an editable input or as plain
    // text such as "0".
    if (!isQuotation) {
      equation.append(valueToMatch);
    } else {
      equation.appendInput(valueToMatch);
    }
    return equation;
  }
  
  public static String buildDiffusionTerm(String modelName)
  {
    // Returns only the diffusive flux text for the model. It uses the bare omega symbol with no
    // species index, and it is placed into the outflow condition by the caller.
    Equation equation = new Equation();
    if (modelName.equals(MassTransportDB.Res.FicksLaw.name()))
    {
      equation.append(MassTransportDB.Var.rho.symbol() + " " + MassTransportDB.Var.Df.symbol() + "\\nabla " + omega);
    }
    else if (modelName.equals(MassTransportDB.Res.MixtureAveraged.name()))
    {
      equation.append(MassTransportDB.Var.rho.symbol() + " " + MassTransportDB.Var.Dm.symbol() + "\\nabla " + omega);
    }
    else if (modelName.equals(MassTransportDB.Res.MaxwellStefan.name()))
    {
      equation.append(MassTransportDB.Var.rho.symbol() + " " + omega);
      equation.append("\\sum_{k}" + MassTransportDB.Var.Dik.symbol() + MassTransportDB.Var.df.symbol());
    }
    return equation.toString();
  }
  
  // Conversion of the specified inflow mixture quantity to a mass fraction
  public static Equation buildMixtureEquation(PhysicsFeature node, boolean isPrecededByEOL)
  {
    Equation equation = new Equation();
    String mixtureSetting = node.getParamValue(MassTransportDB.Res.MixtureSpecification.name()).get();
    // Mass fractions need no conversion, so a fresh empty equation is returned before any newline
    // is added. Callers can then append it unconditionally.
    if (MassTransportDB.Res.MassFractions.name().equals(mixtureSetting)) {
      return new Equation();
    }
    if (isPrecededByEOL) {
      equation.newLine();
    }
    // w0 = ... is followed by one conversion per setting. An unrecognised setting leaves only the
    // left side and "=".
    equation.append(MassTransportDB.Var.w0.symbol() + " = ");
    if (MassTransportDB.Res.MoleFractions.name().equals(mixtureSetting))
    {
      // Mole fractions: w0 = x0 M / F, using the mixture factor from buildMolarMassFactor.
      equation.appendFraction(MassTransportDB.Var.x0.symbol() + MassTransportDB.Var.M.symbol(), PhysicsDB.Var.F.symbol());
    }
    else if (MassTransportDB.Res.MolarConcentrations.name().equals(mixtureSetting))
    {
      equation.appendFraction(MassTransportDB.Var.c0.symbol() + MassTransportDB.Var.M.symbol(), MassTransportDB.Var.rho.symbol());
    }
    else if (MassTransportDB.Res.NumberDensities.name().equals(mixtureSetting))
    {
      String AvogadroConstant = PhysicalConstantID.AVOGADRO_CONSTANT.symbol().replace("\\[", "").replace("\\]", "");
      // Number densities: w0 = n0 M / (N_A rho), with the Avogadro symbol's \[ \] delimiters
      // removed as for the Faraday constant.
      equation.appendFraction(MassTransportDB.Var.n0.symbol() + MassTransportDB.Var.M.symbol(), AvogadroConstant + " " + MassTransportDB.Var.rho.symbol());
    }
    else if (MassTransportDB.Res.Densities.name().equals(mixtureSetting))
    {
      // Densities: the "\textrm{0}" subscript gets ",i" appended so the given density is
      // species-specific, and w0 = rho_{0,i} / rho.
      equation.appendFraction(MassTransportDB.Var.rho0.symbol().replace("\\textrm{0}", "\\textrm{0},i"), MassTransportDB.Var.rho.symbol());
    }
    return equation;
  }
}
