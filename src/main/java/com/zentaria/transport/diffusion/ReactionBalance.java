/*
 * Extends the concentration source feature with a charge balance. Each species gets an R parameter
 * variable in its plot group, and after the superclass equations it adds a weak term F times the
 * sum over species of z times R, multiplied by the test function of a second dependent quantity.
 * That second quantity is the electric potential unless a constructor argument replaces it.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

public class ReactionBalance extends SourceVariables
{
  /**
   * The quantity whose test function receives the charge term; the one-argument constructor
   * replaces it, while the concentration quantity passed to super stays fixed.
   */
  private IPhysicalQuantity quantity2 = PhysicalQuantityID.ELECTRICPOTENTIAL;
  
  public ReactionBalance()
  {
    super(PhysicalQuantityID.CONCENTRATION);
  }
  
  public ReactionBalance(IPhysicalQuantity quantity)
  {
    super(PhysicalQuantityID.CONCENTRATION);
    this.quantity2 = quantity;
  }
  
  @Override
  public void defineGroups(PropertyBuilder pb, AppContext appContext) {}
  
  @Override
  public void defineVariables(Appl2Model appModel, AppContext appContext, PhysicsFeature feature)
  {
    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, this.quantity);
    for (int i = 0; i < pqStrings.length; i++)
    {
      String plotGroup = Res.Plotgroup.descr() + "#" + pqStrings[i];
      VariableInfo defGroup = appModel.defaultInfo().group(plotGroup);
      
      appModel.parameterVariable( Var.R.name(), i, "_" + pqStrings[i], feature, new VariableInfo[] { defGroup.add(true) });
    }
  }
  
  @Override
  public void defineEquations(Appl2Model appModel, AppContext appContext, PhysicsFeature feature)
  {
    // Superclass contributions come first, so the per-species source terms are kept and the charge
    // term is added on top.
    super.defineEquations(appModel, appContext, feature);
    
    Expression Fexp = appModel.constant(PhysicalConstantID.FARADAY_CONSTANT);
    
    Expression elecQuantity = appModel.dependentVariable(this.quantity2,  new String[0]);
    
    String[] pqStrings = PhysicalQuantityNames.getNames(appContext, this.quantity);
    
    // The sum starts at zero, so with no species the added weak term is zero. Example: z of 1 and
    // -2 with R of 4 and 3 gives 1*4 + -2*3 = -2, then -2*F times the test function.
    Expression exp = new Expression("0");
    for (int i = 0; i < pqStrings.length; i++)
    {
      Expression charge = appModel.variable(
        Var.z, "_" + pqStrings[i], feature.selection());
      Expression R = appModel.variable( Var.R,  "_" + pqStrings[i], feature.selection());
      exp = exp.plus(charge.times(R));
    }
    exp = Fexp.times(exp);
    exp = exp.times(elecQuantity.test());
    appModel.addWeakContribution(exp, feature.selection(), new boolean[] { true });
  }
}
