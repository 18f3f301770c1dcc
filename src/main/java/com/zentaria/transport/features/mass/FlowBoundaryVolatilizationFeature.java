/*
 * Boundary volatilization condition for a species quantity: for each species flagged "1" it adds
 * the weak term c0_i times the normal velocity u·n times that species' test function. Every method
 * reads the species list from the same quantity, so the default, group, parameter and variable
 * arrays all share its length and order. That quantity also drives the VolatilizationVariables and
 * ConvectiveFluxCondition hooks, which appear with this feature in its model, physics and feature
 * hook lists. The selection filter, boundary domain type and overwrite lists decide where the
 * condition applies and which other boundary conditions it replaces.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.PropertyValueFilter;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorExpression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.model.selections.ISelectionFilter;
import com.zentaria.transport.diffusion.ConvectiveFluxCondition;
import com.zentaria.transport.common.hooks.VolatilizationVariables;
import com.zentaria.transport.equations.TransportEquationText;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;

// Flow boundary volatilization condition
public class FlowBoundaryVolatilizationFeature extends SpeciesFeatureBase
                                               implements ModelHook,
                                                          FeatureHook,
                                                          PhysicsHook
{
    /**
     * The quantity whose species the condition acts on, kept so every hook and per-species loop
     * uses the same one.
     */
    private IPhysicalQuantity quantity;
    
    public FlowBoundaryVolatilizationFeature(AppContext context, IPhysicalQuantity quantity)
    {
        super(Res.FlowBoundaryVolatilization, context, quantity);
        this.quantity = quantity;

    }

    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    {
         // A new VolatilizationVariables is created on each call and placed ahead of this feature
         // in the list.
         return new ModelHook[]{
                new VolatilizationVariables(quantity),
                                this               
                               };
    }
    
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
         {
        return new PhysicsHook[]{
                new VolatilizationVariables(quantity),
                new ConvectiveFluxCondition(quantity),
                this               
                               };
    }
    
    @Override
    public int[] getDimensions(AppContext context, int spaceDimension)
     {
        // Boundaries are one dimension below the maximum space dimension, for example 2 in a 3D
        // model.
        return new int[]{context.getSDimMax()-1};
     }
    
    @Override
    public IApplFeature.Type getType()
    {
        // Typed as contributing, unlike the exclusive boundary features.
        return IApplFeature.Type.CONTRIBUTING;
    }
    
    @Override
    public ISelectionFilter getSelectionFilter(Physics physics, PhysicsFeature feature)
      {
        // Limits the selection through a PropertyValueFilter on the
        // MobileLiquidImmobileSolidAndGas property of the physics.
        return new PropertyValueFilter(physics, feature, new String[]{Res.MobileLiquidImmobileSolidAndGas.name()}, true);
      }
    
    @Override
    public DomainType[] getDomainTypes(int spaceDimension, AppContext context)
    {
        return new DomainType[]{DomainType.BOUNDARY};
    }
    
    @Override
    protected FeatureHook[] getFeatureHooks()
    {
        return new FeatureHook[]{
            new VolatilizationVariables(quantity),         
            new ConvectiveFluxCondition(quantity),
            this,
       };
    }
    
    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context)
    {
        // Makes c0 depend on the species flags, keyed on the value "1" that defineEquations also
        // tests.
        builder.addCondition(Var.c0.name(), Var.species.name(), new String[]{"1"}, true);
    }
    
    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context)
    {
        // Builds one default and one symbol per species: species A and B give defaults {"0","0"}
        // and symbols c_{0,A} and c_{0,B}.
        String[] species = PhysicalQuantityNames.speciesNames(context, quantity);
        String[] defVals = new String[species.length];
        String[] symbols = new String[species.length];
        
        for (int i = 0; i < species.length; i++) 
        {
            defVals[i] = "0";
            symbols[i] = "c_{0," + species[i] + "}";
        }
        
        builder.setDefaults(Var.c0.name(), defVals);
        builder.getParam(Var.c0.name()).setSymbol(symbols);
    }
    
    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
        // Holds the species count, so the array group repeats the species flag, c0, cGatm and d
        // once per species, and the outer group nests it.
        int spaceDim = PhysicalQuantityNames.speciesCount(context, quantity);
        
        builder.addGroup(
                getDescr()+"_array",
                new String[]{
                      Var.species.name(),
                      Var.c0.name(), 
                      Var.cGatm.name(), 
                      Var.d.name()
                }).setCount(spaceDim);
        builder.addGroup(
                getDescr(),
                new String[]{getDescr()+"_array"}).setNested();

    }
    
    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context)
    {
        String[] species = PhysicalQuantityNames.speciesNames(context, quantity);
        VectorSpec spc = new VectorSpec(species.length, Var.c0.descr());
        // c0 is a vector with one entry per species and carries the quantity's dimension.
        builder.addVectorParam(Var.c0.name(),spc).setDimension(quantity.dimension());
    }

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {
    }
   
    @Override
    public void defineVariables(Appl2Model builder, AppContext context, PhysicsFeature feature)
    {
        String[] species = PhysicalQuantityNames.speciesNames(context, quantity);
        for (int i=0; i<species.length; i++)
        {
            // Component i of c0 gets the suffix _species, which defineEquations uses to look the
            // variable up again.
            builder.defineComponent(Var.c0.name(),i,"_"+species[i], feature, new VariableInfo[]{});
        }
    }
    
    @Override
    public void defineEquations(Appl2Model builder,AppContext  context, PhysicsFeature feature)
    {
        String[] species = PhysicalQuantityNames.speciesNames(context,quantity);        
        VariableRef[] cVar = builder.dependentVariables(quantity);
        // Velocity u is a vector over the component's space dimension, and it is dotted with the
        // boundary normal below.
        Expression u = new VectorExpression(context.getSDim(builder.component()),new ModelContext(builder),Var.u.name(), Var.u.size());
        
        Expression coordinate = builder.apiVariableExpression(VariableDB.ApiVar.normal);
        // cVar and species are indexed together, so dependent variable i belongs to species i, and
        // the species flag array is read with the same index.
        for (int i = 0; i < cVar.length; i++)
        {
            //only impose the condition for selected species
            if ( feature.getStringArray(Var.species.name())[i].equals("1"))
            {
                Expression expr = builder.featureVariable(Var.c0, "_"+species[i],feature.selection());
                // Forms c0_i · (u·n) · test(c_i), which is then added on the feature's selection.
                expr = expr.times(u.dot(coordinate)).times(cVar[i].test());
                builder.addContribution(expr, feature.selection(), new boolean[]{true});
            }
        }
        
    }
    
    @Override
    public void finish(Appl2Model builder, AppContext context, PhysicsFeature feature)
    {}
    
    @Override
    public String[] getOverwrites(IApplMode mode, int spaceDim)
    {
        // Replaces a per-species boundary condition on the same boundary, and is itself replaced
        // by an all-species condition or by a feature named after the quantity's field.
        return new String[]{Res.PerSpeciesBC.name()};
    }

    @Override
    public String[] getOverwrittenBy(IApplMode mode, int spaceDim)
    {
      return new String[]{Res.AllSpeciesBC.name(),quantity.fieldName()};
    }

    @Override
    public EquationDisplay createEquationDisplay(
            StudyFeature feature, 
            PhysicsFeature physFeature, 
            AppContext context)
    {
       // Builds the equation text from the same quantity as the equations.
       return new TransportEquationText(feature, physFeature, context, quantity);
    }

   
}
