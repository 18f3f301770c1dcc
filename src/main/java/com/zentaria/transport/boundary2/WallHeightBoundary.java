package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ad;
import com.zentaria.applapi.bf;
import com.zentaria.applapi.v;
import com.zentaria.applapi.variables.h;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Add wall height source variables.
 */
public class WallHeightBoundary implements ad, bf {

  public void b(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {
    h hVans[] = TransportVarUtil.createHdevVariables(am, ac, pf, false);
    k dhwall = am.a(ReDB.Var.dhwall);
    k dhbase = am.a(ReDB.Var.dhbase);
    am.a(((k) hVans[0]).b().e(((k) hVans[0]).d(dhbase)), pf.selection(), true);
    am.a(((k) hVans[1]).b().e(((k) hVans[1]).d(dhwall)), pf.selection(), true);
  }

  public void c(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {
    TransportVarUtil.createHdevVariables(am, ac, pf, true);
  }

  public void a(v pb, com.zentaria.applapi.e ac) {
  }

  public void b(v pb, com.zentaria.applapi.e ac) {
  }

  public void c(v pb, com.zentaria.applapi.e ac) {
  }

  public void d(v pb, com.zentaria.applapi.e ac) {
  }

  public void e(v pb, com.zentaria.applapi.e ac) {
  }

  }
