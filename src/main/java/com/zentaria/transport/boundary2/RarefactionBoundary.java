package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.bf;
import com.zentaria.applapi.l;
import com.zentaria.applapi.util.n;
import com.zentaria.applapi.v;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

import java.util.Vector;

/**
 * Support for rarefaction slip boundary condition.
 */
public class RarefactionBoundary implements bf, l {

  public void a(v pb, com.zentaria.applapi.e ac) {
    pb.a(ReDB.Res.UserRarefaction.name(), ReDB.Var.QchType.name(),
          new String[] {TransportDB.Res.userdef.name()}, false);
  }

  public void b(v pb, com.zentaria.applapi.e ac) {
    pb.c(ReDB.Var.QchType.name(), TransportDB.Res.Slip.name());
    pb.c(TransportDB.Var.alphav.name(), "1");
    pb.c(ReDB.Var.lambda0.name(), "67[nm]");
    pb.c(ReDB.Var.plambda0.name(), "1[atm]");
    pb.c(TransportDB.Var.Ls.name(), "0.1[um]");
  }

  public void c(v pb, com.zentaria.applapi.e ac) {
    pb.a(ReDB.Res.GasRarefaction.name(), new String[] {ReDB.Var.lambda0.name(),
            ReDB.Var.plambda0.name(), TransportDB.Var.alphav.name() });
    pb.a(ReDB.Res.LiquidRarefaction.name(), new String[] {
      TransportDB.Var.Ls.name()});
    pb.a(ReDB.Res.UserRarefaction.name(), 
          new String[] {ReDB.Var.Qchu.name()});
  }

  public void d(v pb, com.zentaria.applapi.e ac) {
    pb.a(ReDB.Var.QchType);
    pb.a(ReDB.Var.Qch);
    pb.a(ReDB.Var.Qchu);
    pb.a(ReDB.Var.lambda0);
    pb.a(ReDB.Var.plambda0);
    pb.a(TransportDB.Var.alphav);
    pb.a(TransportDB.Var.Ls);
  }
  
  public void e(v pb, com.zentaria.applapi.e ac) {
    boolean modifiedReyn = TransportVarUtil.isModifiedReynolds(ac);
    Vector qchTypes = new Vector();
    qchTypes.add(TransportDB.Res.NoSlip);
    qchTypes.add(TransportDB.Res.Slip);
    if(modifiedReyn) {
      qchTypes.add(ReDB.Res.Model1);
      qchTypes.add(ReDB.Res.Model2);
    }
    qchTypes.add(TransportDB.Res.userdef);
    pb.a(ReDB.Var.QchType.name(), 
         (ResourceDataBase[]) qchTypes.toArray(new ResourceDataBase[qchTypes.size()]));
  }

  public void a(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {
    
    boolean modifiedReyn = TransportVarUtil.isModifiedReynolds(ac);
    
    k e0 = new k("0");

    k h, Kn, Ks, D, Qch; 

    k eLs = new k("0");
    k alphav = new k("1");
    Ks = new k("0");
    
    h = am.a(ReDB.Var.h);
    h = n.a("if", new k[] {h.a("==", new k("0")), new k("eps"), h});
    
    if (modifiedReyn) {
      k lambda0 = am.a(ReDB.Var.lambda0.name(), pf, am.f());
      k plambda0 = am.a(ReDB.Var.plambda0.name(), pf, am.f());
      alphav = am.a(TransportDB.Var.alphav.name(), pf, am.f());
      k p = am.a(TransportDB.Var.p);
      p = n.a("if", new k[] {p.a("==", new k("0")), new k("eps"), p});
      k mfp = am.a(ReDB.Var.mfp, lambda0.e(plambda0).g(p), pf.selection());
      Kn = am.a(ReDB.Var.Kn, mfp.g(h), pf.selection());
      k f1 = new k("2").d(alphav).g(alphav);
      k f2 = new k("1.016").c(alphav.d("1").e("0.1211"));
      k e = f1.e(f2);
      Ks = am.a(ReDB.Var.Ks, e.e(Kn), pf.selection());
    }else {
      eLs = am.a(TransportDB.Var.Ls.name(), pf, am.f());
      Kn = am.a(ReDB.Var.Kn, eLs.g(h), pf.selection());
    }
    Kn = n.a("if", new k[] { Kn.a("==", new k("0")), new k("eps"), Kn });
    k dExpr = n.a("sqrt", new k[] { new k("pi") });
    dExpr = dExpr.f("2").g(Kn);
    
    if (TransportVarUtil.hasNoEquationType(ac)) {
      D = am.a(ReDB.Var.Dre, dExpr, pf.selection());
    } else {
      D = am.a(ReDB.Var.D, dExpr, pf.selection());
    }
    
    am.a(ReDB.Var.QchType.name(), pf, am.f());
    Qch = new k("1");    
    
    if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(TransportDB.Res.userdef.name())) {
      Qch = am.a(ReDB.Var.Qchu.name(), pf, am.f());
    } else if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(TransportDB.Res.Slip.name())) {
      if (modifiedReyn) {
        Qch = new k("1").c(new k("6").e(Ks));
      } else {
        Qch = new k("1").c(new k("6").e(eLs).g(h));      
      }
    } else if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(ReDB.Res.Model1.name())) {
      Qch = new k("1").c(new k("9.638").e(Ks.g("1.159")));      
    } else if (pf.getParamValue(ReDB.Var.QchType.name()).getString().equals(ReDB.Res.Model2.name())) {      
      k unity = new k("1");
      k eq1 = new k("6").g(alphav.g("1.34").e(D).e("sqrt(pi)")).e(D.y().c("4.1").h("log"));
      k eq2 = alphav.e("6").f("6.4").g(D);
      k eq3 = new k("7.8").e(unity.d(alphav)).g(D.c(new k("0.08").e(D.g("2.83"))));
      k eq4 = new k("3.84").e(alphav).e(D.g("-0.83")).g(unity.c(D.g("0.72").e("1.12")));
      
      Qch = unity.c(eq1).c(eq2).c(eq3).c(eq4);
    }
    
    am.a(ReDB.Var.Qch, Qch, pf.selection());
  }
}
