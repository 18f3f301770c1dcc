/*
 * Sets up one surface reaction feature in the model. defineVariables defines the wall thermal
 * velocity vwall on the feature's selection. When the calcThermo setting is "1", it also assigns
 * this reaction's Qs to Qst. defineEquations loops over the reaction's reactant and product
 * species, skipping electrons. For each, it adds the negated M*Rsurf to mfin and, unless
 * FromMassConstraint is "1", a weak contribution using the test function of the species variable.
 * Names specific to the reaction are suffixed with an underscore and the rSequenceNo; finish does
 * nothing.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.FlUniqueStrList;

public class SurfaceReactionVars implements ModelHook, PhysicsHook
{

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    
    Physics physics = context.getModelApplMode();
    
    String parentGroupName = PlasmaDB.Res.Surfacereactionplotgroup.descr();
    // One plot group per reaction: the surface reaction plot group description, then #, then the
    // sequence number.
    String surfaceReactionGroup = parentGroupName 
                       + "#" 
                       + feature.getString(Var.rSequenceNo.name());
    // Implicit variables in this group are not plotted; vwall later gets a copy with plotting
    // turned on.
    VariableInfo implicitInfo = model.defaultVarInfo().group(surfaceReactionGroup).doPlot(false);
    
    String seqNo = feature.getString(Var.rSequenceNo.name());
    String token = "_" + seqNo;

    Expression kb = model.constant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
    Expression pi = model.variable(PhysicsDB.Var.F);

    // Thermal velocity uses the first ion temperature when there is one, else the gas temperature
    FlStringList speciesTarget = ReactionUtil2.getIonTemperatureSpecies(physics, feature);
    Expression T = model.variable(RelDB.Var.T);
    if (speciesTarget.size() != 0)
    {
      T = model.suffixedVar(PlasmaDB.Var.Tion, "_" + speciesTarget.get(0), feature.selection());
    }
    // Builds sqrt(8*T*kb/(pi*F)), where kb holds the universal gas constant, the variable pi holds
    // PhysicsDB's F, and the literal string pi supplies the number.
    Expression vth = T.times(kb).timesString("8").dividedBy(pi.timesString("pi")).applyFunction("sqrt");
    VariableInfo exported = implicitInfo.copy().doPlot(true);
    model.defineVarOnSelection(PlasmaDB.Var.vwall, token, vth, feature.selection(), exported);

    // Only the exact string "1" enables this. Each surface reaction assigns its own Qs to Qst,
    // passing ADD and MERGE.
    if (context.getModelApplProp(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1"))
    {
      Expression qr = model.suffixedVar(RelDB.Var.Qs, token, feature.selection());
      model.assignVar(RelDB.Var.Qst, qr, feature.selection(), new Appl2Model.VarAssign[] {Appl2Model.VarAssign.ADD, Appl2Model.VarAssign.MERGE});
    }
  }
  


  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    String[] reactants = feature.getStringArray(Res.fwdSpecies.name());
    String[] products = feature.getStringArray(Res.revSpecies.name());

    // Reactants and products are merged into one list, so each species is handled in a single pass
    // below.
    FlUniqueStrList species = new FlUniqueStrList(reactants);
    species.addAll(products);

    // Get feature for each species
    PhysicsFeature[] speciesFeatures = 
      SpeciesUtil.getSpeciesFeatures(context.getModelApplMode(), species.toArray());

    String speciesVarToken = "_" + feature.getString(Var.rSequenceNo.name());
    for (PhysicsFeature sf : speciesFeatures)
    {
      // No mass flux for electron species
      if (sf.getString(Var.sType.name()).equals(Res.electron.name()))
      {
        continue;
      }
      
      Expression charge = new Expression(SpeciesUtil2.getVariableName(sf));

      String speciesName = SpeciesUtil2.getSpeciesName(sf);
      Expression M = model.suffixedVar(Var.M, ("_" + speciesName), feature.selection());
      // The Rsurf suffix combines reaction and species, so species H2 in reaction 3 uses the
      // suffix _3_H2.
      Expression RsFlag = model.suffixedVar(Var.Rsurf, (speciesVarToken + "_" + speciesName), feature.selection());
      Expression mf = M.times(RsFlag);
      // The negated M*Rsurf is assigned into mfin with ADD and MERGE, as Qs is to Qst above.
      model.assignVar( PlasmaDB.Var.mfin, mf.negate(), feature.selection(), 
               new Appl2Model.VarAssign[] {Appl2Model.VarAssign.ADD, Appl2Model.VarAssign.MERGE});
      
      // Uses the test function of the species variable named by getVariableName, so the term
      // enters that species' equation.
      Expression ji = M.times(RsFlag).times(charge.test());
      
      // Only add the contribution when FromMassConstraint is not set
      if (!sf.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1"))
      {
        // The negated term is added on the selection, using the frame's space dimension from
        // getSDim and getNSDims() minus one.
        model.addContribution(ji.negate().forDimension(context.getSDim(model.frame()), context.getNSDims() - 1), feature.selection(), new boolean[0]);
      }
    }
  }
  
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }


}
