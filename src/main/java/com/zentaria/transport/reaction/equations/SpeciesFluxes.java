/*
 * Adds boundary migration fluxes for a feature that lists forward and reverse species.
 * defineVariables defines migbnd for each forward species as the outward part of its migration
 * flux, built from c, um (from IonMobilityDiffusivity), z and ndotE. defineEquations removes that
 * flux, times the forward species' molar mass, from the forward species. It adds the same flux,
 * times each reverse species' molar mass, to every reverse species. Both methods skip species
 * taken from the mass constraint, so their migbnd is never defined or used.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class SpeciesFluxes
  implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    Physics physics = context.getModelApplMode();
    String[] fwdSpList = feat.getStringArray(RelDB.Res.fwdSpecies.name());
    PhysicsFeature[] fwdSpecies = SpeciesUtil.getSpeciesFeatures(physics, fwdSpList);

    String[] revSpList = feat.getStringArray(RelDB.Res.revSpecies.name());
    PhysicsFeature[] revSpecies = SpeciesUtil.getSpeciesFeatures(physics, revSpList);
    for (PhysicsFeature feat1 : fwdSpecies) {
      if (feat1.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1")) continue;
      String sp1 = SpeciesUtil2.getSpeciesName(feat1);
      String z1Name = SpeciesUtil2.getVariableName(feat1);
      Expression z1 = new Expression(z1Name);
      Expression M1 = model.localVar(RelDB.Var.M, "_" + sp1, feat.selection());

      Expression b = model.localVar(PlasmaDB.Var.migbnd, "_" + sp1, feat.selection());
      Expression bnd = M1.mul(b).mul(z1.test());

      // The weak term uses one dimension less than the space dimension, so it acts on this
      // feature's boundary selection; the minus sign makes it a loss for the forward species.
      Expression flux = bnd.neg().weak(context.getSDim(model.getGeom()), context.getNSDims() - 1);
      model.addWeak(flux, feat.selection(), new boolean[0]);

      // the reverse species gain what the forward species lose at the boundary
      for (PhysicsFeature feat2 : revSpecies) {
        if (feat2.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1")) continue;
        String sp2 = SpeciesUtil2.getSpeciesName(feat2);
        String z2Name = SpeciesUtil2.getVariableName(feat2);
        Expression z2 = new Expression(z2Name);
        Expression M2 = model.localVar(RelDB.Var.M, "_" + sp2, feat.selection());
        // b is still the forward species' migbnd, so each reverse species gains that same flux
        // scaled by its own M2 instead of M1; a species in both lists receives both terms.
        bnd = M2.mul(b).mul(z2.test());

        flux = bnd.weak(context.getSDim(model.getGeom()), context.getNSDims() - 1);
        model.addWeak(flux, feat.selection(), new boolean[0]);
      }
    }
  }

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    String[] spList = feat.getStringArray(RelDB.Res.fwdSpecies.name());
    PhysicsFeature[] sp = SpeciesUtil.getSpeciesFeatures(context.getModelApplMode(), spList);

    PhysicsFeature[] speciesList = sp; int count = speciesList.length; for (int i = 0; i < count; i++) {
      PhysicsFeature feat1 = speciesList[i];
      if (feat1.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1")) continue;
      String sp1 = SpeciesUtil2.getSpeciesName(feat1);
      String plotGroup = MassTransportDB.Res.Plotgroup.descr() + "#" + sp1;
      VariableInfo vi = model.newVarInfo().group(plotGroup);

      Expression u = model.localVar(RelDB.Var.um, "_" + sp1, 
        feat.selection());
      Expression z = model.localVar(RelDB.Var.z, "_" + sp1, feat.selection());
      Expression c = model.localVar(RelDB.Var.c, "_" + sp1, feat.selection());
      Expression migBnd = model.localVar(PlasmaDB.Var.ndotE, 
        "_" + sp1, feat.selection());
      // migration flux only counts where it is directed out of the domain
      Expression flux = new Expression(c.mul(u).mul(z).mul(migBnd).mulText(z.mul(migBnd).toString() + ">0"));

      // The text factor z*ndotE>0 evaluates to 1 or 0. Example: z = 1 and ndotE = -2 give 0 and no
      // flux, while z = -1 and ndotE = -2 give 1 and a flux of c*um*2.
      model.defineVar(PlasmaDB.Var.migbnd, "_" + sp1, flux, feat.selection(), new VariableInfo[] {
        vi.copy() });
    }
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }
}
