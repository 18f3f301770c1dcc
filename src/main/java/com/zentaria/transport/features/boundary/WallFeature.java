/*
 * Defines a wall boundary on top of the molecular flux feature, keeping the parent's equations and
 * finish step and adding one variable assignment. The feature is its own only feature hook and
 * only physics hook. It defines no properties of its own, as every property-builder method here is
 * empty.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class WallFeature extends MolecularFluxFeature
{
  public WallFeature(AppContext aContext)
    throws FlException
  {
    super(TransportDB.Res.Wall.name(), TransportDB.Res.Wall.descr(), TransportDB.Res.Wall.shortName(), aContext);
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  public void defineDependencies(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void setDefaults(PropertyBuilder builder, AppContext appContext) {
  }

  public void defineGroups(PropertyBuilder builder, AppContext appContext) {
  }

  public void defineParameters(PropertyBuilder builder, AppContext appContext) {
  }

  public void defineOptions(PropertyBuilder builder, AppContext appContext) {
  }

  @Override
  public void defineEquations(Appl2Model theModel, AppContext theContext, PhysicsFeature parent) {
    super.defineEquations(theModel, theContext, parent);
  }

  @Override
  public void finish(Appl2Model theModel, AppContext theContext, PhysicsFeature parent) {
    super.finish(theModel, theContext, parent);
  }

  @Override
  public void defineVariables(Appl2Model theModel, AppContext theContext, PhysicsFeature parent) {
    // The parent's variables are defined first, then J is assigned to the particle flux quantity
    // on the feature's selection with no extra assignment options.
    super.defineVariables(theModel, theContext, parent);

    LocalSelection sel = parent.selection();

    VariableRef particleFlux = theModel.getQuantityRef(PhysicalQuantityID.PARTICLEFLUX, new String[0]);

    theModel.assignVariable(MflDB.Var.J, particleFlux, sel, new Appl2Model.VarAssign[0]);
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature parent, AppContext aContext)
  {
    // Returns a one-element array holding this feature, replacing whatever physics hooks the
    // parent class would supply.
    Vector selfFeatures = new Vector();
    selfFeatures.add(this);
    return (PhysicsHook[])selfFeatures.toArray(new PhysicsHook[selfFeatures.size()]);
  }
}
