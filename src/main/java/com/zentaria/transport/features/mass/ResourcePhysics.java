/*
 * Two-valued choice property ("0" and "1", with blank labels) named after a resource. Its events
 * go to one ConvectionMigrationHandler that links that resource to ConvectionDiffusion.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.MethodHandler;
import com.zentaria.applapi.nodes.ChoiceProperty;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.MassTransportDB.Res;

public class ResourcePhysics extends ChoiceProperty
{
    /**
     * Kept so createMethods can pass the resource name to the handler.
     */
    private Res resource = null;

    public ResourcePhysics(Res resource, String descr, AppContext context)
    {
        super(resource.name(), resource.descr(), new String[]{"0", "1"}, new String[]{"",""}, descr, context, new SDimType[0]);
        this.resource = resource;
    }



    @Override
    protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop)
    {
        return createMethods(context, prop);
    }
    
    /**
     * Protected so subclasses can return other handlers; a new array is created on each call.
     */
    protected MethodHandler[] createMethods(AppContext context, PhysicsProp prop)
    {
        return new MethodHandler[]{            
            new ConvectionMigrationHandler(this.resource.name(), Res.ConvectionDiffusion.name(), context),
        };
    }
}
