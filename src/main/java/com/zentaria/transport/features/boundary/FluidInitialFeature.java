/*
 * Sets up the initial-values form for a fluid region. It removes level-set and phase-field inputs
 * from the inherited parameters, adds a choice of which of two fluids starts in the domain with
 * the first as default, and lays all remaining inputs out in one section. Its feature hooks are
 * itself and a TurbulenceFeature, and its only physics hook is an InitialConditions object given
 * this feature's parameter names.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.initvalues.InitialValuesFeature;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.InitialConditions;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class FluidInitialFeature extends InitialValuesFeature implements FeatureHook {
  public FluidInitialFeature(AppContext context) throws FlException {
    super(context);
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[]{this, new TurbulenceFeature()};
  }

  @Override
  public void defineParameters(PropertyBuilder b, AppContext context) {
    super.defineParameters(b, context);
    String[] allvars = b.names();
    String[] copyOfallvars = allvars;
    int nallvars = allvars.length;

    // Removes each inherited parameter whose physical identifier is a level-set, phase-field or
    // phase-field help variable; the fluid choice is added after this loop, so it is never
    // filtered out.
    for(int i = 0; i < nallvars; ++i) {
      String currentvar = copyOfallvars[i];
      if (b.get(currentvar).getPhysicalIdentifier().hasSameID(PhysicalQuantityID.LEVELSETVARIABLE) || b.get(currentvar).getPhysicalIdentifier().hasSameID(PhysicalQuantityID.PHASEFIELDVARIABLE) || b.get(currentvar).getPhysicalIdentifier().hasSameID(PhysicalQuantityID.PHASEFIELDHELPVARIABLE)) {
        b.remove(currentvar);
      }
    }

    b.addProperty(TransportDB.Res.FluidInitiallyInDomain.name(), TransportDB.Res.FluidInitiallyInDomain.descr());
  }

  @Override
  public void defineOptions(PropertyBuilder b, AppContext context) throws FlException {
    super.defineOptions(b, context);
    // The choices array pairs by column: the first row holds the names Fluid1 and Fluid2, and the
    // second holds their descriptions.
    b.setChoices(TransportDB.Res.FluidInitiallyInDomain.name(), new String[][]{{TransportDB.Res.Fluid1.name(), TransportDB.Res.Fluid2.name()}, {TransportDB.Res.Fluid1.descr(), TransportDB.Res.Fluid2.descr()}});
  }

  @Override
  public void setDefaults(PropertyBuilder b, AppContext context) throws FlException {
    super.setDefaults(b, context);
    b.setDefault(TransportDB.Res.FluidInitiallyInDomain.name(), TransportDB.Res.Fluid1.name());
    String u1 = PhysicalQuantityNames.getNames(context, PhysicalQuantityID.VELOCITY)[0];
    // The velocity input is shown in full only when the SwirlFlow property exists and its value is
    // the string 1; the null check runs first.
    if (context.getProp(TransportDB.Res.SwirlFlow.name()) != null && context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1")) {
      b.get(u1).setShowFull(true);
    }

    String G0 = PhysicalQuantityNames.getName(context, PhysicalQuantityID.RECIPROCALLENGTH_I, new String[0]);
    // Defaults the reciprocal-length input to G0i, prefixed by the model mode identifier.
    b.setDefault(G0, "" + context.getModelApplMode().identifierDot() + TransportDB.Var.G0i.name());
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
    PhysicsHook[] opVector = new PhysicsHook[]{new InitialConditions(this.getParamNames())};
    return opVector;
  }

  @Override
  public void defineDependencies(PropertyBuilder b, AppContext context) {
  }

  @Override
  public void defineGroups(PropertyBuilder b, AppContext context) {
    // The two empty groups fill the array group's row beside the fluid choice, which is labelled
    // with its description and a colon.
    b.addGroup("Empty1", new String[0]);
    b.addGroup("Empty2", new String[0]);
    String selectedArray = TransportDB.Res.FluidInitiallyInDomain.name() + "_array";
    String[] inputArray = new String[]{TransportDB.Res.FluidInitiallyInDomain.name(), "Empty1", "Empty2"};
    b.addGroup(selectedArray, inputArray).layout().setLabel(TransportDB.Res.FluidInitiallyInDomain.descr() + ":");
    b.addGroup(VariableDB.ApiRes.D.descr(), new String[0]).asSection();
    String[] allvars = b.names();
    String[] copyOfallvars = allvars;
    int nallvars = allvars.length;

    for(int i = 0; i < nallvars; ++i) {
      String currentVar = copyOfallvars[i];
      // Every name except the fluid choice and bk goes into the section; the array group holding
      // the fluid choice is added after the loop, so it comes last.
      if (!currentVar.equals(TransportDB.Res.FluidInitiallyInDomain.name()) && !currentVar.equals(VariableDB.ApiRes.bk.name())) {
        b.addToGroup(VariableDB.ApiRes.D.descr(), currentVar);
      }
    }

    b.addToGroup(VariableDB.ApiRes.D.descr(), TransportDB.Res.FluidInitiallyInDomain.name() + "_array");
  }
}
