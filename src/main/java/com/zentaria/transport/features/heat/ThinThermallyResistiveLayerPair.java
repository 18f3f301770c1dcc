/*
 * Models a thin, thermally resistive layer between the source and destination sides of a pair. The
 * layer is either one layer with its own thickness and conductivity, or a stack of up to five
 * layers. For a stack, the effective conductivity is the total thickness divided by the sum of
 * each layer's d/k. defineEquations turns the temperature difference across the pair into a flux
 * term, k_eff·(T_neighbour − T)/d_s, and adds it separately on each side. getFeatureHooks wires in
 * LayerSetup, which builds the property groups, parameters and defaults, together with a
 * material-bound conductivity for each layer and the pair handler. createStudyExtension assembles
 * the matching equation display.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplPairFeature;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FormulaBuilder;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyExtension;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.MaterialVariable;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.HeatVariableBuilder;
import com.zentaria.util.license.LicenseType;

public class ThinThermallyResistiveLayerPair extends ApplPairFeature {
    public ThinThermallyResistiveLayerPair(AppContext ac) {
        super(HeatDB.Res.PairThinThermallyResistiveLayer, ac);
    }

    @Override
    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature layerFeature) {
        // The output frame count is three per model component, for example 6 for two components.
        int outFrames = model.getComponentCount() * 3;
        // The source-side info sets the src2dst flag; the destination-side info below is created
        // the same way but without it.
        VariableInfo info_src2dst = model.createVariableInfo(outFrames, context.getSelectedFrameType()).src2dst(true);
        VariableInfo info_dst = model.createVariableInfo(outFrames, context.getSelectedFrameType());
        // Both stay null until the single-layer branch runs or layer 1 is active. They are divided
        // and multiplied at the flux expression below, so one of these paths must set them.
        Expression d_s = null;
        Expression rhs = null;
        // Each layer's thickness and conductivity start as the expression 0 and are replaced only
        // when that layer's thickness parameter is active.
        Expression d_s1 = new Expression("0");
        Expression d_s2 = new Expression("0");
        Expression d_s3 = new Expression("0");
        Expression d_s4 = new Expression("0");
        Expression d_s5 = new Expression("0");
        Expression k_s1 = new Expression("0");
        Expression k_s2 = new Expression("0");
        Expression k_s3 = new Expression("0");
        Expression k_s4 = new Expression("0");
        Expression k_s5 = new Expression("0");
        // In single-layer mode the thickness and conductivity are used directly, so the effective
        // conductivity is simply k_s.
        if (layerFeature.isActive(HeatDB.Var.d_s.name())) {
            Expression d_sTotal = model.getFeatureParameter(HeatDB.Var.d_s.name(), layerFeature);
            // The conductivity name is resolved through the material-property helper, so the value
            // can come from the material that a MaterialVariable hook binds.
            Expression k_sTotal = model.getFeatureVariable(ApplFeatureUtil.getMaterialPropertyName(layerFeature, HeatDB.Var.k_s), layerFeature, model.getFrame());
            d_s = d_sTotal;
            rhs = k_sTotal;
        } else {
            // Effective conductivity of the layer stack: total thickness divided by the sum of d_i/k_i
            if (layerFeature.isActive(HeatDB.Var.d_s1.name())) {
                d_s1 = model.getFeatureParameter(HeatDB.Var.d_s1.name(), layerFeature);
                k_s1 = model.getFeatureVariable(ApplFeatureUtil.getMaterialPropertyName(layerFeature, HeatDB.Var.k_s1), layerFeature, model.getFrame());
                d_s = d_s1;
                // With one layer this reduces to d_s1/(d_s1/k_s1) = k_s1.
                rhs = d_s.divide(d_s1.divide(k_s1));
            }
            if (layerFeature.isActive(HeatDB.Var.d_s2.name())) {
                d_s2 = model.getFeatureParameter(HeatDB.Var.d_s2.name(), layerFeature);
                k_s2 = model.getFeatureVariable(ApplFeatureUtil.getMaterialPropertyName(layerFeature, HeatDB.Var.k_s2), layerFeature, model.getFrame());
                // Adds to the running total thickness. This relies on layer 1 having already set
                // d_s.
                d_s = d_s.plus(d_s2);
                // Each block rebuilds rhs over every layer up to its own, so the last active block
                // decides the result. For example, d1 = d2 = 5e-3 m, k1 = 1e-2 and k2 = 2e-2 give
                // d_s = 1e-2 and a sum of 0.5 + 0.25 = 0.75, so k_eff ≈ 0.0133.
                rhs = d_s.divide(d_s1.divide(k_s1).plus(d_s2.divide(k_s2)));
            }
            if (layerFeature.isActive(HeatDB.Var.d_s3.name())) {
                d_s3 = model.getFeatureParameter(HeatDB.Var.d_s3.name(), layerFeature);
                k_s3 = model.getFeatureVariable(ApplFeatureUtil.getMaterialPropertyName(layerFeature, HeatDB.Var.k_s3), layerFeature, model.getFrame());
                d_s = d_s.plus(d_s3);
                // The same pattern extends the sum to three layers. Any lower layer that was never
                // read still contributes its placeholder expressions.
                rhs = d_s.divide(d_s1.divide(k_s1).plus(d_s2.divide(k_s2)).plus(d_s3.divide(k_s3)));
            }
            if (layerFeature.isActive(HeatDB.Var.d_s4.name())) {
                d_s4 = model.getFeatureParameter(HeatDB.Var.d_s4.name(), layerFeature);
                k_s4 = model.getFeatureVariable(ApplFeatureUtil.getMaterialPropertyName(layerFeature, HeatDB.Var.k_s4), layerFeature, model.getFrame());
                d_s = d_s.plus(d_s4);
                rhs = d_s.divide(d_s1.divide(k_s1).plus(d_s2.divide(k_s2)).plus(d_s3.divide(k_s3)).plus(d_s4.divide(k_s4)));
            }
            if (layerFeature.isActive(HeatDB.Var.d_s5.name())) {
                d_s5 = model.getFeatureParameter(HeatDB.Var.d_s5.name(), layerFeature);
                k_s5 = model.getFeatureVariable(ApplFeatureUtil.getMaterialPropertyName(layerFeature, HeatDB.Var.k_s5), layerFeature, model.getFrame());
                d_s = d_s.plus(d_s5);
                rhs = d_s.divide(d_s1.divide(k_s1).plus(d_s2.divide(k_s2)).plus(d_s3.divide(k_s3)).plus(d_s4.divide(k_s4)).plus(d_s5.divide(k_s5)));
            }
        }
        // One parameter object is shared by both sides; only the selection, the operator and the
        // neighbour variable change between them.
        HeatVariableBuilder.HeatParams sp = new HeatVariableBuilder.HeatParams();
        sp.quantity = model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        sp.selection = this.getSourceSelection(layerFeature);
        // The flag true asks for the source-side operator; the destination side below passes
        // false.
        sp.varName = this.getOperator(layerFeature, true);
        // Temperature wrapped with that operator gives the neighbour value that the difference is
        // taken against.
        sp.neighbourVar = sp.quantity.withOperator(sp.varName);
        // The flux is (T_neighbour − T)/d_s times k_eff, weighted by test(T). With the defaults
        // d_s = 5e-3 and k = 1e-2, the factor k/d is 2.
        Expression exp = sp.neighbourVar.minus(sp.quantity).divide(d_s).times(rhs).times(sp.quantity.test());
        // Lifts the expression from the selected frame's dimension to the context's maximum
        // dimension before it is added.
        exp = (Expression)exp.toDimension(context.getSDim(context.getSelectedFrameType()), context.getSDimMax());
        // The source contribution uses the src2dst info, while the destination contribution below
        // uses info_dst.
        model.addWeakContribution(exp, sp.selection, info_src2dst);
        sp.selection = this.getDestinationSelection(layerFeature);
        sp.varName = this.getOperator(layerFeature, false);
        sp.neighbourVar = sp.quantity.withOperator(sp.varName);
        // The same flux form is built with the destination operator, so each side pulls toward the
        // temperature of the other.
        exp = sp.neighbourVar.minus(sp.quantity).divide(d_s).times(rhs).times(sp.quantity.test());
        exp = (Expression)exp.toDimension(context.getSDim(context.getSelectedFrameType()), context.getSDimMax());
        model.addWeakContribution(exp, sp.selection, info_dst);
    }

    protected FeatureHook[] getFeatureHooks() {
        // Only the single-layer conductivity has no material bound to it; each layer conductivity
        // from 1 to 5 is tied to the solid material of the same number.
        MaterialVariable k_sProp1 = new MaterialVariable(HeatDB.Var.k_s, new ResourceDataBase[0]);
        com.zentaria.applapi.util.MaterialRef m1 = new com.zentaria.applapi.util.MaterialRef(HeatDB.Res.SolidMaterial1);
        com.zentaria.applapi.util.MaterialRef m2 = new com.zentaria.applapi.util.MaterialRef(HeatDB.Res.SolidMaterial2);
        com.zentaria.applapi.util.MaterialRef m3 = new com.zentaria.applapi.util.MaterialRef(HeatDB.Res.SolidMaterial3);
        com.zentaria.applapi.util.MaterialRef m4 = new com.zentaria.applapi.util.MaterialRef(HeatDB.Res.SolidMaterial4);
        com.zentaria.applapi.util.MaterialRef m5 = new com.zentaria.applapi.util.MaterialRef(HeatDB.Res.SolidMaterial5);
        MaterialVariable k_sProp11 = new MaterialVariable(HeatDB.Var.k_s1, new ResourceDataBase[0]);
        k_sProp11.setMaterial(HeatDB.Res.SolidMaterial1);
        MaterialVariable k_sProp21 = new MaterialVariable(HeatDB.Var.k_s2, new ResourceDataBase[0]);
        k_sProp21.setMaterial(HeatDB.Res.SolidMaterial2);
        MaterialVariable k_sProp31 = new MaterialVariable(HeatDB.Var.k_s3, new ResourceDataBase[0]);
        k_sProp31.setMaterial(HeatDB.Res.SolidMaterial3);
        MaterialVariable k_sProp41 = new MaterialVariable(HeatDB.Var.k_s4, new ResourceDataBase[0]);
        k_sProp41.setMaterial(HeatDB.Res.SolidMaterial4);
        MaterialVariable k_sProp51 = new MaterialVariable(HeatDB.Var.k_s5, new ResourceDataBase[0]);
        k_sProp51.setMaterial(HeatDB.Res.SolidMaterial5);
        // Besides LayerSetup and the pair handler, the array holds six conductivity hooks and five
        // material references.
        return new FeatureHook[]{new LayerSetup(), k_sProp1, k_sProp11, k_sProp21, k_sProp31, k_sProp41, k_sProp51, m1, m2, m3, m4, m5, new ApplPairFeature.Handler(this)};
    }

    public StudyExtension createStudyExtension(StudyFeature s, PhysicsFeature physFeature, AppContext context) {
        Object p = context.getProp(HeatDB.Res.outOfPlaneProperty.name());
        // The short-circuit skips the parameter lookup when the property is absent, and only the
        // string "1" counts as out-of-plane.
        boolean isOutOfPlane = p != null && context.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(HeatDB.Res.outOfPlaneProperty.name()).get().equals("1");
        StudyExtension extension = new StudyExtension();
        // Two thin-layer equations are added, differing only in the last flag.
        extension.add(HeatTransferEquations.thinLayerEquation(context, isOutOfPlane, true));
        extension.add(HeatTransferEquations.thinLayerEquation(context, isOutOfPlane, false));
        // The layered formula is shown only when the layer-count property is active. It renders
        // k_s = d_s/Σ(d_sj/k_sj) and d_s = Σ d_sj.
        if (physFeature.isActive(HeatDB.Res.NumberOfLayers.name())) {
            FormulaBuilder fb = new FormulaBuilder();
            fb.append(HeatDB.Var.ks.symbol()).append(" = ");
            fb.append("\\frac {").append(HeatDB.Var.ds.symbol() + " }").append("{ \\sum_{j}").append("\\frac {").append("d_{sj}}").append("{k_{sj}}}");
            fb.newLine().append(HeatDB.Var.ds.symbol()).append(" = ").append(" \\sum_{j}").append("d_{sj}");
            extension.add(fb);
        }
        return extension;
    }

    /**
     * Declares the layer properties of the pair feature: the visibility conditions, default
     * values, groups, parameters and allowed values.
     */
    private class LayerSetup implements FeatureHook {
        private LayerSetup() {
        }

        public void defineDependencies(PropertyBuilder pb, AppContext ac) {
            // SingleGroup and MultiGroup switch on the multiple-layers flag. Group N applies when
            // the layer count is at least N, so choosing 3 enables Group1 to Group3.
            pb.addGroupCondition("SingleGroup", HeatDB.Res.MultipleLayersStructure.name(), new String[]{"0"}, false);
            pb.addGroupCondition("MultiGroup", HeatDB.Res.MultipleLayersStructure.name(), new String[]{"1"}, false);
            pb.addGroupCondition("Group1", HeatDB.Res.NumberOfLayers.name(), new String[]{"1", "2", "3", "4", "5"}, false);
            pb.addGroupCondition("Group2", HeatDB.Res.NumberOfLayers.name(), new String[]{"2", "3", "4", "5"}, false);
            pb.addGroupCondition("Group3", HeatDB.Res.NumberOfLayers.name(), new String[]{"3", "4", "5"}, false);
            pb.addGroupCondition("Group4", HeatDB.Res.NumberOfLayers.name(), new String[]{"4", "5"}, false);
            pb.addGroupCondition("Group5", HeatDB.Res.NumberOfLayers.name(), new String[]{"5"}, false);
        }

        public void setDefaults(PropertyBuilder pb, AppContext ac) {
            // The single-layer defaults carry no unit, while the per-layer defaults below carry
            // explicit units.
            pb.setDefault(HeatDB.Var.d_s.name(), "5e-3");
            pb.setDefault(HeatDB.Var.k_s.name(), "1e-2");
            pb.setDefault(HeatDB.Var.d_s1.name(), "5e-3[m]");
            pb.setDefault(HeatDB.Var.k_s1.name(), "1e-2[W/(m*K)]");
            pb.setDefault(HeatDB.Var.d_s2.name(), "5e-3[m]");
            pb.setDefault(HeatDB.Var.k_s2.name(), "1e-2[W/(m*K)]");
            pb.setDefault(HeatDB.Var.d_s3.name(), "5e-3[m]");
            pb.setDefault(HeatDB.Var.k_s3.name(), "1e-2[W/(m*K)]");
            pb.setDefault(HeatDB.Var.d_s4.name(), "5e-3[m]");
            pb.setDefault(HeatDB.Var.k_s4.name(), "1e-2[W/(m*K)]");
            pb.setDefault(HeatDB.Var.d_s5.name(), "5e-3[m]");
            pb.setDefault(HeatDB.Var.k_s5.name(), "1e-2[W/(m*K)]");
            // A stack starts with one layer until the user chooses more.
            pb.setDefault(HeatDB.Res.NumberOfLayers.name(), "1");
        }

        public void defineGroups(PropertyBuilder pb, AppContext c) {
            // These group names must match the condition names in defineDependencies, otherwise
            // the conditions have nothing to attach to.
            pb.addGroup("SingleGroup", new String[]{HeatDB.Var.d_s.name(), HeatDB.Var.k_s.name()});
            PropertyBuilder.Group group1 = pb.addGroup("Group1", new String[]{HeatDB.Res.SolidMaterial1.name(), HeatDB.Var.d_s1.name(), HeatDB.Var.k_s1.name()});
            group1.asSubSection();
            PropertyBuilder.Group group2 = pb.addGroup("Group2", new String[]{HeatDB.Res.SolidMaterial2.name(), HeatDB.Var.d_s2.name(), HeatDB.Var.k_s2.name()});
            group2.asSubSection();
            PropertyBuilder.Group group3 = pb.addGroup("Group3", new String[]{HeatDB.Res.SolidMaterial3.name(), HeatDB.Var.d_s3.name(), HeatDB.Var.k_s3.name()});
            group3.asSubSection();
            PropertyBuilder.Group group4 = pb.addGroup("Group4", new String[]{HeatDB.Res.SolidMaterial4.name(), HeatDB.Var.d_s4.name(), HeatDB.Var.k_s4.name()});
            group4.asSubSection();
            PropertyBuilder.Group group5 = pb.addGroup("Group5", new String[]{HeatDB.Res.SolidMaterial5.name(), HeatDB.Var.d_s5.name(), HeatDB.Var.k_s5.name()});
            group5.asSubSection();
            // MultiGroup nests the layer count and all five layer subsections, and LayerCards
            // holds the single-layer and multi-layer groups as cards.
            pb.addGroup("MultiGroup", new String[]{HeatDB.Res.NumberOfLayers.name(), "Group1", "Group2", "Group3", "Group4", "Group5"});
            PropertyBuilder.Group layerGroup = pb.addGroup("LayerCards", new String[]{"SingleGroup", "MultiGroup"});
            layerGroup.asCard();
            PropertyBuilder.Group phiGroup = pb.addGroup(HeatDB.Res.ThinThermallyResistiveLayer.descr(), new String[]{HeatDB.Res.MultipleLayersStructure.name(), "LayerCards"});
            // The full section takes the license annotation with false. The single-layer-only
            // section below shares its label but passes true.
            phiGroup.asSection().annotate().licensing().requireLicenses(new LicenseType[]{LicenseType.HEAT_TRANSFER}, false);
            PropertyBuilder.Group phiGroupNoHT = pb.addGroup(HeatDB.Res.ThinThermallyResistiveLayer.descr() + "_noHT", new String[]{"SingleGroup"}).asSection();
            phiGroupNoHT.setLabel(HeatDB.Res.ThinThermallyResistiveLayer.descr());
            phiGroupNoHT.annotate().licensing().requireLicenses(new LicenseType[]{LicenseType.HEAT_TRANSFER}, true);
        }

        public void defineParameters(PropertyBuilder pb, AppContext c) {
            // Layer conductivities are not added here; getFeatureHooks supplies a MaterialVariable
            // for each of them.
            pb.addBooleanParameter(HeatDB.Res.MultipleLayersStructure.name(), new BooleanSpec(HeatDB.Res.MultipleLayersStructure.descr()));
            pb.addParameter(HeatDB.Res.NumberOfLayers.name(), HeatDB.Res.NumberOfLayers.descr());
            pb.addVariable(HeatDB.Var.d_s);
            pb.addVariable(HeatDB.Var.d_s1);
            pb.addVariable(HeatDB.Var.d_s2);
            pb.addVariable(HeatDB.Var.d_s3);
            pb.addVariable(HeatDB.Var.d_s4);
            pb.addVariable(HeatDB.Var.d_s5);
        }

        public void defineOptions(PropertyBuilder pb, AppContext ac) {
            // The layer count is limited to 1 through 5, matching the five layer blocks in
            // defineEquations.
            pb.setAllowedValues(HeatDB.Res.NumberOfLayers.name(), new String[][]{{"1", "2", "3", "4", "5"}, {"1", "2", "3", "4", "5"}});
            // Choosing the multiple-layers value "1" requires the heat transfer license.
            pb.setValueLicenses(HeatDB.Res.MultipleLayersStructure.name(), "1", new LicenseType[]{LicenseType.HEAT_TRANSFER});
        }
    }
}
