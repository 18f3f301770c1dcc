/*
 * Event handler that replaces the physics' default wall feature, attaching an integration-group
 * hook to either the wall or the outlet side depending on the event's input value.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandlerBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.TransportDB.Res;

public class FeatureEventHandler extends EventHandlerBase
{
	String name;
	
	public FeatureEventHandler(String name)
	{
		super(name, name, name + "EventHandler");
		this.name = name;
	}

	protected void onEvent(EventArgs ea)
	{
		Physics phys		= ea.getPhysics();
		AppContext ctx		= ea.getContext();
		
		// Runs when this handler is the IntegrationGroups handler itself, or when the model's
		// IntegrationGroups property reads "1"; otherwise the event is ignored.
		if(name.equals(Res.IntegrationGroups.name()) || 
				ctx.getModelApplProp(Res.IntegrationGroups.name())
						.getString(Res.IntegrationGroups.name()).equals("1"))
		{
			String wallHook = null;
			String outletHook = null;
			
			// Input "1" puts the hook on the outlet and leaves wallHook null; any other value puts
			// it on the wall and leaves outletHook null.
			if(ea.getInput().getString().equals("1"))
			{
				outletHook = Res.IntegrationGroup.name();
			}
			else
			{
				wallHook = Res.IntegrationGroup.name();
			}
			
			// Uses the first entry of the Wall feature's allowed entity dimensions.
			ctx.replaceDefaultFeature(phys, ctx.getFeature(Res.Wall.name()).getAllowedEDims(ctx,-1)[0], wallHook, outletHook);
		}
	}
}
