/*
 * Adds a thin diffusion barrier between the two sides of a boundary pair. For each species,
 * defineEquations adds the flux Ds·(c_side − c)/ds twice, once per pair side, into the destination
 * and source equations. It then calls the pair base class. The property-builder methods declare a
 * per-species Ds vector and a thickness ds with a default, grouped for display. defineVariables
 * exposes Ds per species as a plot variable. The concentration field is chosen by the application
 * mode: mass concentration under "SoluteTransport", concentration otherwise.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PairFeature;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.equations.DiffusiveFlux;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;

import java.util.ArrayList;
import java.util.List;

public class ThinDiffusionBarrier
  extends PairFeature
  implements FeatureHook, PhysicsHook
{
  /**
   * Drives species names, counts and plot variables. defineEquations instead picks its quantity
   * from the application mode.
   */
  private final IPhysicalQuantity

  quantity;

  /**
   * Scratch holder for the side being built. It is overwritten for the second side and for each
   * species, so it carries no state between passes.
   */
  private static class BarrierContext
  {
	  public VariableRef ref;
	  public Expression expr;
	  public String suffix;
  }
  
  public ThinDiffusionBarrier(AppContext ctx, IPhysicalQuantity quantity)
  {
    super(MassTransportDB.Res.PairThinDiffusionBarrier, ctx);
    this.quantity = quantity;
  }

  @Override
  protected String[] getRequiredFields(Physics phys)
  {
    List names = new ArrayList();
    // The same mode check as in defineEquations, so the required field matches the variables the
    // equations use.
    if (isMassConcentration((AppContext)phys.getApp()))
      names.add(PhysicalQuantityID.MASSCONCENTRATION.fieldName());
    else
      names.add(PhysicalQuantityID.CONCENTRATION.fieldName());
    // Resolves the field names against the inherited scope.
    return com.zentaria.applapi.PhysicalQuantityNames.resolveFieldNames(phys, scope, (String[])names.toArray(new String[names.size()]));
  }

  protected FeatureHook[] getFeatureHooks()
  {
    // The pair hook comes before this feature's own hook.
    return new FeatureHook[] { new PairFeature.PairHook(this), this };
  }

  @Override
  public void defineEquations(Appl2Model mapping, AppContext ctx, PhysicsFeature feature)
  {
    // Three entries per equation index, so index 2 reads variable info at offset 6.
    int offset = mapping.getEquationIndex() * 3;
    // Both infos come from the same offset and frame. dest is src mapped with src2dst(true), so
    // the two sides go into different equations.
    VariableInfo dest = mapping.getVariableInfo(offset, ctx.getSelectedFrameType()).src2dst(true);
    VariableInfo src = mapping.getVariableInfo(offset, ctx.getSelectedFrameType());

    BarrierContext bctx = new BarrierContext();
    PhysicalQuantityID qtyID =
      (isMassConcentration(ctx)) ? PhysicalQuantityID.MASSCONCENTRATION : PhysicalQuantityID.CONCENTRATION;

    VariableRef[] speciesRef = mapping.getDependentVariables(qtyID);
    String[] speciesNames = com.zentaria.applapi.PhysicalQuantityNames.getSpeciesNames(ctx, qtyID);
    // One suffix per pair side (true and false), used to read the species value on the opposite
    // side.
    String d0Suffix = getPairSuffix(feature, true);
    String dtSuffix = getPairSuffix(feature, false);
    
    // Source and destination are checked before any weak term is added.
    checkSource(feature);
    checkDestination(feature);
    
    // The barrier thickness is read once and shared by all species.
    Expression ds = mapping.getFeatureParameter(MassTransportDB.Var.ds.name(), feature);
    for (int i = 0; i < speciesRef.length; i++) {
      // Species with an empty first component get no barrier term.
      if ( speciesRef[i].getComponent(new int[] { 0 }).isEmpty())
        continue;
      // Barrier flux (c_pair - c) / ds * Ds, added once for each side of the pair
      bctx.ref = speciesRef[i];
      bctx.suffix = d0Suffix;
      bctx.expr = bctx.ref.withSuffix(bctx.suffix);

      // Ds is looked up per species by suffix; species "A" gives the suffix "_A".
      Expression Ds = mapping.getSpeciesParameter(
        MassTransportDB.Var.Ds, "_" + speciesNames[i], feature.selection());
      // For example, c_side = 2, c = 1, ds = 5e-3 m and Ds = 1e-9 give (2 − 1)/5e-3·1e-9 = 2e-7,
      // multiplied by the test function.
      Expression flux = 
        (Expression) bctx.expr.minus(bctx.ref).div(ds).times(Ds).times(bctx.ref.testFunction());
      // The first side's term goes into dest and the second side's term into src; swapping the
      // suffixes would swap the sides.
      mapping.addWeakExpression(flux, (Selection) feature.selection(), dest);

      bctx.suffix = dtSuffix;
      bctx.expr = bctx.ref.withSuffix(bctx.suffix);

      // Same lookup as above; Ds does not differ between the two sides.
      Ds = mapping.getSpeciesParameter(MassTransportDB.Var.Ds,
        "_" + speciesNames[i], feature.selection());
      flux = (Expression) bctx.expr.minus(bctx.ref).div(ds).times(Ds).times(bctx.ref.testFunction());
      mapping.addWeakExpression(flux, (Selection) feature.selection(), src);
    }
    // The pair base class defines its equations after the per-species barrier terms.
    super.defineEquations(mapping, ctx, feature);
  }

  public static boolean isMassConcentration(AppContext ctx)
  {
    // Compares the application mode id with "SoluteTransport"; any other id means molar
    // concentration.
    return ctx.getModelApplMode().getApplmodeID().equals("SoluteTransport");
  }

  public void defineDependencies(PropertyBuilder b, AppContext ctx) {
    // Activators for Ds are applied only when species properties exist in the context.
    if (ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null) {
    MassTransportUtils.applyActivators(b, MassTransportDB.Var.Ds.name(),
        ctx, null);
    }
  }

  public void setDefaults(PropertyBuilder pb, AppContext ctx) {
    String[] sdNames = com.zentaria.applapi.PhysicalQuantityNames.getSpeciesNames(ctx, this.quantity);
    String[] sdSymbols = new String[sdNames.length];
    for (int i = 0; i < sdNames.length; i++) {
      // Builds a subscripted symbol for each species name, one per entry of Ds.
      sdSymbols[i] = (MassTransportDB.Var.Ds.symbol() +
        "_{\\textrm{s}, \\mathrm " + sdNames[i] + "}");
    }
    pb.getParam(MassTransportDB.Var.Ds.name()).setSymbol(sdSymbols);
    // Default barrier thickness is 5e-3 m.
    pb.setDefault(MassTransportDB.Var.ds.name(), "5e-3[m]");
  }

  public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    int nSpecies = com.zentaria.applapi.PhysicalQuantityNames.getSpeciesCount(ctx, this.quantity);
    // An array group with one Ds entry per species, under the Ds label.
    pb.addGroup(MassTransportDB.Var.Ds.name() + "_array", new String[] { MassTransportDB.Var.Ds.name() })
      .setCount(nSpecies)
      .setLabel(MassTransportDB.Var.Ds.descr() + ":");

    // The feature group refers to the array group by its name, so that group must be added first.
    pb.addGroup(getDescr(), new String[] { MassTransportDB.Var.ds.name(), MassTransportDB.Var.Ds.name() + "_array" })
      .expand();
  }

  public void defineParameters(PropertyBuilder pb, AppContext ctx) {
    int nSpecies = com.zentaria.applapi.PhysicalQuantityNames.getSpeciesCount(ctx, this.quantity);

    // Ds is a vector sized to the species count, so it must match what setDefaults and
    // defineGroups use.
    ParamSpec paramSpec = pb.addParam(MassTransportDB.Var.Ds.name(), new VectorSpec(nSpecies, 
      MassTransportDB.Var.Ds.descr(), 
      MassTransportDB.Var.Ds.symbol()));

    paramSpec.annotate().unit().apply();
    // Marks Ds as a diffusion quantity.
    paramSpec.setPhysicalIdentifier(PhysicalQuantityID.DIFFUSION);
    pb.addVariable(MassTransportDB.Var.ds);
  }

  public void defineOptions(PropertyBuilder pb, AppContext ctx)
  {
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physFeat, AppContext ctx) {
    return new DiffusiveFlux("\\omega", studyFeat, physFeat, ctx);
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ctx) {
    // Returns itself, so defineVariables runs during physics setup.
    return new PhysicsHook[] { this };
  }

  public void defineVariables(Appl2Model mapping, AppContext ctx, PhysicsFeature feature) {
    String[] speciesNames = com.zentaria.applapi.PhysicalQuantityNames.getSpeciesNames(ctx, this.quantity);

    VariableRef[] speciesRef = mapping.getDependentVariables(this.quantity);
    // Loops over species names but also indexes speciesRef, so both must have the same length.
    for (int i = 0; i < speciesNames.length; i++) {
      if ( speciesRef[i].getComponent(new int[] { 0 }).isEmpty())
        continue;
      // The plot group is found by the name "plot group description#species".
      VariableInfo plotgroup = findPlotGroup(mapping, MassTransportDB.Res.Plotgroup.descr() + "#" + 
        speciesNames[i]);

      // Registers entry i of Ds under the suffix "_" plus the species name, inside that species'
      // plot group.
      mapping.addPlotVariable(MassTransportDB.Var.Ds.name(), i, 
        "_" + speciesNames[i], feature, new VariableInfo[] { plotgroup });
    }
  }

  protected VariableInfo findPlotGroup(Appl2Model mapping, String name)
  {
    return mapping.getPlotGroups().group(name);
  }
}
