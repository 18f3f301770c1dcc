package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.bf;
import com.zentaria.applapi.e;
import com.zentaria.applapi.v;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.RelDB;

public class ReactionRateFeature implements bf
{
  public void a(v propertybuilder, e appcontext)
  {
    //直接化学反应部分
    propertybuilder.a(RelDB.Var.Af.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, false);
    if (appcontext.getApplModeID().getID().equals(RelDB.Res.ReactionEngineering.name()))
    {
      propertybuilder.a(RelDB.Var.Ar.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }), new ParamActivator(RelDB.Var.setKeq0.name(), new String[] { "0" }) }, false);
    }
    else
    {
      propertybuilder.a(RelDB.Var.Ar.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }) }, false);
    }
    propertybuilder.a(RelDB.Var.kf.name(), RelDB.Var.useArrhenius.name(), new String[] { "0" }, new ParamActivator[] { new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name(), RelDB.Res.irrev.name() }) }, false);
    propertybuilder.a(RelDB.Var.kr.name(), RelDB.Var.useArrhenius.name(), new String[] { "0" }, new ParamActivator[] { new ParamActivator(RelDB.Var.setKeq0.name(), new String[] { "0" }), new ParamActivator(RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name() }) }, false);
    propertybuilder.a(RelDB.Var.r.name(), RelDB.Var.rType.name(), new String[] { RelDB.Res.rev.name(), RelDB.Res.irrev.name() }, false);
    
    //热力学部分
    propertybuilder.a(appcontext, RelDB.Res.calcThermo.name(), RelDB.Res.calcThermo.name() + RelDB.Res.Reaction.name() + VariableDB.ApiRes.b, RelDB.Res.calcThermo.name(), new String[] { "1" }, true);
  }
  
  public void b(v propertybuilder, e appcontext)
  {
    //直接化学反应部分
    propertybuilder.c(RelDB.Var.kf.name(), "1");
    propertybuilder.c(RelDB.Var.kr.name(), "1");
    propertybuilder.c(RelDB.Var.Af.name(), "1");
    propertybuilder.c(RelDB.Var.Ar.name(), "1");
    propertybuilder.c(RelDB.Res.formula.name(), "");
    propertybuilder.c(RelDB.Var.rmul.name(), "1");
    propertybuilder.c(RelDB.Res.thirdBody.name(), "");
  }
  
  public void c(v propertybuilder, e appcontext)
  {
    //热力学部分
    propertybuilder.a(RelDB.Res.calcThermo.name() + RelDB.Res.Reaction.name() + VariableDB.ApiRes.b, new String[] { RelDB.Var.H.name(), RelDB.Var.S.name(), RelDB.Var.Q.name() });
  }
  
  public void d(v propertybuilder, e appcontext)
  {
    //直接化学反应部分
    propertybuilder.a(RelDB.Res.formula.name(), new ScalarSpec(RelDB.Res.formula.descr()));
    propertybuilder.a(RelDB.Var.rIsValid);
    propertybuilder.a(RelDB.Var.rIsDef);
    
    propertybuilder.a(RelDB.Res.thirdBody.name(), new ScalarSpec(RelDB.Res.thirdBody.descr()));
    propertybuilder.a(RelDB.Res.reset.name(), new ScalarSpec(RelDB.Res.reset.descr()));
    
    propertybuilder.a(RelDB.Var.useArrhenius);
    propertybuilder.a(RelDB.Var.Af);
    propertybuilder.a(RelDB.Var.Ar);
    propertybuilder.a(RelDB.Var.nf);
    propertybuilder.a(RelDB.Var.nr);
    
    ReactionUnitProvider unit;
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, false);
    propertybuilder.a(RelDB.Var.kf).setUnitProvider(unit);
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.REVERSE, false);
    propertybuilder.a(RelDB.Var.kr).setUnitProvider(unit);
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.EQUILIBRIUM, false);
    propertybuilder.a(RelDB.Var.Keq0).setUnitProvider(unit);
    
    propertybuilder.a(RelDB.Var.setKeq0);
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.EQUILIBRIUM, false);
    propertybuilder.a(RelDB.Var.Keq).setUnitProvider(unit);
    
    propertybuilder.a(RelDB.Var.KeqNum);
    propertybuilder.a(RelDB.Var.KeqDen);
    propertybuilder.a(RelDB.Var.r);
    
    propertybuilder.a(RelDB.Var.H);
    propertybuilder.a(RelDB.Var.S);
    propertybuilder.a(RelDB.Var.Q);

    propertybuilder.a(RelDB.Var.fwdArray.name(), new VectorSpec(0, RelDB.Var.fwdArray.descr()));
    propertybuilder.a(RelDB.Var.revArray.name(),new VectorSpec(0, RelDB.Var.revArray.descr()));
    propertybuilder.a(RelDB.Var.stoichArray.name(),new VectorSpec(0, RelDB.Var.stoichArray.descr()));
    propertybuilder.a(RelDB.Res.fwdSpecies.name(), new VectorSpec(0, RelDB.Res.fwdSpecies.descr()));
    propertybuilder.a(RelDB.Res.revSpecies.name(),new VectorSpec(0, RelDB.Res.revSpecies.descr()));
    propertybuilder.a(RelDB.Res.Species.name(), new VectorSpec(0, RelDB.Res.Species.descr()));
    propertybuilder.a(RelDB.Var.rSequenceNo).annotate().V();
    
    propertybuilder.a(RelDB.Res.auxName.name(), new VectorSpec(0, RelDB.Res.auxName.descr()));
    propertybuilder.a(RelDB.Res.auxParam.name(), new VectorSpec(0, RelDB.Res.auxParam.descr()));
    propertybuilder.a(RelDB.Res.auxNameUnits.name(),new VectorSpec(0, RelDB.Res.auxNameUnits.descr()));
    propertybuilder.a(RelDB.Res.auxParamUnits.name(),new VectorSpec(0, RelDB.Res.auxParamUnits.descr()));
    
    propertybuilder.a(RelDB.Var.rmul);
  }
  
  public void e(v propertybuilder, e appcontext)
  {
    //直接化学反应部分
    propertybuilder.b(RelDB.Var.useArrhenius.name(), new String[][] { { "0", "1" }, { "Zero", "One" } });
    propertybuilder.b(RelDB.Var.setKeq0.name(), new String[][] { { "0", "1" }, { "Zero", "One" } });
  }

}
