/*
 * Defines, for each active heavy species, an ion tensor built from the magnetic field B and the
 * species' charge z and mobility um. Nothing is defined unless the interface uses the ion tensor.
 * The tensor depends only on the product z*um, so each species gets its own variable, suffixed
 * with its name.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

/**
 * The ion tensor iT_species of each heavy species when the interface computes tensor ion transport properties: the
 * inverse of I plus the cross-product matrix of z*um*B, as MagneticMobilityTensor builds it for the electrons. The
 * species fluxes and wall fluxes multiply by it.
 */
public class IonTensorSetup implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature hook)
  {
    if (!SpeciesUtil2.usesIonTensor(context.getModelApplMode())) {
      return;
    }
    Expression B = model.featureVectorVariable(ApplFeatureUtil.variableName(hook, PlasmaDB.Var.B), hook);
    Expression[] b = ExprUtil.components(B);

    // Electrons are removed from the active species, so only heavy species get a tensor.
    PhysicsFeature[] species = SpeciesUtil2.withoutElectrons(
      ReactionUtil.findActiveFeatures(context.getModelApplMode(), RelDB.Res.Species.name()));
    for (PhysicsFeature sp : species) {
      String suffix = "_" + SpeciesUtil2.getSpeciesName(sp);
      Expression um = model.variable(MassTransportDB.Var.um, suffix, hook.selection());
      Expression z = model.variable(MassTransportDB.Var.z, suffix, hook.selection());
      Expression zum = z.times(um);

      String[][] data = new String[3][3];
      data[0] = new String[] { "1", zum.times(b[2]).negate().toString(), zum.times(b[1]).toString() };
      data[1] = new String[] { zum.times(b[2]).toString(), "1", zum.times(b[0]).negate().toString() };
      data[2] = new String[] { zum.times(b[1]).negate().toString(), zum.times(b[0]).toString(), "1" };
      Expression tensorMat = new Expression(model.spatialDim(), null, data);

      // Example with B along z only and k = z*um*Bz: the inverse has 1/(1+k^2) on the in-plane
      // diagonal, ±k/(1+k^2) off it, and 1 along z, so k = 1 halves the in-plane diagonal.
      model.defineVariable(PlasmaDB.Var.iT, suffix, new Expression(tensorMat.inverse()), hook.selection(),
        new VariableInfo[] { model.variableInfo().copy() });
    }
  }
}
