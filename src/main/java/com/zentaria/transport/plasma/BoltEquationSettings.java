/*
 * Supplies the settings and initial conditions used when the eedf property holds the bolt value.
 * It registers the ebarinit, Td0, lam0 and f0 variables, gives three of them defaults and lays
 * them out in a section. Because getPhysicsHooks returns the instance itself, the framework calls
 * defineVariables on this same object. That method reads g from the eedf property, builds beta1,
 * beta2, ebarinit and f0 over the physics selection, and stores f0 as the initial EEDF. Only for
 * the bolt choice does it also build a global init block for the lam and Td ODE variables.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.base.FeatureBase;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB.Res;
import com.zentaria.transport.util.PlasmaDB.Var;
import com.zentaria.util.exceptions.FlException;

public class BoltEquationSettings
  extends FeatureBase
  implements FeatureHook, PhysicsHook
{
  public BoltEquationSettings(AppContext env)
    throws FlException
  {
    super(env);
  }
  
  @Override
  public void defineDependencies(PropertyBuilder prop, AppContext env)
  {
    // Ties this feature to the eedf property keyed on the bolt value, the same value
    // defineVariables tests before it writes the ODE initial values.
    prop.addPropertyDependency(env, Res.eedf.name(), Res.bolt.name(), Res.eedf.name(), new String[] { Res.bolt.name() }, false);
  }
  
  @Override
  public void setDefaults(PropertyBuilder prop, AppContext env) {
    // Defaults are expression strings: ebarinit carries its unit in brackets, while Td0 and lam0
    // are plain numbers that defineVariables copies unchanged into the ODE init.
    prop.setDefault(Var.ebarinit.name(), "2[V]");
    prop.setDefault(Var.Td0.name(), "1");
    prop.setDefault(Var.lam0.name(), "1E-27");
  }
  
  @Override
  public void defineGroups(PropertyBuilder prop, AppContext env) {
    // Puts ebarinit, Td0 and lam0 in one section and nests that section under a subsection; f0 is
    // in neither because its value is computed in defineVariables, not typed in.
    prop.addGroup(Res.bolt.name(), new String[] { Var.ebarinit.name(), Var.Td0.name(), Var.lam0.name() }).asSection();
    prop.addGroup(VariableDB.ApiRes.D.descr(), new String[] { Res.bolt.name() }).asSubsection();
  }
  
  @Override
  public void defineParameters(PropertyBuilder prop, AppContext env) {
    prop.addVariable(Var.ebarinit);
    prop.addVariable(Var.f0);
    prop.addVariable(Var.lam0);
    prop.addVariable(Var.Td0);
  }
  
  @Override
  public void defineOptions(PropertyBuilder prop, AppContext env) {}
  
  /**
   * Returning the instance itself makes this class its own physics hook, so defineVariables runs
   * on the object whose parameters were defined above.
   */
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFet, AppContext env)
  {
    return new PhysicsHook[] { this };
  }
  
  public void defineVariables(Appl2Model comModel, AppContext appEnv, PhysicsFeature physits)
  {
    // The application tag becomes the suffix of the ODE variable names built further down.
    String apName = appEnv.getModelApplMode().getTag();
    // zVar is the first coordinate name of the geometry's space dimension, the coordinate that f0
    // varies along.
    Expression zVar = new Expression(appEnv.getSDim(comModel.getGeometry()).getCoordNames()[0]);
    Expression gVar = new Expression(appEnv.getModelApplMode().prop(Res.eedf.name()).getString(Var.g.name()));
    // varG1 = 5/(2g) and varG2 = 3/(2g). For g = 1 these are 2.5 and 1.5, so beta2 =
    // gamma(2.5)/gamma(1.5) = 1.5 and beta1 = gamma(2.5)^(3/2)*gamma(1.5)^(-5/2).
    Expression varG1 = new Expression("5").divide(gVar.times("2"));
    Expression varG2 = new Expression("3").divide(gVar.times("2"));
    Expression exBeta1 = new Expression(varG1.applyFunction("gamma").pow("3/2")).multiply(varG2.applyFunction("gamma").pow("-5/2"));
    Expression beta1 = comModel.defineVariable(Var.beta1, exBeta1, physits.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.Local });
    Expression exBeta2 = new Expression(varG1.applyFunction("gamma")).multiply(
      varG2.applyFunction("gamma").pow("-1"));
    Expression beta2 = comModel.defineVariable(Var.beta2, exBeta2, physits.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.Local });
    
    // ebarinit is redefined as a local model variable from the user's parameter string, so f0
    // refers to that variable rather than to the raw text.
    Expression exEbarinit = new Expression(physits.getParamValue(Var.ebarinit.name()).getString());
    Expression ebarinit = comModel.defineVariable(Var.ebarinit, exEbarinit, physits.getSelection(), 
      new Appl2Model.VarAssign[] { Appl2Model.VarAssign.Local });
    
    // Initial electron energy distribution built from the shape factor and the initial mean energy
    Expression exF0 = new Expression(gVar.multiply(ebarinit.pow("-3/2")).multiply(beta1)).multiply(
      zVar.multiply(beta2.divide(ebarinit)).raiseTo(gVar).negate().applyFunction("exp"));
    // f0 = g*ebarinit^(-3/2)*beta1*exp(-(z*beta2/ebarinit)^g); with g = 1 this becomes
    // ebarinit^(-3/2)*beta1*exp(-1.5*z/ebarinit). Unlike beta1, beta2 and ebarinit, it gets no
    // Local assignment.
    Expression f0 = comModel.defineVariable(Var.f0, exF0, physits.selection(), new Appl2Model.VarAssign[0]);
    

    Init init = comModel.getInit();
    // The EEDF quantity variable name and f0 are trimmed of surrounding whitespace and stored as a
    // name/expression pair in the model init, which then receives this feature's selection.
    init.set(comModel.getQuantityVariable(PhysicalQuantityID.EEDF, new String[0]).toString().trim(), 
      f0.toString().trim());
    PhysicalQuantityNames.applySelection(physits, init);
    
    // Initial values for the Boltzmann ODE variables and their time derivatives
    if (appEnv.getModelApplProp(Res.eedf.name()).getString(Res.eedf.name()).equals(Res.bolt.name()))
    {
      String xmesh = appEnv.getModelApplMode().shortXmeshScopeDot();
      // Each name is the mesh scope prefix, the variable name, an underscore and the application
      // tag, so it matches this application mode's ODE variables.
      String lamName = xmesh + Var.lam.name() + "_" + apName;
      String tName = xmesh + Var.Td.name() + "_" + apName;
      // Removing the named init first means each call rebuilds bolt_ode_init from the current lam0
      // and Td0, instead of adding to an init left by an earlier call.
      appEnv.getModel().init().remove("bolt_ode_init");
      Init boltInit = (Init)appEnv.getModel().init().create("bolt_ode_init");
      
      boltInit.set(lamName, physits.getParamValue(Var.lam0.name()).getString());
      boltInit.set(tName, physits.getParamValue(Var.Td0.name()).getString());
      
      // The same names with a trailing t are the time derivatives, which start at zero.
      boltInit.set(lamName + "t", "0");
      boltInit.set(tName + "t", "0");
      
      // The ODE init applies globally rather than on the physics selection.
      appEnv.getModel().init("bolt_ode_init").selection().global();
    }
  }
}
