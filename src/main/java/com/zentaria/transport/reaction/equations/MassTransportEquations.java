/*
 * Adds the weak-form balance for one defined, non-electron species and registers its dependent
 * field. defineEquations builds a domain term from density rho, the time derivative, the diffusive
 * flux j, the source R times molar mass M and, if enabled, convection by u. It then adds a
 * boundary term weighted by mfin. finish tags the species field as a mass fraction or log mass
 * fraction and assigns a per-field plot group. R_sp, which ReactionRateSource defines, is read as
 * a local variable, as are j_sp and M_sp.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.MultiphysicsException;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class MassTransportEquations
  implements ModelHook
{
  public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feat)
  {
    // A species taken from the mass constraint gets no balance of its own, and neither do
    // electrons or undefined species; finish applies the same three tests, so only species with
    // equations get a field.
    if (feat.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1")) {
      return;
    }
    if ((feat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name())) || 
      (feat.getString(RelDB.Var.sisDef.name()).equals("0"))) {
      return;
    }
    boolean isLog = SpeciesUtil2.isLog(feat);
    Physics physics = ctx.getModelApplMode();
    String log = model.getLogPrefix();

    PhysicsFeature[] reactions = ReactionUtil.findFeatures(physics, RelDB.Res.Species.name());
    reactions = SpeciesUtil2.withoutElectrons(reactions);

    // Throws unless at least two non-electron species are defined, counting every Species feature
    // of the physics.
    if (SpeciesUtil.getDefinedSpeciesIndices(reactions).length < 2) {
      throw new MultiphysicsException("There_must_be_at_least_two_species_defined_and_active");
    }

    String sp = SpeciesUtil2.getSpeciesName(feat);

    Expression cI = new Expression(isLog ? log + sp : sp);
    Expression cUpper = new Expression(SpeciesUtil2.getUpperSpeciesName(feat));

    SpaceDim dim = PhysicalQuantityNames.getSpaceDim(feat, model.getGeom());

    Expression rho = model.globalVar(MassTransportDB.Var.rho);

    Expression u = new VectorVariable(dim, new ModelScope(model), 
      MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());
    Expression r = model.localVar(RelDB.Var.R, "_" + sp, feat.selection());

    Expression j = model.localVar(MassTransportDB.Var.j, 
      "_" + sp, feat.selection());
    Expression M = model.localVar(RelDB.Var.M, "_" + sp, feat.selection());

    Expression euql;
    // In log form the time-derivative and convection terms act on cUpper and are scaled by cI, and
    // the flux and source use cUpper's test function; the linear branch uses cI throughout.
    if (isLog) {
      Expression n0 = r.mul(M).mul(cUpper.test());
      Expression n1 = rho.mul(cI).mul(cUpper.dt(dim)).mul(cUpper.test()).minus(j.dot(cUpper.grad(dim).test())).minus(n0);
      euql = n1;
      if (ctx.getModelApplProp(MassTransportDB.Res.Convection.name()).getString(
        MassTransportDB.Res.Convection.name()).equals("1")) {
        Expression n2 = rho.mul(cI).mul(u.dot(cUpper.grad(dim))).mul(cUpper.test());
        euql = euql.plus(n2);
      }
    }
    else {
      euql = rho.mul(cI.dt(dim)).mul(cI.test()).minus(j.dot(cI.grad(dim).test())).minus(r.mul(M).mul(cI.test()));

      if (ctx.getModelApplProp(MassTransportDB.Res.Convection.name()).getString(
        MassTransportDB.Res.Convection.name()).equals("1")) {
        euql = euql.plus(rho.mul(u.dot(cI.grad(dim))).mul(cI.test()));
      }
    }
    // After negation, R*M*test and j·grad(test) are positive, while the time-derivative and
    // convection terms are negative.
    euql = euql.neg();

    Expression moleFlux = euql.weak(dim, ctx.getNSDims());
    model.addWeak(moleFlux, feat.selection(), new boolean[0]);
    Selection sel = SpeciesUtil2.getSurfaceSelection(ctx, feat);
    Expression mFin = model.globalVar(PlasmaDB.Var.mfin);
    Expression zVar = new Expression(SpeciesUtil2.getVariableName(feat));

    Expression h_flux = mFin.mulText(SpeciesUtil2.getTransportName(feat, model)).mul(
      zVar.test()).neg();

    // The boundary contribution uses one dimension less than the domain, on the surface selection
    // from SpeciesUtil2, and adds minus mfin times the species transport expression times the test
    // function of the species variable.
    moleFlux = h_flux.weak(dim, ctx.getNSDims() - 1);
    model.addWeak(moleFlux, sel, new boolean[0]);
  }

  public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feat)
  {
    if (feat.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1")) {
      return;
    }
    if ((feat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name())) || 
      (feat.getString(RelDB.Var.sisDef.name()).equals("0"))) {
      return;
    }
    String fieldname = SpeciesUtil2.getVariableName(feat);
    IPhysicalQuantity precon = PhysicalQuantityID.MASSFRACTION;
    if (SpeciesUtil2.isLog(feat)) {
      precon = PhysicalQuantityID.LOGMASSFRACTION;
    }
    // The field's existing info is looked up by index and tagged with the quantity and plot group.
    // addField then attaches it to the feature selection in the selected frame.
    int varindex = model.fieldIndex(fieldname);
    VariableRef ref = new VariableRef(ctx.getFrame(ctx.getSelectedFrameType()), fieldname);
    VariableInfo vi = model.fieldInfo(varindex).id(precon);
    String plotGroup = MassTransportDB.Res.Plotgroup.descr() + "#" + fieldname;
    vi.group(plotGroup).description(precon.descr());
    model.addField(ref, feat.selection(), vi);
  }
}
