/*
 * Pseudo-time feature that supplies the model's epsilon_p variable as its CFL factor and passes
 * false to the base constructor; everything else comes from PseudoTimeFeature.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class EpsilonPFeature
  extends PseudoTimeFeature
{
  public EpsilonPFeature(AppContext context)
    throws FlException
  {
    super(context, false);
  }
  
  @Override
  protected Expression getCflFactor(Appl2Model model)
  {
    return model.getVariable(TransportDB.Var.epsilon_p);
  }
}
