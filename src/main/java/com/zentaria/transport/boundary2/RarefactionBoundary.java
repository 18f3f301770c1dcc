/*
 * Defines the flow-rate factor Qch that ElongationBoundary reads, based on a Knudsen ratio Kn of a
 * length scale to the local height. The property hooks register the slip inputs in gas, liquid and
 * user groups and choose which Qch models are offered. defineVariables then builds Kn, Ks and D
 * and picks one Qch formula from the QchType value. Under modified Reynolds the length scale is a
 * mean free path scaled by pressure; otherwise it is the slip length Ls.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

import java.util.Vector;

/**
 * Support for rarefaction slip boundary condition.
 */
public class RarefactionBoundary implements FeatureHook, PhysicsHook {

  public void defineDependencies(PropertyBuilder pb, AppContext ac) {
    pb.addDependency(ReDB.Res.UserRarefaction.name(), ReDB.Var.QchType.name(),
          new String[] {TransportDB.Res.userdef.name()}, false);
  }

  public void setDefaults(PropertyBuilder pb, AppContext ac) {
    pb.setDefault(ReDB.Var.QchType.name(), TransportDB.Res.Slip.name());
    pb.setDefault(TransportDB.Var.alphav.name(), "1");
    pb.setDefault(ReDB.Var.lambda0.name(), "67[nm]");
    pb.setDefault(ReDB.Var.plambda0.name(), "1[atm]");
    pb.setDefault(TransportDB.Var.Ls.name(), "0.1[um]");
  }

  public void defineGroups(PropertyBuilder pb, AppContext ac) {
    pb.addGroup(ReDB.Res.GasRarefaction.name(), new String[] {ReDB.Var.lambda0.name(),
            ReDB.Var.plambda0.name(), TransportDB.Var.alphav.name() });
    pb.addGroup(ReDB.Res.LiquidRarefaction.name(), new String[] {
      TransportDB.Var.Ls.name()});
    pb.addGroup(ReDB.Res.UserRarefaction.name(), 
          new String[] {ReDB.Var.Qchu.name()});
  }

  public void defineParameters(PropertyBuilder pb, AppContext ac) {
    pb.addVariable(ReDB.Var.QchType);
    pb.addVariable(ReDB.Var.Qch);
    pb.addVariable(ReDB.Var.Qchu);
    pb.addVariable(ReDB.Var.lambda0);
    pb.addVariable(ReDB.Var.plambda0);
    pb.addVariable(TransportDB.Var.alphav);
    pb.addVariable(TransportDB.Var.Ls);
  }
  
  public void defineOptions(PropertyBuilder pb, AppContext ac) {
    // Model1 and Model2 are offered only under modified Reynolds, the only branch that gives Ks a
    // nonzero definition.
    boolean modifiedReyn = TransportVarUtil.isModifiedReynolds(ac);
    Vector qchTypes = new Vector();
    qchTypes.add(TransportDB.Res.NoSlip);
    qchTypes.add(TransportDB.Res.Slip);
    if(modifiedReyn) {
      qchTypes.add(ReDB.Res.Model1);
      qchTypes.add(ReDB.Res.Model2);
    }
    qchTypes.add(TransportDB.Res.userdef);
    pb.setAllowedResources(ReDB.Var.QchType.name(), 
         (ResourceDataBase[]) qchTypes.toArray(new ResourceDataBase[qchTypes.size()]));
  }

  public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature pf) {
    
    boolean modifiedReyn = TransportVarUtil.isModifiedReynolds(ac);
    
    Expression e0 = new Expression("0");

    Expression h, Kn, Ks, D, Qch; 

    Expression eLs = new Expression("0");
    Expression alphav = new Expression("1");
    Ks = new Expression("0");
    
    h = am.getVar(ReDB.Var.h);
    // A zero height becomes eps, so the Kn and slip divisions stay finite.
    h = ExprUtil.function("if", new Expression[] {h.compare("==", new Expression("0")), new Expression("eps"), h});
    
    if (modifiedReyn) {
      Expression lambda0 = am.declareParam(ReDB.Var.lambda0.name(), pf, am.declOptions());
      Expression plambda0 = am.declareParam(ReDB.Var.plambda0.name(), pf, am.declOptions());
      alphav = am.declareParam(TransportDB.Var.alphav.name(), pf, am.declOptions());
      Expression p = am.getVar(TransportDB.Var.p);
      p = ExprUtil.function("if", new Expression[] {p.compare("==", new Expression("0")), new Expression("eps"), p});
      // mfp = lambda0·plambda0/p. With the defaults of 67 nm and 1 atm and p = 1 atm, mfp is 67
      // nm, and h = 670 nm gives Kn = 0.1.
      Expression mfp = am.defineVar(ReDB.Var.mfp, lambda0.times(plambda0).div(p), pf.selection());
      Kn = am.defineVar(ReDB.Var.Kn, mfp.div(h), pf.selection());
      // Ks = (2−α)/α·(1.016 + 0.1211(α−1))·Kn; at α = 1 this is 1.016·Kn, about 0.1016 for Kn =
      // 0.1.
      Expression f1 = new Expression("2").minus(alphav).div(alphav);
      Expression f2 = new Expression("1.016").plus(alphav.minus("1").times("0.1211"));
      Expression e = f1.times(f2);
      Ks = am.defineVar(ReDB.Var.Ks, e.times(Kn), pf.selection());
    }else {
      eLs = am.declareParam(TransportDB.Var.Ls.name(), pf, am.declOptions());
      // In the liquid case Ks stays 0 and alphav stays 1.
      Kn = am.defineVar(ReDB.Var.Kn, eLs.div(h), pf.selection());
    }
    Kn = ExprUtil.function("if", new Expression[] { Kn.compare("==", new Expression("0")), new Expression("eps"), Kn });
    Expression dExpr = ExprUtil.function("sqrt", new Expression[] { new Expression("pi") });
    // D = sqrt(pi)/(2·Kn), with Kn = 0 replaced by eps; Kn = 0.1 gives D ≈ 8.86.
    dExpr = dExpr.divConst("2").div(Kn);
    
    // The same value is stored as Dre when no equation type is set, and as D otherwise.
    if (TransportVarUtil.hasNoEquationType(ac)) {
      D = am.defineVar(ReDB.Var.Dre, dExpr, pf.selection());
    } else {
      D = am.defineVar(ReDB.Var.D, dExpr, pf.selection());
    }
    
    am.declareParam(ReDB.Var.QchType.name(), pf, am.declOptions());
    // NoSlip, and any QchType not matched below, leave Qch at 1.
    Qch = new Expression("1");    
    
    if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(TransportDB.Res.userdef.name())) {
      Qch = am.declareParam(ReDB.Var.Qchu.name(), pf, am.declOptions());
    } else if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(TransportDB.Res.Slip.name())) {
      if (modifiedReyn) {
        // Gas slip gives 1 + 6·Ks, about 1.61 for Ks = 0.1016.
        Qch = new Expression("1").plus(new Expression("6").times(Ks));
      } else {
        // Liquid slip gives 1 + 6·Ls/h; for example, Ls = 0.1 um and h = 1 um give 1.6.
        Qch = new Expression("1").plus(new Expression("6").times(eLs).div(h));      
      }
    } else if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(ReDB.Res.Model1.name())) {
      Qch = new Expression("1").plus(new Expression("9.638").times(Ks.pow("1.159")));      
    } else if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(ReDB.Res.Model2.name())) {      
      Expression unity = new Expression("1");
      // Model2 sums four terms in D and alphav: 6/(α^1.34·D·sqrt(pi))·log(1/D + 4.1), 6α/(6.4·D),
      // 7.8(1−α)/(D + 0.08·D^2.83), and 3.84α·D^−0.83/(1 + 1.12·D^0.72).
      Expression eq1 = new Expression("6").div(alphav.pow("1.34").times(D).times("sqrt(pi)")).times(D.reciprocal().plus("4.1").apply("log"));
      Expression eq2 = alphav.times("6").divConst("6.4").div(D);
      Expression eq3 = new Expression("7.8").times(unity.minus(alphav)).div(D.plus(new Expression("0.08").times(D.pow("2.83"))));
      Expression eq4 = new Expression("3.84").times(alphav).times(D.pow("-0.83")).div(unity.plus(D.pow("0.72").times("1.12")));
      
      Qch = unity.plus(eq1).plus(eq2).plus(eq3).plus(eq4);
    }
    
    // Qch is defined on the feature's selection in every branch, so readers can always find it by
    // name.
    am.defineVar(ReDB.Var.Qch, Qch, pf.selection());
  }
}
