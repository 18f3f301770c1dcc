/*
 * Declares the exclusive feature that holds surface-species properties: site density Gamma,
 * per-species site occupancy Sigma, surface diffusivities and bulk material data. The constructor
 * registers two fields, the surface concentration at fieldNames[0] and its bulk counterpart with
 * "b" appended at fieldNames[1]. spaceDim, captured once at construction, decides whether the
 * surface diffusion inputs appear at all. The feature's own property methods (groups, defaults,
 * dependencies, parameters) run through the FeatureHook it returns as the last entry of
 * getFeatureHooks. Its equations and variables come from SurfaceFluxEquations.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.FieldSelector;
import com.zentaria.applapi.util.MaterialListFeature;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.diffusion.GroupedPlotSetup;
import com.zentaria.transport.diffusion.MaterialPropertyList;
import com.zentaria.transport.equations.SurfaceEquations;
import com.zentaria.transport.features.mass.AbstractSpeciesFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Arrays;
import java.util.Vector;

public class SurfaceSpeciesProperties extends AbstractSpeciesFeature implements FeatureHook
{
    /**
     * Maximum space dimension at construction; 0 drops every surface diffusion input.
     */
    private int spaceDim;

    public SurfaceSpeciesProperties( AppContext context, IPhysicalQuantity quantity )
      throws FlException
    {
        super( Res.SurfaceProperties, context, new String[] {
                PhysicalQuantityID.SURFACECONCENTRATION.fieldName(),
                PhysicalQuantityID.SURFACECONCENTRATION.fieldName() + "b" } );
        this.quantity = quantity;
        spaceDim = context.getSDimMax();
    }

    public int[] getDimensions( AppContext ctx, int interfaceType )
    {
        // The dimension list is just the interface type passed in.
        return new int[] { interfaceType };
    }

    @Override
    public IApplFeature.Type getType()
    {
        return IApplFeature.Type.EXCLUSIVE;
    }
    
    public PhysicsHook[] getPhysicsHooks( PhysicsFeature pf, AppContext ctx )
      throws FlException
    {
        Vector<PhysicsHook> kids = new Vector<PhysicsHook>();
        kids.add( new SurfaceFluxEquations() );
        kids.add( new SurfaceConcentrationVariables() );
        return kids.toArray( new PhysicsHook[0] );
    }
    
    /**
     * One grouped plot setup per field, surface then bulk, followed by SurfaceFluxEquations, which
     * is also returned as a physics hook.
     */
    public ModelHook[] getModelHooks( PhysicsFeature tag, AppContext ctx )
      throws FlException
    {
        return new ModelHook[] { 
            new GroupedPlotSetup( quantity, ctx, fieldNames[0] ),
            new GroupedPlotSetup( quantity, ctx, fieldNames[1] ),
            new SurfaceFluxEquations() };
    }

    @Override
    public LicenseType[] licenseRequirements()
    {
        return new LicenseType[] {};
    }

    protected FeatureHook[] getFeatureHooks()
    {
        // Without spatial dimensions only the bulk material list with rho and M is offered.
        if (spaceDim == 0) {
            return new FeatureHook[] { 
                    new MaterialListFeature( Res.BulkMaterialList ).withLabel( VariableDB.ApiRes.Material ),
                    new MaterialPropertyList( Var.rho, fieldNames[1], 
                                              Res.BulkMaterialList, "5320[kg/m^3]" ),
                    new MaterialPropertyList( Var.M, fieldNames[1], 
                                              Res.BulkMaterialList, "0.144[kg/mol]" ),
                    this 
            };
        } else {
            // With spatial dimensions the surface material list and the surface diffusivity D are
            // added ahead of the bulk entries.
            return new FeatureHook[] { 
                    new MaterialPropertyList( Var.D, fieldNames[0], 
                                              Res.SurfaceMaterialList, "0" ),
                    new MaterialListFeature( Res.SurfaceMaterialList ).withLabel( VariableDB.ApiRes.Material ),
                    new MaterialListFeature( Res.BulkMaterialList ).withLabel( VariableDB.ApiRes.Material ),
                    new MaterialPropertyList( Var.rho, fieldNames[1], 
                                              Res.BulkMaterialList, "5320[kg/m^3]" ),
                    new MaterialPropertyList( Var.M, fieldNames[1], 
                                              Res.BulkMaterialList, "0.144[kg/mol]" ),
                    this 
            };
        }
    }

    public void defineOptions( PropertyBuilder setup, AppContext ctx )
    { // do nothing
    }

    public void defineGroups( PropertyBuilder at, AppContext ctx )
    {
        // The bulk species section is added only when a quantity is set.
        if( quantity != null )
        {
            FieldSelector bulk = new FieldSelector( fieldNames[1] );
            at.addFieldSection( ctx, new CombinedDataBase( ctx, Res.BulkSpecies ).descr(), bulk, false );
        }
    }

    public void setDefaults( PropertyBuilder at, AppContext ctx )
    {
        // Starts with a single empty name, so with no quantity one Sigma default of "1" is still
        // set.
        String[] components = { "" };
        if( quantity != null )
        {
            components = PhysicalQuantityNames.componentNames( ctx, quantity );
        }
        String[] value = new String[components.length];
        Arrays.fill( value, "1" );
        String[] sym = new String[components.length];
        for( int i = 0; i < components.length; i++ )
        {
            // With a component named "a" the symbol is the Sigma symbol followed by
            // "_{\textrm{a}}".
            sym[i] = Var.Sigma.symbol() + "_{\\textrm{" +components[i]+"}}";
        }
        at.setDefaults( Var.Sigma.name(), value );
        at.spec( Var.Sigma.name() ).setSymbol( sym );
        at.setDefault( Var.Gamma.name(), "2e-5[mol/m^2]" );
    }

    public void defineDependencies( PropertyBuilder at, AppContext ctx )
    {
        // Stays -1 without a quantity; the D_i loop below then adds no entries.
        int species = -1;
        if( quantity != null )
        {
            species = PhysicalQuantityNames.componentCount( ctx, quantity );
        }
        
        at.group( Var.Sigma.name() + "_array", new String[] { Var.Sigma.name() } )
                .size( species );
        
        at.group( Res.Sites.descr(), new String[] { Var.Gamma.name(),
                                                Var.Sigma.name()+ "_array" } ).end();
        
        // The D_0 … D_{n-1} names listed here are the ones SurfaceFluxEquations checks for with
        // hasParam.
        if (spaceDim != 0) {
            Vector<String> values = new Vector<String>();
            values.add( Res.SurfaceMaterialList.name() );
            for( int i = 0; i < species; i++ )
            {
                values.add( Var.D.name() + "_" + i );
            }
            
            at.group( Res.SurfaceDiffusion.descr(),  values.toArray(new String[0]) ).end();
        }
        
        int n = -1;
        if( quantity != null )
        {
            // Counts the bulk components through the quantity's string form with "b" appended; it
            // stays -1 when there is no quantity.
            n = PhysicalQuantityNames
                    .fieldComponents( ctx, quantity + "b" ).length;
        }
        Vector<String> values = new Vector<String>();
        values.add( Res.BulkMaterialList.name() );
        
        // Each bulk species gets a molar mass M_i and a density rho_i entry.
        for( int i = 0; i < n; i++ )
        {
            values.add( Var.M.name() + "_" + i );
            values.add( Var.rho.name() + "_" + i );
        }
        at.group( new CombinedDataBase( ctx, Res.BulkSpecies ).descr(), values.toArray(new String[0]))
          .end();
    }

    public void defineParameters( PropertyBuilder at, AppContext ctx )
    {
        // The Sigma vector has one entry per site species, or zero length without a quantity.
        int sites = 0;
        if( quantity != null )
        {
            sites = PhysicalQuantityNames.componentCount( ctx, quantity );
        }
        at.addParameter( Var.Sigma.name(), new VectorSpec( sites, Var.Sigma.descr(), Var.Sigma
                .symbol() ).setDimension( Var.Sigma.dimension() ) );
        at.addVariableParameter( Var.Gamma );
    }

    public EquationDisplay createEquationDisplay( StudyFeature study, PhysicsFeature tag, AppContext ctx )
    {
        return new SurfaceEquations( ctx, study, true, false, tag );
    }
    
}
