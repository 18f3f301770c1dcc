/*
 * Builds and maintains the expression strings stored on reaction features. Each method reads
 * string parameters from a PhysicsFeature, such as the reaction type, the stoichiometry arrays and
 * the Arrhenius flag. It then assembles text through Expression objects or StringBuilders and
 * writes results back with feature.set. Stoichiometry starts as the reaction formula, which
 * ReactionParser splits into reactant, arrow and product nodes; computeStoichiometry turns these
 * into the fwdArray, revArray and stoichArray parameters. The rate, power-term,
 * getEnthalpyExpression and getEntropyExpression builders then read those arrays position by
 * position against a species list, and the update methods run these builders for one feature. The
 * remaining helpers select, deactivate or remove features by activity, type or species membership,
 * and every method is static with no shared state.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.ExprUtil;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.parser.CompoundFormula;
import com.zentaria.transport.reaction.parser.ParseNode;
import com.zentaria.transport.reaction.parser.ParsedReaction;
import com.zentaria.transport.reaction.parser.ReactionParser;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.FlUniqueStrList;
import com.zentaria.util.classes.IntList;

public class ReactionUtil2
{
  /**
   * Returns the positions in the given array, in ascending order, of features whose isActive() is
   * true; an empty array yields an empty result.
   */
  public static int[] getActiveIndices(PhysicsFeature[] features)
  {
    IntList indices = new IntList();
    for (int i = 0; i < features.length; i++) {
      if (features[i].isActive())
      {
        indices.add(i);
      }
    }
    return indices.toArray();
  }
  
  /**
   * Narrows the active positions to those whose rType parameter string equals the equil resource
   * name, so every returned index is also an active one.
   */
  public static int[] getEquilibriumIndices(PhysicsFeature[] features)
  {
    int[] activeIndices = getActiveIndices(features);
    
    IntList outIndices = new IntList();
    for (int i = 0; i < activeIndices.length; i++) {
      if (features[activeIndices[i]].getParamValue(RelDB.Var.rType.name()).getString().equals(RelDB.Res.equil.name()))
      {
        outIndices.add(activeIndices[i]);
      }
    }
    return outIndices.toArray();
  }
  
  public static int[] getActiveEquilibriumIndices(PhysicsFeature[] features)
  {
    int[] activeIndices = getActiveIndices(features);
    int[] equilibriumIndices = getEquilibriumIndices(features);
    
    int[] activeEqIndices = com.zentaria.util.methods.ArrayMath.intersect(activeIndices, equilibriumIndices);
    
    return activeEqIndices;
  }
  
  /**
   * Maps an arrow token to a type name: "<=>" gives rev, "=>" gives irrev, and every other string,
   * including "=", gives equil. Comparison is exact, so an arrow with surrounding whitespace falls
   * into the equil case.
   */
  public static String arrowToType(String arrow)
  {
    String type;
    if (arrow.equals("<=>")) {
      type = RelDB.Res.rev.name();
    } else if (arrow.equals("=>")) {
      type = RelDB.Res.irrev.name();
    } else {
      type = RelDB.Res.equil.name();
    }
    return type;
  }
  
  /**
   * Inverse of arrowToType for the three known types; any type other than irrev or equil,
   * including an unknown one, falls back to "<=>".
   */
  public static String typeToArrow(String type)
  {
    String arrow = "<=>";
    if (type.equals(RelDB.Res.irrev.name())) {
      arrow = "=>";
    }
    else if (type.equals(RelDB.Res.equil.name())) {
      arrow = "=";
    }
    return arrow;
  }
  
  /**
   * Convenience overload that supplies the names of all Species features in the scope, in scope
   * order, as the species list.
   */
  public static String getEnthalpyExpression(Physics physics, PhysicsFeature feature)
  {
    return getEnthalpyExpression(physics, feature, SpeciesUtil.getSpeciesNames(ReactionUtil.findFeatures(physics, RelDB.Res.Species.name())));
  }
  
  /**
   * Sums the species' h variable scaled by its stoichArray entry, skipping zero entries, then
   * simplifies the text. Species is read by the same index as stoichArray, so it must follow the
   * same order and be at least as long. For stoichArray {-1, -1, 2} over species A, B, C the sum
   * is -1*h(A) + -1*h(B) + 2*h(C) before simplification.
   */
  public static String getEnthalpyExpression(Physics physics, PhysicsFeature feature, String[] species)
  {
    String[] stoichCoeffs = feature.getStringArray(RelDB.Var.stoichArray.name());
    
    Expression stoichSum = new Expression("0");
    for (int i = 0; i < stoichCoeffs.length; i++)
    {
      ReactionVarNamer namer = new ReactionVarNamer(physics, species[i]);
      
      // Zero entries are skipped so uninvolved species add no terms; Double.valueOf throws
      // NumberFormatException on a non-numeric entry.
      if (Double.valueOf(stoichCoeffs[i]).doubleValue() != 0.0D) {
        stoichSum = stoichSum.plus(namer.toVariable(RelDB.Var.h, false).scale(stoichCoeffs[i]));
      }
    }
    return ExprUtil.simplify(stoichSum.toString());
  }
  
  public static String getEntropyExpression(Physics physics, PhysicsFeature feature)
  {
    return getEntropyExpression(physics, feature, SpeciesUtil.getSpeciesNames(ReactionUtil.findFeatures(physics, RelDB.Res.Species.name())));
  }
  
  /**
   * Same construction as getEnthalpyExpression but with each species' s variable; an all-zero
   * stoichArray leaves only the simplified form of "0".
   */
  public static String getEntropyExpression(Physics physics, PhysicsFeature feature, String[] species)
  {
    String[] stoichCoeffs = feature.getStringArray(RelDB.Var.stoichArray.name());
    
    Expression stoichSum = new Expression("0");
    for (int i = 0; i < stoichCoeffs.length; i++)
    {
      ReactionVarNamer namer = new ReactionVarNamer(physics, species[i]);
      
      if (Double.valueOf(stoichCoeffs[i]).doubleValue() != 0.0D) {
        stoichSum = stoichSum.plus(namer.toVariable(RelDB.Var.s, false).scale(stoichCoeffs[i]));
      }
    }
    return ExprUtil.simplify(stoichSum.toString());
  }
  
  /**
   * Returns the negated product of the reaction's r variable and its H variable; for a
   * SurfaceReaction feature the q variable replaces r, giving -(q*H).
   */
  public static String getReactionHeatExpression(Physics physics, PhysicsFeature feature)
  {
    ReactionVariableName name = new ReactionVariableName(physics, feature);
    Expression expr = name.toVariable(RelDB.Var.r);
    if (feature.getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name())) {
      expr = name.toVariable(RelDB.Var.q);
    }
    expr = expr.times(name.toVariable(RelDB.Var.H)).negate();
    
    return expr.toString();
  }
  
  /**
   * Returns {kf, kr} as strings, both defaulting to "1". With useArrhenius "1", kf becomes
   * Af*T^nf*exp(-Ef/R/T) for rev or irrev types, and kr takes the same form with Ar, nr and Er
   * only for rev. So an irrev reaction keeps kr at "1" and an equil reaction keeps both at "1".
   */
  public static String[] getRateConstantExpressions(Physics physics, PhysicsFeature feature)
  {
    ReactionVariableName name = new ReactionVariableName(physics, feature);
    
    String[] kfkr = { "1", "1" };
    
    String useArr = feature.getString(RelDB.Var.useArrhenius.name());
    String rType = feature.getString(RelDB.Var.rType.name());
    
    Expression Af = name.toVariable(RelDB.Var.Af);
    Expression Ar = name.toVariable(RelDB.Var.Ar);
    Expression nf = name.toVariable(RelDB.Var.nf);
    Expression nr = name.toVariable(RelDB.Var.nr);
    Expression Ef = name.toVariable(RelDB.Var.Ef);
    Expression Er = name.toVariable(RelDB.Var.Er);
    
    // R is the universal gas constant's variable name; T is qualified for the physics scope, not
    // for the feature.
    Expression R = new Expression(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName());
    Expression T = ReactionUtil.qualifiedVariable(RelDB.Var.T, physics);
    
    Expression kf = new Expression("1");
    Expression kr = new Expression("1");
    if (((rType.equals(RelDB.Res.rev.name())) || (rType.equals(RelDB.Res.irrev.name()))) && (useArr.equals("1"))) {
      kf = new Expression(Af.times(T.pow(nf)).times(Ef.negate().divide(R).divide(T).apply("exp")));
    }
    kfkr[0] = kf.toString();
    if ((rType.equals(RelDB.Res.rev.name())) && (useArr.equals("1"))) {
      kr = new Expression(Ar.times(T.pow(nr)).times(Er.negate().divide(R).divide(T).apply("exp")));
    }
    kfkr[1] = kr.toString();
    
    return kfkr;
  }
  
  /**
   * Single constant of the form af*T^bf*exp(-ef/R/T), used by updateSurfaceExpressions; when
   * useArrhenius is not "1" it returns "1".
   */
  public static String getArrheniusExpression(Physics physics, PhysicsFeature feature)
  {
    ReactionVariableName name = new ReactionVariableName(physics, feature);
    
    String useArr = feature.getString(RelDB.Var.useArrhenius.name());
    
    Expression AA = name.toVariable(RelDB.Var.af);
    Expression BB = name.toVariable(RelDB.Var.bf);
    Expression EE = name.toVariable(RelDB.Var.ef);
    
    Expression R = new Expression(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName());
    Expression T = ReactionUtil.qualifiedVariable(RelDB.Var.T, physics);
    
    Expression kf = new Expression("1");
    if (useArr.equals("1")) {
      kf = new Expression(AA.times(T.pow(BB)).times(EE.negate().divide(R).divide(T).apply("exp")));
    }
    return kf.toString();
  }
  
  /**
   * Builds gammaf divided by Gammat (after divideByValue with nR), times vwall. nR is the number
   * of reactant nodes in the parsed formula, so a formula with two reactants passes "2"; the
   * formula is parsed again just for this count.
   */
  public static String getWallLossExpression(Physics physics, PhysicsFeature feature)
  {
    ReactionVariableName name = new ReactionVariableName(physics, feature);
    
    Expression gammaf = name.toVariable(RelDB.Var.gammaf);
    Expression vwall = name.toVariable(PlasmaDB.Var.vwall);
    Expression Gammat = ReactionUtil.qualifiedVariable(RelDB.Var.Gammat, physics);
    String nR = String.valueOf(getReactantCount(feature));
    
    Expression kf = new Expression(gammaf.divide(Gammat.divideByValue(nR)).times(vwall));
    return kf.toString();
  }
  
  /**
   * Overload that uses every Species feature's name, in scope order, as the species list.
   */
  public static String getRateExpression(Physics physics, PhysicsFeature feature)
  {
    PhysicsFeature[] species = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
    String[] specArray = SpeciesUtil.getSpeciesNames(species);
    
    return buildRateExpression(physics, feature, specArray);
  }
  
  /**
   * Builds the rate law text. For rev and irrev it starts from the qualified kf name and
   * multiplies in each species' c variable raised to the negated fwdArray entry. For rev it then
   * adds a term starting with -kr, times each c raised to the revArray entry. Any other type
   * yields r_eq_ followed by the feature's rSequenceNo.
   */
  public static String buildRateExpression(Physics physics, PhysicsFeature feature, String[] species)
  {
    boolean calcSpecies = ReactionUtil.isSpecNumberingOn(physics);
    
    String sequenceNo = feature.getString(RelDB.Var.rSequenceNo.name());
    String rType = feature.getString(RelDB.Var.rType.name());
    
    StringBuilder expression = new StringBuilder("1");
    
    String[] auxSp = new String[0];
    String[] auxPa = new String[0];
    // The aux lists are read only when species numbering is on; otherwise they stay empty, so the
    // indexOf lookups below return -1 and the stored arrays are used unchanged.
    if (calcSpecies)
    {
      auxSp = feature.getStringArray(RelDB.Res.auxName.name());
      auxPa = feature.getStringArray(RelDB.Res.auxParam.name());
    }
    String[] fwdArray = feature.getStringArray(RelDB.Var.fwdArray.name());
    String[] revArray = feature.getStringArray(RelDB.Var.revArray.name());
    
    // fwdArray and revArray are read by the same positions as species, so both must be at least
    // nMat long.
    int nMat = species.length;
    
    if ((rType.equals(RelDB.Res.rev.name())) || (rType.equals(RelDB.Res.irrev.name())))
    {
      ReactionVariableName name = new ReactionVariableName(physics, feature);
      
      expression = new StringBuilder(name.qualifiedName(RelDB.Var.kf));
      for (int i = 0; i < nMat; i++)
      {
        String paramVal = fwdArray[i];
        // A FORD entry in auxName turns on per-species overrides: auxPa holds a species name
        // followed by its order, and the entry after the name replaces the forward exponent.
        int paramValIndfwd = com.zentaria.util.methods.ArrayUtil.indexOf(auxSp, "FORD");
        if ((calcSpecies) && (paramValIndfwd != -1))
        {
          int paramValIndex = com.zentaria.util.methods.ArrayUtil.indexOf(auxPa, species[i]);
          if (paramValIndex != -1) {
            // The override is wrapped as (-x) so the "^-" appended below cancels the sign: an
            // order of 2 yields c^-(-2), that is c squared, matching the default case where a
            // reactant entry of -2 in fwdArray gives c^--2.
            paramVal = new StringBuilder("(-").append(auxPa[(paramValIndex + 1)]).append(")").toString();
          }
        }
        // When fwdArray comes from computeStoichiometry, species that are not reactants carry a 0
        // entry and contribute c^-0, a factor of 1.
        expression.append("*").append(new ReactionVarNamer(physics, species[i]).getName(RelDB.Var.c)).append("^-").append(paramVal);
      }
      if (rType.equals(RelDB.Res.rev.name()))
      {
        StringBuilder strRev = new StringBuilder("-").append(name.qualifiedName(RelDB.Var.kr));
        for (int i = 0; i < nMat; i++)
        {
          String paramVal = revArray[i];
          // RORD works like FORD, but the override is used as is, since the reverse exponent is
          // appended after a plain "^".
          int paramValIndrev = com.zentaria.util.methods.ArrayUtil.indexOf(auxSp, "RORD");
          
          if ((calcSpecies) && (paramValIndrev != -1))
          {
            int paramValIndex = com.zentaria.util.methods.ArrayUtil.indexOf(auxPa, species[i]);
            if (paramValIndex != -1) {
              paramVal = auxPa[(paramValIndex + 1)];
            }
          }
          strRev.append("*").append(new ReactionVarNamer(physics, species[i]).getName(RelDB.Var.c)).append("^").append(paramVal);
        }
        // The reverse term already begins with "-", so joining with "+" gives kf*... + -kr*...,
        // which is then passed to ExprUtil.simplify.
        expression.append("+").append(strRev);
      }
    }
    else
    {
      // For rSequenceNo "3" this yields r_eq_3.
      expression = new StringBuilder(RelDB.Var.r_eq.name()).append("_").append(sequenceNo);
    }
    return ExprUtil.simplify(expression.toString());
  }
  
  /**
   * Collects, in forward-species order, the names of forward species that meet either of two
   * conditions. The first is that IonTemperatureSpecification is SpecifyIonTemperature. The second
   * is that LocalFieldApproximation is "1" and MobilitySpecification is SpecifyLookupMobility.
   */
  public static FlStringList getIonTemperatureSpecies(Physics physics, PhysicsFeature feature)
  {
    String[] fwdSpeciesName = feature.getStringArray(RelDB.Res.fwdSpecies.name());
    PhysicsFeature[] fwdSpecies = SpeciesUtil.getSpeciesFeatures(physics, fwdSpeciesName);
    
    FlStringList species = new FlStringList();
    PhysicsFeature[] fwdFeatures;
    int j = (fwdFeatures = fwdSpecies).length;
    for (int i = 0; i < j; i++)
    {
      PhysicsFeature fwdSpFeature = fwdFeatures[i];
      if ((fwdSpFeature.getString(PlasmaDB.Var.IonTemperatureSpecification.name()).equals(PlasmaDB.Res.SpecifyIonTemperature.name())) || (fwdSpFeature.getString(PlasmaDB.Res.LocalFieldApproximation.name()).equals("1") && fwdSpFeature.getString(PlasmaDB.Var.MobilitySpecification.name()).equals(PlasmaDB.Res.SpecifyLookupMobility.name()))) {
        species.add(SpeciesUtil2.getSpeciesName(fwdSpFeature));
      }
    }
    return species;
  }
  
  /**
   * Surface rate: the qualified ksf name times c^-stoich for each species whose sisDef property is
   * "1". Each exponent comes from fwdArray at that species' position in the full species list, so
   * fwdArray must follow the order of all Species features, not of the filtered subset.
   */
  public static String getSurfaceRateExpression(Physics physics, PhysicsFeature feature)
  {
    String[] varicosID = { RelDB.Var.sisDef.name(), "1" };
    PhysicsFeature[] species = ReactionUtil.findFeaturesByProperty(physics, varicosID, RelDB.Res.Species.name());
    
    String[] paramVal = feature.getStringArray(RelDB.Var.fwdArray.name());
    String[] specArray = SpeciesUtil.getSpeciesNames(species);
    String[] allSpecArray = SpeciesUtil.getSpeciesNames(ReactionUtil.findFeatures(physics, RelDB.Res.Species.name()));
    
    int nMat = specArray.length;
    
    ReactionVariableName name = new ReactionVariableName(physics, feature);
    StringBuilder expression = new StringBuilder(name.qualifiedName(RelDB.Var.ksf));
    for (int i = 0; i < nMat; i++)
    {
      String stoich = paramVal[com.zentaria.util.methods.ArrayUtil.indexOf(allSpecArray, specArray[i])];
      ReactionVarNamer var = new ReactionVarNamer(physics, specArray[i]);
      expression.append("*").append(var.getName(RelDB.Var.c)).append("^-").append(stoich);
    }
    return ExprUtil.simplify(expression.toString());
  }
  
  /**
   * Overload that uses every Species feature's name, in scope order, as the species list.
   */
  public static String[] getPowerTerms(Physics physics, PhysicsFeature feature)
  {
    PhysicsFeature[] species = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
    String[] specArray = SpeciesUtil.getSpeciesNames(species);
    
    return buildPowerTerms(physics, feature, specArray);
  }
  
  /**
   * Returns {forward product, reverse product, their ratio}; only equil reactions are expanded,
   * other types get "0", "1.0", "1.0". Positive stoichArray entries go to the forward product as
   * c^(v). Negative ones go to the reverse product as c^-(v), which makes the exponent positive,
   * and zero entries are dropped.
   */
  public static String[] buildPowerTerms(Physics physics, PhysicsFeature feature, String[] species)
  {
    String[] out = { "0", "1.0", "1.0" };
    
    String rType = feature.getString(RelDB.Var.rType.name());
    String[] stoichCoeffs = feature.getStringArray(RelDB.Var.stoichArray.name());
    
    StringBuilder fwd = new StringBuilder("1.0");
    StringBuilder rev = new StringBuilder("1.0");
    if (rType.equals("equil"))
    {
      for (int i = 0; i < stoichCoeffs.length; i++)
      {
        ReactionVarNamer var = new ReactionVarNamer(physics, species[i]);
        if (Double.valueOf(stoichCoeffs[i]).doubleValue() > 0.0D) {
          fwd.append("*").append(var.getName(RelDB.Var.c)).append("^(").append(stoichCoeffs[i]).append(")");
        } else if (Double.valueOf(stoichCoeffs[i]).doubleValue() < 0.0D) {
          rev.append("*").append(var.getName(RelDB.Var.c)).append("^-(").append(stoichCoeffs[i]).append(")");
        }
      }
      out[0] = ExprUtil.simplify(fwd.toString());
      out[1] = ExprUtil.simplify(rev.toString());
      // Example: stoichArray {-1, -1, 2} over A, B, C gives forward 1.0*c(C)^(2), reverse
      // 1.0*c(A)^-(-1)*c(B)^-(-1), and ratio forward/(reverse), each simplified; the ratio is
      // built from the unsimplified builders.
      out[2] = ExprUtil.simplify(new StringBuilder(fwd).append("/(").append(rev).append(")").toString());
    }
    return out;
  }
  
  /**
   * Returns "1" unless three conditions hold: setKeq0 is "1", the type is rev or equil, and the
   * scope's calcThermo property is "1". In that case it builds exp(S/R - H/R/T) from the feature's
   * qualified S and H names.
   */
  public static String getEquilibriumConstantExpression(Physics scope, PhysicsFeature feature)
  {
    String rateLaw = feature.getString(RelDB.Var.rType.name());
    
    ReactionVariableName name = new ReactionVariableName(scope, feature);
    
    String var_DS0 = name.qualifiedName(RelDB.Var.S);
    String var_DH0 = name.qualifiedName(RelDB.Var.H);
    
    String var_R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();
    String var_T = ReactionUtil.qualifiedVariableName(RelDB.Var.T, scope);
    
    String setKeq = feature.getString(RelDB.Var.setKeq0.name());
    String type = scope.prop(RelDB.Res.mixture.name()).getString(RelDB.Res.mixture.name());
    String calcStoich = scope.prop(RelDB.Res.specNumbering.name()).getString(RelDB.Res.specNumbering.name());
    boolean calcThermo = scope.prop(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1");
    
    // The stoichiometry is parsed to doubles only for the gas factor below.
    double[] stoichiometry = ParseUtil.parseDoubles(com.zentaria.util.methods.ArrayUtil.valueToStrings(feature.getParamValue(RelDB.Var.stoichArray.name()).getValue()));
    
    StringBuilder expression = new StringBuilder("1");
    if ((setKeq.equals("1")) && ((rateLaw.equals(RelDB.Res.rev.name())) || (rateLaw.equals(RelDB.Res.equil.name()))) && (calcThermo))
    {
      expression = new StringBuilder("exp(").append(var_DS0).append("/").append(var_R).append("-").append(var_DH0).append("/").append(var_R).append("/").append(var_T).append(")");
      // The extra factor applies only to rev reactions in a gas mixture with specNumbering on, and
      // depends on the net coefficient sum.
      if ((rateLaw.equals(RelDB.Res.rev.name())) && (type.equals(RelDB.Res.gas.name())) && (calcStoich.equals(RelDB.Res.on.name())))
      {
        double sum = com.zentaria.util.methods.ArrayMath.sum(stoichiometry);
        // A zero sum adds nothing, and a sum of exactly 1 adds (101325/R/T) with no exponent. Any
        // other sum adds the exponent text from Double.toString: stoichArray {-1, -1, 1} sums to
        // -1.0, giving the suffix *(101325/R/T)^-1.0.
        if (sum != 0.0D)
        {
          expression.append("*(101325/").append(var_R).append("/").append(var_T).append(")");
          if (sum != 1.0D) {
            expression.append("^").append(Double.toString(sum));
          }
        }
      }
    }
    return expression.toString();
  }
  
  /**
   * Reads each feature's rSequenceNo as an int, in array order; a non-integer string makes
   * Integer.valueOf throw NumberFormatException.
   */
  public static int[] getSequenceNumbers(PhysicsFeature[] feature)
  {
    IntList indices = new IntList();
    
    for (int i = 0; i < feature.length; i++)
    {
      String inputVal = feature[i].getString(RelDB.Var.rSequenceNo.name());
      int input = Integer.valueOf(inputVal).intValue();
      indices.add(input);
    }
    return indices.toArray();
  }
  
  /**
   * Returns the string value of the named parameter for each feature, one entry per feature in the
   * same order.
   */
  public static String[] getParamValues(PhysicsFeature[] features, RelDB.Var varName)
  {
    FlStringList list = new FlStringList();
    
    PhysicsFeature[] featureArray;
    int j = (featureArray = features).length;
    for (int i = 0; i < j; i++)
    {
      PhysicsFeature feature = featureArray[i];
      list.add(feature.getParamValue(varName.name()).getString());
    }
    return list.toArray();
  }
  
  /**
   * Recomputes fwdArray, revArray and stoichArray for every SurfaceReaction, Reaction and
   * ElectronImpactReaction feature with a non-empty formula; features with an empty formula keep
   * their current arrays. The arrays follow the order of the scope's Species features.
   */
  public static void updateStoichiometry(Physics scope)
  {
    PhysicsFeature[] features = ReactionUtil.findFeatures(scope, new String[] { RelDB.Res.SurfaceReaction.name(), RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name() });
    
    PhysicsFeature[] featureArray;
    int j = (featureArray = features).length;
    for (int i = 0; i < j; i++)
    {
      PhysicsFeature feature = featureArray[i];
      if (!feature.getString(RelDB.Res.formula.name()).equals(""))
      {
        // getReactants and getProducts each parse the formula separately.
        ParseNode reactants = getReactants(feature);
        ParseNode products = getProducts(feature);
        
        String[][] stoichiometry = computeStoichiometry(scope, reactants, products, new String[] { RelDB.Res.Species.name() });
        
        feature.set(RelDB.Var.fwdArray.name(), stoichiometry[0]);
        feature.set(RelDB.Var.revArray.name(), stoichiometry[1]);
        feature.set(RelDB.Var.stoichArray.name(), stoichiometry[2]);
      }
    }
  }
  
  /**
   * Turns off, by tag lookup in the scope, every reaction whose species list contains the given
   * feature's tag. For irrev reactions only fwdSpecies is checked, so a species that appears only
   * as a product leaves them active; other types check the full Species list.
   */
  public static void deactivateDependentReactions(Physics scope, PhysicsFeature feature)
  {
    String tag = feature.tag();
    FlStringList species = new FlStringList();
    PhysicsFeature[] reactions = ReactionUtil.findFeatures(scope, new String[] { RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name(), RelDB.Res.SurfaceReaction.name() });
    for (int i = 0; i < reactions.length; i++)
    {
      String rType = reactions[i].getString(RelDB.Var.rType.name());
      if (rType.equals(RelDB.Res.irrev.name())) {
        species = new FlStringList(reactions[i].getStringArray(RelDB.Res.fwdSpecies.name()));
      } else {
        species = new FlStringList(reactions[i].getStringArray(RelDB.Res.Species.name()));
      }
      if (species.contains(tag)) {
        scope.feature(reactions[i].tag()).active(false);
      }
    }
  }
  
  /**
   * Deletes from the scope every reaction whose Species list holds the feature's tag, whatever its
   * type. The reactions array is collected before the loop, so removals do not disturb the
   * iteration.
   */
  public static void removeDependentReactions(Physics scope, PhysicsFeature feature)
  {
    String tag = feature.tag();
    
    PhysicsFeature[] reactions = ReactionUtil.findFeatures(scope, new String[] { RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name(), RelDB.Res.SurfaceReaction.name() });
    for (int i = 0; i < reactions.length; i++)
    {
      FlStringList species = new FlStringList(reactions[i].getStringArray(RelDB.Res.Species.name()));
      if (species.contains(tag)) {
        scope.feature().remove(reactions[i].tag());
      }
    }
  }
  
  /**
   * Gathers, each once, the species named by reactions other than the given feature; inactive
   * reactions are skipped unless allFeatures is true.
   */
  public static String[] getOtherSpecies(Physics scope, PhysicsFeature feature, boolean allFeatures)
  {
    PhysicsFeature[] reactions = ReactionUtil.findFeatures(scope, new String[] { RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name(), RelDB.Res.SurfaceReaction.name() });
    
    FlUniqueStrList list = new FlUniqueStrList();
    for (int i = 0; i < reactions.length; i++) {
      if (!reactions[i].equals(feature))
      {
        FlStringList strList = new FlStringList(reactions[i].getStringArray(RelDB.Res.Species.name()));
        if ((allFeatures) || (reactions[i].isActive())) {
          for (int j = 0; j < strList.size(); j++) {
            list.add(strList.get(j));
          }
        }
      }
    }
    return list.toArray();
  }
  
  /**
   * Refreshes a reaction's stored expressions in turn: H, S, Q, kf and kr, then r. Each builder
   * reads parameters such as stoichArray and rType, so these must be current, for example through
   * updateStoichiometry, before this call.
   */
  public static void updateRateExpressions(Physics scope, PhysicsFeature feature)
  {
    String DH0 = getEnthalpyExpression(scope, feature);
    feature.set(RelDB.Var.H.name(), DH0);
    
    String DS0 = getEntropyExpression(scope, feature);
    feature.set(RelDB.Var.S.name(), DS0);
    
    String DQ0 = getReactionHeatExpression(scope, feature);
    feature.set(RelDB.Var.Q.name(), DQ0);
    
    String[] kfkr = getRateConstantExpressions(scope, feature);
    feature.set(RelDB.Var.kf.name(), kfkr[0]);
    feature.set(RelDB.Var.kr.name(), kfkr[1]);
    
    String rate = getRateExpression(scope, feature);
    feature.set(RelDB.Var.r.name(), rate);
  }
  
  /**
   * Surface variant: the heat expression is stored in Qs, and the getArrheniusExpression result is
   * routed by application mode.
   */
  public static void updateSurfaceExpressions(Physics scope, PhysicsFeature feature)
  {
    String DH0 = getEnthalpyExpression(scope, feature);
    feature.set(RelDB.Var.H.name(), DH0);
    
    String DS0 = getEntropyExpression(scope, feature);
    feature.set(RelDB.Var.S.name(), DS0);
    
    String DQ0 = getReactionHeatExpression(scope, feature);
    feature.set(RelDB.Var.Qs.name(), DQ0);
    
    String arrhenius = getArrheniusExpression(scope, feature);
    // Outside ReactionEngineering the Arrhenius result is stored as gammaf, and ksf becomes the
    // wall-loss expression that refers to gammaf. In ReactionEngineering the result is stored
    // directly as ksf, and the surface rate q is set last in both cases.
    if (!scope.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name()))
    {
      feature.set(RelDB.Var.gammaf.name(), arrhenius);
      
      String ksf = getWallLossExpression(scope, feature);
      feature.set(RelDB.Var.ksf.name(), ksf);
    }
    else
    {
      feature.set(RelDB.Var.ksf.name(), arrhenius);
    }
    String rate = getSurfaceRateExpression(scope, feature);
    feature.set(RelDB.Var.q.name(), rate);
  }
  
  /**
   * Returns three parallel string arrays over the scope's features of the given types: [0] the
   * negated reactant coefficients, [1] the product coefficients, and [2] their sum. Labels are
   * mapped to species names and entries accumulate, so a species repeated on one side adds up. For
   * 2A + B => A + C over A, B, C, [0] is {-2, -1, 0}, [1] is {1, 0, 1} and [2] is {-1, -1, 1}.
   */
  public static String[][] computeStoichiometry(Physics scope, ParseNode reactants, ParseNode products, String... applFeatures)
  {
    int nRe = reactants.getChildCount();
    int nPr = products.getChildCount();
    
    FlStringList specList = SpeciesUtil.getFeatureTags(scope, applFeatures);
    int nMat = specList.size();
    
    double[] reactantsSpStoich = new double[nMat];
    double[] productsSpStoich = new double[nMat];
    double[] realSpStoich = new double[nMat];
    
    String[][] returnStoich = new String[3][nMat];
    
    FlHashMap species = SpeciesUtil.getLabelToNameMap(scope, applFeatures);
    for (int i = 0; i < nRe; i++)
    {
      String specName = (String)species.get(reactants.getChildNode(i).getImage());
      double stoich = ((CompoundFormula)reactants.getChildNode(i)).getCoefficient();
      // Species whose mapped name is not in specList are left out of every array.
      int ind = specList.indexOf(specName);
      if (ind != -1) {
        reactantsSpStoich[ind] += -stoich;
      }
    }
    for (int i = 0; i < nPr; i++)
    {
      String specName = (String)species.get(products.getChildNode(i).getImage());
      double stoich = ((CompoundFormula)products.getChildNode(i)).getCoefficient();
      int ind = specList.indexOf(specName);
      if (ind != -1) {
        productsSpStoich[ind] += stoich;
      }
    }
    for (int i = 0; i < nMat; i++) {
      realSpStoich[i] = (reactantsSpStoich[i] + productsSpStoich[i]);
    }
    returnStoich[0] = com.zentaria.util.methods.ArrayUtil.doublesToStrings(reactantsSpStoich);
    returnStoich[1] = com.zentaria.util.methods.ArrayUtil.doublesToStrings(productsSpStoich);
    returnStoich[2] = com.zentaria.util.methods.ArrayUtil.doublesToStrings(realSpStoich);
    
    return returnStoich;
  }
  
  /**
   * Parses the formula with ReactionParser and returns the first parsed reaction; its children are
   * reactants at 0, the arrow at 1 and products at 2. Every accessor below calls this anew, so
   * each call parses the formula again.
   */
  public static ParsedReaction parseFormula(PhysicsFeature feature)
  {
    String formula = feature.getString(RelDB.Res.formula.name());
    
    return (ParsedReaction)ReactionParser.parseReactions(new String[] { formula }, null, null, null)[0];
  }
  
  public static ParseNode getReactants(PhysicsFeature feature)
  {
    return parseFormula(feature).getChildNode(0);
  }
  
  public static String getArrowSymbol(PhysicsFeature feature)
  {
    return parseFormula(feature).getChildNode(1).getImage();
  }
  
  public static ParseNode getProducts(PhysicsFeature feature)
  {
    return parseFormula(feature).getChildNode(2);
  }
  
  public static int getReactantCount(PhysicsFeature feature)
  {
    return getReactants(feature).getChildCount();
  }
  
  public static int getProductCount(PhysicsFeature feature)
  {
    return getProducts(feature).getChildCount();
  }
  
  /**
   * Unlike getReactionSpecies, names here carry the charge suffix taken from each compound's
   * index; a name found on both sides appears once.
   */
  public static String[] getAllSpecies(PhysicsFeature feature)
  {
    FlUniqueStrList list = new FlUniqueStrList();
    
    ParseNode reactants = getReactants(feature);
    ParseNode products = getProducts(feature);
    // getReactantCount and getProductCount parse the formula again on every loop test.
    for (int i = 0; i < getReactantCount(feature); i++) {
      list.add(getIndexedSpeciesName(reactants, i));
    }
    for (int i = 0; i < getProductCount(feature); i++) {
      list.add(getIndexedSpeciesName(products, i));
    }
    return list.toArray();
  }
  
  public static String getIndexedSpeciesName(ParseNode node, int index)
  {
    // Appends the charge suffix to the node's image, using the index reported by its
    // CompoundFormula node.
    return ReactionUtil.withChargeSuffix(node.getChildNode(index).getImage(), ((CompoundFormula)node.getChildNode(index)).getIndex());
  }
  
  /**
   * Raw images of the reactant nodes, without charge suffix, each listed once.
   */
  public static String[] getReactantSpecies(PhysicsFeature feature)
  {
    FlUniqueStrList list = new FlUniqueStrList();
    
    ParseNode reactants = getReactants(feature);
    for (int i = 0; i < getReactantCount(feature); i++) {
      list.add(reactants.getChildNode(i).getImage());
    }
    return list.toArray();
  }
  
  public static String[] getProductSpecies(PhysicsFeature feature)
  {
    FlUniqueStrList list = new FlUniqueStrList();
    
    ParseNode products = getProducts(feature);
    for (int i = 0; i < getProductCount(feature); i++) {
      list.add(products.getChildNode(i).getImage());
    }
    return list.toArray();
  }
  
  public static String[] getReactionSpecies(PhysicsFeature feature)
  {
    FlUniqueStrList list = new FlUniqueStrList();
    
    ParseNode reactants = getReactants(feature);
    ParseNode products = getProducts(feature);
    for (int i = 0; i < getReactantCount(feature); i++) {
      list.add(reactants.getChildNode(i).getImage());
    }
    for (int i = 0; i < getProductCount(feature); i++) {
      list.add(products.getChildNode(i).getImage());
    }
    return list.toArray();
  }
  
  /**
   * Adds the coefficient strings as integers and negates the total when useReactants is true, so a
   * reactant array {-1, -2} gives 3. The fallback 1 is returned before the negation step, so it is
   * positive on either side.
   */
  public static int sumCoefficients(PhysicsFeature feature, String[] coefficients, boolean useReactants)
  {
    int stoich = 0;
    try
    {
      for (int i = 0; i < coefficients.length; i++) {
        stoich += Integer.parseInt(coefficients[i]);
      }
    }
    catch (NumberFormatException ex)
    {
      // Non-integer coefficients fall back to 1
      return 1;
    }
    if (useReactants) {
      stoich *= -1;
    }
    return stoich;
  }
  
  /**
   * The forward sum reads fwdArray and negates it, while the reverse sum reads revArray as is.
   */
  public static int getForwardCoefficientSum(PhysicsFeature feature)
  {
    return sumCoefficients(feature, feature.getStringArray(RelDB.Var.fwdArray.name()), true);
  }
  
  public static int getReverseCoefficientSum(PhysicsFeature feature)
  {
    return sumCoefficients(feature, feature.getStringArray(RelDB.Var.revArray.name()), false);
  }
  
  /**
   * Collects species from equil Reaction features, each once. It drops those whose sType is none
   * with cLockN "1", and those whose sType is solvent with cLockS "1"; species entries are looked
   * up in the scope as feature tags.
   */
  public static String[] getNonFixedSpecies(Physics scope)
  {
    PhysicsFeature[] reaction = ReactionUtil.findFeatures(scope, RelDB.Res.Reaction.name());
    
    FlUniqueStrList list = new FlUniqueStrList();
    for (int i = 0; i < reaction.length; i++) {
      if (reaction[i].getString(RelDB.Var.rType.name()).equals(RelDB.Res.equil.name()))
      {
        String[] species = reaction[i].getStringArray(RelDB.Res.Species.name());
        for (int j = 0; j < species.length; j++)
        {
          String sType = scope.feature(species[j]).getString(RelDB.Var.sType.name());
          String cLockN = scope.feature(species[j]).getString(RelDB.Var.cLockN.name());
          String cLockS = scope.feature(species[j]).getString(RelDB.Var.cLockS.name());
          boolean remove = ((sType.equals(RelDB.Res.none.name())) && (cLockN.equals("1"))) || ((sType.equals(RelDB.Res.solvent.name())) && (cLockS.equals("1")));
          if (!remove) {
            list.add(species[j]);
          }
        }
      }
    }
    return list.toArray();
  }
  
  /**
   * Returns the sInd parameter, parsed as int, for each species getNonFixedSpecies returns, in
   * that order; parseInt throws NumberFormatException on a non-integer value.
   */
  public static int[] getSpeciesIndices(Physics myPhysics)
  {
    String[] allSpecies = getNonFixedSpecies(myPhysics);
    
    IntList listFelt = new IntList();
    for (int i = 0; i < allSpecies.length; i++)
    {
      String speciesInd = myPhysics.feature(allSpecies[i]).getString(RelDB.Var.sInd.name());
      listFelt.add(Integer.parseInt(speciesInd));
    }
    return listFelt.toArray();
  }
}
