/*
 * Declares the property model of a surface reaction: formula and status variables, forward
 * coefficients, species arrays and PlasmaDB entries. SpecifyReactionUsing chooses the form of the
 * reaction: UseSticking activates gammaf and MotzWise, while UseRate activates ksf and rType.
 * Because the default is UseSticking, the sticking form is active until the user switches. rType
 * is limited to irrev and defaults to it. No groups are defined.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SurfaceReactionFeature3
  implements FeatureHook
{
  public void defineDependencies(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //传输中直接化学反应部分
    propertybuilder.addActivation(RelDB.Var.af.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, false);
    //传输中直接化学反应部分
    propertybuilder.addActivation(RelDB.Var.gammaf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseSticking.name() }, false);
    
    // ksf and rType share the UseRate condition, so the rate constant and the reaction type appear
    // together. gammaf, above, uses the opposite choice.
    propertybuilder.addActivation(RelDB.Var.ksf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseRate.name() }, false);
    propertybuilder.addActivation(RelDB.Var.rType.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseRate.name() }, false);
    
    // MotzWise applies only under UseSticking. Its default is ApiRes.t, and its allowed values are
    // t and u.
    propertybuilder.addActivation(PlasmaDB.Res.MotzWise.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseSticking.name() }, false);
  }

  public void setDefaults(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    //传输中直接化学反应部分
    propertybuilder.setDefault(RelDB.Var.af.name(), "1");
    //传输中直接化学反应部分
    propertybuilder.setDefault(RelDB.Var.gammaf.name(), "1");
    propertybuilder.setDefault(RelDB.Var.ksf.name(), "1");
    propertybuilder.setDefault(RelDB.Res.formula.name(), "");
    
    // The default irrev is the only value defineOptions allows for rType, so the default and the
    // allowed list have to change together.
    propertybuilder.setDefault(RelDB.Var.rType.name(), RelDB.Res.irrev.name());
    propertybuilder.setDefault(PlasmaDB.Res.SpecifyReactionUsing.name(), PlasmaDB.Res.UseSticking.name());
    propertybuilder.setDefault(PlasmaDB.Res.MotzWise.name(), VariableDB.ApiRes.t.name());
    
  }

  public void defineGroups(PropertyBuilder propertybuilder, AppContext appcontext)
  {
  }
  
  public void defineParameters(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    propertybuilder.addParam(RelDB.Res.formula.name(), new ScalarSpec(RelDB.Res.formula.descr()));
    propertybuilder.addVariable(RelDB.Var.rIsValid);
    propertybuilder.addVariable(RelDB.Var.rIsDef);
    
    propertybuilder.addVariable(RelDB.Var.rType);
    
    propertybuilder.addVariable(RelDB.Var.useArrhenius);
    
    //传输中表面化学反应部分
    //前向
    propertybuilder.addVariable(RelDB.Var.af);
    propertybuilder.addVariable(RelDB.Var.bf);
    propertybuilder.addVariable(RelDB.Var.ef);
    
    ReactionUnitProvider unit;
    // Only the forward constants Asf and ksf get unit providers, each of type FORWARD with the
    // second argument true. Every provider in the volume reaction feature passes false instead.
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, true);
    propertybuilder.addVariable(RelDB.Var.Asf).setUnitProvider(unit);
    
    propertybuilder.addVariable(RelDB.Var.nsf);
    
    propertybuilder.addVariable(RelDB.Var.Esf);
    
    // A fresh provider is created for ksf rather than reusing the one given to Asf.
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, true);
    propertybuilder.addVariable(RelDB.Var.ksf).setUnitProvider(unit);
    
    propertybuilder.addVariable(RelDB.Var.gammaf);
    //变量
    propertybuilder.addParam(RelDB.Var.Rsurf.name(), new VectorSpec(0, RelDB.Var.Rsurf.descr()));
    
    // This species and stoichiometry vector list matches the one in ReactionRateFeature, each with
    // 0 as the first argument.
    propertybuilder.addParam(RelDB.Var.fwdArray.name(), new VectorSpec(0, RelDB.Var.fwdArray.descr()));
    propertybuilder.addParam(RelDB.Var.revArray.name(),new VectorSpec(0, RelDB.Var.revArray.descr()));
    propertybuilder.addParam(RelDB.Var.stoichArray.name(),new VectorSpec(0, RelDB.Var.stoichArray.descr()));
    propertybuilder.addParam(RelDB.Res.fwdSpecies.name(), new VectorSpec(0, RelDB.Res.fwdSpecies.descr()));
    propertybuilder.addParam(RelDB.Res.revSpecies.name(),new VectorSpec(0, RelDB.Res.revSpecies.descr()));
    propertybuilder.addParam(RelDB.Res.Species.name(), new VectorSpec(0, RelDB.Res.Species.descr()));
    // The sequence number is registered but annotated as hidden, as in the volume reaction
    // feature.
    propertybuilder.addVariable(RelDB.Var.rSequenceNo).annotate().hide();
    
    propertybuilder.addVariable(PlasmaDB.Var.gammai);
    propertybuilder.addVariable(PlasmaDB.Var.ebari);
    // These two parameters take a description string directly, whereas formula is wrapped in a
    // ScalarSpec.
    propertybuilder.addParam(PlasmaDB.Res.SpecifyReactionUsing.name(), PlasmaDB.Res.SpecifyReactionUsing.descr());
    propertybuilder.addParam(PlasmaDB.Res.MotzWise.name(), PlasmaDB.Res.MotzWise.descr());
  }

  public void defineOptions(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    // This overload takes enum arrays, while ReactionRateFeature passes String[][]. A single entry
    // limits rType to irreversible reactions.
    propertybuilder.setAllowedValues(RelDB.Var.rType.name(), new RelDB.Res[] { RelDB.Res.irrev });
    propertybuilder.setAllowedValues(PlasmaDB.Res.SpecifyReactionUsing.name(), new PlasmaDB.Res[] { PlasmaDB.Res.UseRate, PlasmaDB.Res.UseSticking });
    // MotzWise may be t or u, and the default set above is t.
    propertybuilder.setAllowedValues(PlasmaDB.Res.MotzWise.name(), new VariableDB.ApiRes[] { VariableDB.ApiRes.t, VariableDB.ApiRes.u });
  }
}
