/*
 * Species properties feature that acts as its own feature hook. It stores which species is
 * selected under the quantity's constraint resource, plus two per-species 0/1 vectors, inactivate
 * and dependentSpecies. defineParameters declares the selector and both vectors, sized to the
 * species count. defineOptions supplies their choice tables, and setDefaults fills them.
 * adjustDependentSpecies keeps the one-based selection on the same species when a species before
 * it is removed.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.ApplFeatureBase;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.MathUtils;

import java.util.Arrays;

public class SpeciesPropertiesFeature2 extends ApplFeatureBase implements FeatureHook {
   private IPhysicalQuantity quantity;
   private MassTransportDB.Res resource;

   public SpeciesPropertiesFeature2(AppContext context, IPhysicalQuantity quantity) {
      super(MassTransportDB.Res.SpeciesProperties.name(), MassTransportDB.Res.SpeciesProperties.descr(), context);
      this.quantity = quantity;
      this.resource = MassTransportUtils.getConstraintSource(quantity);
   }

   public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context) {
      return new ModelHook[0];
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
      return new PhysicsHook[0];
   }

   protected FeatureHook[] getFeatureHooks() {
      // Registers this object as its only feature hook.
      return new FeatureHook[]{this};
   }

   public void defineDependencies(PropertyBuilder builder, AppContext context) {
   }

   public void setDefaults(PropertyBuilder builder, AppContext context) {
      builder.setValue(this.resource.name(), "1");
      String[] speciesNames = PhysicalQuantityNames.getSpeciesNames(context, this.quantity);
      String[] flags = new String[speciesNames.length];
      Arrays.fill(flags, "1");
      int selectedIndex;
      byte firstIndex = 1;
      // An existing selection is reused when the property already exists; otherwise the first
      // species is picked.
      if (context.getProp(this.getPropName()) != null) {
         selectedIndex = context.getModelApplProp(this.getPropName()).getParamValue(this.resource.name()).getInt();
      } else {
         selectedIndex = firstIndex;
      }

      // A stored index past the end, e.g. 4 after the species count dropped to 3, falls back to 1;
      // below, the index is treated as one-based.
      if (selectedIndex > speciesNames.length) {
         selectedIndex = firstIndex;
      }

      // every species except the selected one starts inactive
      flags[selectedIndex - 1] = "0";
      builder.setValues(MassTransportDB.Res.inactivate.name(), flags);
      // The flags array is then refilled with "0" and passed as the dependentSpecies defaults.
      Arrays.fill(flags, "0");
      builder.setValues(MassTransportDB.Res.dependentSpecies.name(), flags);
   }

   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   public void defineParameters(PropertyBuilder builder, AppContext context) {
      String[] speciesNames = PhysicalQuantityNames.getSpeciesNames(context, this.quantity);
      builder.declare(this.resource.name(), this.resource.descr());
      builder.declareVector(MassTransportDB.Res.inactivate.name(), new VectorSpec(speciesNames.length, ""));
      builder.declareVector(MassTransportDB.Res.dependentSpecies.name(), new VectorSpec(speciesNames.length, ""));
   }

   public void defineOptions(PropertyBuilder builder, AppContext context) {
      String[] speciesNames = PhysicalQuantityNames.getSpeciesNames(context, this.quantity);
      // The selector's options pair each one-based index string with the species name shown for
      // it, e.g. "2" with the second species.
      String[] indices = ArrayUtil.toStringArray(MathUtils.range(1, 1, speciesNames.length));
      builder.setTable(this.resource.name(), new String[][]{indices, speciesNames});
      // Both vectors accept only "0" or "1", each with an empty label.
      builder.setTable(MassTransportDB.Res.inactivate.name(), new String[][]{{"0", "1"}, {"", ""}});
      builder.setTable(MassTransportDB.Res.dependentSpecies.name(), new String[][]{{"0", "1"}, {"", ""}});
   }

   protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop) {
      return new EventHandler[]{new SpeciesPropertyHandler(this.resource.name())};
   }

   /**
    * Compares the species components of the model's field with those of the given physics to
    * detect a removed species.
    */
   protected void adjustDependentSpecies(AppContext context, Physics physics) {
      Physics modelApplMode = context.getModelApplMode();
      PhysicsProp prop = modelApplMode.prop(MassTransportDB.Res.SpeciesProperties.name());
      PhysicsField modelField = modelApplMode.field(this.quantity.toString());
      PhysicsField physicsField = physics.field(this.quantity.toString());
      String[] modelComponents = modelField.component();
      String[] physicsComponents = physicsField.component();
      // if a species before the selected one was removed, move the selection down by one
      if (modelComponents.length == physicsComponents.length - 1) {
         // Converts the stored one-based selection to a zero-based position, e.g. 3 becomes 2.
         int selected = prop.getParamValue(this.resource.name()).getInt() - 1;

         // Only positions before the selection are checked, and the first mismatch means the
         // removed species sat there. Example: physics a,b,c, model a,c, selection 3: at i=1 c
         // differs from b, so the selection is stored as 2, which is c's new one-based index. If
         // the removed species is the selected one or a later one, nothing changes.
         for(int i = 0; i < selected; ++i) {
            if (!modelComponents[i].equals(physicsComponents[i])) {
               prop.set(this.resource.name(), selected--);
               return;
            }
         }
      }

   }
}
