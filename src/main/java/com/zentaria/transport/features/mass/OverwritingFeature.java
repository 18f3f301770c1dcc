package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.nodes.BoundaryFeature;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MassTransportDB.Res;

/**
 * Exclusive feature that overwrites the all-species boundary condition.
 */
public class OverwritingFeature extends BoundaryFeature
{
    /** The scope of the species field names (the interface's, by default). */
    protected String scope = "";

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
        // Exclusive: the feature replaces the all-species boundary condition rather than adding to
        // it.
        return IApplFeature.Type.EXCLUSIVE;
    }
    
    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {
        // The only choice for x is y, listed with its name and description.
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
        // x is hidden, since defineOptions leaves it a single choice.
        builder.getParam(PhysicsDB.Res.x.name()).annotate().hide();
    }
    
    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
        super.defineGroups(builder, context);
        // The feature's group is hidden as well.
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
        // In the "NernstPlanck" application mode, an electric potential condition also replaces
        // this feature.
        if (mode.getApplModeID().getID().equals("NernstPlanck")) {
          return new String[]{Res.AllSpeciesBC.name(), PhysicalQuantityID.ELECTRICPOTENTIAL.toString()};
        }
        return new String[]{Res.AllSpeciesBC.name()};
    }

    /** The fields that the feature couples between the sides of its pair; subclasses name them. */
    protected String[] getFieldNames(Physics physics)
    {
        // Empty by default, so no fields are coupled unless a subclass names them.
        return new String[0];
    }

    /** The variables of the coupling; subclasses define them, the feature hands itself on as its physics hook. */
    protected void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        // The method reference dispatches at run time, so a subclass override of defineVariables
        // is what runs.
        return new PhysicsHook[]{ this::defineVariables };
    }

    /** The operator that maps the other side of the pair to the destination (or to the source): src2dst_tag, dst2src_tag. */
    public String getSideOperator(PhysicsFeature feature, boolean destination)
    {
        // With tag "p1", the destination gets "src2dst_p1" and the source gets "dst2src_p1".
        return (destination ? "src2dst_" : "dst2src_") + feature.tag();
    }

    /** The destination side of the pair: the feature's boundaries. */
    public Selection getDstSelection(PhysicsFeature feature)
    {
        return feature.selection();
    }

    /** The source side of the pair: the feature's boundaries. */
    public Selection getSrcSelection(PhysicsFeature feature)
    {
        // Both sides are the same boundaries, so source and destination selections are equal.
        return feature.selection();
    }

    /**
     * A vector term of the other side as the destination sees it; the sides of the pair share their frame, so the
     * operator of the side (applied by the caller) is the whole mapping.
     */
    public Expression toDstSide(AppContext context, PhysicsFeature feature, Expression term)
    {
        return term;
    }

    /** A vector term of the other side as the source sees it (see toDstSide). */
    public Expression toSrcSide(AppContext context, PhysicsFeature feature, Expression term)
    {
        return term;
    }

    /** A tensor (a diffusivity) of the other side in the frame of this side (see toDstSide). */
    public Expression transformTensor(AppContext context, PhysicsFeature feature, Expression tensor)
    {
        return tensor;
    }
}
