/*
 * Adds one IntegrationSectors property, offered only for 2D axisymmetric geometry, with six
 * choices from 32 to 1024 and a default of 128. The property group contributes no model or physics
 * hooks and serves as its own single feature hook.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.PropertyGroup;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class IntegrationSectorsFeature extends PropertyGroup implements FeatureHook
{
    public IntegrationSectorsFeature(AppContext context) throws FlException
    {
        super(TransportDB.Res.IntegrationSectors.name(), TransportDB.Res.IntegrationSectors.descr(), context);
    }
    public ModelHook[] getModelHooks(PhysicsProp prop, AppContext context)
    {
        // An empty array means this group adds nothing to the model equations.
        return new ModelHook[0];
    }
    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context)
    {
        return new PhysicsHook[0];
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
        // The default "128" must be one of the names listed in defineOptions to be a valid choice.
        builder.setDefault(TransportDB.Res.IntegrationSectors.name(), "128");
    }
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
    }
    public void defineParameters(PropertyBuilder builder, AppContext context)
    {
        builder.addProperty(TransportDB.Res.IntegrationSectors.name(), TransportDB.Res.IntegrationSectors.descr());
    }
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {
        // The name row and the display row are identical, so users see the same numbers that are
        // stored.
        builder.setChoices(TransportDB.Res.IntegrationSectors.name(),
                new String[][] { { "32", "64", "128", "256", "512", "1024" }, { "32", "64", "128", "256", "512", "1024" } });
    }
    public SDimType[] getSupportedDims()
    {
        // AXI2D is the only supported dimension, so the property appears only in 2D axisymmetric
        // components.
        return new SDimType[] { SDimType.AXI2D };
    }
}
