package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.bf;
import com.zentaria.applapi.e;
import com.zentaria.applapi.v;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SurfaceReactionFeature3
  implements bf
{
  public void a(v propertybuilder, e appcontext)
  {
    //传输中直接化学反应部分
    propertybuilder.a(RelDB.Var.af.name(), RelDB.Var.useArrhenius.name(), new String[] { "1" }, false);
    //传输中直接化学反应部分
    propertybuilder.a(RelDB.Var.gammaf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseSticking.name() }, false);
    
    propertybuilder.a(RelDB.Var.ksf.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseRate.name() }, false);
    propertybuilder.a(RelDB.Var.rType.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseRate.name() }, false);
    
    propertybuilder.a(PlasmaDB.Res.MotzWise.name(), PlasmaDB.Res.SpecifyReactionUsing.name(), new String[] { PlasmaDB.Res.UseSticking.name() }, false);
  }

  public void b(v propertybuilder, e appcontext)
  {
    //传输中直接化学反应部分
    propertybuilder.c(RelDB.Var.af.name(), "1");
    //传输中直接化学反应部分
    propertybuilder.c(RelDB.Var.gammaf.name(), "1");
    propertybuilder.c(RelDB.Var.ksf.name(), "1");
    propertybuilder.c(RelDB.Res.formula.name(), "");
    
    propertybuilder.c(RelDB.Var.rType.name(), RelDB.Res.irrev.name());
    propertybuilder.c(PlasmaDB.Res.SpecifyReactionUsing.name(), PlasmaDB.Res.UseSticking.name());
    propertybuilder.c(PlasmaDB.Res.MotzWise.name(), VariableDB.ApiRes.t.name());
    
  }

  public void c(v propertybuilder, e appcontext)
  {
  }
  
  public void d(v propertybuilder, e appcontext)
  {
    propertybuilder.a(RelDB.Res.formula.name(), new ScalarSpec(RelDB.Res.formula.descr()));
    propertybuilder.a(RelDB.Var.rIsValid);
    propertybuilder.a(RelDB.Var.rIsDef);
    
    propertybuilder.a(RelDB.Var.rType);
    
    propertybuilder.a(RelDB.Var.useArrhenius);
    
    //传输中表面化学反应部分
    //前向
    propertybuilder.a(RelDB.Var.af);
    propertybuilder.a(RelDB.Var.bf);
    propertybuilder.a(RelDB.Var.ef);
    
    ReactionUnitProvider unit;
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, true);
    propertybuilder.a(RelDB.Var.Asf).setUnitProvider(unit);
    
    propertybuilder.a(RelDB.Var.nsf);
    
    propertybuilder.a(RelDB.Var.Esf);
    
    unit = new ReactionUnitProvider(ReactionUnitProvider.ReactionConstantType.FORWARD, true);
    propertybuilder.a(RelDB.Var.ksf).setUnitProvider(unit);
    
    propertybuilder.a(RelDB.Var.gammaf);
    //变量
    propertybuilder.a(RelDB.Var.Rsurf.name(), new VectorSpec(0, RelDB.Var.Rsurf.descr()));
    
    propertybuilder.a(RelDB.Var.fwdArray.name(), new VectorSpec(0, RelDB.Var.fwdArray.descr()));
    propertybuilder.a(RelDB.Var.revArray.name(),new VectorSpec(0, RelDB.Var.revArray.descr()));
    propertybuilder.a(RelDB.Var.stoichArray.name(),new VectorSpec(0, RelDB.Var.stoichArray.descr()));
    propertybuilder.a(RelDB.Res.fwdSpecies.name(), new VectorSpec(0, RelDB.Res.fwdSpecies.descr()));
    propertybuilder.a(RelDB.Res.revSpecies.name(),new VectorSpec(0, RelDB.Res.revSpecies.descr()));
    propertybuilder.a(RelDB.Res.Species.name(), new VectorSpec(0, RelDB.Res.Species.descr()));
    propertybuilder.a(RelDB.Var.rSequenceNo).annotate().V();
    
    propertybuilder.a(PlasmaDB.Var.gammai);
    propertybuilder.a(PlasmaDB.Var.ebari);
    propertybuilder.a(PlasmaDB.Res.SpecifyReactionUsing.name(), PlasmaDB.Res.SpecifyReactionUsing.descr());
    propertybuilder.a(PlasmaDB.Res.MotzWise.name(), PlasmaDB.Res.MotzWise.descr());
  }

  public void e(v propertybuilder, e appcontext)
  {
    propertybuilder.a(RelDB.Var.rType.name(), new RelDB.Res[] { RelDB.Res.irrev });
    propertybuilder.a(PlasmaDB.Res.SpecifyReactionUsing.name(), new PlasmaDB.Res[] { PlasmaDB.Res.UseRate, PlasmaDB.Res.UseSticking });
    propertybuilder.a(PlasmaDB.Res.MotzWise.name(), new VariableDB.ApiRes[] { VariableDB.ApiRes.t, VariableDB.ApiRes.u });
  }
}
