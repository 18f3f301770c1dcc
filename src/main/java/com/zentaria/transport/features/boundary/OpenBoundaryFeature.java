/*
 * Defines the open boundary condition for flow, which offers normal stress (the default) and no
 * viscous stress and contributes hooks by that choice and by the active RANS turbulence model.
 * getModelHooks and getPhysicsHooks both read the turbulence model from the context's turbulence
 * property and fall back to none when that property is absent. Both build their lists in the same
 * order: the stress term first, then any turbulence hook. The property setup methods register the
 * f0 parameter, make it depend on the normal-stress choice, and list the two options shown to the
 * user.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.NamedApplFeature;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.FluidMomentumFeature;
import com.zentaria.transport.boundary.ProjectionMethodFeature;
import com.zentaria.transport.boundary.RansTurbulence;
import com.zentaria.transport.boundary.SpalartAllmarasModel2;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class OpenBoundaryFeature extends NamedApplFeature
  implements FeatureHook
{
  public OpenBoundaryFeature(AppContext aContext)
    throws FlException
  {
    super(TransportDB.Res.OpenBoundary.name(), TransportDB.Res.OpenBoundary.descr(), TransportDB.Res.OpenBoundary.shortName(), aContext);
  }

  public ModelHook[] getModelHooks(PhysicsFeature parent, AppContext aContext) {
    // With no turbulence property in the context the model stays none, and the switch below then
    // adds nothing.
    TurbModelEnum.RANSModel ransmodel = TurbModelEnum.RANSModel.none;
    if (aContext.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
      TurbulenceProperty propComp = (TurbulenceProperty)aContext.getProp(TransportDB.Res.TurbulenceProperty.name());
      ransmodel = propComp.getRansModel(aContext);
    }
    Vector constraints = new Vector();
    // Normal stress brings in a projection-method constraint on f0, and no viscous stress brings
    // in a momentum constraint; any other value adds no stress term.
    if (parent.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name()))
      constraints.add(new ProjectionMethodFeature(TransportDB.Var.f0));
    else if (parent.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NoViscousStress.name())) {
      constraints.add(new FluidMomentumFeature());
    }
    // The k-epsilon, low-Reynolds k-epsilon and k-omega models share one RANS hook, while SA gets
    // its own. For example, normal stress with k-omega yields a projection-method hook followed by
    // the RANS hook.
    switch (ransmodel) {
    case keps:
    case lowRekeps:
    case komega:
      constraints.add(new RansTurbulence());
      break;
    case SA:
      constraints.add(new SpalartAllmarasModel2());
      break;
    default:
      break;
    }

    return (ModelHook[])constraints.toArray(new ModelHook[constraints.size()]);
  } 
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature parent, AppContext aContext) {
    TurbModelEnum.RANSModel ransmodel = TurbModelEnum.RANSModel.none;
    if (aContext.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
      TurbulenceProperty propComp = (TurbulenceProperty)aContext.getProp(TransportDB.Res.TurbulenceProperty.name());
      ransmodel = propComp.getRansModel(aContext);
    }
    Vector variables = new Vector();
    // Unlike the model hooks, no viscous stress adds no physics hook here, so only normal stress
    // contributes a stress-related variable.
    if (parent.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NormalStress.name()))
      variables.add(new ProjectionMethodFeature(TransportDB.Var.f0));
    switch (ransmodel) {
    case keps:
    case lowRekeps:
    case komega:
      variables.add(new RansTurbulence());
      break;
    case SA:
      variables.add(new SpalartAllmarasModel2());
      break;
    default:
      break;
    }

    return (PhysicsHook[])variables.toArray(new PhysicsHook[variables.size()]);
  }

  public int[] getDimensions(AppContext appContext, int dim) {
    return new int[] { appContext.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  public DomainType[] getDomainTypes(int sdim, AppContext appContext) {
    return new DomainType[] { DomainType.EXTERIOR };
  }

  protected FeatureHook[] getFeatureHooks() {
    // Both turbulence hooks are always listed alongside this feature, whichever turbulence model
    // is selected.
    return new FeatureHook[] { this, new RansTurbulence(), new SpalartAllmarasModel2() };
  }

  public void defineDependencies(PropertyBuilder builder, AppContext aContext)
  {
    // f0 is tied to the boundary condition property holding the normal-stress value, which matches
    // the check that adds the f0 hooks.
    builder.addDependency(TransportDB.Var.f0.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.NormalStress
      .name() }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext appContext)
  {
    builder.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.NormalStress.name());
  }

  public void defineGroups(PropertyBuilder builder, AppContext aContext)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext aContext) {
    builder.setDescription(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());

    builder.describeVariable(TransportDB.Var.f0);
  }

  public void defineOptions(PropertyBuilder builder, AppContext aContext)
  {
    FlStringList values = new FlStringList(0);
    FlStringList descrs = new FlStringList(0);
    values.add(TransportDB.Res.NormalStress.name());
    descrs.add(TransportDB.Res.NormalStress.descr());
    values.add(TransportDB.Res.NoViscousStress.name());
    descrs.add(TransportDB.Res.NoViscousStress.descr());

    // Values and descriptions are filled in step, so entry k of one matches entry k of the other.
    builder.setOptions(TransportDB.Res.BoundaryCondition.name(), new String[][] { values.toArray(), descrs.toArray() });
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature parent, AppContext appContext) {
    return new BoundaryEquations(appContext, studyFeature, parent);
  }
}
