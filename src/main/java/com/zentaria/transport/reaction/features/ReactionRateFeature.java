/*
 * Declares the property model of a volume reaction through the FeatureHook callbacks: the
 * parameters and variables it owns, their defaults, a thermodynamics group, the allowed values of
 * two 0/1 switches, and the activation rules that link them. The rules make the Arrhenius
 * prefactors Af/Ar and the direct constants kf/kr two alternative sets, chosen by useArrhenius and
 * further narrowed by rType and setKeq0. Only defineDependencies reads the AppContext, to choose
 * the rule for Ar by application mode. Every key is an enum name() from RelDB, so a key used in
 * one callback has to match the same name() in the others.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.RelDB;

public class ReactionRateFeature implements FeatureHook
{
  public void defineDependencies(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //直接化学反应部分
    propertybuilder.addActivation(RelDB.Var.Af.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, false);
    // In ReactionEngineering mode, Ar also requires setKeq0 to be "0", which is the same condition
    // kr uses below. In other modes, Ar only requires rType to be rev.
    if (appcontext.getApplModeID().getID().equals(RelDB.Res.ReactionEngineering.name()))
    {
      propertybuilder.addActivation(RelDB.Var.Ar.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }), new ParamActivator(RelDB.Var.setKeq0.name(), new String[] { "0" }) }, false);
    }
    else
    {
      propertybuilder.addActivation(RelDB.Var.Ar.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }) }, false);
    }
    // kf accepts both rev and irrev, while kr also needs rev and setKeq0 "0". For example,
    // useArrhenius "0" with rType irrev activates kf but not kr.
    propertybuilder.addActivation(RelDB.Var.kf.name(), RelDB.Var.useArrhenius.name(), new String[] { "0" }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name(), RelDB.Res.irrev.name() }) }, false);
    propertybuilder.addActivation(RelDB.Var.kr.name(), RelDB.Var.useArrhenius.name(), new String[] { "0" }, new ParamActivator[] { new ParamActivator(RelDB.Var.setKeq0.name(), new String[] { "0" }), new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }) }, false);
    // r depends on rType alone, not on useArrhenius, so it applies under either rate form.
    propertybuilder.addActivation(RelDB.Var.r.name(), RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name(), RelDB.Res.irrev.name() }, false);
    
    //热力学部分
    propertybuilder.addActivation(appcontext, RelDB.Res.calcThermo.name(), RelDB.Res.calcThermo.name() + RelDB.Res.Reaction.name() + VariableDB.ApiRes.b, RelDB.Res.calcThermo.name(), new String[] { "1" }, true);
  }
  
  public void setDefaults(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //直接化学反应部分
    propertybuilder.setDefault(RelDB.Var.kf.name(), "1");
    // Every rate constant and prefactor defaults to "1", so whichever set useArrhenius selects
    // starts from the same value.
    propertybuilder.setDefault(RelDB.Var.kr.name(), "1");
    propertybuilder.setDefault(RelDB.Var.Af.name(), "1");
    propertybuilder.setDefault(RelDB.Var.Ar.name(), "1");
    propertybuilder.setDefault(RelDB.Res.formula.name(), "");
    propertybuilder.setDefault(RelDB.Var.rmul.name(), "1");
    propertybuilder.setDefault(RelDB.Res.thirdBody.name(), "");
  }
  
  /**
   * The group name is built as calcThermo + Reaction + ApiRes.b. It must equal the second argument
   * of the calcThermo activation in defineDependencies, or the group and its switch fall out of
   * step.
   */
  public void defineGroups(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //热力学部分
    propertybuilder.addGroup(RelDB.Res.calcThermo.name() + RelDB.Res.Reaction.name() + VariableDB.ApiRes.b, new String[] { RelDB.Var.H.name(), RelDB.Var.S.name(), RelDB.Var.Q.name() });
  }
  
  public void defineParameters(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //直接化学反应部分
    propertybuilder.addParam(RelDB.Res.formula.name(), new ScalarSpec(RelDB.Res.formula.descr()));
    // The reaction status variables are registered right after the formula parameter they
    // describe.
    propertybuilder.addVariable(RelDB.Var.rIsValid);
    propertybuilder.addVariable(RelDB.Var.rIsDef);
    
    propertybuilder.addParam(RelDB.Res.thirdBody.name(), new ScalarSpec(RelDB.Res.thirdBody.descr()));
    propertybuilder.addParam(RelDB.Res.reset.name(), new ScalarSpec(RelDB.Res.reset.descr()));
    
    propertybuilder.addVariable(RelDB.Var.useArrhenius);
    propertybuilder.addVariable(RelDB.Var.Af);
    propertybuilder.addVariable(RelDB.Var.Ar);
    propertybuilder.addVariable(RelDB.Var.nf);
    propertybuilder.addVariable(RelDB.Var.nr);
    
    ReactionUnitProvider unit;
    
    // Each rate constant gets its own ReactionUnitProvider, typed by its role (forward, reverse or
    // equilibrium). The second argument is false for every provider in this file.
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, false);
    propertybuilder.addVariable(RelDB.Var.kf).setUnitProvider(unit);
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.REVERSE, false);
    propertybuilder.addVariable(RelDB.Var.kr).setUnitProvider(unit);
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.EQUILIBRIUM, false);
    propertybuilder.addVariable(RelDB.Var.Keq0).setUnitProvider(unit);
    
    propertybuilder.addVariable(RelDB.Var.setKeq0);
    
    // Keq gets a new EQUILIBRIUM provider instead of sharing the one given to Keq0, because the
    // local variable is reassigned before each use.
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.EQUILIBRIUM, false);
    propertybuilder.addVariable(RelDB.Var.Keq).setUnitProvider(unit);
    
    propertybuilder.addVariable(RelDB.Var.KeqNum);
    propertybuilder.addVariable(RelDB.Var.KeqDen);
    propertybuilder.addVariable(RelDB.Var.r);
    
    propertybuilder.addVariable(RelDB.Var.H);
    propertybuilder.addVariable(RelDB.Var.S);
    propertybuilder.addVariable(RelDB.Var.Q);

    // These species and stoichiometry vectors take 0 as their first argument, unlike the
    // seven-entry coefficient vectors of the species feature.
    propertybuilder.addParam(RelDB.Var.fwdArray.name(), new VectorSpec(0, RelDB.Var.fwdArray.descr()));
    propertybuilder.addParam(RelDB.Var.revArray.name(),new VectorSpec(0, RelDB.Var.revArray.descr()));
    propertybuilder.addParam(RelDB.Var.stoichArray.name(),new VectorSpec(0, RelDB.Var.stoichArray.descr()));
    propertybuilder.addParam(RelDB.Res.fwdSpecies.name(), new VectorSpec(0, RelDB.Res.fwdSpecies.descr()));
    propertybuilder.addParam(RelDB.Res.revSpecies.name(),new VectorSpec(0, RelDB.Res.revSpecies.descr()));
    propertybuilder.addParam(RelDB.Res.Species.name(), new VectorSpec(0, RelDB.Res.Species.descr()));
    // The sequence number is registered but annotated as hidden.
    propertybuilder.addVariable(RelDB.Var.rSequenceNo).annotate().hide();
    
    propertybuilder.addParam(RelDB.Res.auxName.name(), new VectorSpec(0, RelDB.Res.auxName.descr()));
    propertybuilder.addParam(RelDB.Res.auxParam.name(), new VectorSpec(0, RelDB.Res.auxParam.descr()));
    propertybuilder.addParam(RelDB.Res.auxNameUnits.name(),new VectorSpec(0, RelDB.Res.auxNameUnits.descr()));
    propertybuilder.addParam(RelDB.Res.auxParamUnits.name(),new VectorSpec(0, RelDB.Res.auxParamUnits.descr()));
    
    propertybuilder.addVariable(RelDB.Var.rmul);
  }
  
  public void defineOptions(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //直接化学反应部分
    propertybuilder.setAllowedValues(RelDB.Var.useArrhenius.name(), new String[][] { { "0", "1" }, { "Zero", "One" } });
    // Both switches allow exactly "0" and "1", the values that the activation rules test.
    propertybuilder.setAllowedValues(RelDB.Var.setKeq0.name(), new String[][] { { "0", "1" }, { "Zero", "One" } });
  }

}
