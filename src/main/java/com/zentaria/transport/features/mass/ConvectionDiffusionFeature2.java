/*
 * Configures the convection-diffusion domain feature for concentration by giving the framework
 * lists of hooks for the model and physics definitions. The diffusion coefficient is always
 * included. Ionic migration and convective flux are added according to the Migration and
 * Convection settings, which are read from the context at call time. Two stabilization hooks close
 * each list. Only the model list starts with a grouped plot setup. The feature sits on the highest
 * space dimension and claims one license.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ApplElement;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ResourceListBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ConvectiveFlux;
import com.zentaria.transport.model.diffusion.DiffusionCoefficient;
import com.zentaria.transport.diffusion.GroupedPlotSetup;
import com.zentaria.transport.diffusion.IonicMigration;
import com.zentaria.transport.diffusion.MaterialPropertyList;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;
import com.zentaria.util.license.License;
import com.zentaria.util.license.ScalingSysLicenses;

import java.util.List;
import java.util.Vector;

public class ConvectionDiffusionFeature2 extends AbstractSpeciesFeature {
   private AppContext context;
   /**
    * Passed to both stabilization hooks in each hook list; it starts true and this class never
    * reassigns it.
    */
   private boolean enabled = true;

   public ConvectionDiffusionFeature2(AppContext context) {
      super(MassTransportDB.Res.ConvectionDiffusion, context, PhysicalQuantityID.CONCENTRATION);
      this.context = context;
   }

   public String getDescr() {
      return MassTransportUtils.describeTransportMode(this.context);
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      Vector hooks = new Vector();
      hooks.add(new GroupedPlotSetup(PhysicalQuantityID.CONCENTRATION, context));
      hooks.add(new DiffusionCoefficient(MassTransportDB.Var.D, PhysicalQuantityID.CONCENTRATION));
      // Migration is read without a hasProp guard, so this line needs the Migration property to
      // exist; the hook is added only when its value is the string "1".
      if (context.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1")) {
         hooks.add(new IonicMigration());
      }

      // Convection defaults to on: when the context has no Convection property the flux hook is
      // added, otherwise only a value of "1" adds it, and "0" or any other string leaves it out.
      if (!context.hasProp(MassTransportDB.Res.Convection.name()) || context.getModelApplProp(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1")) {
         hooks.add(new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION));
      }

      // Stabilization hooks come last in both lists and are created fresh on each call.
      hooks.add(new MassConsistentStabilization(context, this.enabled));
      hooks.add(new MassStabilizationFeature(context, this.enabled));
      return (ModelHook[])hooks.toArray(new ModelHook[0]);
   }

   /**
    * Uses the same conditions as getModelHooks but has no grouped plot setup, so a change to
    * either condition must be made in both methods.
    */
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      Vector hooks = new Vector();
      hooks.add(new DiffusionCoefficient(MassTransportDB.Var.D, PhysicalQuantityID.CONCENTRATION));
      if (context.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1")) {
         hooks.add(new IonicMigration());
      }

      if (!context.hasProp(MassTransportDB.Res.Convection.name()) || context.getModelApplProp(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1")) {
         hooks.add(new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION));
      }

      hooks.add(new MassConsistentStabilization(context, this.enabled));
      hooks.add(new MassStabilizationFeature(context, this.enabled));
      return (PhysicsHook[])hooks.toArray(new PhysicsHook[0]);
   }

   /**
    * The default child items are fixed and do not consult the Migration or Convection settings.
    */
   protected ApplElement[] getDefaultItems() {
      return new ApplElement[]{new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION), new IonicMigration()};
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{new MaterialPropertyList(MassTransportDB.Var.D, PhysicalQuantityID.CONCENTRATION), new IonicMigration(), new ResourceListBuilder(MassTransportDB.Res.DiffusionMaterialList).build(VariableDB.ApiRes.MaterialProperty)};
   }

   /**
    * Returns a single dimension, the maximum space dimension, whereas the boundary features use
    * one less.
    */
   public int[] getDimensions(AppContext context, int index) {
      return new int[]{context.getSDimMax()};
   }

   public boolean includeCoordinateSystemSetting() {
      return true;
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
      return new SpeciesFluxEquations(context, studyFeature, true, false, false);
   }

   /**
    * Replaces whatever the caller put in the list with the single convection-diffusion license and
    * always reports success.
    */
   public boolean checkLicenses(PhysicsFeature feature, List<License> licenses) {
      licenses.clear();
      licenses.add(ScalingSysLicenses.CONVECTION_DIFFUSION);
      return true;
   }
}
