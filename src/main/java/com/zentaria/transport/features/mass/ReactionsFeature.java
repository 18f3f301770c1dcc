/*
 * Reactions feature for a species quantity. Every hook list it returns holds a single new
 * SourceVariables for that quantity, so model, physics and feature setup all go through that one
 * hook type. It applies on domains of the given space dimension, contributes rather than excludes,
 * and is overwritten by nothing. It shows species flux equations and declares one license set.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.SourceVariables;
import com.zentaria.transport.equations.SpeciesFluxEquations;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.util.license.License;
import com.zentaria.util.license.LicenseSet;
import com.zentaria.util.license.ScalingSysLicenses;

import java.util.List;

/** 
 * Reactions feature
 * 
 */
public class ReactionsFeature extends SpeciesFeatureBase 
{
    public ReactionsFeature(AppContext context, 
        IPhysicalQuantity physicalQuantity)
    {
        super(Res.Reactions,context,physicalQuantity);
    }

    /**
     * Lets callers name a different resource while keeping the same hooks.
     */
    public ReactionsFeature(ResourceDataBase res, 
        AppContext context, 
        IPhysicalQuantity physicalQuantity)
    {
        super(res, context, physicalQuantity);
    }
    
    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
      return new ModelHook[]{
              new SourceVariables(physicalQuantity)
          };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        return new PhysicsHook[]{
                new SourceVariables(physicalQuantity)
            };
    }
    
    @Override
    public int[] getDimensions(AppContext context, int spaceDimension)
    {
        // Returns the passed dimension unchanged, for example 2 for a 2D model.
        return new int[]{spaceDimension};
    }
    
    @Override
    public IApplFeature.Type getType()
    {
        return IApplFeature.Type.CONTRIBUTING;
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[]{
            new SourceVariables(physicalQuantity)
       };
    }
    
    @Override
    public String[] getOverwrittenBy(IApplMode mode, int spaceDim)
    {
        // The empty list means no other feature overwrites this one.
        return new String[0];
    }
    
    @Override
    public EquationDisplay createEquationDisplay(
            StudyFeature feature, 
            PhysicsFeature physFeature, 
            AppContext context)
    {
        return new SpeciesFluxEquations(feature, physFeature, context);
    }
    
    /*
     * Declares the licenses accepted for the given feature.
     * @return true
     */
    public boolean declareLicenses(
            PhysicsFeature pf, 
            List<License> list)
    {
        // Clears earlier entries so the list holds only this feature's set.
        list.clear();
        // Adds one LicenseSet of two licenses, PRIMARY and ALTERNATIVE.
        list.add( new LicenseSet( new License[] {ScalingSysLicenses.PRIMARY, ScalingSysLicenses.ALTERNATIVE} ) );
        // Returns true once the list is filled.
        return true;
    }

}
