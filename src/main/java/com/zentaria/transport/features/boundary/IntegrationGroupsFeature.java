package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyGroup;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Owns the IntegrationGroups setting that the irradiation element, the integration
 * group feature and the feature event handler read; a change swaps the default
 * Wall and IntegrationGroup features.
 */
public class IntegrationGroupsFeature extends PropertyGroup implements FeatureHook
{
    public IntegrationGroupsFeature(AppContext paramAppContext) throws FlException
    {
        super(TransportDB.Res.IntegrationGroups.name(), TransportDB.Res.IntegrationGroups.descr(), paramAppContext);
    }
    public ModelHook[] getModelHooks(PhysicsProp paramPhysicsProp, AppContext paramAppContext)
    {
        return new ModelHook[0];
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsProp paramPhysicsProp, AppContext paramAppContext)
    {
        return new PhysicsHook[0];
    }
    protected EventHandler[] getEventHandlers(AppContext paramAppContext, PhysicsProp paramPhysicsProp)
    {
        return new EventHandler[] { new FeatureEventHandler(TransportDB.Res.IntegrationGroups.name()) };
    }
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[] { this };
    }
    public void defineDependencies(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
    }
    public void setDefaults(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
        paramPropertyBuilder.setDefault(TransportDB.Res.IntegrationGroups.name(), "0");
    }
    public void defineGroups(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
    }
    public void defineParameters(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
        paramPropertyBuilder.addBooleanProperty(TransportDB.Res.IntegrationGroups.name(), new BooleanSpec(TransportDB.Res.IntegrationGroups.descr()));
    }
    public void defineOptions(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
    {
    }
}
