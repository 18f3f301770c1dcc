/*
 * Defines a species feature for exterior and interior boundaries, one dimension below the model's
 * highest, that serves as its own feature hook for parameters, defaults, dependencies and options.
 * Its sType (surface or bulk, default surface) selects the variable hooks. Surface yields
 * GammanVariables and SurfaceReactionSetup, and bulk yields SurfaceRateVariables. The physics path
 * also adds thermodynamic coefficient variables when the model property calcThermo is "1". Only
 * one instance per parent is allowed, and new ones are placed after the last species feature.
 * Species data is either user defined or a preset name taken from SpeciesData.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.event.EventHandler;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.applapi.features.ApplFeatureBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.reaction.equations.GammanVariables;
import com.zentaria.transport.reaction.equations.SurfaceRateVariables;
import com.zentaria.transport.reaction.equations.SurfaceReactionSetup;
import com.zentaria.transport.reaction.equations.ThermoCoefficientVariables;
import com.zentaria.transport.reaction.events.SpeciesDataEvent;
import com.zentaria.transport.reaction.events.SpeciesNameEventHandler;
import com.zentaria.transport.reaction.util.SpeciesData;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Map;
import java.util.Vector;

public class SurfaceSpeciesFeature extends ApplFeatureBase implements FeatureHook {
    public SurfaceSpeciesFeature(AppContext context) throws FlException {
        super(RelDB.Res.SurfaceSpecies, context);
    }

    protected FeatureHook[] getFeatureHooks() {
        // Returning this makes the builder call this class's own defineDependencies, setDefaults,
        // defineParameters and defineOptions.
        return new FeatureHook[]{this};
    }

    public boolean allowDuplicate(PhysicsFeature parent) {
        // A second surface species feature under the same parent is refused.
        return false;
    }

    @Override
    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    public boolean useModelInputs() {
        return false;
    }

    public int[] getDimensions(AppContext context, int tag) {
        // One below the highest dimension: a 3D model gives 2 and a 2D model gives 1, matching the
        // boundary domain types below.
        return new int[]{context.getSDimMax() - 1};
    }

    public DomainType[] getDomainTypes(int tag, AppContext context) {
        return new DomainType[]{DomainType.EXTERIOR_BOUNDARY, DomainType.INTERIOR_BOUNDARY};
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        // Any sType other than surface or bulk leaves the raw Vector empty, so an empty hook array
        // is returned.
        Vector hooks = new Vector();
        if (feature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.surface.name())) {
            hooks.add(new GammanVariables());
            hooks.add(new SurfaceReactionSetup());
        } else if (feature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.bulk.name())) {
            hooks.add(new SurfaceRateVariables());
        }

        return (ModelHook[])hooks.toArray(new ModelHook[0]);
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
        Vector hooks = new Vector();
        // Repeats the sType branching of getModelHooks with new instances, so model and physics
        // hooks never share objects.
        if (feature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.surface.name())) {
            hooks.add(new GammanVariables());
            hooks.add(new SurfaceReactionSetup());
        } else if (feature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.bulk.name())) {
            hooks.add(new SurfaceRateVariables());
        }

        // calcThermo is read from a model-level property rather than this feature, and adds thermo
        // variables after the sType hooks whatever sType is.
        if (context.getModelApplProp(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1")) {
            hooks.add(new ThermoCoefficientVariables());
        }

        return (PhysicsHook[])hooks.toArray(new PhysicsHook[0]);
    }

    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.REACTION_ENGINEERING};
    }

    // Place after the last species feature; without any species, after the last reaction feature
    public int getPositionInListForNewFeature(Physics physics, PhysicsFeatureList feats) {
        // pos tracks the slot after the last reaction-type feature, and speciesPos the slot after
        // the last Species or SurfaceSpecies feature.
        int pos = 0;
        int speciesPos = 0;

        for(int i = 0; i < feats.size(); ++i) {
            if (((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.Reaction.name()) || ((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.ElectronImpactReaction.name()) || ((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name())) {
                pos = i + 1;
            }

            if (((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.Species.name()) || ((PhysicsFeature)((Map.Entry)feats.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.SurfaceSpecies.name())) {
                speciesPos = i + 1;
            }
        }

        // A species position wins whenever one exists. For [Reaction, Species, Reaction], pos is 3
        // and speciesPos is 2, so the new feature goes at index 2, before the second reaction.
        // With neither kind present, the result is 0.
        if (speciesPos > 0) {
            pos = speciesPos;
        }

        return pos;
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext context, PhysicsFeature feature) {
        return new FeatureEventBase[]{new SpeciesNameEventHandler(feature), new SpeciesDataEvent(feature)};
    }

    public void defineDependencies(PropertyBuilder builder, AppContext context) {
        // The species name is editable only while sisDef is "0", which is also its default.
        builder.addActivator(RelDB.Var.specName.name(), RelDB.Var.sisDef.name(), new String[]{"0"}, true);
        // The molar mass, temperature limits and both coefficient vectors are active only for
        // UserDefined species data. Since that is the default, all of them start active.
        builder.addActivator(RelDB.Var.M.name(), PlasmaDB.Res.PresetSpeciesData.name(), new String[]{PlasmaDB.Res.UserDefined.name()}, true);
        builder.addActivator(RelDB.Var.Thi.name(), PlasmaDB.Res.PresetSpeciesData.name(), new String[]{PlasmaDB.Res.UserDefined.name()}, true);
        builder.addActivator(RelDB.Var.Tlo.name(), PlasmaDB.Res.PresetSpeciesData.name(), new String[]{PlasmaDB.Res.UserDefined.name()}, true);
        builder.addActivator(RelDB.Var.Tmid.name(), PlasmaDB.Res.PresetSpeciesData.name(), new String[]{PlasmaDB.Res.UserDefined.name()}, true);
        builder.addActivator(RelDB.Var.aLo.name(), PlasmaDB.Res.PresetSpeciesData.name(), new String[]{PlasmaDB.Res.UserDefined.name()}, true);
        builder.addActivator(RelDB.Var.aHi.name(), PlasmaDB.Res.PresetSpeciesData.name(), new String[]{PlasmaDB.Res.UserDefined.name()}, true);
    }

    public void setDefaults(PropertyBuilder builder, AppContext context) {
        builder.setDefault(RelDB.Var.sisDef.name(), "0");
        // The three temperature limits default in ascending order Tlo < Tmid < Thi.
        builder.setDefault(RelDB.Var.Tlo.name(), "300");
        builder.setDefault(RelDB.Var.Tmid.name(), "1000");
        builder.setDefault(RelDB.Var.Thi.name(), "5000");
        // Each default vector has seven entries to match the length-7 VectorSpec declared for aLo
        // and aHi; changing one length without the other breaks the match.
        builder.setDefaultVector(RelDB.Var.aLo.name(), new String[]{"0", "0", "0", "0", "0", "0", "0"});
        builder.setDefaultVector(RelDB.Var.aHi.name(), new String[]{"0", "0", "0", "0", "0", "0", "0"});
        // The name starts empty while the label takes the newspecies description, so specName is
        // filled in later.
        builder.setDefault(RelDB.Var.specName.name(), "");
        builder.setDefault(RelDB.Var.specLabel.name(), RelDB.Res.newspecies.descr());
        builder.setDefault(RelDB.Var.sType.name(), RelDB.Res.surface.name());
        builder.setDefault(RelDB.Var.sigmak.name(), "1");
        builder.setDefault(RelDB.Var.gamman0.name(), "1.95E-5");
        builder.setDefault(RelDB.Var.M.name(), "0.028");
        builder.setDefault(RelDB.Var.rho.name(), "2329");
        builder.setDefault(PlasmaDB.Res.PresetSpeciesData.name(), PlasmaDB.Res.UserDefined.name());
    }

    public void defineGroups(PropertyBuilder builder, AppContext context) {
    }

    public void defineParameters(PropertyBuilder builder, AppContext context) {
        builder.addParam(RelDB.Var.sisDef);
        builder.addParam(RelDB.Var.sSequenceNo);
        builder.addParam(RelDB.Var.sInd);
        builder.addParam(RelDB.Var.sType);
        builder.addParam(RelDB.Var.specName);
        builder.addParam(RelDB.Var.specLabel);
        builder.addParam(RelDB.Var.M);
        builder.addParam(RelDB.Var.rho);
        builder.addParam(RelDB.Var.Tlo);
        builder.addParam(RelDB.Var.Tmid);
        builder.addParam(RelDB.Var.Thi);
        // The two seven-component vectors carry their symbols a_{low,k} and a_{hi,k} for display.
        builder.addSpec(RelDB.Var.aLo.name(), new VectorSpec(7, RelDB.Var.aLo.descr(), "a_{low,k}"));
        builder.addSpec(RelDB.Var.aHi.name(), new VectorSpec(7, RelDB.Var.aHi.descr(), "a_{hi,k}"));
        builder.addParam(PlasmaDB.Var.hadd);
        builder.addParam(RelDB.Var.sigmak);
        builder.addParam(RelDB.Var.gamman0);
        builder.addParam(RelDB.Var.Zk0);
        // PresetSpeciesData is a scalar spec named from PlasmaDB rather than a RelDB parameter,
        // but it is still the key the activators above test.
        builder.addSpec(PlasmaDB.Res.PresetSpeciesData.name(), new ScalarSpec(PlasmaDB.Res.PresetSpeciesData.descr()));
    }

    public void defineOptions(PropertyBuilder builder, AppContext context) {
        // The choices are limited to surface and bulk, the same two values the hook methods branch
        // on.
        builder.setEnumChoices(RelDB.Var.sType.name(), new RelDB.Res[]{RelDB.Res.surface, RelDB.Res.bulk});
        // Species data is loaded for the SurfaceSpecies feature ID.
        SpeciesData sData = new SpeciesData(RelDB.Res.SurfaceSpecies.name());
        // The listed choice is only UserDefined. The preset names are added as allowed values,
        // using each name both as tag and as display string.
        builder.setChoices(PlasmaDB.Res.PresetSpeciesData.name(), new String[][]{{PlasmaDB.Res.UserDefined.name()}, {PlasmaDB.Res.UserDefined.descr()}});
        builder.addAllowedValues(PlasmaDB.Res.PresetSpeciesData.name(), new String[][]{sData.getSpeciesNames(), sData.getSpeciesNames()});
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature) {
        // Delegates to createFeatureEvents, so each call yields new species-name and species-data
        // handlers.
        return this.createFeatureEvents(context, feature);
    }
}
