/*
 * Supplies the mass-fraction transport feature to the host framework through its hook methods. The
 * property hooks declare the per-species vectors DT and M, sized by the number of mass-fraction
 * species. They also declare the density type choice between ideal gas and user defined, with its
 * defaults and options, and say which parameters stay visible under which density type or
 * diffusion model. On the model side, defineVariables builds the mass-fraction expressions, the
 * reciprocal of the sum of w over M, and per-species flux and concentration variables.
 * defineEquations adds weak terms built from rho and the flux j.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.QuantityDefaultsProvider;
import com.zentaria.applapi.util.QuantityDefault;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.QuantityVariable;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;

public class MassTransportPhysics implements ModelHook, QuantityDefaultsProvider, FeatureHook, PhysicsHook, EquationHook
{
  /**
   * The space-dimension loop is outside the species loop, so each species gets one term per space
   * dimension; names are read with the dependent-variable index, so there must be at least as many
   * names as dependent variables.
   */
  public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    String[] species = PhysicalQuantityNames.names(appContext, PhysicalQuantityID.MASSFRACTION);
    VariableRef[] massFracs = model.dependentVariables(PhysicalQuantityID.MASSFRACTION);
    Expression rhoEl = model.variable(MassTransportDB.Var.rho);
    for (SpaceDim d : model.spaceDims())
      for (int i = 0; i < massFracs.length; i++)
      {
        // A species whose first component is identically zero adds no term, and its flux variable
        // is not even looked up.
        if (massFracs[i].component(new int[] { 0 }).isZero())
        {
          continue;
        }
        Expression diffus = model.speciesVariable(MassTransportDB.Var.j, "_" + species[i], feature.selection());

        // By default the accumulation part is the time derivative of the mass fraction in
        // dimension d.
        Expression gradMassFrac = massFracs[i].timeDerivative(d);
        // With a frequency analysis present, the time derivative is replaced by the mass fraction
        // times the variable VariableDB.ApiVar.i, so no time derivative enters the equation.
        if (model.hasAnalysis(new AnalysisID[] { ComAnalysisID.Frequency }))
        {
          Expression pel = model.variable(VariableDB.ApiVar.i);
          gradMassFrac = massFracs[i].times(pel);
        }
        // Builds rho times the accumulation times the mass-fraction test function, minus j dotted
        // with the test function of the spatial gradient; the whole is negated when added, giving
        // minus the rho term plus the flux term.
        Expression specTrans = rhoEl.times(gradMassFrac).times(massFracs[i].test()).minus(diffus.dot(massFracs[i].spatialGradient(d).test()));
        model.addSpaceDimWeakTerm(specTrans.negate(), feature.selection(), d);
      }
  }

  public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
  }

  public QuantityDefault[] quantityDefaults()
  {
    return new QuantityDefault[] { new QuantityDefault(PhysicalQuantityID.ELECTRICPOTENTIAL, new String[][] { { "0" } }) };
  }

  public void defineDependencies(PropertyBuilder builder, AppContext appContext)
  {
    // rho stays active only while DensityType is UserDefined; each later dependency keeps a
    // property only for the listed DiffusionModel values, with temperature needed by all three
    // models and pressure and aX only by Maxwell-Stefan.
    builder.addDependency(MassTransportDB.Var.rho.name(), MassTransportDB.Res.DensityType.name(), new String[] { MassTransportDB.Res.UserDefined.name() }, false);

    String fv = new QuantityVariable(PhysicalQuantityID.PRESSURE).matName();
    builder.addModelDependency(appContext, MassTransportDB.Res.DiffusionModel.name(), fv, MassTransportDB.Res.DiffusionModel.name(), new String[] { MassTransportDB.Res.MaxwellStefan.name() }, false);

    builder.addModelDependency(appContext, MassTransportDB.Res.DiffusionModel.name(), VariableDB.ApiRes.aX.name(), MassTransportDB.Res.DiffusionModel.name(), new String[] { MassTransportDB.Res.MaxwellStefan.name() }, false);

    fv = new QuantityVariable(PhysicalQuantityID.TEMPERATURE).matName();
    builder.addModelDependency(appContext, MassTransportDB.Res.DiffusionModel.name(), fv, MassTransportDB.Res.DiffusionModel.name(), new String[] { MassTransportDB.Res.MaxwellStefan.name(), MassTransportDB.Res.MixtureAveraged.name(), MassTransportDB.Res.FicksLaw.name() }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext appContext)
  {
    String[] species = PhysicalQuantityNames.names(appContext, PhysicalQuantityID.MASSFRACTION);

    String[] molMassDefaults = new String[species.length];
    // Every species gets the same molar-mass default string, and every DT default is 0; both
    // arrays hold one entry per species to match the vectors declared in defineParameters.
    Arrays.fill(molMassDefaults, "0.032[kg/mol]");

    String[] symb1 = new String[species.length];
    String[] symb3 = new String[species.length];
    String[] symb4 = new String[species.length];

    for (int i = 0; i < species.length; i++)
    {
      symb3[i] = "0";
      // String.replace swaps every occurrence of the letter i in the base symbol, not just a
      // subscript, for \mathrm followed by the species name.
      symb4[i] = MassTransportDB.Var.DT.symbol().replace("i", new StringBuilder("\\mathrm ").append(species[i]).toString());
      symb1[i] = MassTransportDB.Var.M.symbol().replace("i", new StringBuilder("\\mathrm ").append(species[i]).toString());
    }

    builder.setDefaultValues(MassTransportDB.Var.DT.name(), symb3);
    builder.param(MassTransportDB.Var.DT.name()).setSymbol(symb4);

    builder.setDefaultValues(MassTransportDB.Var.M.name(), molMassDefaults);
    builder.param(MassTransportDB.Var.M.name()).setSymbol(symb1);

    builder.setDefaultValue(MassTransportDB.Res.DensityType.name(), MassTransportDB.Res.IdealGas.name());
  }

  public void defineGroups(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext appContext)
  {
    String[] species = PhysicalQuantityNames.names(appContext, PhysicalQuantityID.MASSFRACTION);

    // Vector lengths come from the current species list, so they must match the per-species arrays
    // given in setDefaults and the component indices used in defineVariables.
    builder.declareVector(MassTransportDB.Var.DT.name(), new VectorSpec(species.length, MassTransportDB.Var.DT.descr())).setDimension(MassTransportDB.Var.DT.dimension());
    builder.declareVector(MassTransportDB.Var.M.name(), new VectorSpec(species.length, MassTransportDB.Var.M.descr())).setDimension(MassTransportDB.Var.M.dimension());
    builder.declareVariable(MassTransportDB.Var.rho);
    builder.declareParam(MassTransportDB.Res.DensityType.name(), MassTransportDB.Res.DensityType.descr());
  }

  public void defineOptions(PropertyBuilder builder, AppContext appContext)
  {
    // The first row holds the option names, the second their descriptions, in the same order.
    builder.setOptions(MassTransportDB.Res.DensityType.name(), new String[][] { { MassTransportDB.Res.IdealGas.name(), MassTransportDB.Res.UserDefined.name() }, { MassTransportDB.Res.IdealGas.descr(), MassTransportDB.Res.UserDefined.descr() } });
  }

  public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    // FromMassConstraint is one-based and becomes zero-based here; only the non-regularized branch
    // uses it, where 0 or a value above the species count makes the indexed assignment throw.
    int ref = appContext.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name()).getParamValue(MassTransportDB.Res.FromMassConstraint.name()).getInt() - 1;
    
    String[] species = PhysicalQuantityNames.names(appContext, PhysicalQuantityID.MASSFRACTION);

    Expression[] w = new Expression[species.length];

    // With regularization set to 1, each species uses its regularized variable wr, and no species
    // is singled out.
    if (appContext.getModelApplProp(MassTransportDB.Res.Regularization.name()).getParamValue(MassTransportDB.Res.Regularization.name()).getInt() == 1) {
      for (int i = 0; i < w.length; i++)
        w[i] = model.speciesVariable(MassTransportDB.Var.wr, "_" + species[i], feature.selection());
    }
    else {
      // Otherwise the dependent variables are copied as they are, up to the species count; this
      // throws if there are fewer dependent variables than species names.
      System.arraycopy(model.dependentVariables(PhysicalQuantityID.MASSFRACTION), 0, w, 0, w.length);

      // the species chosen for the mass constraint gets its own expression
      w[ref] = new Expression(appContext.getSDim(model.geometry()), null, species[ref], Expression.VARIABLE_KIND);
    }

    // Accumulates the sum of w_i divided by M_i; its inverse becomes PhysicsDB.Var.F, which scales
    // each x. Example: w of 0.5 and 0.5 with M of 0.032 and 0.028 kg/mol gives 15.625 plus about
    // 17.857, about 33.48 mol/kg. The inverse is then about 0.02987 kg/mol, so x for the first
    // species is 15.625 times 0.02987, about 0.467.
    Expression density = new Expression("0");
    for (int i = 0; i < species.length; i++) {
      String groupName = MassTransportDB.Res.Plotgroup.descr() + "#" + species[i];
      VariableInfo info = model.variableInfo().group(groupName);
      Expression molmass = model.featureComponent(MassTransportDB.Var.M.name(), i, "_" + species[i], feature, new VariableInfo[] { info });
      density = density.plus(w[i].divide(molmass));
    }

    // rho must be defined here before the model.variable lookup of rho further down, which feeds
    // Vd, vT, c and n.
    model.defineFeatureVariable(MassTransportDB.Var.rho.name(), feature, model.variableInfo());
    Expression pel = model.defineVariable(PhysicsDB.Var.F, density.inverse(), feature.selection(), new Appl2Model.VarAssign[0]);

    Expression rhoEl = model.variable(MassTransportDB.Var.rho);

    Expression naEl = model.constant(PhysicalConstantID.AVOGADRO_CONSTANT);

    Expression mUnshift = model.variable(VariableDB.ApiVar.a);

    // These are the entities one dimension below the space dimension that are adjacent to the
    // feature selection. Only ndflux and ntflux are defined there, each as VariableDB.ApiVar.a
    // dotted with the flux.
    Selection sel = SelectionUtil.adjacent(feature.selection(), appContext.getNSDims() - 1);

    for (int i = 0; i < species.length; i++) {
      String groupName = MassTransportDB.Res.Plotgroup.descr() + "#" + species[i];
      VariableInfo info = model.variableInfo().group(groupName);

      Expression M = model.speciesVariable(MassTransportDB.Var.M, "_" + species[i], feature.selection());
      Expression el1 = model.speciesVariable(MassTransportDB.Var.dflux, "_" + species[i], feature.selection());
      Expression nei = model.defineSpeciesVariable(MassTransportDB.Var.tflux, "_" + species[i], el1, feature.selection(), new VariableInfo[] { info.copy().add(true) });
      Expression Nei = model.speciesVariable(MassTransportDB.Var.Tflux_, "_" + species[i], feature.selection());
      Expression Dif = model.speciesVariable(MassTransportDB.Var.mdflux, "_" + species[i], feature.selection());

      model.defineSpeciesVariable(MassTransportDB.Var.x, "_" + species[i], w[i].divide(M).times(pel), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.ndflux, "_" + species[i], mUnshift.dot(el1), sel, new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.ntflux, "_" + species[i], mUnshift.dot(nei), sel, new VariableInfo[] { info.copy() });
      // Vd and vT divide the flux by rho and by the mass fraction; c scales w over M by rho, and n
      // multiplies that further by the Avogadro constant.
      model.defineSpeciesVariable(MassTransportDB.Var.Vd, "_" + species[i], el1.divide(rhoEl).divide(w[i]), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.dfluxMag, "_" + species[i], el1.norm(), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.tfluxMag, "_" + species[i], nei.norm(), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.TfluxMag, "_" + species[i], Nei.norm(), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.vT, "_" + species[i], Nei.divide(rhoEl).divide(w[i]), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.grad, "_" + species[i], w[i].gradient(appContext.getSDim(model.geometry())), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.c, "_" + species[i], w[i].divide(M).times(rhoEl), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.n, "_" + species[i], w[i].times(naEl).divide(M).times(rhoEl), feature.selection(), new VariableInfo[] { info.copy() });
      model.defineSpeciesVariable(MassTransportDB.Var.mdfluxMag, "_" + species[i], Dif.norm(), feature.selection(), new VariableInfo[] { info.copy() });
    }
  }
}
