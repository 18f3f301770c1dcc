/*
 * Declares a property feature where the user picks a multiphase flow model (level set or phase
 * field, level set by default) and a convective-term form (non-conservative by default, or
 * conservative). It adds no model or physics hooks and registers only itself as a feature hook.
 * The convective-term setting is tied to the compressibility property through an external
 * dependency. Its event handlers are one fluid-flow description handler and two feature update
 * handlers, aimed at the fluid properties and wall features.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyFeature;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class MultiphaseProperty extends PropertyFeature implements FeatureHook {
   public MultiphaseProperty(AppContext context) throws FlException {
      super(TransportDB.Res.MultiphaseProperty.name(), TransportDB.Res.MultiphaseProperty.descr(), context);
   }

   /**
    * Returns an empty array rather than null, so a caller that loops over the hooks finds nothing
    * to run.
    */
   public ModelHook[] getModelHooks(PhysicsProp physicsProp, AppContext appContext) {
      return new ModelHook[0];
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsProp physicsProp, AppContext appContext) {
      return new PhysicsHook[0];
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{this};
   }

   public void defineDependencies(PropertyBuilder builder, AppContext context) {
      // Links ConvectiveTerm to the Compressibility setting of the CompressibilityProperty
      // feature, with Incompressible as the only listed value.
      builder.addExternalDependency(context, TransportDB.Res.CompressibilityProperty.name(), TransportDB.Res.ConvectiveTerm.name(), TransportDB.Res.Compressibility.name(), new String[]{TransportDB.Res.Incompressible.name()}, false);
   }

   public void setDefaults(PropertyBuilder builder, AppContext context) {
      builder.setDefault(TransportDB.Res.MultiphaseFlowModel.name(), TransportDB.Res.TwoPhaseFlowLevelSet.name());
      builder.setDefault(TransportDB.Res.ConvectiveTerm.name(), TransportDB.Res.NonConservativeForm.name());
   }

   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   public void defineParameters(PropertyBuilder builder, AppContext context) {
      builder.addProperty(TransportDB.Res.MultiphaseFlowModel.name(), TransportDB.Res.MultiphaseFlowModel.descr());
      builder.addScalarProperty(TransportDB.Res.ConvectiveTerm.name(), new ScalarSpec(TransportDB.Res.ConvectiveTerm.descr()));
   }

   public void defineOptions(PropertyBuilder builder, AppContext context) {
      // The first row holds option names and the second their descriptions, matched by index, so
      // both rows must keep the same order and length.
      builder.setAllowedValues(TransportDB.Res.MultiphaseFlowModel.name(), new String[][]{{TransportDB.Res.TwoPhaseFlowLevelSet.name(), TransportDB.Res.TwoPhaseFlowPhaseField.name()}, {TransportDB.Res.TwoPhaseFlowLevelSet.descr(), TransportDB.Res.TwoPhaseFlowPhaseField.descr()}});
      builder.setAllowedResources(TransportDB.Res.ConvectiveTerm.name(), new TransportDB.Res[]{TransportDB.Res.NonConservativeForm, TransportDB.Res.ConservativeForm});
   }

   protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp physicsProp) {
      // All three handlers are keyed by this feature's own resource name, and each update handler
      // names one other feature to react for.
      return new EventHandler[]{new FluidFlowDescrEventHandler(TransportDB.Res.MultiphaseProperty.name(), context), new FeatureUpdateHandler(TransportDB.Res.MultiphaseProperty.name(), context, TransportDB.Res.FluidProperties.name()), new FeatureUpdateHandler(TransportDB.Res.MultiphaseProperty.name(), context, TransportDB.Res.Wall.name())};
   }
}
