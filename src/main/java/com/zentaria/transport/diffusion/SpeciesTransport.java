/*
 * Adds a per-species source term for either mass fractions or concentrations, depending on the
 * quantity passed in. defineParameters declares the vector S with one entry per species and picks
 * its dimension from the quantity, and setDefaults gives each entry a species-subscripted symbol.
 * defineVariables registers every component in that species' plot group. defineEquations adds S_i
 * times the test function of the matching dependent variable as a weak term.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.MassTransportDB;

public class SpeciesTransport implements ModelHook, FeatureHook, PhysicsHook
{
  /**
   * Supplies the species names and dependent variables that every per-species loop in this class
   * reads.
   */
  private IPhysicalQuantity quantity;

  public SpeciesTransport(IPhysicalQuantity quantity)
  {
    this.quantity = quantity;
  }

  public void defineDependencies(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void setDefaults(PropertyBuilder builder, AppContext appContext)
  {
    String[] species = PhysicalQuantityNames.names(appContext, this.quantity);
    String[] symb = new String[species.length];
    for (int i = 0; i < species.length; i++) {
      // Each symbol is the base S symbol with the species name as an upright subscript, for
      // example S_{\mathrm O2} for a species named O2.
      symb[i] = MassTransportDB.Var.S.symbol() + "_{\\mathrm " + species[i] + "}";
    }
    builder.param(MassTransportDB.Var.S.name()).setSymbol(symb);
  }

  public void defineGroups(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext appContext)
  {
    String[] species = PhysicalQuantityNames.names(appContext, this.quantity);
    ParamSpec ps = builder.declareVector(MassTransportDB.Var.S.name(), new VectorSpec(species.length, MassTransportDB.Var.S.descr()));
    // Concentrations give S the reaction-rate dimension; any other quantity gets the mass-source
    // dimension.
    if (this.quantity.hasSameID(PhysicalQuantityID.CONCENTRATION)) {
      ps.setDimension(PhysicalQuantityID.REACTIONRATE.dimension());
    }
    else
      ps.setDimension(PhysicalQuantityID.MASSSOURCE.dimension());
  }

  public void defineOptions(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    String[] species = PhysicalQuantityNames.names(appContext, this.quantity);
    for (int i = 0; i < species.length; i++) {
      VariableInfo info = plotGroupInfo(model, MassTransportDB.Res.Plotgroup.descr() + "#" + species[i]);
      model.featureComponent(MassTransportDB.Var.S.name(), i, "_" + species[i], feature, new VariableInfo[] { info });
    }
  }

  /**
   * Subclasses can override this to put the components in a different variable group.
   */
  protected VariableInfo plotGroupInfo(Appl2Model model, String plotgroup)
  {
    return model.variableInfo().group(plotgroup);
  }

  public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    VariableRef[] concs = model.dependentVariables(this.quantity);
    String[] species = PhysicalQuantityNames.names(appContext, this.quantity);
    // The loop runs over the dependent variables while indexing the name array, so there must be
    // at least as many names as dependent variables.
    for (int i = 0; i < concs.length; i++) {
      Expression eqExpr = model.speciesVariable(MassTransportDB.Var.S, "_" + species[i], feature.selection()).times(((Expression) concs[i]).test());
      model.addWeakTerm(eqExpr, feature.selection(), new boolean[] { true });
    }
  }

  public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
  }
}
