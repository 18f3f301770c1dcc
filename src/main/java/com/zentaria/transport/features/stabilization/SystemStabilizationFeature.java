/*
 * Declares the stabilization settings for an Euler-Euler system: two boolean switches, streamline
 * diffusion and crosswind diffusion, both on by default, plus variables whose activity follows
 * those switches. Both hook getters return empty arrays, so the feature works only through the
 * properties, dependencies and defaults it declares.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StabilizationBase;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class SystemStabilizationFeature extends StabilizationBase implements FeatureHook {
   public SystemStabilizationFeature(AppContext ctx) throws FlException {
      super(Res.SystemStabilization.name(), Res.SystemStabilization.descr(), ctx);
   }

   public ModelHook[] getModelHooks(PhysicsProp physicsProp, AppContext ctx) {
      return new ModelHook[0];
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsProp pp, AppContext ctx) {
      return new PhysicsHook[0];
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{this};
   }

   public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
      // Each variable is active only while its switch holds "1". The crosswind switch governs
      // crosswindee as well as ck_ee_c, ck_ee_d and ck_ee_dpt.
      pb.addDependency(Var.streamlineee.name(), Res.StreamlineDiffusionEulerEuler.name(), new String[]{"1"}, false);
      pb.addDependency(Var.crosswindee.name(), Res.CrosswindDiffusionEulerEuler.name(), new String[]{"1"}, false);
      pb.addDependency(Var.ck_ee_c.name(), Res.CrosswindDiffusionEulerEuler.name(), new String[]{"1"}, false);
      pb.addDependency(Var.ck_ee_d.name(), Res.CrosswindDiffusionEulerEuler.name(), new String[]{"1"}, false);
      pb.addDependency(Var.ck_ee_dpt.name(), Res.CrosswindDiffusionEulerEuler.name(), new String[]{"1"}, false);
   }

   public void setDefaults(PropertyBuilder pb, AppContext ctx) {
      // Both switches and the three ck_ee variables default to "1", the value the dependencies
      // test for, so stabilization starts out active in a new feature.
      pb.set(Res.StreamlineDiffusionEulerEuler.name(), "1");
      pb.set(Res.CrosswindDiffusionEulerEuler.name(), "1");
      pb.set(Var.ck_ee_c.name(), "1");
      pb.set(Var.ck_ee_d.name(), "1");
      pb.set(Var.ck_ee_dpt.name(), "1");
   }

   public void defineGroups(PropertyBuilder pb, AppContext ctx) {
   }

   public void defineParameters(PropertyBuilder pb, AppContext ctx) {
      // Each switch is declared as a BooleanSpec property just before the variables that depend on
      // it.
      pb.addSpecProperty(Res.StreamlineDiffusionEulerEuler.name(), new BooleanSpec(Res.StreamlineDiffusionEulerEuler.descr()));
      pb.addVariable(Var.streamlineee);
      pb.addSpecProperty(Res.CrosswindDiffusionEulerEuler.name(), new BooleanSpec(Res.CrosswindDiffusionEulerEuler.descr()));
      pb.addVariable(Var.crosswindee);
      pb.addVariable(Var.ck_ee_c);
      pb.addVariable(Var.ck_ee_d);
      pb.addVariable(Var.ck_ee_dpt);
   }

   public void defineOptions(PropertyBuilder pb, AppContext ctx) {
   }
}
