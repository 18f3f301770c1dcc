/*
 * Builds the model variables for one electron collision, named by the cSeqNo parameter, whose
 * value becomes the suffix on every per-collision name. Energy loss, mass ratio and type come from
 * feature parameters. The type string then picks which terms are built from the EEDF, the
 * interpolation function for this collision, and extrusion operators that sample at shifted
 * coordinates. Summed variables (sige, sion, yotta, Rtot, sigmi) let several collision features
 * add into shared totals, while k, alpha, xi and r keep their suffix.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Cpl;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.util.PlasmaDB;

public class CollisionSourceTerms implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat) {
  }

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature hook) {
    // A cSeqNo of 5 gives the suffix "_5", so de becomes de_5 and k becomes k_5. Two features with
    // the same cSeqNo would define the same names.
    String vnsuffix = "_" + hook.getParamValue(PlasmaDB.Var.cSeqNo.name()).getString();
    // The first coordinate serves as the independent variable of the EEDF and of the interpolation
    // function in every expression below.
    Expression xcoord = new Expression(context.getSDim(model.geometry()).getCoordNames()[0]);

   
    Expression eedf = model.quantity(PhysicalQuantityID.EEDF, new String[0]);

    String deString = hook.getParamValue(PlasmaDB.Var.de.name()).get();
    Expression prevDe = new Expression(deString);
    Expression de = model.defineSuffixedVariable(PlasmaDB.Var.de, prevDe, vnsuffix, new VarAssign[] { VarAssign.global });
    Expression prevMassRatio = new Expression(hook.getParamValue(PlasmaDB.Var.mratio.name()).get());
    Expression massratio = model.defineSuffixedVariable(PlasmaDB.Var.mratio, prevMassRatio, vnsuffix, new VarAssign[] { VarAssign.global });
    

    // The raw string drives the case-insensitive checks for ELASTIC, ATTACHMENT, EXCITATION and
    // IONIZATION. Any other value leaves sige and r at zero and takes the de branch for yotta and
    // xi.
    String prevTypeString = hook.getParamValue(PlasmaDB.Var.type.name()).get();
    Expression prevType = new Expression(prevTypeString);
    model.defineSuffixedVariable(PlasmaDB.Var.type, prevType, vnsuffix, new VarAssign[] { VarAssign.global });

    String cseqno = PlasmaFunctions.createSigInterpFunc(model, context, hook, PlasmaDB.Var.cSeqNo);
    String cSeqNo = model.variablePrefix() + cseqno;
    Expression N = model.variable(PlasmaDB.Var.gamma);

    // The operator is registered as a coupling limited to entity 1. k applies it to x times EEDF
    // times the interpolated function at x, then scales the result by N, the gamma variable.
    String kopname = model.createOperator(PlasmaDB.Var.kop.name() + vnsuffix + "_", context.getSelectedFrameType(), model.operatorArgs(), true);
    Cpl kopcplvar = PhysicalQuantityNames.createCoupling(context, kopname);
    kopcplvar.set("opname", kopname);
    kopcplvar.selection().set(new int[] { 1 });

    String kopn = model.variablePrefix() + kopname;
    Expression k = new Expression(
      xcoord.times(eedf)
      .times(xcoord.wrapIn(cSeqNo))
      .wrapIn(kopn).times(N));
    k = model.defineSuffixedVariable(PlasmaDB.Var.k, k, vnsuffix, new VarAssign[0]);
    String[] args = new String[1];
    // The extrusion is evaluated at x plus de with closest-point mapping, so fextr(f) samples f
    // shifted by de. For de = 10 and x = 3 it reads f at 13.
    args[0] = xcoord.plusString(deString).toString().trim();

    String fopname = model.createExtrusionOperator(PlasmaDB.Var.fextr.name() + vnsuffix, FrameType.material, args, false, "closest");
    Cpl fopcplvar = PhysicalQuantityNames.createCoupling(context, fopname);
    fopcplvar.set("opname", PlasmaDB.Var.fextr.name() + vnsuffix);
    PhysicalQuantityNames.attachCoupling(hook, fopcplvar);

    // Ionization also needs an extrusion at 2x plus de for the equal-sharing branch. With de = 10
    // and x = 3 it reads at 16.
    if (prevTypeString.equalsIgnoreCase("IONIZATION")) {
      String[] argsi = new String[1];
      argsi[0] = xcoord.timesString("2").plusString(deString).toString().trim();
      String fiopname = model.createExtrusionOperator(PlasmaDB.Var.fextri.name() + vnsuffix, FrameType.material, 
        argsi, false, "closest");
      Cpl fiopcplvar = PhysicalQuantityNames.createCoupling(context, fiopname);
      fiopcplvar.set("opname", PlasmaDB.Var.fextri.name() + vnsuffix);
      PhysicalQuantityNames.attachCoupling(hook, fiopcplvar);
    }
    Expression w = model.variable(PlasmaDB.Var.w);
    Expression alphavalue = new Expression(k.divide(w));
    alphavalue = model.defineSuffixedVariable(PlasmaDB.Var.alpha, alphavalue, vnsuffix, new VarAssign[0]);
    Expression sige = new Expression("0");
    Expression r = new Expression("0");
    String fop = model.variablePrefix() + PlasmaDB.Var.fextr.name() + vnsuffix;
    // The 0/1 result of x > 0 multiplies the EEDF, so a sample taken through an extrusion
    // contributes only where the coordinate at the sampled point is positive.
    Expression fpg0 = new Expression(eedf.times(xcoord
      .compare(">", new Expression("0"))));

    if (prevTypeString.equalsIgnoreCase("ELASTIC")) {
      sige = sige.plusString("2")
        .times(massratio).times(xcoord.wrapIn(cSeqNo));
    }
    if (prevTypeString.equalsIgnoreCase("ATTACHMENT")) {
      r = r.minus(xcoord.wrapIn(cSeqNo).times(eedf).times(xcoord));
    }
    if (prevTypeString.equalsIgnoreCase("EXCITATION")) {
      // Because r starts at zero, this builds a gain term and subtracts a loss term. The gain is
      // the interpolation function at x + de times fextr(fpg0) times (x + de); the loss is the
      // function at x times EEDF times x.
      r = r.plus(xcoord.plus(de)).wrapIn(cSeqNo).times(fpg0.wrapIn(fop)).times(xcoord.plus(de))
        .minus(xcoord.wrapIn(cSeqNo).times(eedf).times(xcoord));
    }

    if (prevTypeString.equalsIgnoreCase("IONIZATION")) {
      if (context.getModelApplProp(PlasmaDB.Res.sesharing.name()).getString(PlasmaDB.Res.sesharing.name())
        .equals(PlasmaDB.Res.ZeroEnergy.name())) {
        r = r.plus(xcoord.plus(de)).wrapIn(cSeqNo)
          .times(fpg0.wrapIn(fop)).times(xcoord.plus(de))
          .minus(xcoord.wrapIn(cSeqNo).times(eedf).times(xcoord));
      }
      else
      {
        // Secondary electron shares the remaining energy equally
        String fiop = model.variablePrefix() + PlasmaDB.Var.fextri.name() + vnsuffix;
        r = ((Expression)r.plus(xcoord.timesString("2")
          .plus(de)).wrapIn(cSeqNo)
          .times(fpg0.wrapIn(fiop))
          .times(xcoord.timesString("2")
          .plus(de)).timesString("2").minus(xcoord
          .wrapIn(cSeqNo).times(eedf).times(xcoord)));
      }
    }
    r = model.defineIndexedVariable(PlasmaDB.Var.r, vnsuffix, r, hook.selection(), new VariableInfo[0]);

    model.defineVariable(PlasmaDB.Var.sige, sige, hook
      .selection(), new VarAssign[] { VarAssign.sum });

    Expression x = model.indexedVariable(PlasmaDB.Var.x, vnsuffix, model.defaultScope());

    if (prevTypeString.equalsIgnoreCase("IONIZATION")) {
      model.defineVariable(PlasmaDB.Var.sion, 
        x.times(k), hook.selection(), new VarAssign[] { VarAssign.sum });
    }

    Expression ebar = model.variable(PlasmaDB.Var.ebar);

    Expression ksum = new Expression("0");
    Expression xdivbymr = new Expression(x.times(k));
    Expression yotta;
    Expression xi;
    // Elastic collisions scale x·k by 2·ebar·mratio; every other type scales it by de.
    if (prevTypeString.equalsIgnoreCase("ELASTIC")) {
      Expression xiconst = new Expression("2").times(ebar).times(massratio);
      yotta = x.times(k).times(xiconst);
      xi = xdivbymr.times(xiconst);
    }
    else
    {
      yotta = x.times(k).times(de);
      xi = xdivbymr.times(de);
    }

    // yotta is defined with the sum assignment, so model.variable(yotta) denotes the total over
    // all collision features and xi is this collision's share. Contributions of 3 and 1 give xi
    // values of 0.75 and 0.25.
    xi = xi.divide(model.variable(PlasmaDB.Var.yotta));
    xi = model.defineSuffixedVariable(PlasmaDB.Var.xi, xi, vnsuffix, new VarAssign[0]);
    yotta = model.defineGlobalVariable(PlasmaDB.Var.yotta, yotta, new VarAssign[] { VarAssign.global, VarAssign.sum });

    // Rtot and sigmi add into totals across collision features through the sum assignment. Both
    // weight by the indexed x.
    Expression rtot = N.times(x.times(r));
    model.defineVariable(PlasmaDB.Var.Rtot, rtot, hook
      .selection(), new VarAssign[] { VarAssign.sum });

    Expression sigmi = x.times(xcoord.wrapIn(cSeqNo));
    model.defineVariable(PlasmaDB.Var.sigmi, sigmi, hook
      .selection(), new VarAssign[] { VarAssign.sum });
  }
}
