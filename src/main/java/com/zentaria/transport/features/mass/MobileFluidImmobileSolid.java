/*
 * Domain feature for concentration transport in a mobile fluid with an immobile solid, made mostly
 * of hook lists. Its model hooks set up grouped plots, flux variables and convective flux. Its
 * physics hooks add a dispersion tensor, sorption, diffusion terms and the feature itself, while
 * its feature hooks add material property lists. As a physics hook it defines theta as an alias of
 * epsilon, and its assign function and equation display use the same concentration quantity.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AssignFunction;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.MaterialListHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ConvectiveFlux;
import com.zentaria.transport.common.hooks.DiffusionTerms;
import com.zentaria.transport.diffusion.DispersionTensorFeature;
import com.zentaria.transport.diffusion.FluxVariableDefiner;
import com.zentaria.transport.diffusion.GroupedPlotSetup;
import com.zentaria.transport.diffusion.MaterialPropertyList;
import com.zentaria.transport.diffusion.SorptionInterface;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.transport.util.MassTransportDB;

public class MobileFluidImmobileSolid extends AbstractSpeciesFeature implements PhysicsHook
{
    public MobileFluidImmobileSolid(AppContext context)
    {
        // Binds the feature to the MobileFluidImmobileSolid resource and the concentration
        // quantity.
        super(MassTransportDB.Res.MobileFluidImmobileSolid,context,PhysicalQuantityID.CONCENTRATION);
    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
        // Builds a new set of hook objects on each call; FluxVariableDefiner gets tauF, DF and
        // epsilon here and in both other lists.
        return new ModelHook[]{
            new GroupedPlotSetup(PhysicalQuantityID.CONCENTRATION,context),
            new FluxVariableDefiner(MassTransportDB.Var.tauF, MassTransportDB.Var.DF,MassTransportDB.Var.epsilon,PhysicalQuantityID.CONCENTRATION),
            new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION),
        };
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    {
        // Listing this feature last makes its own defineVariables run along with the other physics
        // hooks.
        return new PhysicsHook[]{
            new FluxVariableDefiner(MassTransportDB.Var.tauF, MassTransportDB.Var.DF,MassTransportDB.Var.epsilon,PhysicalQuantityID.CONCENTRATION),
            new DispersionTensorFeature(MassTransportDB.Var.tauF,PhysicalQuantityID.CONCENTRATION,MassTransportDB.Res.UserDefinedShared.name()),
            new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION),
            new SorptionInterface(PhysicalQuantityID.CONCENTRATION,MassTransportDB.Var.cPmax),
            new DiffusionTerms(),
            this,
        };
    }       

    public boolean includeCoordinateSystemSetting()
    {
        // Answers yes to including the coordinate system setting.
        return true;
    }   
    
    @Override
    public void defineVariables(Appl2Model builder, AppContext context, PhysicsFeature feature)
    {
        // Defines theta as an ALIAS of epsilon on the feature selection, so both names refer to
        // the same expression.
        Expression epsilonExpression = builder.variableExpression(MassTransportDB.Var.epsilon);
        builder.defineVariable(MassTransportDB.Var.theta, epsilonExpression, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ALIAS});       
    }     
    
    @Override
    public int[] getDimensions(AppContext context, int spaceDim)
    {
        // Applies on domains of the full space dimension, for example 3 in a 3D model.
        return new int[]{context.getSDimMax()};
    }
    

    protected AssignFunction[] createAssignFunctions()
    {
        // Supplies one assign function, the convective flux for concentration.
        return new AssignFunction[]{new ConvectiveFlux(PhysicalQuantityID.CONCENTRATION)};                
    }

    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        // The feature hooks leave out this feature; both material hooks use FluidMaterialList, and
        // the second also includes MaterialProperties.
        FeatureHook[] hooks = new FeatureHook[] { new FluxVariableDefiner(MassTransportDB.Var.tauF, MassTransportDB.Var.DF,MassTransportDB.Var.epsilon,PhysicalQuantityID.CONCENTRATION),
                                    new DispersionTensorFeature(MassTransportDB.Var.tauF,PhysicalQuantityID.CONCENTRATION,MassTransportDB.Res.UserDefinedShared.name()),
                                    new SorptionInterface(PhysicalQuantityID.CONCENTRATION,MassTransportDB.Var.cPmax),
                                    new MaterialPropertyList(MassTransportDB.Var.DF, quantity,MassTransportDB.Res.FluidMaterialList),                                    
                                    new MaterialListHook(MassTransportDB.Res.FluidMaterialList).include(VariableDB.ApiRes.MaterialProperties)};
        return hooks;
    }        

    @Override
    public EquationDisplay createEquationDisplay(StudyFeature feature, PhysicsFeature physFeature, AppContext context)
    {
        return new TransportEquationText(feature, physFeature, context, quantity);
    }

}
