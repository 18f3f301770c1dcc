/*
 * Defines the species-level settings of a reaction feature as a FeatureHook. defineParameters
 * declares the variables and the flag, scalar and vector parameters; defineOptions fixes the
 * allowed choices; setDefaults gives starting values. defineDependencies ties each setting's
 * activation to the value of another setting. These rules form chains: sisDef governs sType, sType
 * governs n0, x0, InitIon, FromMassConstraint and sLevel, and MobilitySpecification governs the
 * mobility inputs, so the defaults decide which dependent settings start active.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.reaction.util.SpeciesData;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

/**
 * Feature variable definitions for species.
 */
public class ReactionVariableDefinitions implements FeatureHook {

    public void defineDependencies(PropertyBuilder pb,
                                AppContext ctx) {
        // specName is tied to sisDef being "0", while sType, FromMassConstraint and sLevel below
        // are tied to sisDef "1", so for any one sisDef value only one side matches.
        pb.addActivation(RelDB.Var.specName.name(),
                         RelDB.Var.sisDef.name(),
                         new String[]{
                         "0"
                         }, true);

        // n0 needs sType to be ion and, through the extra ParamActivator, the InitIon flag to be
        // "0"; with the default sType of neutral from setDefaults, this rule is not met.
        pb.addActivation(RelDB.Var.n0.name(),
                       RelDB.Var.sType.name(),
                       new String[]{
                       RelDB.Res.ion.name()
                       }, new ParamActivator[]{
                       new ParamActivator(PlasmaDB.Res.InitIon.name(),
                                          new String[]{"0"})
                       }, false);

        // Species is neutral and not initialized from mass constraint
        pb.addActivation(RelDB.Var.x0.name(),
                       RelDB.Var.sType.name(),
                       new String[]{
                       RelDB.Res.neutral.name()
                       }, new ParamActivator[]{
                       new ParamActivator(MassTransportDB.Res.FromMassConstraint.name(),
                                          new String[]{"0"})
                       }, false);

        // This overload also takes ctx and names DiffusionModel in two places; Dfs is conditioned
        // on the diffusion model being FicksLaw.
        pb.addActivation(ctx,
                       MassTransportDB.Res.DiffusionModel.name(),
                       MassTransportDB.Var.Dfs.name(),
                       MassTransportDB.Res.DiffusionModel.name(),
                       new String[]{
                       MassTransportDB.Res.FicksLaw.name()
                       }, true);

        // InitialIon
        pb.addActivation(PlasmaDB.Res.InitIon.name(),
                       RelDB.Var.sType.name(),
                       new String[]{
                       RelDB.Res.ion.name()
                       }, false);

        // InitialFromMass
        pb.addActivation(MassTransportDB.Res.FromMassConstraint.name(),
                       RelDB.Var.sType.name(),
                       new String[]{
                       RelDB.Res.neutral.name()
                       }, new ParamActivator[]{
                       new ParamActivator(RelDB.Var.sisDef.name(),
                                          new String[]{"1"})
                       }, true);


        // Specie Level
        pb.addActivation(RelDB.Var.sLevel.name(),
                       RelDB.Var.sType.name(),
                       new String[]{
                       RelDB.Res.neutral.name()
                       }, new ParamActivator[]{
                       new ParamActivator(RelDB.Var.sisDef.name(),
                                          new String[]{"1"})
                       }, false);


        // sType itself depends on sisDef being "1", so every rule above that tests sType sits one
        // level under sisDef; for example, sisDef "1" together with sType ion matches the n0 and
        // InitIon rules.
        pb.addActivation(RelDB.Var.sType.name(),
                       RelDB.Var.sisDef.name(),
                       new String[]{
                       "1"
                       }, true);

        // Ion temperature
        pb.addActivation(PlasmaDB.Var.Tion.name(),
             PlasmaDB.Var.IonTemperatureSpecification.name(),
             new String[]{
             PlasmaDB.Res.SpecifyIonTemperature.name()
             }, false);

        // Ion temperature specification without local field approximation
        pb.addActivation(PlasmaDB.Var.IonTemperatureSpecification.name(),
             PlasmaDB.Res.LocalFieldApproximation.name(),
             new String[]{"0"}, true);


        // Ion temperature specification with constant mobility
        pb.addActivation(PlasmaDB.Var.IonTemperatureSpecification.name(),
             PlasmaDB.Var.MobilitySpecification.name(),
             new String[]{
             PlasmaDB.Res.SpecifyConstantMobility.name()
             }, true);

        // Mobility versus electric field data
        pb.addActivation(PlasmaDB.Var.efield_mueYdata.name(),
             PlasmaDB.Var.MobilityEFieldSpecification.name(),
             new String[]{
             PlasmaDB.Res.EfieldVMobilityData.name()
             }, false);

        // The X data vectors efield_mueXdata and redefield_mueXdata get no rule in this method;
        // only the Y vectors are tied to the MobilityEFieldSpecification choice, one for each
        // allowed value.
        pb.addActivation(PlasmaDB.Var.redefield_mueYdata.name(),
             PlasmaDB.Var.MobilityEFieldSpecification.name(),
             new String[]{
             PlasmaDB.Res.RedEfieldVMobilityData.name()
             }, false);

        // MobilityEFieldSpecification and LocalFieldApproximation match SpecifyLookupMobility,
        // while ConstantMobility and one of the two IonTemperatureSpecification rules match
        // SpecifyConstantMobility; with the default SpecifyConstantMobility, only the latter pair
        // match.
        pb.addActivation(PlasmaDB.Var.MobilityEFieldSpecification.name(),
             PlasmaDB.Var.MobilitySpecification.name(),
             new String[]{
             PlasmaDB.Res.SpecifyLookupMobility.name()
             }, false);
        pb.addActivation(PlasmaDB.Var.ConstantMobility.name(),
                          PlasmaDB.Var.MobilitySpecification.name(),
                          new String[]{
                          PlasmaDB.Res.SpecifyConstantMobility.name()
                          }, false);

        // LocalFieldApproximation is itself a condition in the IonTemperatureSpecification rule
        // above, which matches when the flag is "0".
        pb.addActivation(PlasmaDB.Res.LocalFieldApproximation.name(),
             PlasmaDB.Var.MobilitySpecification.name(),
             new String[]{
             PlasmaDB.Res.SpecifyLookupMobility.name()
             }, false);

        // M, Thi, Tlo, Tmid, aLo and aHi all match only when PresetSpeciesData is UserDefined;
        // choosing one of the preset species names offered in defineOptions leaves all six
        // unmatched.
        pb.addActivation(RelDB.Var.M.name(),
             PlasmaDB.Res.PresetSpeciesData.name(),
             new String[]{
             PlasmaDB.Res.UserDefined.name()
             }, true);
        // A single ParamActivator instance is shared by the sigma, epsilonkb and mu rules, so each
        // of them also requires PresetSpeciesData to be UserDefined, and changing it changes all
        // three.
        ParamActivator pres = new ParamActivator(PlasmaDB.Res.PresetSpeciesData.name(),
                                                 new String[]{
                                                 PlasmaDB.Res.UserDefined.name()
                                                 });

        // transport data
        pb.addActivation(ctx,
                       RelDB.Res.calcTransport.name(),
                       RelDB.Var.sigma.name(),
                       RelDB.Res.calcTransport.name(),
                       new String[]{
                       "1"
                       }, new ParamActivator[]{
                       new ParamActivator(RelDB.Res.mixture.name(),
                                          new String[]{RelDB.Res.gas.name()}, RelDB.Res.mixture.name()),  pres
                       }, true);

        // Like sigma, epsilonkb needs calcTransport "1", mixture set to gas and the shared pres
        // condition; mu below repeats the same three conditions.
        pb.addActivation(ctx,
                       RelDB.Res.calcTransport.name(),
                       RelDB.Var.epsilonkb.name(),
                       RelDB.Res.calcTransport.name(),
                       new String[]{
                       "1"
                       }, new ParamActivator[]{
                       new ParamActivator(RelDB.Res.mixture.name(),
                                          new String[]{RelDB.Res.gas.name()}, RelDB.Res.mixture.name()),  pres
                       }, true);

        pb.addActivation(ctx,
                       RelDB.Res.calcTransport.name(),
                       RelDB.Var.mu.name(),
                       RelDB.Res.calcTransport.name(),
                       new String[]{
                       "1"
                       }, new ParamActivator[]{
                       new ParamActivator(RelDB.Res.mixture.name(),
                                          new String[]{RelDB.Res.gas.name()}, RelDB.Res.mixture.name()), pres
                       }, true);

        pb.addActivation(RelDB.Var.Thi.name(), PlasmaDB.Res.PresetSpeciesData.name(),
                       new String[]{
                       PlasmaDB.Res.UserDefined.name()
                       }, true);

        pb.addActivation(RelDB.Var.Tlo.name(), PlasmaDB.Res.PresetSpeciesData.name(),
                       new String[]{
                       PlasmaDB.Res.UserDefined.name()
                       }, true);

        pb.addActivation(RelDB.Var.Tmid.name(), PlasmaDB.Res.PresetSpeciesData.name(),
                       new String[]{
                       PlasmaDB.Res.UserDefined.name()
                       }, true);

        pb.addActivation(RelDB.Var.aLo.name(), PlasmaDB.Res.PresetSpeciesData.name(),
                       new String[]{
                       PlasmaDB.Res.UserDefined.name()
                       }, true);

        pb.addActivation(RelDB.Var.aHi.name(), PlasmaDB.Res.PresetSpeciesData.name(),
                       new String[]{
                       PlasmaDB.Res.UserDefined.name()
                       }, true);

    }

    public void setDefaults(PropertyBuilder pb,
                                 AppContext ctx) {
        // With sType neutral by default, the x0 and FromMassConstraint rules in defineDependencies
        // can match, while the ion-only n0 and InitIon rules cannot.
        pb.setDefault(RelDB.Var.sType.name(),
             RelDB.Res.neutral.name());
        pb.setDefault(RelDB.Var.sLevel.name(),
             RelDB.Res.gasphase.name());
        // Numeric defaults are stored as strings such as "1E-8" and "1E13" and are not parsed
        // here.
        pb.setDefault(RelDB.Var.w0.name(),  "1E-8");
        pb.setDefault(RelDB.Var.x0.name(),  "1E-8");
        pb.setDefault(RelDB.Var.n0.name(),  "1E13");
        pb.setDefault(MassTransportDB.Var.Dfs.name(), "0.01");
        pb.setDefault(RelDB.Var.M.name(), "0.04");
        pb.setDefault(RelDB.Var.sigma.name(), "3.3");
        pb.setDefault(RelDB.Var.epsilonkb.name(), "93.3");

        pb.setDefault(PlasmaDB.Var.MobilityDiffusivitySpecification.name(),
             PlasmaDB.Res.ComputeMobilityAndDiffusivity.name());
        //Mobility Specification
        pb.setDefault(PlasmaDB.Var.IonTemperatureSpecification.name(),
             PlasmaDB.Res.UseGasForIonTemperature.name());
        // Making SpecifyConstantMobility the default lets the ConstantMobility rule match and
        // leaves the lookup settings, MobilityEFieldSpecification and LocalFieldApproximation,
        // unmatched.
        pb.setDefault(PlasmaDB.Var.MobilitySpecification.name(),
             PlasmaDB.Res.SpecifyConstantMobility.name());
        // Making EfieldVMobilityData the default matches the efield_mueYdata rule rather than the
        // redefield_mueYdata one.
        pb.setDefault(PlasmaDB.Var.MobilityEFieldSpecification.name(), PlasmaDB.Res.EfieldVMobilityData.name());
        // Ion temperature
        pb.setDefault(PlasmaDB.Var.Tion.name(),
             "300[K]");
        // Mobility data
        pb.setDefault(PlasmaDB.Var.efield_mueXdata.name(),
             "0");
        // Like efield_mueXdata above, each remaining data vector starts as the single string "0".
        pb.setDefault(PlasmaDB.Var.efield_mueYdata.name(),
             "0");
        pb.setDefault(PlasmaDB.Var.redefield_mueXdata.name(),
             "0");
        pb.setDefault(PlasmaDB.Var.redefield_mueYdata.name(),
             "0");
        // Making UserDefined the default lets the M, Thi, Tlo, Tmid, aLo and aHi rules and the
        // shared pres condition match from the start.
        pb.setDefault(PlasmaDB.Res.PresetSpeciesData.name(),
             PlasmaDB.Res.UserDefined.name());

    }


    public void defineGroups(PropertyBuilder pb,
                             AppContext ctx) {
    }

    public void defineParameters(PropertyBuilder pb,
                                    AppContext ctx) {
        // Registers the species variables from RelDB and MassTransportDB; of these, DT gets no
        // default and no activation rule in this class.
        pb.addVariable(RelDB.Var.sLevel);
        pb.addVariable(RelDB.Var.sType);
        pb.addVariable(RelDB.Var.w0);
        pb.addVariable(RelDB.Var.n0);
        pb.addVariable(RelDB.Var.x0);
        pb.addVariable(MassTransportDB.Var.Dfs);
        pb.addVariable(RelDB.Var.DT);
        // FromMassConstraint and InitIon are declared as BooleanSpec flags, the settings that
        // defineDependencies compares against "0" or "1".
        pb.addParam(MassTransportDB.Res.FromMassConstraint.name(),
             new BooleanSpec(MassTransportDB.Res.FromMassConstraint.descr()));
        // InitialIon
        pb.addParam(PlasmaDB.Res.InitIon.name(),
             new BooleanSpec(PlasmaDB.Res.InitIon.descr()));

        // Like DT, sigmak has no default and no activation rule here.
        pb.addVariable(RelDB.Var.sigmak);
        pb.addVariable(PlasmaDB.Var.MobilityDiffusivitySpecification);
        pb.addVariable(PlasmaDB.Var.IonTemperatureSpecification);
        pb.addVariable(PlasmaDB.Var.MobilitySpecification);
        pb.addVariable(PlasmaDB.Var.MobilityEFieldSpecification);
        pb.addVariable(PlasmaDB.Var.Tion);
        pb.addVariable(PlasmaDB.Var.ConstantMobility);
        // All four mobility data vectors are built the same way, each VectorSpec taking the
        // descr() and symbol() of its own PlasmaDB entry.
        pb.addParam(PlasmaDB.Var.efield_mueXdata.name(), new VectorSpec(0,
                                                                 PlasmaDB.Var.efield_mueXdata.descr(),
                                                                 PlasmaDB.Var.efield_mueXdata.symbol()));
        pb.addParam(PlasmaDB.Var.efield_mueYdata.name(), new VectorSpec(0,
                                                                 PlasmaDB.Var.efield_mueYdata.descr(),
                                                                 PlasmaDB.Var.efield_mueYdata.symbol()));
        pb.addParam(PlasmaDB.Var.redefield_mueXdata.name(), new VectorSpec(0,
                                                                    PlasmaDB.Var.redefield_mueXdata.descr(),
                                                                    PlasmaDB.Var.redefield_mueXdata.symbol()));
        pb.addParam(PlasmaDB.Var.redefield_mueYdata.name(), new VectorSpec(0,
                                                                    PlasmaDB.Var.redefield_mueYdata.descr(),
                                                                    PlasmaDB.Var.redefield_mueYdata.symbol()));
        pb.addParam(PlasmaDB.Res.LocalFieldApproximation.name(),
             new BooleanSpec(PlasmaDB.Res.LocalFieldApproximation.descr()));
        // PresetSpeciesData is a ScalarSpec whose choices come from defineOptions: UserDefined
        // first, then the species names.
        pb.addParam(PlasmaDB.Res.PresetSpeciesData.name(), new ScalarSpec(PlasmaDB.Res.PresetSpeciesData.descr()));

    }

    /**
     * sType allows electron, but no rule in defineDependencies matches it, because those rules
     * test only ion and neutral.
     */
    public void defineOptions(PropertyBuilder pb,
                                    AppContext ctx) {
        // Specie type
        pb.setAllowedValues(RelDB.Var.sType.name(),
             new RelDB.Res[]{RelDB.Res.ion, RelDB.Res.neutral,
                             RelDB.Res.electron});
        // Specie level
        pb.setAllowedValues(RelDB.Var.sLevel.name(), new RelDB.Res[]{
                RelDB.Res.gasphase, RelDB.Res.surface, RelDB.Res.bulk});

        // Mobility and diffusivity choice
        pb.setAllowedValues(PlasmaDB.Var.MobilityDiffusivitySpecification.name(), new PlasmaDB.Res[]{
                PlasmaDB.Res.ComputeMobilityAndDiffusivity, PlasmaDB.Res.SpecifyMobilityComputeDiffusivity});

        // Ion temperature specification
        pb.setAllowedValues(PlasmaDB.Var.IonTemperatureSpecification.name(), new PlasmaDB.Res[]{
                PlasmaDB.Res.UseGasForIonTemperature, PlasmaDB.Res.SpecifyIonTemperature});

        // Mobility specification
        pb.setAllowedValues(PlasmaDB.Var.MobilitySpecification.name(), new PlasmaDB.Res[]{
                PlasmaDB.Res.SpecifyConstantMobility, PlasmaDB.Res.SpecifyLookupMobility});

        // Mobility/Efield specification
        pb.setAllowedValues(PlasmaDB.Var.MobilityEFieldSpecification.name(), new PlasmaDB.Res[]{
                PlasmaDB.Res.EfieldVMobilityData, PlasmaDB.Res.RedEfieldVMobilityData});

        // Built from the Species resource name; getSpeciesNames() is called twice below, once for
        // each row.
        SpeciesData sds = new SpeciesData(RelDB.Res.Species.name());
        // Each call passes two rows, the first taken from name() and the second from descr(); this
        // call puts UserDefined first in the choice list.
        pb.addAllowedValues(PlasmaDB.Res.PresetSpeciesData.name(), new String[][]{
                new String[]{PlasmaDB.Res.UserDefined.name()},
                new String[]{PlasmaDB.Res.UserDefined.descr()}
        });
        // Appends the species names after UserDefined, using the same strings in both rows.
        pb.addAllowedValues(
                PlasmaDB.Res.PresetSpeciesData.name(), new String[][]{sds.getSpeciesNames(), sds.getSpeciesNames()});

    }

}
