/*
 * Builds an elongation boundary flux for a transport model. The property hooks offer an absolute
 * elongation length dL or a relative one, dLr, which is scaled by the local height.
 * defineVariables turns that choice into dL and builds the boundary direction nbf. defineEquations
 * then reads dL, nbf, Qch, the height and the wall velocities back by name to add a flux term to
 * the weak form, so it relies on dL and nbf being defined first.
 */
package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

/**
 * Support for elongation.
 */
public class ElongationBoundary implements ModelHook, FeatureHook, PhysicsHook {

  /**
   * Chooses how nbf is built: from an edge direction split by orientation when true, or from the
   * plain variable a when false.
   */
  private boolean withNormalFlux;
  
  /**
   * A new instance
   * @param withNormalFlux
   */
  public ElongationBoundary(boolean withNormalFlux) {
    this.withNormalFlux = withNormalFlux;
  }

  public void defineVariables(Appl2Model am, AppContext ac, PhysicsFeature pf) {

    am.declareParam(ReDB.Var.ElongationType.name(), pf, am.declOptions().doPlot(false));
    
    // Any ElongationType other than Absolute, including Relative, takes the scaled branch.
    if (pf.getParamValue(ReDB.Var.ElongationType.name()).getString().equals(ReDB.Res.Absolute.name())) {
      am.declareParam(ReDB.Var.dL.name(), pf, am.declOptions());
    }
    else {
      Expression dLr = am.declareParam(ReDB.Var.dLr.name(), pf, am.declOptions());
      Expression h = am.getVar(ReDB.Var.h);
      // A zero height is replaced by eps, so dL never becomes zero; defineEquations divides by it.
      // With the default dLr of 0.7 and h = 2 um, dL is 1.4 um.
      h = ExprUtil.function("if", new Expression[] {h.compare("==", new Expression("0")), new Expression("eps"), h});
      am.defineVar(ReDB.Var.dL, dLr.times(h), pf.selection());
    }
    
    LocalSelection sel = pf.selection();
    Selection bfsel = SelectionUtil.toDimension(sel, ac.getSDimMax());
    if (withNormalFlux) {
      Expression nx = am.getVar(VariableDB.ApiVar.c);
      // In 3D the direction is c crossed with tbf, which is defined from e; in 2D it is the
      // negated planar form of d.
      if (ac.getNSDims() == 3) {
        Expression nz = am.getVar(VariableDB.ApiVar.e);
        Expression tbfDef = am.defineVar(ReDB.Var.tbf, nz, sel);
        nx = nx.cross(tbfDef);
      }
      else {
        nx = ExprUtil.asPlanar(am.getVar(VariableDB.ApiVar.d)).neg();
      }
      Expression nxbfDef = nx;
      // The boundary is split in two by orientation and the second part gets the negated
      // direction; either part may be null, and a null part is skipped.
      Selection[] sels = TransportVarUtil.splitByOrientation(am, ac, bfsel, sel);
      if (sels[0] != null) 
        am.defineVar(ReDB.Var.nbf, nxbfDef, sels[0], Appl2Model.VarAssign.d);
      if (sels[1] != null) 
        am.defineVar(ReDB.Var.nbf, nxbfDef.neg(), sels[1], Appl2Model.VarAssign.d);
      
    }
    else {
      Expression normalDef = am.getVar(VariableDB.ApiVar.a);
      am.defineVar(ReDB.Var.nbf, normalDef, pf.selection());      
    }
    
  }

  public void defineEquations(Appl2Model am, AppContext ac, PhysicsFeature pf) {

    Expression rhoOrP = new Expression("1");
     
    if (TransportVarUtil.isModifiedReynolds(ac))
      rhoOrP = am.getVar(TransportDB.Var.p);
    else 
      rhoOrP = am.getVar(TransportDB.Var.rho);
    
    VariableRef pNonlocal = TransportVarUtil.createPressureVariable(am, ac, pf);
    
    Expression hil = am.getVar(ReDB.Var.h);
    Expression dL = am.getVar(ReDB.Var.dL);

    Expression mu = am.getVar(TransportDB.Var.mu);
    // With no equation type set, the viscosity read is mure instead of mu.
    if (TransportVarUtil.hasNoEquationType(ac))
      mu = am.getVar(ReDB.Var.mure);
    
    Expression qch = am.getVar(ReDB.Var.Qch);
    Expression nbf = am.getVar(ReDB.Var.nbf);
    Expression tuwall = am.getVar(ReDB.Var.tuwall);
    Expression tubase = am.getVar(ReDB.Var.tubase);

    // Flux is (p/dL)·h²·Qch/(12·mu) plus nbf dotted with the mean of the wall and base velocities;
    // with zero velocities and h = 1 um, it is p·Qch·1e-12/(12·mu·dL).
    Expression iflux = pNonlocal.div(dL).times(hil.pow("2"));
    iflux = iflux.times(qch).div(mu.times("12"));
    Expression avgWallVelRest = tuwall.plus(tubase).divConst("2");
    iflux = iflux.plus(nbf.dot(avgWallVelRest));
    // The flux is weighted by rho, or by p under modified Reynolds, and by h, then tested against
    // the pressure variable.
    Expression normflux = rhoOrP.times(hil).times(iflux).times(pNonlocal.test());
    
    // The term is added with a negative sign and embedded from the model's space dimension up to
    // the maximum one.
    am.addWeak(normflux.neg().embed(am.sDim(), ac.getSDimMax()), pf.selection());  
  }

  public void finish(Appl2Model am, AppContext ac, PhysicsFeature pf) {
  }

  public void defineDependencies(PropertyBuilder pb, AppContext ac) {
    // Each dependency ties one parameter to a value of another: dL to Absolute, dLr to Relative,
    // and ElongationType to BorderCondition being BorderFlow.
    pb.addDependency(ReDB.Var.dL.name(), ReDB.Var.ElongationType.name(),
          new String[] {ReDB.Res.Absolute.name()}, false);
    pb.addDependency(ReDB.Var.dLr.name(), ReDB.Var.ElongationType.name(),
          new String[] {ReDB.Res.Relative.name()}, false);
    pb.addDependency(ReDB.Var.ElongationType.name(), ReDB.Res.BorderCondition.name(),
          new String[] {ReDB.Res.BorderFlow.name()}, false);
  }

  public void setDefaults(PropertyBuilder pb, AppContext ac) {
    // Relative is the default, so dLr is used unless the setting is changed.
    pb.setDefault(ReDB.Var.ElongationType.name(), ReDB.Res.Relative.name());
    pb.setDefault(ReDB.Var.dL.name(), "0.7[um]");
    pb.setDefault(ReDB.Var.dLr.name(), "0.7");
  }

  public void defineGroups(PropertyBuilder pb, AppContext ac) {
  }

  public void defineParameters(PropertyBuilder pb, AppContext ac) {
    pb.addProperty(ReDB.Var.ElongationType.name(), ReDB.Var.ElongationType.descr());
    pb.addVariable(ReDB.Var.dL);
    pb.addVariable(ReDB.Var.dLr);
  }
  
  public void defineOptions(PropertyBuilder pb, AppContext ac) {
    pb.setAllowedValues(ReDB.Var.ElongationType.name(), new String[][] {{ReDB.Res.Absolute.name(), ReDB.Res.Relative.name()}, {ReDB.Res.Absolute.descr(), ReDB.Res.Relative.descr() }} );
  }

  }
