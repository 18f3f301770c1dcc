package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.nodes.BoundaryFeature;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB.Res;

/**
 * Exclusive feature that overwrites the all-species boundary condition.
 */
public class OverwritingFeature extends BoundaryFeature
{
    public OverwritingFeature(AppContext context)
    {
        super(context);
    }

    /** 
     * @return application mode type for this feature
     */
    @Override
    public IApplFeature.Type getType()
    {
        return IApplFeature.Type.EXCLUSIVE;
    }
    
    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {
        builder.setChoices(PhysicsDB.Res.x.name(), new String[][]{ {PhysicsDB.Res.y.name()},{PhysicsDB.Res.y.descr()} });
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[]{
                this
                };
    }
    
    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context)
    {
        super.defineParameters(builder, context);
        builder.getParam(PhysicsDB.Res.x.name()).annotate().hide();
    }
    
    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
        super.defineGroups(builder, context);
        builder.getGroup(getDescr()).annotate().hide();
    }

    @Override
    public String[] getOverwrites(IApplMode mode, int spaceDim)
    {
        return new String[]{Res.AllSpeciesBC.name()};
    }
    
    @Override
    public String[] getOverwrittenBy(IApplMode mode, int spaceDim)
    {
        if (mode.getApplModeID().getID().equals("NernstPlanck")) {
          return new String[]{Res.AllSpeciesBC.name(), PhysicalQuantityID.ELECTRICPOTENTIAL.toString()};
        }
        return new String[]{Res.AllSpeciesBC.name()};
    }
    
}
