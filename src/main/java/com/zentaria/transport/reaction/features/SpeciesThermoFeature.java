package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.bf;
import com.zentaria.applapi.e;
import com.zentaria.applapi.v;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesThermoFeature
  implements bf
{
  public void a(v propertybuilder, e appcontext)
  {
    propertybuilder.a(RelDB.Var.specName.name(), RelDB.Var.sisDef.name(), new String[] { "0" }, true);
    propertybuilder.a(appcontext, RelDB.Res.calcThermo.name(), RelDB.Res.calcThermo.name() + RelDB.Res.Species.name() + VariableDB.ApiRes.b, RelDB.Res.calcThermo.name(), new String[] { "1" }, true);
  }

  public void b(v propertybuilder, e appcontext)
  {//设置特征属性的默认值
    //molar weight条目
    propertybuilder.c(RelDB.Var.sisDef.name(), "0");
    //热力学数据条目
    propertybuilder.c(RelDB.Var.Tlo.name(), "300");
    propertybuilder.c(RelDB.Var.Tmid.name(), "1000");
    propertybuilder.c(RelDB.Var.Thi.name(), "5000");
    propertybuilder.b(RelDB.Var.aLo.name(), new String[] { "0", "0", "0", "0", "0", "0", "0" });
    propertybuilder.b(RelDB.Var.aHi.name(), new String[] { "0", "0", "0", "0", "0", "0", "0" });
    //扩散条目
    propertybuilder.c(RelDB.Var.specName.name(), "");
    propertybuilder.c(RelDB.Var.specLabel.name(), RelDB.Res.newspecies.descr());
    propertybuilder.c(RelDB.Var.D.name(), "1E-4");
    
  }
  
  public void c(v propertybuilder, e appcontext)
  {
    propertybuilder.a(RelDB.Res.calcThermo.name() + RelDB.Res.Species.name() + VariableDB.ApiRes.b, 
      new String[] { RelDB.Var.s.name(), RelDB.Var.h.name(), RelDB.Var.Cp.name() });
  }

  public void d(v propertybuilder, e appcontext)
  {
    propertybuilder.a(RelDB.Var.sisDef);
    propertybuilder.a(RelDB.Var.slave);
    propertybuilder.a(RelDB.Var.sSequenceNo);
    propertybuilder.a(RelDB.Var.sInd);
    
    //molar weight条目
    propertybuilder.a(RelDB.Var.cLockN.name(), new BooleanSpec(RelDB.Var.cLockN.descr()));
    propertybuilder.a(RelDB.Var.cLockS.name(), new BooleanSpec(RelDB.Var.cLockS.descr()));
    propertybuilder.a(RelDB.Var.specName);
    propertybuilder.a(RelDB.Var.specLabel);
    propertybuilder.a(RelDB.Res.reset.name(), new ScalarSpec(RelDB.Res.reset.descr()));
    propertybuilder.a(RelDB.Var.M);
    propertybuilder.a(RelDB.Var.z);
    propertybuilder.a(RelDB.Var.oldR);
    propertybuilder.a(RelDB.Var.R);
    propertybuilder.a(RelDB.Var.Rsurf);
    propertybuilder.a(RelDB.Var.oldRsurf);
    
    //热力学数据条目
    propertybuilder.a(RelDB.Var.Tlo);
    propertybuilder.a(RelDB.Var.Tmid);
    propertybuilder.a(RelDB.Var.Thi);
    propertybuilder.a(RelDB.Var.aLo.name(), new VectorSpec(7, RelDB.Var.aLo.descr(), "a_{low,k}"));
    propertybuilder.a(RelDB.Var.aHi.name(), new VectorSpec(7, RelDB.Var.aHi.descr(), "a_{hi,k}"));
    propertybuilder.a(RelDB.Var.s);
    propertybuilder.a(RelDB.Var.h);
    
    propertybuilder.a(RelDB.Var.Cp);
    
    //输运属性条目
    propertybuilder.a(RelDB.Var.sigma).setUnit("Å");
    propertybuilder.a(RelDB.Var.epsilonkb);
    propertybuilder.a(RelDB.Var.mu);
    //扩散条目
    propertybuilder.a(RelDB.Var.D);
    //热移条目
    propertybuilder.a(RelDB.Var.um);
    //粘度条目
    propertybuilder.a(RelDB.Var.eta);
    propertybuilder.a(RelDB.Var.k);
    //Inlet条目
    propertybuilder.a(RelDB.Res.feedstreamsel.name(), new ScalarSpec(RelDB.Res.feedstreamsel.descr()));
    propertybuilder.a(RelDB.Var.cf);
    propertybuilder.a(RelDB.Var.hf);
    propertybuilder.a(RelDB.Var.F0);
    propertybuilder.a(RelDB.Var.vf);
    
    propertybuilder.a(PlasmaDB.Var.hadd);
  }

  public void e(v propertybuilder, e appcontext)
  {
  }
}
