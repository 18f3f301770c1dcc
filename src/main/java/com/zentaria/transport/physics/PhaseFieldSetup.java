/*
 * Adds a boundary flux term to the phase-field equations when the convective term is in
 * conservative form. Standalone, the form is read from the ConvectiveTerm property. Coupled, it is
 * read from the multiphase property and must be active there, and the term is only added when
 * MultiphaseFlowModel is TwoPhaseFlowPhaseField.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class PhaseFieldSetup implements ModelHook
{
  private Boolean standalone;
  
  public PhaseFieldSetup(Boolean standalone)
  {
    this.standalone = standalone;
  }

  public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    Boolean iscf;
    if (this.standalone.booleanValue()) {
      iscf = appContext.getModelApplProp(TransportDB.Res.ConvectiveTerm.name()).getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm.name());
    }
    else {
      // Both the setting and its active flag must hold, so an inactive conservative setting adds
      // nothing.
      iscf = appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.ConvectiveTerm.name()).equals(TransportDB.Res.ConservativeForm
        .name()) && appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).isActive(TransportDB.Res.ConvectiveTerm.name());
    }
    // In standalone mode the multiphase property is never read, because the OR stops at its first
    // operand.
    if ((this.standalone.booleanValue()) || (appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowPhaseField
      .name()))) {
      // the flux term is only added for the conservative form of the convective term
      if (iscf)
      {
        VariableRef phiVar = model.dependentVariable(PhysicalQuantityID.PHASEFIELDVARIABLE, new String[0]);
        VariableRef psiVar = model.dependentVariable(PhysicalQuantityID.PHASEFIELDHELPVARIABLE, new String[0]);
        Expression vel1 = model.variable(TransportDB.Var.u);
        Expression uel1 = vel1.dot(model.variable(VariableDB.ApiVar.nUnit));
        // The term is minus u dotted with the unit normal, times phi, times the test function of
        // psi.
        Expression pfieldFlux = uel1.times(phiVar.times(psiVar.test())).negate();
        // The term is restricted with the geometry's space dimension and the maximum space
        // dimension before it is added on the feature selection.
        model.addWeakTerm(pfieldFlux.restrictTo(appContext.getSDim(model.geometry()), appContext.getSDimMax()), feature.selection(), new boolean[0]);
      }
    }
  }

  public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
  }
}
