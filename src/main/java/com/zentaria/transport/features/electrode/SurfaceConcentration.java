/*
 * Defines the boundary feature that imposes a flux condition on the surface concentration. The
 * feature adds no physics hooks of its own. Its behaviour comes from two feature hooks, a
 * convective flux condition and a flux condition whose inward flux parameter is re-dimensioned as
 * a molar surface flux. The equations it shows in the interface come from SurfaceEquations.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.diffusion.hooks.FluxCondition;
import com.zentaria.transport.equations.SurfaceEquations;
import com.zentaria.transport.features.mass.FluxBoundary;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Interface feature for the Surface Concentration feature node
 */
public class SurfaceConcentration extends FluxBoundary
{

    /**
     * The default entity index is one below the maximum space dimension, so in a 3D geometry the
     * feature sits on index 2.
     */
    public SurfaceConcentration( AppContext ctx ) throws FlException
    {
        super( ctx, ctx.getSDimMax() - 1, PhysicalQuantityID.SURFACECONCENTRATION );
    }
    
    public SurfaceConcentration( AppContext ctx, int index, IPhysicalQuantity quantity )
      throws FlException
    {
        super( ctx, index, quantity );
    }
    
    /**
     * Returns no physics hooks; the feature hooks alone carry the condition.
     */
    @Override
    public PhysicsHook[] getPhysicsHooks( PhysicsFeature tag, AppContext ctx )
    {
        return new PhysicsHook[ 0 ];
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[] {
                new ConvectiveFluxCondition( PhysicalQuantityID.SURFACECONCENTRATION ),
            new FluxCondition( PhysicalQuantityID.SURFACECONCENTRATION, index )
            {

                @Override
                public void defineParameters( PropertyBuilder setup, AppContext ctx )
                {
                    // Runs first so that the N0 spec already exists when its dimension is
                    // overridden below.
                    super.defineParameters( setup, ctx );
                    
                    setup.spec( MassTransportDB.Var.N0.name() )
                         .setDimension( PhysicalQuantityID.MOLARSURFACEFLUX.dimension() );
                }
            } };
    }

    @Override
    public EquationDisplay createEquationDisplay( StudyFeature study,
                                                 PhysicsFeature tag, AppContext ctx )
    {
        return new SurfaceEquations( study, tag, ctx );
    }

    
}
