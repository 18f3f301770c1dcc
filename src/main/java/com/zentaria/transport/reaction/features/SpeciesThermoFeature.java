/*
 * Declares the property model of a species: bookkeeping variables, molar-weight and charge
 * entries, polynomial thermodynamic data, transport, diffusion, thermal, viscosity and inlet
 * entries. The thermodynamic data is split at Tlo, Tmid and Thi with two seven-coefficient
 * vectors. specName is made active through sisDef, and the calcThermo switch is linked to the
 * group of s, h and Cp by a shared concatenated name. defineOptions sets no allowed values.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesThermoFeature
  implements FeatureHook
{
  public void defineDependencies(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    // specName is keyed to sisDef being "0". Because sisDef defaults to "0" in setDefaults,
    // specName is active unless sisDef is changed.
    propertybuilder.addActivation(RelDB.Var.specName.name(), RelDB.Var.sisDef.name(), new String[] { "0" }, true);
    // The second argument must stay identical to the group name built in defineGroups, which is
    // calcThermo + Species + ApiRes.b.
    propertybuilder.addActivation(appcontext, RelDB.Res.calcThermo.name(), RelDB.Res.calcThermo.name() + RelDB.Res.Species.name() + VariableDB.ApiRes.b, RelDB.Res.calcThermo.name(), new String[] { "1" }, true);
  }

  public void setDefaults(PropertyBuilder propertybuilder, AppContext appcontext)
  {//设置特征属性的默认值
    //molar weight条目
    propertybuilder.setDefault(RelDB.Var.sisDef.name(), "0");
    //热力学数据条目
    propertybuilder.setDefault(RelDB.Var.Tlo.name(), "300");
    // The defaults keep the ranges ordered: 300 < 1000 < 5000.
    propertybuilder.setDefault(RelDB.Var.Tmid.name(), "1000");
    propertybuilder.setDefault(RelDB.Var.Thi.name(), "5000");
    // Each default vector has seven entries, the length given to aLo and aHi in defineParameters.
    // A different count would not match that declaration.
    propertybuilder.setDefaultVector(RelDB.Var.aLo.name(), new String[] { "0", "0", "0", "0", "0", "0", "0" });
    propertybuilder.setDefaultVector(RelDB.Var.aHi.name(), new String[] { "0", "0", "0", "0", "0", "0", "0" });
    //扩散条目
    propertybuilder.setDefault(RelDB.Var.specName.name(), "");
    // The label default is taken from a resource description rather than a literal string.
    propertybuilder.setDefault(RelDB.Var.specLabel.name(), RelDB.Res.newspecies.descr());
    propertybuilder.setDefault(RelDB.Var.D.name(), "1E-4");
    
  }
  
  public void defineGroups(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    propertybuilder.addGroup(RelDB.Res.calcThermo.name() + RelDB.Res.Species.name() + VariableDB.ApiRes.b, 
      new String[] { RelDB.Var.s.name(), RelDB.Var.h.name(), RelDB.Var.Cp.name() });
  }

  public void defineParameters(PropertyBuilder propertybuilder, AppContext appcontext)
  {
    propertybuilder.addVariable(RelDB.Var.sisDef);
    propertybuilder.addVariable(RelDB.Var.slave);
    propertybuilder.addVariable(RelDB.Var.sSequenceNo);
    propertybuilder.addVariable(RelDB.Var.sInd);
    
    //molar weight条目
    propertybuilder.addParam(RelDB.Var.cLockN.name(), new BooleanSpec(RelDB.Var.cLockN.descr()));
    propertybuilder.addParam(RelDB.Var.cLockS.name(), new BooleanSpec(RelDB.Var.cLockS.descr()));
    propertybuilder.addVariable(RelDB.Var.specName);
    propertybuilder.addVariable(RelDB.Var.specLabel);
    propertybuilder.addParam(RelDB.Res.reset.name(), new ScalarSpec(RelDB.Res.reset.descr()));
    propertybuilder.addVariable(RelDB.Var.M);
    propertybuilder.addVariable(RelDB.Var.z);
    propertybuilder.addVariable(RelDB.Var.oldR);
    propertybuilder.addVariable(RelDB.Var.R);
    propertybuilder.addVariable(RelDB.Var.Rsurf);
    propertybuilder.addVariable(RelDB.Var.oldRsurf);
    
    //热力学数据条目
    propertybuilder.addVariable(RelDB.Var.Tlo);
    propertybuilder.addVariable(RelDB.Var.Tmid);
    propertybuilder.addVariable(RelDB.Var.Thi);
    // The fixed length of 7 and the symbols a_{low,k} and a_{hi,k} apply to the coefficients of
    // the low and high temperature ranges.
    propertybuilder.addParam(RelDB.Var.aLo.name(), new VectorSpec(7, RelDB.Var.aLo.descr(), "a_{low,k}"));
    propertybuilder.addParam(RelDB.Var.aHi.name(), new VectorSpec(7, RelDB.Var.aHi.descr(), "a_{hi,k}"));
    propertybuilder.addVariable(RelDB.Var.s);
    propertybuilder.addVariable(RelDB.Var.h);
    
    propertybuilder.addVariable(RelDB.Var.Cp);
    
    //输运属性条目
    propertybuilder.addVariable(RelDB.Var.sigma).setUnit("Å");
    propertybuilder.addVariable(RelDB.Var.epsilonkb);
    propertybuilder.addVariable(RelDB.Var.mu);
    //扩散条目
    propertybuilder.addVariable(RelDB.Var.D);
    //热移条目
    propertybuilder.addVariable(RelDB.Var.um);
    //粘度条目
    propertybuilder.addVariable(RelDB.Var.eta);
    propertybuilder.addVariable(RelDB.Var.k);
    //Inlet条目
    propertybuilder.addParam(RelDB.Res.feedstreamsel.name(), new ScalarSpec(RelDB.Res.feedstreamsel.descr()));
    propertybuilder.addVariable(RelDB.Var.cf);
    propertybuilder.addVariable(RelDB.Var.hf);
    propertybuilder.addVariable(RelDB.Var.F0);
    propertybuilder.addVariable(RelDB.Var.vf);
    
    // hadd is the one variable in this feature taken from PlasmaDB instead of RelDB.
    propertybuilder.addVariable(PlasmaDB.Var.hadd);
  }

  public void defineOptions(PropertyBuilder propertybuilder, AppContext appcontext)
  {
  }
}
