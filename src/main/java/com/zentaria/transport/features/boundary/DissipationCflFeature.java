/*
 * Pseudo-time feature whose CFL factor is read from a model variable; all other behaviour is
 * inherited from PseudoTimeFeature.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class DissipationCflFeature extends PseudoTimeFeature
{
	public DissipationCflFeature(AppContext ctx) throws FlException
	{
		super(ctx, false);
	}

	@Override
	protected Expression getCflFactor(Appl2Model appl2mod)
	{
		// The factor is fetched from the model on each call, so it follows whatever expression the
		// model holds for Var.epsilon_p.
		return appl2mod.getVariable(Var.epsilon_p);
	}

}
