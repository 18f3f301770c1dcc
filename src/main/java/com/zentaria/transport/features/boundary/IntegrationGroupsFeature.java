/*
 * Declares one boolean property, IntegrationGroups, with default "0". The class registers itself
 * as its own feature hook and attaches a FeatureEventHandler keyed on that same property name, so
 * changes to the setting reach the handler. It contributes no model or physics hooks, and its
 * dependency, group and option steps do nothing.
 */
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
    public IntegrationGroupsFeature(AppContext context) throws FlException
    {
        // The group takes its name and description from the IntegrationGroups resource, the same
        // key used by the property, its default and the event handler.
        super(TransportDB.Res.IntegrationGroups.name(), TransportDB.Res.IntegrationGroups.descr(), context);
    }
    public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context)
    {
        return new ModelHook[0];
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context)
    {
        return new PhysicsHook[0];
    }
    protected EventHandler[] getEventHandlers(AppContext context, PhysicsProp prop)
    {
        // The handler is bound to the property by name; if the property key changes, this key must
        // change with it or the handler stops reacting.
        return new EventHandler[] { new FeatureEventHandler(TransportDB.Res.IntegrationGroups.name()) };
    }
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[] { this };
    }
    public void defineDependencies(PropertyBuilder builder, AppContext context)
    {
    }
    public void setDefaults(PropertyBuilder builder, AppContext context)
    {
        // Default "0" matches the "1"-means-on strings compared elsewhere, so the setting starts
        // off.
        builder.setDefault(TransportDB.Res.IntegrationGroups.name(), "0");
    }
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
    }
    public void defineParameters(PropertyBuilder builder, AppContext context)
    {
        builder.addBooleanProperty(TransportDB.Res.IntegrationGroups.name(), new BooleanSpec(TransportDB.Res.IntegrationGroups.descr()));
    }
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {
    }
}
