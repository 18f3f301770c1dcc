/*
 * Defines per-species flux variables for every active non-electron species, and only when there
 * are at least two such species. For each species it defines several variables on the calling
 * feature's selection, each suffixed with "_" plus the species name. These are a scalar diffusion
 * coefficient, the total flux j, dflux, and separate migration-like and thermal parts. Each
 * variable is filed under a per-species plot group.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesFluxVariables2 implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  
    // Species features are found by the Species resource name among the active features of the
    // model's application mode, and electrons are then filtered out.
    PhysicsFeature[] features = SpeciesUtil2.withoutElectrons(ReactionUtil.findActiveFeatures(context.getModelApplMode(), RelDB.Res.Species.name()));
  
    final int nexcl = features.length;
  
    // With zero or one heavy species no variables are defined: for example, one ion species plus
    // electrons gives nexcl = 1 and an immediate return.
    if (nexcl < 2) return;
  
    model.getVariable(MassTransportDB.Var.T);
    Expression rho = model.getVariable(MassTransportDB.Var.rho);
  
    for (int ii = 0; ii < nexcl; ++ii)
    {
      String speciesName = SpeciesUtil2.getSpeciesName(features[ii]);
      Expression mfraction = new Expression(SpeciesUtil2.getTransportName(features[ii], model));
      // For a species named Ar the group would be the plot group description followed by "#Ar".
      String groupName = MassTransportDB.Res.Plotgroup.descr() + "#" + speciesName;
      VariableInfo vinfo = model.variableInfo().group(groupName);
  
      // This is true only when the species type is ion and its ion temperature specification is
      // SpecifyIonTemperature; all other species use the shared temperature from RelDB.
      boolean needTions = features[ii].getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name()) &&
                          features[ii].getString(PlasmaDB.Var.IonTemperatureSpecification.name()).equals(PlasmaDB.Res.SpecifyIonTemperature.name());
  
      Expression tempVar = (needTions ? model.getFeatureVariable(PlasmaDB.Var.Tion, "_" + speciesName, feature.selection()) : model.getVariable(RelDB.Var.T));
  
      Expression Dansp = model.getFeatureVariable(MassTransportDB.Var.Dfs, "_" + speciesName, feature.selection());
  
      // Takes the (0,0) component of the species tensor Dfs, rebuilt from its string form, and
      // defines it as Dav without plotting.
      Expression Dan = new Expression(Dansp.component(new int[] { 0, 0 }).toString());
      model.defineVariable(MassTransportDB.Var.Dav, "_" + speciesName, Dan, feature.selection(), new VariableInfo[] { vinfo.copy().doPlot(false) });
  
      Expression F = model.getVariable(PhysicsDB.Var.F);
  
      Expression dT = model.getFeatureVariable(MassTransportDB.Var.DT, "_" + speciesName, feature.selection());
  
      SpaceDim dim = PhysicalQuantityNames.getSpaceDim(feature, model.getGeometryInfo());
  
  
      // jflux = -(rho·D·∇w + rho·w·D·∇F/F + DT·∇T/T), where w is the transport variable. When F is
      // uniform, ∇F is zero and the middle term drops out.
      Expression jflux = rho.times(Dansp).times(mfraction.grad(dim)).plus(
        rho.times(mfraction).times(Dansp).times(F.grad(dim).div(F))).plus(
          dT.times(tempVar.grad(dim).div(tempVar))).negate();
  
      // When the ion tensor is in use, the whole flux is left-multiplied by the species' iT
      // matrix. Only j and dflux see this product.
      if (SpeciesUtil2.usesIonTensor(context.getModelApplMode())) jflux = model.getFeatureVariable(PlasmaDB.Var.iT, "_" + SpeciesUtil2.getSpeciesName(features[ii]), feature.selection()).asMatrix().times(jflux);
  
  
      // j and dflux are given the same expression; j is hidden from plots and marked with
      // add(true), while dflux keeps the group's default plot info.
      model.defineVariable(MassTransportDB.Var.j, "_" + speciesName, jflux, feature.selection(),
              new VariableInfo[] { vinfo.copy().doPlot(false).add(true) });
  
      model.defineVariable(MassTransportDB.Var.dflux, "_" + speciesName, jflux, feature.selection(),
              new VariableInfo[] { vinfo.copy() });
  
      // This is the sum of the first two terms of jflux, taken before negation and without the ion
      // tensor.
      Expression mdflux = rho.times(Dansp).times(mfraction.grad(dim)).plus(
        rho.times(mfraction).times(Dansp).times(F.grad(dim).div(F)));
      model.defineVariable(MassTransportDB.Var.mdflux, "_" + speciesName, mdflux, feature.selection(),
              new VariableInfo[] { vinfo.copy() });
  
      // This equals the third term of jflux (DT/T·∇T), also unnegated.
      Expression tflux = dT.div(tempVar).times(tempVar.grad(dim));
      model.defineVariable(MassTransportDB.Var.Tflux_, "_" + speciesName, tflux, feature.selection(),
              new VariableInfo[] { vinfo.copy() });
    }
  }
}
