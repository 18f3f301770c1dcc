/*
 * Defines the per-species transport variables for one species feature, each suffixed with "_" plus
 * the species name and restricted to the feature's selection. Electron species get only a
 * concentration and rate, then return early. Other species may get a mass fraction rebuilt from a
 * log variable or from the mass constraint. They then get diffusivity, mole fraction,
 * concentration, number density and the diffusive, thermal, convective and migration fluxes,
 * depending on which application properties are set. The migration flux is kept in a local so that
 * the later ion current can reuse it, and it stays zero when migration is off.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class MassTransportVariables
  implements PhysicsHook
{
  public void defineVariables(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
  {
    // Species that are not defined or have an empty name get no variables at all.
    if ((physicsfeature.getString(RelDB.Var.sisDef.name()).equals("0")) || (physicsfeature.getString(RelDB.Var.specName.name()).equals("")))
    {
      return;
    }

    boolean logFormulation = SpeciesUtil2.isLog(physicsfeature);
    String s1 = appl2model.prefix();
    String s2 = SpeciesUtil2.getSpeciesName(physicsfeature);
    Expression massFraction = new Expression(SpeciesUtil2.getTransportName(physicsfeature, appl2model));
    VariableInfo info = appl2model.variableInfo().doPlot(false);

    // Electrons are described by a number density instead of a mass fraction, so every mass-based
    // variable below is skipped for them.
    if (physicsfeature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name()))
    {
      Expression avogadro;
      avogadro = appl2model.constant(PhysicalConstantID.AVOGADRO_CONSTANT);
      Expression electronDensity;
      electronDensity = appl2model.quantityVariable(ApplFeatureUtil.findQuantity((ParameterContainer)physicsfeature, (IPhysicalQuantity)PhysicalQuantityID.ELECTRONDENSITY), physicsfeature);
      // Dividing the number density by Avogadro's constant gives a molar concentration, for
      // example 6.022e17 m⁻³ becomes 1e-6 mol/m³.
      Expression electronConcentration = electronDensity.divide(avogadro);
      appl2model.defineVariable(MassTransportDB.Var.c, "_we", electronConcentration, physicsfeature.selection(), new VariableInfo[] { (VariableInfo)info.copy() });
      // The molar rate R_we is scaled back to a per-particle rate by multiplying by Avogadro's
      // constant, the inverse of the step above.
      Expression electronRate = appl2model.variable(RelDB.Var.R, "_we", physicsfeature.selection()).times(avogadro);
      appl2model.defineVariable(PlasmaDB.Var.Re, electronRate, physicsfeature.selection(), (VariableInfo)info.copy());
      return;
    }
    // In the log formulation the solved field is the logarithm of the mass fraction, so the mass
    // fraction is defined as exp(real(log variable)). The "1[1]" factor makes the result
    // dimensionless.
    if (logFormulation)
    {
      Expression logMassFraction = new Expression(SpeciesUtil2.getVariableName(physicsfeature));
      appl2model.dependentVariables().define(massFraction, (Expression)logMassFraction.apply("real").apply("exp").times("1[1]"), physicsfeature.selection(), (VariableInfo)appl2model.variableInfo().copy().description("Mass_fraction"));
    }

    // One species may be flagged to close the mass balance instead of being solved for.
    if (physicsfeature.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1"))
    {
      PhysicsFeature speciesFeatures[];
      // Electrons are removed from the list because they carry no mass fraction in the sum.
      speciesFeatures = ReactionUtil.findActiveFeatures(appcontext.getModelApplMode(), RelDB.Res.Species.name());
      speciesFeatures = SpeciesUtil2.withoutElectrons((PhysicsFeature[])speciesFeatures);
      // The constrained variable's name is the model prefix followed by the species name.
      Expression constrainedFraction = new Expression(new StringBuilder(String.valueOf(s1)).append(s2).toString());
      Expression remainder = new Expression("1");
      PhysicsFeature loopFeatures[] = speciesFeatures;
      int j = speciesFeatures.length;
      // The constrained species takes what the other mass fractions leave
      for (int i = 0; i < j; i++)
      {
        PhysicsFeature otherSpecies = loopFeatures[i];

        // The constrained species is skipped because it carries the flag itself. For example, if
        // the other fractions are 0.2 and 0.3, it gets 1 − 0.2 − 0.3 = 0.5. Any other species that
        // also has the flag is skipped too.
        if (!otherSpecies.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1"))
        {
          remainder = remainder.minus(SpeciesUtil2.getTransportName(otherSpecies, appl2model));
        }
      }

      appl2model.dependentVariables().define(constrainedFraction, remainder, physicsfeature.selection(), (VariableInfo)appl2model.variableInfo().copy().description("Mass_fraction"));
    }

    Expression diffusivity;
    // The diffusivity is read as a matrix whose size comes from the parameter specification's
    // second dimension, so a tensor entry keeps its shape.
    diffusivity = new Expression(appl2model.componentScope(), null, physicsfeature.getParamValue(MassTransportDB.Var.Dfs.name()).getMatrix(physicsfeature.getSpec(MassTransportDB.Var.Dfs.name()).getDims(1)));
    appl2model.defineVariable(MassTransportDB.Var.Dfs, (new StringBuilder("_")).append(s2).toString(), diffusivity, physicsfeature.selection(), new VariableInfo[] { info });
    appl2model.defineFromParameter(MassTransportDB.Var.DT.name(), (new StringBuilder("_")).append(s2).toString(), physicsfeature, new VariableInfo[] { info });

    SpaceDim spacedim = PhysicalQuantityNames.getSpaceDim(physicsfeature, appl2model.geometry());

    Expression varF;
    Expression density;
    Expression avogadroConstant;
    varF = appl2model.variable(PhysicsDB.Var.F);
    density = appl2model.variable(MassTransportDB.Var.rho);
    avogadroConstant = appl2model.constant(PhysicalConstantID.AVOGADRO_CONSTANT);

    // All plotted variables of this species share a plot group named by the group description, a
    // "#" and the species name.
    String s3 = (new StringBuilder(String.valueOf(MassTransportDB.Res.Plotgroup.descr()))).append("#").append(s2).toString();
    VariableInfo groupInfo = appl2model.variableInfo().group(s3);


    Expression molarMass = appl2model.variable(MassTransportDB.Var.M, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
    // The mole fraction is w/M scaled by the variable F.
    appl2model.defineVariable(MassTransportDB.Var.x, new StringBuilder("_").append(s2).toString(), massFraction.divide(molarMass).times(varF), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    Expression diffusiveFlux;
    Expression diffusiveFluxMag;
    diffusiveFlux = appl2model.variable(MassTransportDB.Var.dflux, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
    diffusiveFluxMag = appl2model.defineVariable(MassTransportDB.Var.dfluxMag, new StringBuilder("_").append(s2).toString(), diffusiveFlux.norm(), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    Expression thermalFlux;
    thermalFlux = appl2model.variable(MassTransportDB.Var.Tflux_, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
    appl2model.defineVariable(MassTransportDB.Var.TfluxMag, new StringBuilder("_").append(s2).toString(), thermalFlux.norm(), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    // Dividing the thermal flux by ρ·w turns it into a velocity.
    appl2model.defineVariable(MassTransportDB.Var.vT, new StringBuilder("_").append(s2).toString(), thermalFlux.divide(density).divide(massFraction), physicsfeature.selection(), (VariableInfo)groupInfo.copy());
    Expression concentration;
    // Concentration is w·ρ/M. For example, w = 0.1, ρ = 1 kg/m³ and M = 0.028 kg/mol give about
    // 3.57 mol/m³. Its gradient is built on the next line from this defined variable, so the order
    // matters.
    concentration = appl2model.defineVariable(MassTransportDB.Var.c, new StringBuilder("_").append(s2).toString(), massFraction.divide(molarMass).times(density), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    appl2model.defineVariable(MassTransportDB.Var.grad, new StringBuilder("_").append(s2).toString(), concentration.gradient(spacedim), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    // Number density is the concentration times Avogadro's constant. The example above gives about
    // 2.15e24 m⁻³. This value is reused for the ion current at the end.
    Expression numberDensity = appl2model.defineVariable(MassTransportDB.Var.n, new StringBuilder("_").append(s2).toString(), massFraction.times(avogadroConstant).divide(molarMass).times(density), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    Expression massDiffusiveFlux;
    massDiffusiveFlux = appl2model.variable(MassTransportDB.Var.mdflux, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
    appl2model.defineVariable(MassTransportDB.Var.mdfluxMag, new StringBuilder("_").append(s2).toString(), massDiffusiveFlux.norm(), physicsfeature.selection(), (VariableInfo)groupInfo.copy());
    Expression speciesFlux = appl2model.variable(MassTransportDB.Var.j, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
    // The drift velocity is the flux j divided by ρ·w, the same scaling used for the thermal
    // velocity.
    appl2model.defineVariable(MassTransportDB.Var.Vd, new StringBuilder("_").append(s2).toString(), speciesFlux.divide(density).divide(massFraction), physicsfeature.selection(), (VariableInfo)groupInfo.copy());

    // Convection is enabled for the whole interface, not per species, by its application property.
    if (appcontext.getModelApplProp(MassTransportDB.Res.Convection.name()).getString(MassTransportDB.Res.Convection.name()).equals("1"))
    {
      Expression velocity = new VectorVariable(spacedim, new ModelScope(appl2model), MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());

        // The convective flux is ρ·u·w, with u taken as a vector of the spatial dimension from the
        // model scope.
        Expression convectiveFlux = density.times(velocity.times(massFraction));
        Expression convectiveFluxVar = appl2model.defineVariable(MassTransportDB.Var.cflux, new StringBuilder("_").append(s2).toString(), convectiveFlux, physicsfeature.selection(), (VariableInfo)groupInfo.copy());

      appl2model.defineVariable(MassTransportDB.Var.cfluxMag, new StringBuilder("_").append(s2).toString(), convectiveFluxVar.norm(), physicsfeature.selection(), (VariableInfo)groupInfo.copy());
      // The convective flux is registered under tflux with add(true), as are the migration,
      // diffusive and thermal contributions below.
      appl2model.defineVariable(MassTransportDB.Var.tflux, new StringBuilder("_").append(s2).toString(), convectiveFluxVar, physicsfeature.selection(), groupInfo.copy().add(true));
    }
    // Starting at zero keeps the ion current below well defined, and zero, when migration is
    // disabled.
    Expression migrationFlux = new Expression("0");

    if (appcontext.getModelApplProp(MassTransportDB.Res.Migration.name()).getString(MassTransportDB.Res.Migration.name()).equals("1"))
    {
      // The electric field is the negative gradient of the potential V.
      Expression electricField = appl2model.variable(MassTransportDB.Var.V).gradient(spacedim).negate();
      Expression mobility = appl2model.variable(MassTransportDB.Var.um, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
      Expression chargeNumber = appl2model.variable(MassTransportDB.Var.z, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());
      // Migration flux is ρ·w·z·um·E, built from the species' charge number and mobility.
      migrationFlux = density.times(massFraction).times(chargeNumber).times(mobility).times(electricField);

      // With an ion tensor, the field is first multiplied by the transposed tensor, and this
      // replaces the scalar-mobility flux.
      if (SpeciesUtil2.usesIonTensor(appcontext.getModelApplMode()))
      {
        Expression ionTensor;
        ionTensor = appl2model.variable(PlasmaDB.Var.iT, new StringBuilder("_").append(s2).toString(), physicsfeature.selection());

        Expression tensorMigrationFlux = density.times(massFraction).times(chargeNumber).times(mobility).times(ionTensor.transpose().times(electricField));

        migrationFlux = tensorMigrationFlux;
      }

      // The migration flux is also added to j without plotting, so the drift velocity defined
      // above includes it.
      appl2model.defineVariable(MassTransportDB.Var.j, new StringBuilder("_").append(s2).toString(), migrationFlux, physicsfeature.selection(), (VariableInfo)groupInfo.copy().doPlot(false).add(true));

      Expression migrationFluxVar = appl2model.defineVariable(MassTransportDB.Var.mflux, new StringBuilder("_").append(s2).toString(), migrationFlux, physicsfeature.selection(), (VariableInfo)groupInfo.copy());

      appl2model.defineVariable(MassTransportDB.Var.mfluxMag, new StringBuilder("_").append(s2).toString(), migrationFluxVar.norm(), physicsfeature.selection(), (VariableInfo)groupInfo.copy());
      appl2model.defineVariable(MassTransportDB.Var.tflux, new StringBuilder("_").append(s2).toString(), migrationFluxVar, physicsfeature.selection(), groupInfo.copy().add(true));
    }

    appl2model.defineVariable(MassTransportDB.Var.tflux, (new StringBuilder("_")).append(s2).toString(), diffusiveFlux, physicsfeature.selection(), groupInfo.copy().add(true));

    Expression totalFlux;
    // totalFlux holds the expression returned by the last tflux definition, and its norm and the
    // ion velocity are built from it.
    totalFlux = appl2model.defineVariable(MassTransportDB.Var.tflux, (new StringBuilder("_")).append(s2).toString(), thermalFlux, physicsfeature.selection(), groupInfo.copy().add(true));

    appl2model.defineVariable(MassTransportDB.Var.tfluxMag, new StringBuilder("_").append(s2).toString(), totalFlux.norm(), physicsfeature.selection(), (VariableInfo)groupInfo.copy());


    // For ions, dividing the total flux by ρ·w gives the ion velocity.
    if (physicsfeature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name()))
    {
      appl2model.defineVariable(PlasmaDB.Var.Vi, new StringBuilder("_").append(s2).toString(), totalFlux.divide(density).divide(massFraction), physicsfeature.selection(), groupInfo.copy().add(true));
    }

    if (physicsfeature.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name()))
    {
      // The ion current is e·n·migrationFlux/(ρ·w), the elementary charge times the number density
      // times the migration velocity. It is zero when migration is off.
      Expression ionCurrent = appl2model.constant(PhysicalConstantID.ELEMENTARY_CHARGE).times(numberDensity).times(migrationFlux).divide(density.times(massFraction));
      appl2model.defineVariable(PlasmaDB.Var.Ji, (new StringBuilder("_")).append(s2).toString(), ionCurrent, physicsfeature.selection(), groupInfo.copy().doPlot(true));
    }
  }
}
