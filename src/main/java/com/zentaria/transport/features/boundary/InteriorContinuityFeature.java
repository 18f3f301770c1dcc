/*
 * Couples each number-density component across an interior or shared boundary by adding, per
 * component, a weak term built from the negative parts of the normal velocity on the up and down
 * sides. The feature is its own only model hook and contributes no physics or feature hooks, so
 * all of its work happens in defineEquations, and finish does nothing. It applies to boundaries,
 * one dimension below the highest space dimension, and a shared-boundary filter keyed on the
 * transitional flow properties name narrows its selection.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.SharedBoundarySelection;
import com.zentaria.util.license.LicenseType;

public class InteriorContinuityFeature extends ApplFeatureImpl
  implements ModelHook
{
  public InteriorContinuityFeature(AppContext aContext)
  {
    super(HeatDB.Res.ContinuityOnInteriorBoundary, aContext);
  }

  public int[] getDimensions(AppContext appContext, int dim) {
    return new int[] { appContext.getSDimMax() - 1 };
  }

  public ModelHook[] getModelHooks(PhysicsFeature parent, AppContext aContext) {
    return new ModelHook[] { this };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature parent, AppContext aContext) {
    return new PhysicsHook[0];
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.MOLECULAR_FLOW };
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[0];
  }

  public void defineEquations(Appl2Model theModel, AppContext theContext, PhysicsFeature parent) {
    // U and L are the up-side and down-side expressions, and each component's e vector is dotted
    // with them below.
    Expression U = TransitionalFlow.buildVariable(VariableDB.ApiVar.up, theModel, theContext);
    Expression L = TransitionalFlow.buildVariable(VariableDB.ApiVar.down, theModel, theContext);

    VariableRef[] cVar = theModel.getQuantityRefs(PhysicalQuantityID.NUMBERDENSITY);
    int nof_comp = cVar.length;

    // These zero values are overwritten in the first iteration, so after the loop each holds only
    // the last component's variable.
    Expression cwu = new Expression("0");
    Expression cwd = new Expression("0");
    for (int i = 0; i < nof_comp; i++) {
      Expression ei = theModel.variableExpression(MflDB.Var.e, Integer.toString(i + 1), parent.selection());
      // Multiplying the comparison by the same dot product keeps e·U where it is negative and
      // gives zero otherwise: e·U of -2 gives -2, and 3 gives 0. The result is stored as cwu with
      // a 1-based suffix, so component 0 becomes cwu1, and it is hidden from plots.
      Expression uu = ei.dot(U).compare("<", new Expression("0")).times(ei.dot(U));
      cwu = theModel.defineVariable(MflDB.Var.cwu, Integer.toString(i + 1), uu, parent
        .selection(), new VariableInfo[] { theModel.variableInfo().doPlot(false) });

      Expression dd = ei.dot(L).compare("<", new Expression("0")).times(ei.dot(L));
      cwd = theModel.defineVariable(MflDB.Var.cwd, Integer.toString(i + 1), dd, parent
        .selection(), new VariableInfo[] { theModel.variableInfo().doPlot(false) });

      // transfer between the up and down sides of the interior boundary
      Expression cT = cwu.times(cVar[i].side("up").minus(cVar[i].side("down")).times(cVar[i].side("up").test()))
        .plus(cwd.times(cVar[i].side("down").minus(cVar[i].side("up")).times(cVar[i].side("down").test())));

      // cT weights the up-minus-down difference by the up test function and the down-minus-up
      // difference by the down test function. With cwu of -2, up 5 and down 3, the up side gets -4
      // times its test function. Each component's term is added on the feature's selection with a
      // newly created variable info.
      VariableInfo scratch = theModel.createVariableInfo(4, theContext.getSelectedFrameType());
      theModel.addExpression(cT, parent.selection(), scratch);
    }
  }

  @Override
  public DomainType[] getDomainTypes(int sdim, AppContext appContext) {
    // Both plain interior and shared interior boundaries are accepted.
    return new DomainType[] { DomainType.INTERIOR, DomainType.SHARED_INTERIOR };
  }

  public void finish(Appl2Model theModel, AppContext theContext, PhysicsFeature parent) {
  }

  @Override
  public ISelectionFilter getSelectionFilter(Physics latestPhysics, PhysicsFeature parent) {
    return new SharedBoundarySelection(latestPhysics, parent, MflDB.Res.TransitionalFlowProperties.name()); } 
}
