/*
 * Defines boundary variables that turn a particle flux J into incoming, outgoing and total number
 * density and pressure. It then uses weak terms to hold the particle flux, number density and
 * pressure fields at those totals. getModelHooks registers the three quantity features whose
 * dependent variables defineEquations reads. defineEquations reads Gin, Ntot and Ptot, which in
 * this class only defineVariables defines. The speed factors differ between planar 2D and all
 * other geometries, and an auxiliary flux-sign variable is defined last.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AbstractApplFeature;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ContributionHook;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.quantity.QuantityFeature;
import com.zentaria.applapi.util.AuxiliaryItem;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.FreeMolecularFlowEquations;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public abstract class MolecularFluxFeature extends AbstractApplFeature
  implements ModelHook, ContributionHook, FeatureHook, PhysicsHook
{
  protected boolean enabled;

  public MolecularFluxFeature(String deftag, String guiname, String guidescr, AppContext acontext)
    throws FlException
  {
    super(deftag, guiname, guidescr, acontext);
  }

  /**
   * The returned array keeps insertion order: this feature first, then the particle flux, number
   * density and pressure quantity features.
   */
  public ModelHook[] getModelHooks(PhysicsFeature physicsfeature, AppContext appcontext)
  {
    Vector vector = new Vector();
    vector.add(this);
    vector.add(new QuantityFeature(PhysicalQuantityID.PARTICLEFLUX, appcontext));
    vector.add(new QuantityFeature(PhysicalQuantityID.NUMBERDENSITY, appcontext));
    vector.add(new QuantityFeature(PhysicalQuantityID.PRESSURE, appcontext));
    return (ModelHook[])vector.toArray(new ModelHook[vector.size()]);
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsfeature, AppContext appcontext)
  {
    Vector vector = new Vector();
    vector.add(this);
    return (PhysicsHook[])vector.toArray(new PhysicsHook[vector.size()]);
  }

  public int[] getDimensions(AppContext appcontext, int i)
  {
    // The feature acts one dimension below the largest space dimension, for example 2 in a 3D
    // model, which matches its boundary-only domain type.
    return new int[] { appcontext.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }

  public void defineVariables(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
  {
    // Planar 2D geometry uses its own molecular speed factors
    boolean flag = (appcontext.getSDimMax() == 2) && (!appcontext.isAxisymmetric());
    LocalSelection selection = physicsfeature.selection();
    Expression temperature = appl2model.getVariable(TransportDB.Var.T);
    Expression molarMass = appl2model.getVariable(PhysicsDB.Var.F);
    Expression gasConstant = appl2model.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
    Expression avogadro = appl2model.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
    Expression incomingFluxExpr = appl2model.getVariable(MflDB.Var.J_el);
    // Gin copies J_el onto the feature selection and is plotted; Jtot is J minus this incoming
    // part.
    Expression incomingFlux = appl2model.defineVariableWithOptions(MflDB.Var.Gin, incomingFluxExpr, selection, appl2model.varOptions().doPlot(true));
    Expression flux = appl2model.getVariable(MflDB.Var.J);
    appl2model.defineVariable(MflDB.Var.Jtot, flux.minus(incomingFlux), selection, new Appl2Model.VarAssign[0]);

    Expression densityExpr = appl2model.getVariable(MflDB.Var.N_el);
    Expression incomingDensity = appl2model.defineVariableWithOptions(MflDB.Var.Nin, densityExpr, selection, appl2model.varOptions().doPlot(true));
    Expression term = new Expression("0");

    if (flag) {
      // The planar case multiplies J by sqrt(2M/(πRT)) instead of the factor used in the else
      // branch.
      term = flux.multiply(molarMass.times("2").divide(gasConstant.multiply(temperature).times("pi")).apply("sqrt"));
    }
    else {
      // Nmol is J times sqrt(πM/(8RT)), with M the molar-mass variable. Example: M = 0.028, R =
      // 8.314, T = 300 gives 8RT/(πM) ≈ 226800, whose square root is about 476.3, so Nmol ≈
      // J/476.3.
      term = flux.multiply(molarMass.times("pi").divide(gasConstant.multiply(temperature).times("8")).apply("sqrt"));
    }
    appl2model.defineVariable(MflDB.Var.Nmol, term, selection, new Appl2Model.VarAssign[0]);

    Expression pressureExpr = appl2model.getVariable(MflDB.Var.P_el);
    Expression incomingPressure = appl2model.defineVariableWithOptions(MflDB.Var.Pin, pressureExpr, selection, appl2model.varOptions().doPlot(true));
    term = new Expression("0");

    if (flag) {
      // Pmol scales J by a square-root factor built from R·T·M and a constant that depends on
      // flag, then divides by the Avogadro constant.
      term = flux.multiply(gasConstant.multiply(temperature).multiply(molarMass).times("8").divideBy("pi").apply("sqrt")).divide(avogadro);
    }
    else {
      term = flux.multiply(gasConstant.multiply(temperature).multiply(molarMass).times("9*pi").divideBy("8").apply("sqrt")).divide(avogadro);
    }
    appl2model.defineVariable(MflDB.Var.Pmol, term, selection, new Appl2Model.VarAssign[0]);

    term = flux.multiply(molarMass.times("pi").divide(gasConstant.multiply(temperature).times("2")).apply("sqrt"));
    // Nout is J·sqrt(πM/(2RT)) in every geometry, and Ntot adds it to the plotted incoming density
    // Nin.
    densityExpr = incomingDensity.plus(appl2model.defineVariable(MflDB.Var.Nout, term, selection, new Appl2Model.VarAssign[0]));

    appl2model.defineVariable(MflDB.Var.Ntot, densityExpr, selection, new Appl2Model.VarAssign[0]);

    term = flux.multiply(gasConstant.multiply(temperature).times("0.5*pi").multiply(molarMass).apply("sqrt")).divide(avogadro);
    // Pout is J·sqrt(0.5πRTM)/N_A in every geometry, and Ptot adds it to the incoming pressure
    // Pin.
    pressureExpr = incomingPressure.plus(appl2model.defineVariable(MflDB.Var.Pout, term, selection, new Appl2Model.VarAssign[0]));

    appl2model.defineVariable(MflDB.Var.Ptot, pressureExpr, selection, new Appl2Model.VarAssign[0]);

    defineFluxSign(appl2model, appcontext, physicsfeature);
  }

  public void finish(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
  {
  }

  public void defineEquations(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
  {
    Expression particleFlux = appl2model.getDependentVariable(PhysicalQuantityID.PARTICLEFLUX, new String[0]);

    Expression numberDensity = appl2model.getDependentVariable(PhysicalQuantityID.NUMBERDENSITY, new String[0]);
    Expression pressure = appl2model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);

    // Each weak term multiplies (field − target) by that field's test function on the feature
    // selection. This drives the particle flux to Gin, the number density to Ntot and the pressure
    // to Ptot.
    appl2model.addWeakTerm(particleFlux.minus(appl2model.getVariable(MflDB.Var.Gin)).multiply(particleFlux.test()), physicsfeature.selection(), new boolean[] { true });

    appl2model.addWeakTerm(numberDensity.minus(appl2model.getVariable(MflDB.Var.Ntot)).multiply(numberDensity.test()), physicsfeature.selection(), new boolean[] { true });

    appl2model.addWeakTerm(pressure.minus(appl2model.getVariable(MflDB.Var.Ptot)).multiply(pressure.test()), physicsfeature.selection(), new boolean[] { true });
  }

  @Override
  public DomainType[] getDomainTypes(int i, AppContext appcontext)
  {
    return new DomainType[] { DomainType.BOUNDARY };
  }

  public boolean useModelInputs()
  {
    return false;
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.MOLECULAR_FLOW };
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyfeature, PhysicsFeature physicsfeature, AppContext appcontext)
  {
    return new FreeMolecularFlowEquations(appcontext, studyfeature, physicsfeature);
  }

  protected void defineFluxSign(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature) {
    Object str = null;
    Expression molflux = appl2model.getVariable(TransportDB.Var.molflux);
    // up(molflux) > 0 and down(molflux) > 0 each give 0 or 1, so the sign is 1, −1 or 0. It is 0
    // when both sides or neither side is positive.
    Expression fluxSign = molflux.apply("up").binaryOp(">", new Expression("0")).minus(molflux.apply("down").binaryOp(">", new Expression("0")));

    // The sign is stored as an auxiliary variable on the feature selection.
    appl2model.defineVariable(MflDB.Var.nfluxsign, fluxSign, physicsfeature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.AUXILIARY });
  }

  public AuxiliaryItem[] getAuxiliaryItems() {
    return new AuxiliaryItem[0];
  }
}
