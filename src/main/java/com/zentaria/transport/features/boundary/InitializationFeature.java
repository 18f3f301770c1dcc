/*
 * Sets the initial number density of each number-density state. The settings methods declare an
 * Initialization choice (number density, pressure, density or manual). Each of the p0, n0 and rho0
 * inputs is shown only for its matching choice, and a group of per-state parameters is shown only
 * for the manual choice. defineVariables derives one base n0 from the chosen input and multiplies
 * it by the indexed weight w for each state. It writes the results into the model's Init object
 * and then calls applyInit.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.base.BaseFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.GeomSequence;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.DiscreteVelocityEquations;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class InitializationFeature extends BaseFeature
  implements FeatureHook, PhysicsHook
{
  public InitializationFeature(AppContext a) throws FlException
  {
    super(a);
  }

  @Override
  public void setDefaults(PropertyBuilder p, AppContext a) {
    // Number density is the default choice, so n0 is the active input until the user changes it.
    p.setDefault(Res.Initialization.name(), 
      Res.InitialNumberDensity.name());

    p.setDefault(Var.p0.name(), "1[atm]");
    p.setDefault(Var.n0.name(), "2.5e25[1/m^3]");
    p.setDefault(Var.rho0.name(), "1.2[kg/m^3]");

    // Every per-state default of 1 is used only when the choice is Manual.
    String[] numberDensityNames = PhysicalQuantityNames.getNames(a, PhysicalQuantityID.NUMBERDENSITY);

    for (int i = 0; i < numberDensityNames.length; ++i)
      p.setDefault(numberDensityNames[i], "1");
  }

  public EquationDisplay createEquationDisplay(StudyFeature p, PhysicsFeature pf, AppContext a)
  {
    return new DiscreteVelocityEquations(a, p, pf);
  }

  @Override
  public void defineDependencies(PropertyBuilder p, AppContext a) {
    // Each dependency shows the first property only while Initialization holds the listed value.
    p.addDependency(Var.n0.name(), 
      Res.Initialization.name(), new String[] { Res.InitialNumberDensity.name() }, false);

    p.addDependency(Var.p0.name(), 
      Res.Initialization.name(), new String[] { Res.InitialPressure.name() }, false);

    p.addDependency(Var.rho0.name(), 
      Res.Initialization.name(), new String[] { Res.InitialDensity.name() }, false);

    // This group name must match the one built in defineGroups, or the manual group's visibility
    // will not be tied to the Manual choice.
    p.addDependency(PhysicalQuantityID.NUMBERDENSITY.name() + "_group" , 
      Res.Initialization.name(), new String[] { Res.Manual.name() }, false);
  }

  @Override
  public void defineOptions(PropertyBuilder p, AppContext a)
    throws FlException {
    // The first row holds the option names and the second row their descriptions, in the same
    // order.
    p.setAllowedValues(Res.Initialization.name(), new String[][] { 
      { Res.InitialNumberDensity.name(), 
      Res.InitialPressure.name(), 
      Res.InitialDensity.name(), 
      Res.Manual.name() }, 
      { Res.InitialNumberDensity.descr(), 
      Res.InitialPressure.descr(), 
      Res.InitialDensity.descr(), 
      Res.Manual.descr() } });
  }

  @Override
  public void defineParameters(PropertyBuilder p, AppContext a)
  {
    p.addProperty(Res.Initialization.name(), Res.Initialization.descr());

    p.addVariable(Var.p0).singleCard();
    p.addVariable(Var.n0).singleCard();
    p.addVariable(Var.rho0).singleCard();

    String[] paramNameStrings = PhysicalQuantityNames.getNames(a, PhysicalQuantityID.NUMBERDENSITY);

    for (int i = 0; i < paramNameStrings.length; ++i) {
      // Each per-state parameter joins the description of PhysicsDB.Res.O and the state name with
      // "#", and uses the state name as its symbol with unit 1/m^3.
      ParamSpec ps = new ScalarSpec(
        PhysicsDB.Res.O.descr() + "#" + 
        paramNameStrings[i]);

      ps.setSymbol(paramNameStrings[i]);
      ps.setUnit("1/m^3");
      p.addParameter(paramNameStrings[i], ps);
    }
  }

  public String buildNameWithMeshTime(AppContext a, String orig) {
    GeomSequence geomSequence = 
      a.getModelApplMode().getGeom();
    // Appends the mesh-time suffix of the current geometry sequence to the given name.
    return orig + SDimType.getMeshTime(geomSequence);
  }

  public boolean isEnabled()
  {
    return true;
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature phys, AppContext a)
  {
    return new PhysicsHook[] { this };
  }

  @Override
  public void defineGroups(PropertyBuilder p, AppContext a) throws FlException {
    p.addGroup(PhysicalQuantityID.NUMBERDENSITY.name() + "_group", 
      PhysicalQuantityNames.getNames(a, PhysicalQuantityID.NUMBERDENSITY));
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }

  public void defineVariables(Appl2Model a, AppContext l, PhysicsFeature phys)
  {
    // At most one of the branches below matches, because the choices are exclusive. For Manual
    // none of them runs, and source stays 1.
    String initChoice = phys.getString(Res.Initialization.name());
    Expression source = new Expression("1");
    Expression combinedSource = new Expression("1");

    // Ideal-gas example: p0 = 1 atm = 101325 Pa at T = 293.15 K gives about
    // 6.022e23*101325/(8.314*293.15) ≈ 2.5e25 1/m^3, the same as the n0 default.
    if (initChoice.equals(Res.InitialPressure.name()))
    {
      Expression T = a.getVariable(Var.T);
      Expression R = a.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
      Expression NA = a.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);

      Expression p = new Expression(phys.getString(Var.p0.name()));
      p = a.defineVariable(Var.p0, p, 
        phys.getSelection(), 
        a.newVariableInfo().doPlot(false));
      // n0 = NA * p0 / (R * T)
      source = NA.times(p).divide(R.times(T));
      a.defineVariable(Var.n0, source, 
        phys.getSelection(), 
        a.newVariableInfo().doPlot(false));
    }

    // This is a separate if rather than an else-if. It is still harmless, because a pressure
    // choice fails both this test and the number-density test that follows.
    if (initChoice.equals(Res.InitialDensity.name()))
    {
      Expression rho = new Expression(phys.getString(Var.rho0.name()));
      Expression Mu = a.defineVariable(Var.rho0, rho, 
        phys.getSelection(), 
        a.newVariableInfo().doPlot(false));
      Expression NA = a.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
      Expression Mw = a.getVariable(PhysicsDB.Var.F);
      // n0 = NA*rho0 divided by the PhysicsDB.Var.F variable.
      source = NA.times(Mu).divide(Mw);
      a.defineVariable(Var.n0, source, 
        phys.getSelection(), 
        a.newVariableInfo().doPlot(false));
    }
    else if (initChoice.equals(Res.InitialNumberDensity.name())) {
      Expression n0 = new Expression(phys.getString(Var.n0.name()));
      source = a.defineVariable(Var.n0, n0, 
        phys.getSelection(), 
        a.newVariableInfo().doPlot(false));
    }

    Init i = a.getInit();

    String[] stateStrings = PhysicalQuantityNames.getNames(l, PhysicalQuantityID.NUMBERDENSITY);

    int n = stateStrings.length;

    for (int i1 = 0; i1 < n; ++i1) {
      // The weight index is 1-based, so the first state is scaled by w with index "1".
      // combinedSource is rebuilt on every pass.
      combinedSource = source.times(a.getIndexedVariable(Var.w, Integer.toString(i1 + 1), phys.selection()));

      // Manual writes each state's own parameter string and ignores the derived n0 and weights.
      if (initChoice.equals(Res.Manual.name()))
        i.set(stateStrings[i1], phys.getString(stateStrings[i1]));
      else {
        i.set(stateStrings[i1], combinedSource.toString());
      }
    }
    // Runs only after every state has its value in Init.
    PhysicalQuantityNames.applyInit(phys, i);
  }
}
