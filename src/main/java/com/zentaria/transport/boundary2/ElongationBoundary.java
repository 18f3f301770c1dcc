package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ad;
import com.zentaria.applapi.bf;
import com.zentaria.applapi.l;
import com.zentaria.applapi.v;
import com.zentaria.applapi.util.m;
import com.zentaria.applapi.util.n;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Support for elongation.
 */
public class ElongationBoundary implements ad, bf, l {

  private boolean withNormalFlux;
  
  /**
   * A new instance
   * @param withNormalFlux
   */
  public ElongationBoundary(boolean withNormalFlux) {
    this.withNormalFlux = withNormalFlux;
  }

  public void a(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {

    am.a(ReDB.Var.ElongationType.name(), pf, am.f().doPlot(false));
    
    if (pf.getParamValue(ReDB.Var.ElongationType.name()).getString().equals(ReDB.Res.Absolute.name())) {
      am.a(ReDB.Var.dL.name(), pf, am.f());
    }
    else {
      k dLr = am.a(ReDB.Var.dLr.name(), pf, am.f());
      k h = am.a(ReDB.Var.h);
      h = n.a("if", new k[] {h.a("==", new k("0")), new k("eps"), h});
      am.a(ReDB.Var.dL, dLr.e(h), pf.selection());
    }
    
    LocalSelection sel = pf.selection();
    Selection bfsel = m.b(sel, ac.getSDimMax());
    if (withNormalFlux) {
      k nx = am.a(VariableDB.ApiVar.c);
      if (ac.getNSDims() == 3) {
        k nz = am.a(VariableDB.ApiVar.e);
        k tbfDef = am.a(ReDB.Var.tbf, nz, sel);
        nx = nx.k(tbfDef);
      }
      else {
        nx = n.a(am.a(VariableDB.ApiVar.d)).m();
      }
      k nxbfDef = nx;
      Selection[] sels = TransportVarUtil.splitByOrientation(am, ac, bfsel, sel);
      if (sels[0] != null) 
        am.a(ReDB.Var.nbf, nxbfDef, sels[0], Appl2Model.VarAssign.d);
      if (sels[1] != null) 
        am.a(ReDB.Var.nbf, nxbfDef.m(), sels[1], Appl2Model.VarAssign.d);
      
    }
    else {
      k normalDef = am.a(VariableDB.ApiVar.a);
      am.a(ReDB.Var.nbf, normalDef, pf.selection());      
    }
    
  }

  public void b(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {

    k rhoOrP = new k("1");
     
    if (TransportVarUtil.isModifiedReynolds(ac))
      rhoOrP = am.a(TransportDB.Var.p);
    else 
      rhoOrP = am.a(TransportDB.Var.rho);
    
    com.zentaria.applapi.variables.h pNonlocal = TransportVarUtil.createPressureVariable(am, ac, pf);
    
    k hil = am.a(ReDB.Var.h);
    k dL = am.a(ReDB.Var.dL);

    k mu = am.a(TransportDB.Var.mu);
    if (TransportVarUtil.hasNoEquationType(ac))
      mu = am.a(ReDB.Var.mure);
    
    k qch = am.a(ReDB.Var.Qch);
    k nbf = am.a(ReDB.Var.nbf);
    k tuwall = am.a(ReDB.Var.tuwall);
    k tubase = am.a(ReDB.Var.tubase);

    k iflux = pNonlocal.g(dL).e(hil.g("2"));
    iflux = iflux.e(qch).g(mu.e("12"));
    k avgWallVelRest = tuwall.c(tubase).f("2");
    iflux = iflux.c(nbf.l(avgWallVelRest));
    k normflux = rhoOrP.e(hil).e(iflux).e(pNonlocal.b());
    
    am.a(normflux.m().h(am.j()), pf.selection());  
  }

  public void c(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {
  }

  public void a(v pb, com.zentaria.applapi.e ac) {
    pb.a(ReDB.Var.dL.name(), ReDB.Var.ElongationType.name(),
          new String[] {ReDB.Res.Absolute.name()}, false);
    pb.a(ReDB.Var.dLr.name(), ReDB.Var.ElongationType.name(),
          new String[] {ReDB.Res.Relative.name()}, false);
    pb.a(ReDB.Var.ElongationType.name(), ReDB.Res.BorderCondition.name(),
          new String[] {ReDB.Res.BorderFlow.name()}, false);
  }

  public void b(v pb, com.zentaria.applapi.e ac) {
    pb.c(ReDB.Var.ElongationType.name(), ReDB.Res.Relative.name());
    pb.c(ReDB.Var.dL.name(), "0.7[um]");
    pb.c(ReDB.Var.dLr.name(), "0.7");
  }

  public void c(v pb, com.zentaria.applapi.e ac) {
  }

  public void d(v pb, com.zentaria.applapi.e ac) {
    pb.a(ReDB.Var.ElongationType.name(), ReDB.Var.ElongationType.descr());
    pb.a(ReDB.Var.dL);
    pb.a(ReDB.Var.dLr);
  }
  
  public void e(v pb, com.zentaria.applapi.e ac) {
    pb.b(ReDB.Var.ElongationType.name(), new String[][] {{ReDB.Res.Absolute.name(), ReDB.Res.Relative.name()}, {ReDB.Res.Absolute.descr(), ReDB.Res.Relative.descr() }} );
  }

  }
