package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SettingsDefinition;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.MaterialLinkSettings;
import com.zentaria.applapi.util.MaterialPropertySettings;
import com.zentaria.applapi.util.PropertyRefs;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.physics.boundary.FluxBoundaryFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

public class ThinResistiveLayerFeature extends FluxBoundaryFeature implements PhysicsHook {
   public ThinResistiveLayerFeature(AppContext context) {
      // Binds the feature to the thin thermally resistive layer resource and declares temperature
      // as its only physical quantity.
      super(HeatDB.Res.ThinThermallyResistiveLayer, context, new IPhysicalQuantity[]{PhysicalQuantityID.TEMPERATURE});
   }

   /**
    * Returns k/d * (T_up - T_down), where d and k come either from the single-layer entries or
    * from the stacked layers. Worked example with the defaults d = 5e-3 m and k = 1e-2 W/(m*K):
    * k/d = 2 W/(m^2*K), so a 10 K jump gives 20 W/m^2.
    */
   protected Expression getFluxExpression(Appl2Model model, AppContext context, PhysicsFeature feature, IPhysicalQuantity quantity) {
      // Temperature dependent variable; its up-side and down-side values give the jump across the
      // layer.
      VariableRef temperature = model.dependentVariable(quantity, new String[0]);
      Expression thickness = null;
      Expression conductivity = null;
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      new Expression("0");
      // An active d_s means the single-layer entries apply; otherwise the numbered layer entries
      // are read.
      if (feature.isActive(HeatDB.Var.d_s.name())) {
         thickness = model.paramExpression(HeatDB.Var.d_s.name(), feature);
         conductivity = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s), feature, model.varOptions());
      } else {
         // Layered structure: total thickness divided by the sum of the layer resistances d_i/k_i
         if (feature.isActive(HeatDB.Var.d_s1.name())) {
            // With one layer, d1/(d1/k1) reduces to k1, so the effective conductivity equals the
            // layer's own value.
            Expression thickness1 = model.paramExpression(HeatDB.Var.d_s1.name(), feature);
            Expression conductivity1 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s1), feature, model.varOptions());
            thickness = thickness1;
            conductivity = thickness.divide(thickness1.divide(conductivity1));
         }

         // Each later block rebuilds every layer up to its own index and overwrites thickness and
         // conductivity, so the highest active d_sN decides how many layers count. The blocks must
         // stay in ascending order for this to hold.
         if (feature.isActive(HeatDB.Var.d_s2.name())) {
            Expression thickness1 = model.paramExpression(HeatDB.Var.d_s1.name(), feature);
            Expression conductivity1 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s1), feature, model.varOptions());
            Expression thickness2 = model.paramExpression(HeatDB.Var.d_s2.name(), feature);
            Expression conductivity2 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s2), feature, model.varOptions());
            thickness = thickness1.plus(thickness2);
            // Layers in series: k_eff = (d1 + d2) / (d1/k1 + d2/k2). With both layers at the
            // defaults, 1e-2 m / (0.5 + 0.5 m^2*K/W) gives k_eff = 1e-2 W/(m*K), and k_eff/d = 1
            // W/(m^2*K), half the single-layer value.
            conductivity = thickness.divide(thickness1.divide(conductivity1).plus(thickness2.divide(conductivity2)));
         }

         if (feature.isActive(HeatDB.Var.d_s3.name())) {
            Expression thickness1 = model.paramExpression(HeatDB.Var.d_s1.name(), feature);
            Expression conductivity1 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s1), feature, model.varOptions());
            Expression thickness2 = model.paramExpression(HeatDB.Var.d_s2.name(), feature);
            Expression conductivity2 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s2), feature, model.varOptions());
            Expression thickness3 = model.paramExpression(HeatDB.Var.d_s3.name(), feature);
            Expression conductivity3 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s3), feature, model.varOptions());
            thickness = thickness1.plus(thickness2).plus(thickness3);
            // Same series formula, with a third d/k term added to the denominator.
            conductivity = thickness.divide(thickness1.divide(conductivity1).plus(thickness2.divide(conductivity2)).plus(thickness3.divide(conductivity3)));
         }

         if (feature.isActive(HeatDB.Var.d_s4.name())) {
            Expression thickness1 = model.paramExpression(HeatDB.Var.d_s1.name(), feature);
            Expression conductivity1 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s1), feature, model.varOptions());
            Expression thickness2 = model.paramExpression(HeatDB.Var.d_s2.name(), feature);
            Expression conductivity2 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s2), feature, model.varOptions());
            Expression thickness3 = model.paramExpression(HeatDB.Var.d_s3.name(), feature);
            Expression conductivity3 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s3), feature, model.varOptions());
            Expression thickness4 = model.paramExpression(HeatDB.Var.d_s4.name(), feature);
            Expression conductivity4 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s4), feature, model.varOptions());
            thickness = thickness1.plus(thickness2).plus(thickness3).plus(thickness4);
            conductivity = thickness.divide(thickness1.divide(conductivity1).plus(thickness2.divide(conductivity2)).plus(thickness3.divide(conductivity3)).plus(thickness4.divide(conductivity4)));
         }

         if (feature.isActive(HeatDB.Var.d_s5.name())) {
            Expression thickness1 = model.paramExpression(HeatDB.Var.d_s1.name(), feature);
            Expression conductivity1 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s1), feature, model.varOptions());
            Expression thickness2 = model.paramExpression(HeatDB.Var.d_s2.name(), feature);
            Expression conductivity2 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s2), feature, model.varOptions());
            Expression thickness3 = model.paramExpression(HeatDB.Var.d_s3.name(), feature);
            Expression conductivity3 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s3), feature, model.varOptions());
            Expression thickness4 = model.paramExpression(HeatDB.Var.d_s4.name(), feature);
            Expression conductivity4 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s4), feature, model.varOptions());
            Expression thickness5 = model.paramExpression(HeatDB.Var.d_s5.name(), feature);
            Expression conductivity5 = model.propertyExpression(PropertyRefs.forVar(feature, HeatDB.Var.k_s5), feature, model.varOptions());
            // Five layers is the upper limit, matching the largest NumberOfLayers choice and the
            // five SolidMaterial links.
            thickness = thickness1.plus(thickness2).plus(thickness3).plus(thickness4).plus(thickness5);
            conductivity = thickness.divide(thickness1.divide(conductivity1).plus(thickness2.divide(conductivity2)).plus(thickness3.divide(conductivity3)).plus(thickness4.divide(conductivity4)).plus(thickness5.divide(conductivity5)));
         }
      }

      // dz is checked before Ac, so when both are present and active the flux is scaled by dz
      // only. Each property must exist in the context before its active flag is read.
      if (context.getProp(HeatDB.Var.dz.name()) != null && context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
         return temperature.side("up").minus(temperature.side("down")).divide(thickness).times(conductivity).times(model.variable(HeatDB.Var.dz));
      } else if (context.getProp(HeatDB.Var.Ac.name()) != null && context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
         return temperature.side("up").minus(temperature.side("down")).divide(thickness).times(conductivity).times(model.variable(HeatDB.Var.Ac));
      } else {
         // With neither scaling property active, the result is the plain flux per unit area.
         return temperature.side("up").minus(temperature.side("down")).divide(thickness).times(conductivity);
      }
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{this};
   }

   /**
    * The feature itself demands no license; the HEAT_TRANSFER license is applied per section and
    * per option in ThinLayerSettings instead.
    */
   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   /**
    * Collects the settings for the form: the layer sections, one conductivity entry per thickness
    * entry, and the five material links. The array is built as SettingsDefinition[] and returned
    * as FeatureHook[].
    */
   protected FeatureHook[] getFeatureHooks() {
      // k_s is not tied to a material link, unlike k_s1 to k_s5 below.
      MaterialPropertySettings conductivity = new MaterialPropertySettings(HeatDB.Var.k_s, new ResourceDataBase[0]);
      MaterialLinkSettings material1 = new MaterialLinkSettings(HeatDB.Res.SolidMaterial1);
      MaterialLinkSettings material2 = new MaterialLinkSettings(HeatDB.Res.SolidMaterial2);
      MaterialLinkSettings material3 = new MaterialLinkSettings(HeatDB.Res.SolidMaterial3);
      MaterialLinkSettings material4 = new MaterialLinkSettings(HeatDB.Res.SolidMaterial4);
      MaterialLinkSettings material5 = new MaterialLinkSettings(HeatDB.Res.SolidMaterial5);
      // Each numbered conductivity reads from its own solid material, so layer N takes k from
      // SolidMaterialN.
      MaterialPropertySettings conductivity1 = new MaterialPropertySettings(HeatDB.Var.k_s1, new ResourceDataBase[0]);
      conductivity1.setMaterial(HeatDB.Res.SolidMaterial1);
      MaterialPropertySettings conductivity2 = new MaterialPropertySettings(HeatDB.Var.k_s2, new ResourceDataBase[0]);
      conductivity2.setMaterial(HeatDB.Res.SolidMaterial2);
      MaterialPropertySettings conductivity3 = new MaterialPropertySettings(HeatDB.Var.k_s3, new ResourceDataBase[0]);
      conductivity3.setMaterial(HeatDB.Res.SolidMaterial3);
      MaterialPropertySettings conductivity4 = new MaterialPropertySettings(HeatDB.Var.k_s4, new ResourceDataBase[0]);
      conductivity4.setMaterial(HeatDB.Res.SolidMaterial4);
      MaterialPropertySettings conductivity5 = new MaterialPropertySettings(HeatDB.Var.k_s5, new ResourceDataBase[0]);
      conductivity5.setMaterial(HeatDB.Res.SolidMaterial5);
      return new SettingsDefinition[]{new ThinResistiveLayerFeature.ThinLayerSettings(), conductivity, conductivity1, conductivity2, conductivity3, conductivity4, conductivity5, material1, material2, material3, material4, material5};
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int dim) {
      // Copies the parent's list and appends the perpendicular temperature tag, so that feature
      // also counts as one that overwrites this layer.
      FlStringList list = new FlStringList(super.getOverwrittenBy(mode, dim));
      list.add(HeatDB.Res.TemperaturePerpendicularBCtag.name());
      return list.toArray();
   }

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
   }

   /**
    * Uses the same HeatTransferEquations display as ViscousHeatingFeature.
    */
   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
      return new HeatTransferEquations(context, physicsFeature, studyFeature);
   }

   /**
    * Defines the form's visibility rules, defaults, sections, inputs and choice options. The
    * visibility rules refer to section names, so renaming a section means changing both places.
    */
   private static class ThinLayerSettings implements SettingsDefinition {
      public void defineDependencies(PropertyBuilder builder, AppContext context) {
         // The MultipleLayersStructure checkbox switches between the two cards: value 0 shows
         // SingleGroup and value 1 shows MultiGroup.
         builder.addVisibilityCondition("SingleGroup", HeatDB.Res.MultipleLayersStructure.name(), new String[]{"0"}, false);
         builder.addVisibilityCondition("MultiGroup", HeatDB.Res.MultipleLayersStructure.name(), new String[]{"1"}, false);
         // GroupN is visible for every layer count of N or more. With NumberOfLayers = 3, Group1
         // to Group3 show and Group4 and Group5 stay hidden.
         builder.addVisibilityCondition("Group1", HeatDB.Res.NumberOfLayers.name(), new String[]{"1", "2", "3", "4", "5"}, false);
         builder.addVisibilityCondition("Group2", HeatDB.Res.NumberOfLayers.name(), new String[]{"2", "3", "4", "5"}, false);
         builder.addVisibilityCondition("Group3", HeatDB.Res.NumberOfLayers.name(), new String[]{"3", "4", "5"}, false);
         builder.addVisibilityCondition("Group4", HeatDB.Res.NumberOfLayers.name(), new String[]{"4", "5"}, false);
         builder.addVisibilityCondition("Group5", HeatDB.Res.NumberOfLayers.name(), new String[]{"5"}, false);
      }

      /**
       * All layers start with the same thickness and conductivity, and the count starts at 1, the
       * first NumberOfLayers choice.
       */
      public void setDefaults(PropertyBuilder builder, AppContext context) {
         builder.setDefault(HeatDB.Var.d_s.name(), "5e-3[m]");
         builder.setDefault(HeatDB.Var.k_s.name(), "1e-2[W/(m*K)]");
         builder.setDefault(HeatDB.Var.d_s1.name(), "5e-3[m]");
         builder.setDefault(HeatDB.Var.k_s1.name(), "1e-2[W/(m*K)]");
         builder.setDefault(HeatDB.Var.d_s2.name(), "5e-3[m]");
         builder.setDefault(HeatDB.Var.k_s2.name(), "1e-2[W/(m*K)]");
         builder.setDefault(HeatDB.Var.d_s3.name(), "5e-3[m]");
         builder.setDefault(HeatDB.Var.k_s3.name(), "1e-2[W/(m*K)]");
         builder.setDefault(HeatDB.Var.d_s4.name(), "5e-3[m]");
         builder.setDefault(HeatDB.Var.k_s4.name(), "1e-2[W/(m*K)]");
         builder.setDefault(HeatDB.Var.d_s5.name(), "5e-3[m]");
         builder.setDefault(HeatDB.Var.k_s5.name(), "1e-2[W/(m*K)]");
         builder.setDefault(HeatDB.Res.NumberOfLayers.name(), "1");
      }

      /**
       * Sections hold parameter names or other section names. Group1 to Group5 nest inside
       * MultiGroup, and SingleGroup and MultiGroup form the two cards of LayerCards.
       */
      public void defineGroups(PropertyBuilder builder, AppContext context) {
         builder.addSection("SingleGroup", new String[]{HeatDB.Var.d_s.name(), HeatDB.Var.k_s.name()});
         builder.addSection("Group1", new String[]{HeatDB.Res.SolidMaterial1.name(), HeatDB.Var.d_s1.name(), HeatDB.Var.k_s1.name()}).asSubSection();
         builder.addSection("Group2", new String[]{HeatDB.Res.SolidMaterial2.name(), HeatDB.Var.d_s2.name(), HeatDB.Var.k_s2.name()}).asSubSection();
         builder.addSection("Group3", new String[]{HeatDB.Res.SolidMaterial3.name(), HeatDB.Var.d_s3.name(), HeatDB.Var.k_s3.name()}).asSubSection();
         builder.addSection("Group4", new String[]{HeatDB.Res.SolidMaterial4.name(), HeatDB.Var.d_s4.name(), HeatDB.Var.k_s4.name()}).asSubSection();
         builder.addSection("Group5", new String[]{HeatDB.Res.SolidMaterial5.name(), HeatDB.Var.d_s5.name(), HeatDB.Var.k_s5.name()}).asSubSection();
         builder.addSection("MultiGroup", new String[]{HeatDB.Res.NumberOfLayers.name(), "Group1", "Group2", "Group3", "Group4", "Group5"});
         // As a card stack, LayerCards holds the two cards that the checkbox visibility rules
         // switch between.
         builder.addSection("LayerCards", new String[]{"SingleGroup", "MultiGroup"}).asCardStack();
         // Full main section holding the checkbox and both cards, conditioned on the HEAT_TRANSFER
         // license with the flag false.
         builder.addSection(HeatDB.Res.ThinThermallyResistiveLayer.descr(), new String[]{HeatDB.Res.MultipleLayersStructure.name(), "LayerCards"}).asMainSection().annotate().conditions().requireLicense(new LicenseType[]{LicenseType.HEAT_TRANSFER}, false);
         // Second main section holding only the single-layer card. It gets a distinct name with
         // the _noHT suffix but the same label, and its license condition uses the opposite flag
         // from the full section.
         PropertyBuilder.Group singleLayerGroup = builder.addSection(HeatDB.Res.ThinThermallyResistiveLayer.descr() + "_noHT", new String[]{"SingleGroup"}).asMainSection();
         singleLayerGroup.setLabel(HeatDB.Res.ThinThermallyResistiveLayer.descr());
         singleLayerGroup.annotate().conditions().requireLicense(new LicenseType[]{LicenseType.HEAT_TRANSFER}, true);
      }

      public void defineParameters(PropertyBuilder builder, AppContext context) {
         // Only thicknesses are inputs here; the conductivities k_s and k_s1 to k_s5 come from the
         // MaterialPropertySettings built in getFeatureHooks.
         builder.addCheckBox(HeatDB.Res.MultipleLayersStructure.name(), new BooleanSpec(HeatDB.Res.MultipleLayersStructure.descr()));
         builder.addChoice(HeatDB.Res.NumberOfLayers.name(), HeatDB.Res.NumberOfLayers.descr());
         builder.addInput(HeatDB.Var.d_s);
         builder.addInput(HeatDB.Var.d_s1);
         builder.addInput(HeatDB.Var.d_s2);
         builder.addInput(HeatDB.Var.d_s3);
         builder.addInput(HeatDB.Var.d_s4);
         builder.addInput(HeatDB.Var.d_s5);
      }

      public void defineOptions(PropertyBuilder builder, AppContext context) {
         // Values and labels of the layer-count choice are both 1 to 5, and these strings are what
         // the Group visibility rules compare against.
         builder.setChoiceValues(HeatDB.Res.NumberOfLayers.name(), new String[][]{{"1", "2", "3", "4", "5"}, {"1", "2", "3", "4", "5"}});
         // Turning on the multiple-layer structure (value 1) requires the HEAT_TRANSFER license.
         builder.requireLicenseForValue(HeatDB.Res.MultipleLayersStructure.name(), "1", new LicenseType[]{LicenseType.HEAT_TRANSFER});
      }
   }
}
