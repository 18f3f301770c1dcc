/*
 * Heat source on shell edges that extends ShellHeatSourceFeature. It places the feature one
 * dimension below the maximum space dimension. It adds a weak contribution from its single input
 * qe multiplied by the temperature test function. finish does nothing, and the equation display is
 * the out-of-plane heat one.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Feature for user defined heat source on shell edges
 *
 */
public class ShellEdgeHeatSourceFeature extends ShellHeatSourceFeature {

  public ShellEdgeHeatSourceFeature(AppContext acontext) throws FlException {
    super(HeatDB.Res.ShellEdgeHeatSource.name(), HeatDB.Res.ShellEdgeHeatSource.descr(), 
        HeatDB.Res.ShellEdgeHeatSource.shortName(), acontext);
  }
  
  @Override
  public int[] getDimensions(AppContext acontext, int ameshSDim)
  {
    // For example, with a maximum space dimension of 3 the feature lives on dimension 2.
    return new int[] { acontext.getSDimMax() - 1 };
  }
  
  @Override
  public void defineEquations(Appl2Model amodel, AppContext acontext, PhysicsFeature feature) 
  {
    VariableRef T = amodel.getVariable( PhysicalQuantityID.TEMPERATURE, new String[0]);
    Expression Q = amodel.getExpression(HeatDB.Var.qe.name(), feature);  
    // qe times test(T), integrated over the feature selection, adds the edge heat source to the
    // temperature equation.
    amodel.addWeakExpression(Q.multiply(T.test()), feature.selection(), new boolean[] {true});    
  }

  @Override
  public void finish(Appl2Model amodel, AppContext acontext, PhysicsFeature feature) {
  }

  @Override
  public void defineParameters(PropertyBuilder apb, AppContext acontext) {
    // qe is the only parameter this override declares.
    apb.addVariable(HeatDB.Var.qe);
  }
  
  @Override
  public EquationDisplay createEquationDisplay(StudyFeature atime, 
      PhysicsFeature feature, AppContext acontext)
  {
    return new OutOfPlaneHeatEquations(acontext, feature, atime);
  }
}
