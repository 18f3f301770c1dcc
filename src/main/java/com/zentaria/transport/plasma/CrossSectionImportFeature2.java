/*
 * Registers a property under the CrossSectionImport name that stores data from a cross-section
 * import. This data is a hidden file path, two species vectors that start empty, and the cSeqNo
 * variable with default 0. It contributes no model or physics hooks, groups or options. Its only
 * behaviour beyond its parameters is the CrossSectionImportRuleBase rule. BoltzmannFeature looks
 * this property up by the same name to read specLabels.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplPropertyImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.PropertyEventBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.plasma.rules.CrossSectionImportRuleBase;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;

public class CrossSectionImportFeature2 extends ApplPropertyImpl implements FeatureHook, PhysicsHook {

  public CrossSectionImportFeature2(AppContext c) throws FlException {
    // The name passed here is the key that BoltzmannFeature uses in prop(...). Changing it would
    // break that lookup.
    super(PlasmaDB.Res.CrossSectionImport.name(),PlasmaDB.Res.CrossSectionImport.descr(), c);
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] {
       this,
    };
  }


  // Defines the properties and show up in the graphic user interface.
  public void defineDependencies(PropertyBuilder p, AppContext c) {}

  public void setDefaults(PropertyBuilder p, AppContext c) {
      // The path default is an empty string, matching the ScalarSpec default given in
      // defineParameters.
      p.setDefault(PlasmaDB.Res.Filepath.name(), "");

      p.setDefault(PlasmaDB.Var.cSeqNo.name(), "0");
  }


  public void defineGroups(PropertyBuilder p, AppContext c) {}

  public void defineParameters(PropertyBuilder b, AppContext c) {

      // Filepath - hidden
      b.addParameter(PlasmaDB.Res.Filepath.name(),new ScalarSpec(PlasmaDB.Res.Filepath.descr(),"")).annotate().hidden();

      // names and labels of species imported from file
      b.addParameter(PlasmaDB.Res.specNames.name(), new VectorSpec(0, PlasmaDB.Res.specNames.descr()));
      // Both species vectors are declared with length 0 and stay empty until filled.
      b.addParameter(PlasmaDB.Res.specLabels.name(), new VectorSpec(0, PlasmaDB.Res.specLabels.descr()));

      // Cross section sequence number for import
      b.addVariable(PlasmaDB.Var.cSeqNo);
  }

  public void defineOptions(PropertyBuilder b, AppContext c) {}


  public void defineVariables(Appl2Model m, AppContext c, PhysicsFeature pf) {}


  // Rules of this property.
  protected PropertyEventBase[] getPropertyRules(AppContext c, PhysicsProp pp) {
    // Builds a new rule array on each call. CrossSectionImportRuleBase is its only entry.
    return new PropertyEventBase[] {
        new CrossSectionImportRuleBase()
    };
  }

  /**
   * The event handlers are exactly the property rules, so both methods return the same content.
   */
  protected EventHandler[] getEventHandlers(AppContext c, PhysicsProp pp) {return getPropertyRules(c, pp);}

  public ModelHook[] getModelHooks(PhysicsProp pp, AppContext c) {
      // The property adds nothing to the model itself.
      return new ModelHook[]{};
  }


  // Property source - must implement PhysicsHook
  public PhysicsHook[] getPhysicsHooks(PhysicsProp pp, AppContext c) {
      return new PhysicsHook[]{};
  }


}
