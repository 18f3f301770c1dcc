/*
 * Adds a DomainInitially choice for which side of an interface the domain starts on, with three
 * options and InsideInterface as the default. It also registers the level set variable as a
 * quantity and ties that variable to the explicit level set option. The class returns itself as
 * its only feature hook, so the framework's define and set callbacks all run on this one object. A
 * new LevelSetInitializer is supplied as the physics hook.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.features.InitialValuesFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class DomainInitiallyInterface
       extends InitialValuesFeature
       implements FeatureHook
{

  public DomainInitiallyInterface(AppContext _appContext) throws FlException {
      super(_appContext);
  }

  /**
   * A single-element array holding this instance, so defineParameters, setDefaults,
   * defineDependencies and defineOptions below are called on the same object.
   */
  protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{ this };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeat, AppContext context)
  {
      // A fresh initializer is built on every call, so no initializer state is shared between
      // calls through this class.
      return new PhysicsHook[] { new LevelSetInitializer() };
  }

  @Override
  public void defineParameters(PropertyBuilder builder2, AppContext applContext)
  {
      builder2.addProperty(TransportDB.Res.DomainInitially.name(),
       TransportDB.Res.DomainInitially.descr());
      // The dependency in defineDependencies refers to this quantity through its variable name.
      builder2.addQuantity(PhysicalQuantityID.LEVELSETVARIABLE);
  }

  @Override
  public void setDefaults(PropertyBuilder builder2, AppContext applContext) throws FlException{
      // Inherited defaults are set first, and this property's default is added after them.
      super.setDefaults(builder2, applContext);
      // The default must be one of the three names given in defineOptions.
      builder2.setDefault(TransportDB.Res.DomainInitially.name(),
                 TransportDB.Res.InsideInterface.name());
  }

  @Override
  public void defineDependencies(PropertyBuilder builder2, AppContext applContext)
  {
      // Ties the level set variable to DomainInitially for only one value,
      // SpecifyLevelSetFunctionExplicitly; the inside and outside choices are not listed.
      builder2.addDependency(PhysicalQuantityID.LEVELSETVARIABLE.varName(),
        TransportDB.Res.DomainInitially.name(), new String[]
        {TransportDB.Res.SpecifyLevelSetFunctionExplicitly.name()}, false);
  }

  @Override
  public void defineOptions(PropertyBuilder builder2, AppContext applContext)throws FlException
  {
     super.defineOptions(builder2, applContext);
     // The two rows are parallel: each name in the first row matches the description at the same
     // index in the second row, so both rows must be reordered together.
     builder2.setChoicesWithDescriptions(TransportDB.Res.DomainInitially.name(),
                new String[][] {
                  {
                   TransportDB.Res.InsideInterface.name(),
                   TransportDB.Res.OutsideInterface.name(),
                   TransportDB.Res.SpecifyLevelSetFunctionExplicitly.name()
                   },
                {
                   TransportDB.Res.InsideInterface.descr(),
                   TransportDB.Res.OutsideInterface.descr(),
                   TransportDB.Res.SpecifyLevelSetFunctionExplicitly.descr()}
                 });
  }
}
