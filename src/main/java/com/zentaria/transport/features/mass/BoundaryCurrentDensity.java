/*
 * Current-density boundary feature for mass transport. The constructor binds it to the boundary
 * reaction coefficients resource and the current-density quantity for the given variable, and its
 * hooks give the local index iloc a default.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.util.DefaultValueHook;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.features.MassTransportFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class BoundaryCurrentDensity  extends MassTransportFeature
{
    public BoundaryCurrentDensity(AppContext context, Var var) throws FlException
    {
       super(context,Res.BoundaryReactionCoefficients, PhysicalQuantityID.CURRENTDENSITY, var );

    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        // Gives iloc a single-entry default of "0".
        DefaultValueHook loc = new DefaultValueHook(Var.iloc, new String[][]{{"0"}});
        return new FeatureHook[]{
                loc,
                this};
    }
}
