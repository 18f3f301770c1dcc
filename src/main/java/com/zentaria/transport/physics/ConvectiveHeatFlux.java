/*
 * Builds a convective heat flux h*(Text − T) on a physics feature, where h is either entered by
 * the user or computed from natural or forced convection correlations. The constructor binds the
 * field set of variable handles to one side, and every property key used by defineParameters,
 * defineDependencies, setDefaults and defineOptions is suffixed with sideName, so each side keeps
 * its own options. defineVariables evaluates fluid properties at the film temperature through
 * piecewise polynomials. It then forms a Reynolds, Prandtl or Rayleigh number, blends laminar and
 * turbulent correlations into h, and assigns a side-specific flux variable. defineEquations reads
 * h and Text back under the same "_"+tag suffix, or takes them from bulk variables in bulk mode,
 * and adds the flux times the temperature test function as a weak contribution.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Convective heat flux defined by a heat transfer coefficient, either user
 * defined or given by natural or forced convection correlations.
 */
public class ConvectiveHeatFlux implements ModelHook, FeatureHook, PhysicsHook 
{
  /**
   * Suffix appended to every property key, so that several sides can coexist on one feature. The
   * null-name and bulk constructors set it to "", and the no-argument constructor leaves it null.
   */
  protected String sideName;
  /**
   * Variable handles bound once by the side constructor. They are used both to declare the
   * variables in defineParameters and to read or define them in defineVariables and
   * defineEquations. The bulk constructor does not bind them.
   */
  protected VariableDataBase heatCoeffVar, textVar, pressureVar, wallLengthVar,
                             tiltAngleVar, diameterVar, distanceVar,
                             chimneyHeightVar, tubeDiameterVar, plateLengthVar,
                             externalVelocityVar, plateXVar;
  /**
   * When true, defineEquations builds h from rhobl*Cb*omegab and takes Tb as the external
   * temperature instead of reading the feature's own variables.
   */
  protected boolean bulkMode = false;

  /**
   * Convenience constructor to specifies which side type to use.
   * Sets corresponding variable names.
   *
   * @param name String identifing the selected 'side' ( null = "" ). 
   */
  public ConvectiveHeatFlux( String name )
  {
    // A null name selects the unsuffixed variable set with an empty side key. Noside selects the
    // _z heat coefficient and external temperature but keeps the shared pressure and geometry
    // variables. Any other name selects the _u set when it equals Upside and the _d set otherwise,
    // so an unrecognised name ends up with the down-side variables.
    if (name == null)
    {
      sideName = "";
      heatCoeffVar = HeatDB.Var.h;
      textVar = HeatDB.Var.Text;      
      pressureVar = HeatDB.Var.pA;
      wallLengthVar = HeatDB.Var.Lwall;
      tiltAngleVar = HeatDB.Var.phi_tilt;
      diameterVar = HeatDB.Var.Ldia;
      distanceVar = HeatDB.Var.Ldis;
      chimneyHeightVar = HeatDB.Var.Hchimn;
      tubeDiameterVar = HeatDB.Var.D;
      plateLengthVar = HeatDB.Var.Lpl;      
      externalVelocityVar = HeatDB.Var.Uext;
      plateXVar = HeatDB.Var.x_pl;
    }
    else if ( name.equals(HeatDB.Res.Noside.name()) )
    {
      sideName = name;
      heatCoeffVar = HeatDB.Var.h_z;
      textVar = HeatDB.Var.Text_z;
      pressureVar = HeatDB.Var.pA;
      wallLengthVar = HeatDB.Var.Lwall;
      tiltAngleVar = HeatDB.Var.phi_tilt;
      diameterVar = HeatDB.Var.Ldia;
      distanceVar = HeatDB.Var.Ldis;
      chimneyHeightVar = HeatDB.Var.Hchimn;
      tubeDiameterVar = HeatDB.Var.D;      
      plateLengthVar = HeatDB.Var.Lpl;      
      externalVelocityVar = HeatDB.Var.Uext;
      plateXVar = HeatDB.Var.x_pl;
    }
    else
    {
      sideName = name;
      // Each field repeats the same Upside test. For example, "Downside" binds h_d, Text_d, pA_d
      // and the other _d handles.
      heatCoeffVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.h_u : HeatDB.Var.h_d;
      textVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Text_u : HeatDB.Var.Text_d;
      pressureVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.pA_u : HeatDB.Var.pA_d;
      wallLengthVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Lwall_u : HeatDB.Var.Lwall_d;
      tiltAngleVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.phi_tilt_u : HeatDB.Var.phi_tilt_d;
      diameterVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Ldia_u : HeatDB.Var.Ldia_d;
      distanceVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Ldis_u : HeatDB.Var.Ldis_d;
      chimneyHeightVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Hchimn_u : HeatDB.Var.Hchimn_d;
      tubeDiameterVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.D_u : HeatDB.Var.D_d;      
      plateLengthVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Lpl_u : HeatDB.Var.Lpl_d;      
      externalVelocityVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.Uext_u : HeatDB.Var.Uext_d;
      plateXVar = name.equals(HeatDB.Res.Upside.name()) ? HeatDB.Var.x_pl_u : HeatDB.Var.x_pl_d;
    }
  }

  /**
   * Convenience constructor for bulk mode.
   *
   * @param bulk boolean  
   */
  public ConvectiveHeatFlux( boolean bulk )
  {
    // Only the mode flag and an empty side key are set here; none of the variable handles are
    // bound.
    bulkMode = bulk;
    sideName = "";
  }

  
  /**
   * 
   * Default constructor.
   *
   */
  public ConvectiveHeatFlux( ) { }

    
  /**
   * Defines the heat flux contribution h*(Text-T) and the out-of-plane variables.
   */
  public void defineEquations( Appl2Model mAppl, AppContext ac, PhysicsFeature pf )  throws FlException
  {
    // Temperature is both the unknown subtracted in the flux and the field whose test function
    // weights the contribution at the end.
    VariableRef Tref = mAppl.getDependentVariable(PhysicalQuantityID.TEMPERATURE);
    // Out-of-plane variables defined below use this info: they are added, hidden and not plotted.
    VariableInfo vinfo = mAppl.newVariableInfo().add(true).setHide(true).doPlot(false);
    Expression hexpr, textexpr;
    if (bulkMode)
    {
      // Bulk mode: the coefficient is the product rhobl*Cb*omegab, and the external temperature is
      // Tb.
      Expression rhoexpr = mAppl.getVariable(HeatDB.Var.rhobl);
      Expression cexpr = mAppl.getVariable(HeatDB.Var.Cb);
      Expression omegaexpr = mAppl.getVariable(HeatDB.Var.omegab);
      hexpr = rhoexpr.multiply(cexpr).multiply(omegaexpr);
      textexpr = mAppl.getVariable(HeatDB.Var.Tb);
    }
    else
    {
      // Same "_"+tag suffix that defineVariables builds, so getFeatureVariable finds the h and
      // Text defined there for this feature.
      String suffix = new StringBuilder().append("_").append(pf.tag()).toString();
      hexpr = mAppl.getFeatureVariable(heatCoeffVar, suffix, selectionOf( ac, pf ));
      textexpr = mAppl.getFeatureVariable(textVar, suffix, selectionOf( ac, pf ));
    }
    // The flux is positive when the external temperature exceeds T. For example, h=10, Text=293.15
    // and T=283.15 give 100 before any scaling.
    Expression fluxexpr = hexpr.multiply( textexpr.minus(Tref) );

    // factorexpr is the divisor for the out-of-plane variables. It stays null when neither dz nor
    // Pc is active, which skips that block.
    Expression dzexpr = null, acexpr = null, Pcexpr = null, factorexpr = null;

    // getProp is checked for null before getModelApplProp, so a model without a dz property simply
    // skips this scaling.
    if( ac.getProp(HeatDB.Var.dz.name()) != null &&
        ac.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name()))
    {
      dzexpr = mAppl.getVariable(HeatDB.Var.dz);
      factorexpr = dzexpr;
    }

    // When Pc is active, Ac/Pc replaces dz as the factor. For example, Ac=2 and Pc=4 give a factor
    // of 0.5.
    if ( ac.getProp(HeatDB.Var.Pc.name()) != null &&
        ac.getModelApplProp(HeatDB.Var.Pc.name()).isActive(HeatDB.Var.Pc.name()))
    {
      Pcexpr = mAppl.getVariable(HeatDB.Var.Pc);
      acexpr = mAppl.getVariable(HeatDB.Var.Ac);
      factorexpr = acexpr.divide(Pcexpr);
    }

    // Sided features with a factor define qs_oop = −h/factor and Qoop = h*Text/factor. With h=10
    // and factor 0.5 these are −20 and 20*Text.
    if( !sideName.equals("") && ( factorexpr != null ))
    {
      Expression qexpr = hexpr.divide(factorexpr).negate();
      mAppl.defineVariable(HeatDB.Var.qs_oop, qexpr, selectionOf( ac, pf ), vinfo);

      Expression uexpr = hexpr.multiply(textexpr).divide(factorexpr);
      mAppl.defineVariable(HeatDB.Var.Qoop, uexpr, selectionOf( ac, pf ), vinfo);
    }

    // Sided features scale the flux by Pc. An unsided feature instead scales by Ac and then by dz,
    // and gets both scalings if both are active.
    if( !sideName.equals("") && ( Pcexpr != null ))
    {
      fluxexpr = fluxexpr.multiply(Pcexpr);
    }

    if( sideName.equals("") && ( acexpr != null ))
    {
      fluxexpr = fluxexpr.multiply(acexpr);
    }
    
    if( sideName.equals("") && ( dzexpr != null ))
    {
      fluxexpr = fluxexpr.multiply(dzexpr);
    }

    // Multiplying by the temperature test function turns the flux expression into the weak
    // boundary term that is added on the feature's selection.
    fluxexpr = fluxexpr.multiply( Tref.test( ) );
    mAppl.addWeakContribution( fluxexpr, selectionOf( ac, pf ), new boolean[] {true} );
   }


  /**
   * No work is done after the equations are defined.
   */
  public void finish( Appl2Model mAppl, AppContext ac, PhysicsFeature pf )  throws FlException
  {
  }


  /**
   * Declares the feature variables and properties.
   */
  public void defineParameters(PropertyBuilder pBuilder, AppContext ac) throws FlException
  {
    // Feature variables
    pBuilder.addVariable(heatCoeffVar);
    // Variables are declared through the side's handles, so each side registers its own h, Text
    // and geometry names. Visibility is handled separately in defineDependencies.
    pBuilder.addVariable(textVar);

    // Geometry and velocity inputs are declared for every side even when unused;
    // defineDependencies decides which ones are shown.
    pBuilder.addVariable(wallLengthVar);
    pBuilder.addVariable(tiltAngleVar);
    pBuilder.addVariable(diameterVar);
    pBuilder.addVariable(distanceVar);
    pBuilder.addVariable(chimneyHeightVar);
    pBuilder.addVariable(tubeDiameterVar);
    pBuilder.addVariable(plateLengthVar);
    pBuilder.addVariable(externalVelocityVar);
    pBuilder.addVariable(plateXVar);
    
    // Heat transfer coefficient type:
    pBuilder.addProperty(HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
               HeatDB.Res.HeatTransferCoefficientType.descr());

    // External natural convection:
    pBuilder.addProperty(HeatDB.Res.ExtNaturalConvection.name()+sideName,
               HeatDB.Res.ExtNaturalConvection.descr());

    // Every property key is the resource name plus sideName, so the same option on two sides gets
    // two distinct keys.
    pBuilder.addProperty(HeatDB.Res.VerticalWall.name()+sideName,
               HeatDB.Res.VerticalWall.descr());
    
    pBuilder.addProperty(HeatDB.Res.InclinedWall.name()+sideName,
               HeatDB.Res.InclinedWall.descr());

    pBuilder.addProperty(HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
               HeatDB.Res.ExtNaturalConvectionType.descr());

    // Noside gets no horizontal plate and no internal forced convection properties. defineOptions
    // and defineDependencies skip the same keys for it.
    if (!sideName.equals(HeatDB.Res.Noside.name()))
    {
      // The unsided feature offers separate unsuffixed up- and down-facing plate options. A sided
      // feature offers one plate option whose facing direction defineVariables derives from
      // sideName.
      if (sideName.equals(""))
      {
        pBuilder.addProperty(HeatDB.Res.HorizontalPlateUp.name(),
                   HeatDB.Res.HorizontalPlateUp.descr());
        pBuilder.addProperty(HeatDB.Res.HorizontalPlateDown.name(),
                   HeatDB.Res.HorizontalPlateDown.descr());
      }
      else
      {
        pBuilder.addProperty(HeatDB.Res.HorizontalPlate.name()+sideName,
                   HeatDB.Res.HorizontalPlate.descr());
      }

      // Internal forced convection:
      pBuilder.addProperty(HeatDB.Res.IntForcedConvection.name()+sideName,
                 HeatDB.Res.IntForcedConvection.descr());

      pBuilder.addProperty(HeatDB.Res.IntForcedConvectionType.name()+sideName,
                 HeatDB.Res.IntForcedConvectionType.descr());
      
      pBuilder.addProperty(HeatDB.Res.IsothermalTube.name()+sideName,
                 HeatDB.Res.IsothermalTube.descr());

      pBuilder.addProperty(HeatDB.Res.NarrowChimneyCircularTube.name()+sideName,
                 HeatDB.Res.NarrowChimneyCircularTube.descr());
    }

    // Internal natural convection:
    pBuilder.addProperty(HeatDB.Res.IntNaturalConvection.name()+sideName,
               HeatDB.Res.IntNaturalConvection.descr());

    pBuilder.addProperty(HeatDB.Res.IntNaturalConvectionType.name()+sideName,
               HeatDB.Res.IntNaturalConvection.descr());

    pBuilder.addProperty(HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName,
               HeatDB.Res.NarrowChimneyParallelPlates.descr());

    // External forced convection:
    pBuilder.addProperty(HeatDB.Res.ExtForcedConvection.name()+sideName,
               HeatDB.Res.ExtForcedConvection.descr());

    pBuilder.addProperty(HeatDB.Res.ExtForcedConvectionType.name()+sideName,
               HeatDB.Res.ExtForcedConvectionType.descr());
    
    pBuilder.addProperty(HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName,
               HeatDB.Res.PlateAveragedTransferCoefficient.descr());

    pBuilder.addProperty(HeatDB.Res.PlateLocalTransferCoefficient.name()+sideName,
               HeatDB.Res.PlateLocalTransferCoefficient.descr());
    
    // User defined heat transfer coefficient:
    pBuilder.addProperty(HeatDB.Res.UserDef.name()+sideName,
               HeatDB.Res.UserDef.descr());

    // External fluid properties:
    pBuilder.addProperty(HeatDB.Res.ExternalFluidType.name()+sideName,
               HeatDB.Res.ExternalFluidType.descr());

    pBuilder.addProperty(HeatDB.Res.Air.name()+sideName,
               HeatDB.Res.Air.descr());

    pBuilder.addProperty(HeatDB.Res.TransformerOil.name()+sideName,
               HeatDB.Res.TransformerOil.descr());

    pBuilder.addProperty(HeatDB.Res.Water.name()+sideName,
               HeatDB.Res.Water.descr());

    // Pressure is declared for all sides but is used only by the Air density expression.
    pBuilder.addVariable(pressureVar);
  }

  
  /**
   * Makes the properties visible depending on the selected options.
   */
  public void defineDependencies(PropertyBuilder pBuilder, AppContext ac)
  {
    // Each call ties the visibility of the first key to the selector named second taking one of
    // the listed values. Here, the natural-convection subtype appears only when the coefficient
    // type is ExtNaturalConvection.
    pBuilder.addVisibility( HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                new String[] { HeatDB.Res.ExtNaturalConvection.name()+sideName },
                false );
    
    // Plate keys must match the ones declared in defineParameters: unsuffixed Up/Down for the
    // unsided feature, a single suffixed key for Upside or Downside, and none for Noside.
    if (sideName.equals(""))
    {
      pBuilder.addVisibility( HeatDB.Res.HorizontalPlateUp.name(),
                  HeatDB.Res.ExtNaturalConvectionType.name(),
                  new String[] { HeatDB.Res.HorizontalPlateUp.name() },
                  false );

      pBuilder.addVisibility( HeatDB.Res.HorizontalPlateDown.name(),
                  HeatDB.Res.ExtNaturalConvectionType.name(),
                  new String[] { HeatDB.Res.HorizontalPlateDown.name() },
                  false );
    }
    else if (!sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.addVisibility( HeatDB.Res.HorizontalPlate.name()+sideName,
                  HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                  new String[] { HeatDB.Res.HorizontalPlate.name()+sideName },
                  false );
    }

    pBuilder.addVisibility( HeatDB.Res.VerticalWall.name()+sideName,
                HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.VerticalWall.name()+sideName },
                false );

    pBuilder.addVisibility( HeatDB.Res.InclinedWall.name()+sideName,
                HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.InclinedWall.name()+sideName },
                false );
    

    // The internal natural subtype appears only for IntNaturalConvection, and its options differ
    // per side in defineOptions.
    pBuilder.addVisibility( HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                new String[] { HeatDB.Res.IntNaturalConvection.name()+sideName },
                false );
   
    pBuilder.addVisibility( HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName,
                HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName },
                false );

    // The circular chimney and all internal forced convection keys exist only for sides other than
    // Noside, matching defineParameters.
    if (!sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.addVisibility( HeatDB.Res.NarrowChimneyCircularTube.name()+sideName,
                  HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                  new String[] { HeatDB.Res.NarrowChimneyCircularTube.name()+sideName },
                  false );

      pBuilder.addVisibility( HeatDB.Res.IntForcedConvectionType.name()+sideName,
                  HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                  new String[] { HeatDB.Res.IntForcedConvection.name()+sideName },
                  false );

      pBuilder.addVisibility( HeatDB.Res.IsothermalTube.name()+sideName,
                  HeatDB.Res.IntForcedConvectionType.name()+sideName,
                  new String[] { HeatDB.Res.IsothermalTube.name()+sideName },
                  false );

      // Tube diameter is registered under two selectors because both the circular chimney and the
      // isothermal tube use it as the characteristic length.
      pBuilder.addVisibility( tubeDiameterVar.name(),
	          HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                  new String[] { HeatDB.Res.NarrowChimneyCircularTube.name()+sideName },
                  false );

      pBuilder.addVisibility( tubeDiameterVar.name(),
	          HeatDB.Res.IntForcedConvectionType.name()+sideName,
                  new String[] { HeatDB.Res.IsothermalTube.name()+sideName },
                  false );
    }
    
    pBuilder.addVisibility(HeatDB.Res.ExtForcedConvectionType.name()+sideName,
               HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
               new String[] {HeatDB.Res.ExtForcedConvection.name()+sideName},
               false );

    pBuilder.addVisibility(HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName,
               HeatDB.Res.ExtForcedConvectionType.name()+sideName,
               new String[] {HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName},
               false );

    pBuilder.addVisibility(HeatDB.Res.PlateLocalTransferCoefficient.name()+sideName,
               HeatDB.Res.ExtForcedConvectionType.name()+sideName,
               new String[] {HeatDB.Res.PlateLocalTransferCoefficient.name()+sideName},
               false );
    
    pBuilder.addVisibility( HeatDB.Res.UserDef.name()+sideName,
                HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                new String[] { HeatDB.Res.UserDef.name()+sideName },
                false);
    
    // Fluid type is shown for every correlation-based coefficient type but not for UserDef. Noside
    // lists three types because it has no internal forced convection.
    if (sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.addVisibility( HeatDB.Res.ExternalFluidType.name()+sideName,
                  HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                  new String[] { HeatDB.Res.ExtNaturalConvection.name()+sideName,
                                 HeatDB.Res.IntNaturalConvection.name()+sideName,
                                 HeatDB.Res.ExtForcedConvection.name()+sideName },
                  false );
    }
    else
    {
      pBuilder.addVisibility( HeatDB.Res.ExternalFluidType.name()+sideName,
                  HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                  new String[] { HeatDB.Res.ExtNaturalConvection.name()+sideName,
                                 HeatDB.Res.IntNaturalConvection.name()+sideName,
                                 HeatDB.Res.ExtForcedConvection.name()+sideName,
                                 HeatDB.Res.IntForcedConvection.name()+sideName  },
                  false );
    }

    pBuilder.addVisibility( HeatDB.Res.Air.name()+sideName,
                HeatDB.Res.ExternalFluidType.name()+sideName,
                new String[] { HeatDB.Res.Air.name()+sideName },
                false );

    pBuilder.addVisibility( HeatDB.Res.Water.name()+sideName,
                HeatDB.Res.ExternalFluidType.name()+sideName,
                new String[] { HeatDB.Res.Water.name()+sideName },
                false );

    pBuilder.addVisibility( HeatDB.Res.TransformerOil.name()+sideName,
                HeatDB.Res.ExternalFluidType.name()+sideName,
                new String[] { HeatDB.Res.TransformerOil.name()+sideName },
                false );

    // Pressure is shown only for Air, because the Air density in fluidProperty is the only
    // expression that reads it.
    pBuilder.addVisibility( pressureVar.name(),
                HeatDB.Res.ExternalFluidType.name()+sideName,
                new String[] { HeatDB.Res.Air.name()+sideName },
                false );

    // Wall length serves both the vertical and inclined wall, so it is registered twice; the tilt
    // angle is shown only for the inclined wall.
    pBuilder.addVisibility( wallLengthVar.name(),
		HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.VerticalWall.name()+sideName },
                false );
    
    pBuilder.addVisibility( wallLengthVar.name(),
		HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.InclinedWall.name()+sideName },
                false );
    
    pBuilder.addVisibility( tiltAngleVar.name(),
		HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.InclinedWall.name()+sideName },
                false );

    // The plate diameter follows whichever plate keys this side declared.
    if (sideName.equals(""))
    {
      pBuilder.addVisibility( diameterVar.name(),
                  HeatDB.Res.ExtNaturalConvectionType.name(),
                  new String[] { HeatDB.Res.HorizontalPlateUp.name() },
                  false );

      pBuilder.addVisibility( diameterVar.name(),
                  HeatDB.Res.ExtNaturalConvectionType.name(),
                  new String[] { HeatDB.Res.HorizontalPlateDown.name() },
                  false );
    }
    else
    {
      pBuilder.addVisibility( diameterVar.name(),
                  HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                  new String[] { HeatDB.Res.HorizontalPlate.name()+sideName },
                  false );
    }

    pBuilder.addVisibility( distanceVar.name(),
	        HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName },
                false );

    // Chimney height applies to both chimney geometries.
    pBuilder.addVisibility( chimneyHeightVar.name(),
	        HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                new String[] { HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName,
                               HeatDB.Res.NarrowChimneyCircularTube.name()+sideName },
                false );

    // Plate length is shown for the averaged coefficient, and the plate x position for the local
    // one.
    pBuilder.addVisibility( plateLengthVar.name(),
	        HeatDB.Res.ExtForcedConvectionType.name()+sideName,
                new String[] { HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName },
                false );

    // External velocity feeds the Reynolds number, so it is shown for both forced convection
    // types.
    pBuilder.addVisibility( externalVelocityVar.name(),
	        HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                new String[] { HeatDB.Res.ExtForcedConvection.name()+sideName,
                               HeatDB.Res.IntForcedConvection.name()+sideName },
                false );

    pBuilder.addVisibility(plateXVar.name(),
	       HeatDB.Res.ExtForcedConvectionType.name()+sideName,
                new String[] { HeatDB.Res.PlateLocalTransferCoefficient.name()+sideName },
               false );
  }


  /**
   * Sets the initially selected options and default values.
   */
  public void setDefaults( PropertyBuilder pBuilder, AppContext ac ) throws FlException
  {
    // The coefficient defaults to UserDef, which needs no fluid properties or geometry.
    pBuilder.setDefault(HeatDB.Res.HeatTransferCoefficientType.name()+sideName,
                        HeatDB.Res.UserDef.name()+sideName);
    pBuilder.setDefault(HeatDB.Res.ExtNaturalConvectionType.name()+sideName,
                        HeatDB.Res.VerticalWall.name()+sideName);
    pBuilder.setDefault(HeatDB.Res.IntNaturalConvectionType.name()+sideName,
                        HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName);
    pBuilder.setDefault(HeatDB.Res.ExtForcedConvectionType.name()+sideName,
                        HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName);
    // Noside has no internal forced convection selector, so no default is set for it.
    if (!sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.setDefault(HeatDB.Res.IntForcedConvectionType.name()+sideName,
                          HeatDB.Res.IsothermalTube.name()+sideName);
    }
    pBuilder.setDefault(HeatDB.Res.ExternalFluidType.name()+sideName,
                        HeatDB.Res.Air.name()+sideName);
    // Defaults are unit-annotated strings: pressure 1[atm] and external temperature 293.15[K].
    pBuilder.setDefault(pressureVar.name(), "1[atm]");
    pBuilder.setDefault(textVar.name(), "293.15[K]");
  }


  /**
   * No property groups are defined.
   */
  public void defineGroups( PropertyBuilder pBuilder, AppContext ac ) throws FlException
  {
  }
    

  /**
   * Defines the option lists of the selection properties.
   */
  public void defineOptions( PropertyBuilder pBuilder, AppContext ac ) throws FlException
  {
    // Row 0 of each option table holds the suffixed keys and row 1 the unsuffixed descriptions,
    // aligned by index. Noside omits IntForcedConvection here.
    if (sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.setOptions(HeatDB.Res.HeatTransferCoefficientType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.ExtNaturalConvection.name()+sideName,
                     HeatDB.Res.IntNaturalConvection.name()+sideName,
                     HeatDB.Res.ExtForcedConvection.name()+sideName,
                     HeatDB.Res.UserDef.name()+sideName},
                   { HeatDB.Res.ExtNaturalConvection.descr(), 
                     HeatDB.Res.IntNaturalConvection.descr(), 
                     HeatDB.Res.ExtForcedConvection.descr(),
                     HeatDB.Res.UserDef.descr() }
              } );
    }
    else
    {
      pBuilder.setOptions(HeatDB.Res.HeatTransferCoefficientType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.ExtNaturalConvection.name()+sideName,
                     HeatDB.Res.IntNaturalConvection.name()+sideName,
                     HeatDB.Res.ExtForcedConvection.name()+sideName,
		     HeatDB.Res.IntForcedConvection.name()+sideName,
                     HeatDB.Res.UserDef.name()+sideName},
                   { HeatDB.Res.ExtNaturalConvection.descr(), 
                     HeatDB.Res.IntNaturalConvection.descr(), 
		     HeatDB.Res.ExtForcedConvection.descr(),
		     HeatDB.Res.IntForcedConvection.descr(),
                     HeatDB.Res.UserDef.descr() }
                } );
    }

    // The unsided feature offers four external natural options, Noside two, and sided features
    // three.
    if (sideName.equals(""))
    {
      pBuilder.setOptions(HeatDB.Res.ExtNaturalConvectionType.name(), 
                 new String[][] 
                 {
                   { HeatDB.Res.VerticalWall.name()+sideName,
                     HeatDB.Res.InclinedWall.name()+sideName,
                     HeatDB.Res.HorizontalPlateUp.name(),
                     HeatDB.Res.HorizontalPlateDown.name() },
                     { HeatDB.Res.VerticalWall.descr(), 
                       HeatDB.Res.InclinedWall.descr(),
                       HeatDB.Res.HorizontalPlateUp.descr(),
                       HeatDB.Res.HorizontalPlateDown.descr() }
                 }
                 );
    }
    else if (sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.setOptions(HeatDB.Res.ExtNaturalConvectionType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.VerticalWall.name()+sideName,
                     HeatDB.Res.InclinedWall.name()+sideName },
                     { HeatDB.Res.VerticalWall.descr(), 
                       HeatDB.Res.InclinedWall.descr() }
                 }
                 );
    }
    else
    {
      pBuilder.setOptions(HeatDB.Res.ExtNaturalConvectionType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.VerticalWall.name()+sideName,
                     HeatDB.Res.InclinedWall.name()+sideName, 
                     HeatDB.Res.HorizontalPlate.name()+sideName },
                     { HeatDB.Res.VerticalWall.descr(), 
                       HeatDB.Res.InclinedWall.descr(), 
                       HeatDB.Res.HorizontalPlate.descr() }
                 }
                 );
    }
    // Noside offers only the parallel-plate chimney; other sides add the circular tube.
    if (sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.setOptions(HeatDB.Res.IntNaturalConvectionType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName },
                     { HeatDB.Res.NarrowChimneyParallelPlates.descr() }
                 }
                 );
    }
    else
    {
      pBuilder.setOptions(HeatDB.Res.IntNaturalConvectionType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName,
                     HeatDB.Res.NarrowChimneyCircularTube.name()+sideName },
                     { HeatDB.Res.NarrowChimneyParallelPlates.descr(),
                       HeatDB.Res.NarrowChimneyCircularTube.descr() }
                 }
                 );
    }
    
    pBuilder.setOptions(HeatDB.Res.ExtForcedConvectionType.name()+sideName, 
               new String[][] 
               {
                 { HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName,
                   HeatDB.Res.PlateLocalTransferCoefficient.name()+sideName },
                 { HeatDB.Res.PlateAveragedTransferCoefficient.descr(),
                   HeatDB.Res.PlateLocalTransferCoefficient.descr() }
               }
               );
    
    // The isothermal tube is the only internal forced option, and Noside does not offer it.
    if (!sideName.equals(HeatDB.Res.Noside.name()))
    {
      pBuilder.setOptions(HeatDB.Res.IntForcedConvectionType.name()+sideName, 
                 new String[][] 
                 {
                   { HeatDB.Res.IsothermalTube.name()+sideName },
                     { HeatDB.Res.IsothermalTube.descr() }
                 }
                 );
    }
    
    pBuilder.setOptions(HeatDB.Res.ExternalFluidType.name()+sideName, 
               new String[][] 
               {
                 { HeatDB.Res.Air.name()+sideName,
                   HeatDB.Res.TransformerOil.name()+sideName,
                   HeatDB.Res.Water.name()+sideName },
                 { HeatDB.Res.Air.descr(),
                   HeatDB.Res.TransformerOil.descr(),
                   HeatDB.Res.Water.descr() }
               }
               );
  }

  
  /**
   * Defines the fluid properties, the characteristic numbers, the heat
   * transfer coefficient and the convective heat flux.
   */
   public void defineVariables( Appl2Model mAppl, AppContext ac, PhysicsFeature pf )  throws FlException
 {
    // The stages run in order because each feeds the next: fluid properties, then characteristic
    // length and number, then correlation, then h, then flux. The suffix matches the one
    // defineEquations uses to read h back.
    String suffix = new StringBuilder().append("_").append(pf.tag()).toString();
    VariableRef Tref = mAppl.getDependentVariable(PhysicalQuantityID.TEMPERATURE);
    VariableInfo vinfo = mAppl.newVariableInfo().doPlot(false);
    Expression Text = mAppl.getPropertyVariable(textVar.name(), 0, suffix, pf, 
                               new VariableInfo[] { vinfo.copy() } );
    Expression hexpr = null;
    // Film temperature is the mean of wall and external temperature. For example, T=353.15 and
    // Text=293.15 give 323.15.
    Expression Tfilm = Tref.plus(Text).divideValue("2");

    //fluid properties
    Expression rhoexpr = null, rhoTexpr = null, cexpr = null, nuexpr = null, lambdaexpr = null;
    // Fluid properties are built only when the fluid selector is active. Otherwise rho, c, mu and
    // k stay null for the correlations below.
    if (pf.isActive(HeatDB.Res.ExternalFluidType.name()+sideName))
    {
      Expression rhoFilm = fluidProperty( mAppl, pf, PhysicalQuantityID.DENSITY, Tfilm);
      // All properties are taken at the film temperature except this density, which is taken at
      // the wall temperature T and fills the second slot of rayleighNumber.
      Expression rhoT = fluidProperty( mAppl, pf, PhysicalQuantityID.DENSITY, Tref);
      Expression cFilm = fluidProperty( mAppl, pf, PhysicalQuantityID.HEATCAPACITY, Tfilm);
      Expression nuFilm = fluidProperty( mAppl, pf, PhysicalQuantityID.DYNAMICVISCOSITY, Tfilm); 
      Expression lambdaFilm = fluidProperty( mAppl, pf, PhysicalQuantityID.THERMALCONDUCTIVITY, Tfilm);
      
      rhoexpr = mAppl.defineFeatureVariable(HeatDB.Var.rhoExtFluid, suffix, rhoFilm, selectionOf(ac, pf), 
				 new VariableInfo[] { vinfo.copy() });

      rhoTexpr = mAppl.defineFeatureVariable(HeatDB.Var.rhoExtFluid_T, suffix, rhoT, selectionOf(ac, pf),
				 new VariableInfo[] { vinfo.copy() });
      
      cexpr = mAppl.defineFeatureVariable(HeatDB.Var.CExtFluid, suffix, cFilm, selectionOf(ac, pf),
				 new VariableInfo[] { vinfo.copy() });

      lambdaexpr = mAppl.defineFeatureVariable(HeatDB.Var.kExtFluid, suffix, lambdaFilm, selectionOf(ac, pf),
				 new VariableInfo[] { vinfo.copy() });

      // nuexpr holds dynamic viscosity and is used as such in the Reynolds, Prandtl and Rayleigh
      // numbers.
      nuexpr = mAppl.defineFeatureVariable(HeatDB.Var.muExtFluid, suffix, nuFilm, selectionOf(ac, pf),
				 new VariableInfo[] { vinfo.copy() });
    }

    //characteristic number

    Expression num = new Expression("0");
    Expression g = mAppl.getConstant(PhysicalConstantID.ACCELERATION_OF_GRAVITY);
    Expression L = null, characteristicexpr = null, Pr = null;

    // characteristic length
    if (pf.isActive( wallLengthVar.name()) )
    {
      // The first active length in this chain becomes L: wall length, plate diameter, chimney gap,
      // tube diameter, plate length, then plate x. For the local plate option L is therefore the x
      // position.
      L = mAppl.getProperty(wallLengthVar.name(), pf);
    }
    else if (pf.isActive( diameterVar.name()) )
    {
      L = mAppl.getProperty(diameterVar.name(), pf);
    }
    else if (pf.isActive( distanceVar.name()) )
    {
      L = mAppl.getProperty(distanceVar.name(), pf);
    }
    //"Isothermal Tube List"
    else if (pf.isActive( tubeDiameterVar.name()) )
    {
      L = mAppl.getProperty(tubeDiameterVar.name(), pf);
    }
    // "plate properties list"
    else if (pf.isActive( plateLengthVar.name() ) )
    {
      L = mAppl.getProperty(plateLengthVar.name(), pf);
    }
    else if (pf.isActive( plateXVar.name() ) )
    {
      L = mAppl.getProperty(plateXVar.name(), pf);
    }

    
    // With neither natural subtype active, forced convection defines Re and Pr. Otherwise Ra is
    // defined. UserDef alone leaves characteristicexpr null.
    if ( !pf.isActive( HeatDB.Res.ExtNaturalConvectionType.name()+sideName ) &&
         !pf.isActive( HeatDB.Res.IntNaturalConvectionType.name()+sideName ) )
    {
      if ( pf.isActive( HeatDB.Res.ExtForcedConvectionType.name()+sideName ) ||
           pf.isActive( HeatDB.Res.IntForcedConvectionType.name()+sideName ) )
      {
        // Re = rho*U*L/mu, with density and viscosity at the film temperature.
        Expression expr = reynoldsNumber( rhoexpr, mAppl.getProperty(externalVelocityVar.name(), pf), L, nuexpr);     
        characteristicexpr = mAppl.defineFeatureVariable(HeatDB.Var.Re, suffix, expr, selectionOf(ac, pf),
				       new VariableInfo[] { } );
        expr = prandtlNumber( nuexpr, cexpr, lambdaexpr);
        Pr = mAppl.defineFeatureVariable(HeatDB.Var.Pr, suffix, expr, selectionOf(ac, pf),
				       new VariableInfo[] { } );
      }
    }
    else
    {
      // Arguments fill rayleighNumber as g, rho(T), rho(film), c, k, mu, L, T, T, Text and Tfilm,
      // in that order.
      Expression expr = rayleighNumber( g, rhoTexpr, rhoexpr, cexpr, lambdaexpr, nuexpr, L, Tref, Tref, Text, Tfilm);
      characteristicexpr = mAppl.defineFeatureVariable(HeatDB.Var.Ra, suffix, expr, selectionOf(ac, pf),
				 new VariableInfo[] { } );
    }

    //heat transfer coefficient default:

    Expression Nu0var = new Expression("0");
    Expression Nu1var = new Expression("0");

    //heat transfer coefficient 
    ////external natural convection
    if ( pf.isActive( HeatDB.Res.VerticalWall.name()+sideName ) ||
	 pf.isActive( HeatDB.Res.InclinedWall.name()+sideName ) )
    {
      Expression alphaexpr;
      // A vertical wall pins the tilt variable to 0, so the cosine factor in laminarWall is 1. An
      // inclined wall reads the user angle.
      if ( pf.isActive( HeatDB.Res.VerticalWall.name()+sideName ) )
      {
        alphaexpr = mAppl.assignVariable(tiltAngleVar, new Expression("0"), selectionOf(ac, pf));
      }
      else
      {
	alphaexpr = mAppl.getPropertyWithInfo(tiltAngleVar.name(), pf , mAppl.newVariableInfo().doPlot(false));
      }
      // Each later matching block overwrites num, and it stays 0 if none match. Here the wall
      // correlations switch at 10^9 with 10^8 as the flc1hs second argument.
      num = blendCorrelations( characteristicexpr, laminarWall(lambdaexpr, L, characteristicexpr, alphaexpr,
						 nuexpr, cexpr ),
		                 turbulentWall(lambdaexpr, L, characteristicexpr, nuexpr, cexpr ), 9); 
    }
      
    if ( pf.isActive( HeatDB.Res.HorizontalPlate.name()+sideName ) ||
	 pf.isActive( HeatDB.Res.HorizontalPlateUp.name() ) ||
	 pf.isActive( HeatDB.Res.HorizontalPlateDown.name() ) )
    {
      // The upward-facing plate blends its two ranges at 10^7, while plateDown is a single
      // expression.
      Expression temp = blendCorrelations( characteristicexpr, plateUpLaminar(characteristicexpr),
                                           plateUpTurbulent(characteristicexpr), 7 );
      Expression hexpr2 = plateDown( characteristicexpr );
      // On Upside, or with the unsided up plate, a wall hotter than Text uses the upward blend and
      // otherwise uses plateDown. Downside and the down plate reverse the pair.
      if (  sideName.equals( HeatDB.Res.Upside.name() ) ||
	    pf.isActive( HeatDB.Res.HorizontalPlateUp.name() ) )
      {
	num = horizontalPlate(lambdaexpr, L, Tref, Text, temp, hexpr2);
      }
      else
      {
        if (  sideName.equals( HeatDB.Res.Downside.name() ) ||
	      pf.isActive( HeatDB.Res.HorizontalPlateDown.name() ) )
        {
	  num = horizontalPlate(lambdaexpr, L, Tref, Text, hexpr2, temp);
        }
      }
    }

    // Internal natural convection.
    if (  pf.isActive( HeatDB.Res.NarrowChimneyParallelPlates.name()+sideName ) )
    {
      // Chimney correlations use the chimney height as their length scale, while L (the gap or
      // tube diameter) enters only through Ra.
      Expression Hcexpr = mAppl.getProperty(chimneyHeightVar.name(), pf);
      Expression expr = parallelPlateChimney(lambdaexpr, Hcexpr, characteristicexpr);
      num = expr;
    }

    if (  pf.isActive( HeatDB.Res.NarrowChimneyCircularTube.name()+sideName ) )
    {
      Expression Hcexpr = mAppl.getProperty(chimneyHeightVar.name(), pf);
      Expression expr = circularTubeChimney(lambdaexpr, Hcexpr, characteristicexpr );
      num = expr;
    }

    //external forced convection
    if (  pf.isActive( HeatDB.Res.PlateAveragedTransferCoefficient.name()+sideName ) )
    { 
      // Averaged plate correlations switch at 6*10^5 (A=5, B=6), with 10^4 as the second argument.
      Expression expr1 = laminarPlateAveraged(lambdaexpr, L, Pr, characteristicexpr);
      Expression expr2 = turbulentPlateAveraged(lambdaexpr, L, Pr, characteristicexpr);
      num = blendCorrelations(characteristicexpr, expr1, expr2, 5, 6); 
    }

    if (  pf.isActive( HeatDB.Res.PlateLocalTransferCoefficient.name()+sideName ) )
    {
      // The local position is read again here so the x-dependent correlations get it directly.
      Expression x = mAppl.getProperty(plateXVar.name(), pf);
      Expression expr1 = laminarPlateLocal(lambdaexpr, x, Pr, characteristicexpr);
      Expression expr2 = turbulentPlateLocal(lambdaexpr,  x, Pr, characteristicexpr);
      num = blendCorrelations(characteristicexpr, expr1, expr2, 5, 6); 
    }

    //internal forced convection
    if (  pf.isActive( HeatDB.Res.IsothermalTube.name()+sideName ) ) 
    { 
      // Viscosity at the wall temperature supplies the denominator of the viscosity ratio in
      // turbulentTube.
      Expression nuT = fluidProperty( mAppl, pf, PhysicalQuantityID.DYNAMICVISCOSITY, Tref);
      Expression expr1 = laminarTube(lambdaexpr, L);
      Expression expr2 = turbulentTube(lambdaexpr, L, characteristicexpr, nuexpr, nuT, Pr, Tref, Text);
      // The tube correlations switch at 2600 (10^3 * 2.6), with 100 as the second argument.
      num = blendCorrelations(characteristicexpr, expr1, expr2, 3, 2.6); 
    }

    //user defined heat transfer coefficient
    if ( pf.isActive( HeatDB.Res.UserDef.name()+sideName ) )
    {
      // UserDef reads h straight from the user property and ignores num. Either way, h is plotted.
      hexpr = mAppl.getPropertyVariable(heatCoeffVar.name(), 0, suffix, pf, 
                               new VariableInfo[] { mAppl.newVariableInfo().doPlot(true) } );
    }
    else
    {      
      // The computed coefficient is wrapped in nojac before it is defined as the feature's h
      // variable.
      Expression htemp = num.applyFunction("nojac");
      hexpr = mAppl.defineFeatureVariable(heatCoeffVar, suffix, htemp, selectionOf(ac, pf),
                               new VariableInfo[] { mAppl.newVariableInfo().doPlot(true) } );
    }

    // dz and Pc default to 1, so an inactive scaling leaves the flux unchanged. The presence check
    // is the same as in defineEquations.
    Expression dzexpr = new Expression("1");
    if( ac.getProp(HeatDB.Var.dz.name()) != null &&
        ac.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name()))
    {
      dzexpr = mAppl.getVariable(HeatDB.Var.dz);
    }
    
    Expression Pcexpr = new Expression("1");
    if ( ac.getProp(HeatDB.Var.Pc.name()) != null &&
        ac.getModelApplProp(HeatDB.Var.Pc.name()).isActive(HeatDB.Var.Pc.name()))
    {
      Pcexpr = mAppl.getVariable(HeatDB.Var.Pc);
    }

    // h*(Text − T), which each side assigns to its own flux variable below.
    Expression fluxexpr = new Expression( hexpr.multiply( Text.minus(Tref) ) );
    
    // Upside, Downside and Noside assign ccflux_u, ccflux_d and ccflux_z with the sign kept. The
    // remaining case negates first. With h=10, T=353.15, Text=293.15 and dz=Pc=1, ccflux_u is −600
    // while ccflux is 600.
    if( sideName.equals( HeatDB.Res.Upside.name() ) )
    {
      mAppl.assignVariable( HeatDB.Var.ccflux_u, fluxexpr.multiply(dzexpr).multiply(Pcexpr),
	       selectionOf(ac, pf), new Appl2Model.VarAssign[] {Appl2Model.VarAssign.FLUX} );
    }
    else if( sideName.equals( HeatDB.Res.Downside.name() ) )
    {
      mAppl.assignVariable( HeatDB.Var.ccflux_d, fluxexpr.multiply(dzexpr).multiply(Pcexpr),
	       selectionOf(ac, pf), new Appl2Model.VarAssign[] {Appl2Model.VarAssign.FLUX} );
    }
    else if( sideName.equals( HeatDB.Res.Noside.name() ) )
    {
      mAppl.assignVariable( HeatDB.Var.ccflux_z, fluxexpr.multiply(dzexpr).multiply(Pcexpr),
	       selectionOf(ac, pf), new Appl2Model.VarAssign[] {Appl2Model.VarAssign.FLUX} );
    }
    else
    {
      fluxexpr = fluxexpr.negate();
      mAppl.assignVariable( HeatDB.Var.ccflux, fluxexpr.multiply(dzexpr).multiply(Pcexpr),
	       selectionOf(ac, pf), new Appl2Model.VarAssign[] {Appl2Model.VarAssign.FLUX} );
    }
 }

  /**
   * heat transfer coefficient correlation with correlation blending.
   */
  protected Expression blendCorrelations( Expression xexpr, Expression expr1, Expression expr2, int A, double... B)
  {
    // Without B the threshold multiplier is 1. Only B[0] is read.
    if (B.length==0)
    {
      B = new double[] { 1 };
    }
    // The switch point is 10^A * B[0]. For example, A=5 and B={6} give 600000.
    Expression expr0 = new Expression("10").powerValue(Integer.toString(A)).multiplyValue(Double.toString(B[0]));
    // A1 is positive below the switch point and A2 above it, so flc1hs of each weights expr1 on
    // the low side and expr2 on the high side.
    Expression A1 = expr0.minus(xexpr);
    Expression A2 = xexpr.minus(expr0);
    // The second flc1hs argument is 10^(A−1), which is 10^4 for A=5.
    expr0 = new Expression("10").powerValue(Integer.toString(A-1));
    A1 = ExprUtil.call("flc1hs", new Expression[] {A1, expr0});
    A2 = ExprUtil.call("flc1hs", new Expression[] {A2, expr0});
    A1 = A1.multiply(expr1);
    A2 = A2.multiply(expr2);
    return A1.plus(A2);
  }

  /**
   * Temperature dependent property of the selected external fluid.
   */
  protected Expression fluidProperty(Appl2Model mAppl, PhysicsFeature pf, IPhysicalQuantity PQID, Expression xexpr)
  {
    // Ai and Ti stay null unless a fluid branch sets them. Fluids are tested in the order Air,
    // Water, TransformerOil, so a later active fluid overwrites an earlier one. Each test accepts
    // either the suffixed or the plain key.
    String[][] Ai = null;
    String[] Ti = null;

    //Air:

    if ( pf.isActive(HeatDB.Res.Air.name()+sideName) ||
	 pf.isActive(HeatDB.Res.Air.name()) )
    {
      //Density 
      if ( PQID.hasSameID(PhysicalQuantityID.DENSITY) )
      {
	Expression pDum;
	// In a model whose maximum space dimension is 1, pressure comes from the unsuffixed pA
	// property rather than from the side's pressure variable.
	if (mAppl.getPhysicsInterface().getApp().getSDimMax() == 1)
	{
	  pDum = mAppl.getProperty(HeatDB.Var.pA.name(), pf);
	}
	else
	{
	  pDum = mAppl.getProperty(pressureVar.name(), pf);
	}
        // Air density is a fixed ratio times pressure divided by the given temperature. It is
        // returned directly and bypasses the polynomial tables.
        Expression fluidexpr = new Expression("0.02897/8.314").multiply(pDum).divide(xexpr);
        return fluidexpr;
      }
      
      //HeatCapacity 
      if ( PQID.hasSameID(PhysicalQuantityID.HEATCAPACITY) )
      {
	// Each remaining property sets a temperature range in Ti and a coefficient list per piece in
	// Ai, in the { exponent, value, ... } layout that piecewisePolynomial reads.
	Ti = new String[] {"200", "1600"};
	Ai = new String[][] { {"0", "1.04763657E+03", "1", "-3.72589265E-01",
			       "2", "9.45304214E-04", "3", "-6.02409443E-07", "4", "1.28589610E-10" } };
      }
    
      //DynamicViscosity
      if ( PQID.hasSameID(PhysicalQuantityID.DYNAMICVISCOSITY) )
      {
	Ti = new String[] {"200", "1600"};
	Ai = new String[][] { {"0", "-8.38278000E-07", "1", "8.35717342E-08",
			       "2", "-7.69429583E-11", "3", "4.64372660E-14", "4", "-1.06585607E-17" } };
      }
      //ThermalConductivity 
      if ( PQID.hasSameID(PhysicalQuantityID.THERMALCONDUCTIVITY) )
      {
	Ti = new String[] {"200", "1600"};
	Ai = new String[][] { {"0", "-2.27583562E-03", "1", "1.15480022E-04",
			       "2", "-7.90252856E-08", "3", "4.11702505E-11", "4", "-7.43864331E-15" } };
      }
    }

    //Water:
    if ( pf.isActive(HeatDB.Res.Water.name()+sideName) ||
	 pf.isActive(HeatDB.Res.Water.name()) )
    {
      //Density 
      if ( PQID.hasSameID(PhysicalQuantityID.DENSITY) )
      {
	Ti = new String[] {"273.15", "553.75"};
	Ai = new String[][] { {"0", "8.38466135E+02", "1", "1.40050603E+00",
                               "2", "-3.01123760E-03", "3", "3.71822313E-07" } };
      }
    
      //HeatCapacity 
      if ( PQID.hasSameID(PhysicalQuantityID.HEATCAPACITY) )
      {
	Ti = new String[] {"273.15", "553.75"};
	Ai = new String[][] { {"0", "1.20101471E+04", "1", "-8.04072879E+01",
                   "2", "3.09866854E-01", "3", "-5.38186884E-04", "4", "3.62536437E-07" } };
      }
    
      //DynamicViscosity
      if ( PQID.hasSameID(PhysicalQuantityID.DYNAMICVISCOSITY) )
      {
	// Three limits give two pieces that piecewisePolynomial joins at the middle value, here
	// 413.15.
	Ti = new String[] {"273.15", "413.15", "553.75"};
	Ai = new String[][] { 
                               {"0", "1.3799566804E+00", "1", "-2.1224019151E-02",
				"2", "1.3604562827E-04", "3", "-4.6454090319E-07", "4", "8.9042735735E-10",
				"5", "-9.0790692686E-13", "6", "3.8457331488E-16"},
                               {"0", "4.01235783E-03", "1", "-2.10746715E-05",
				"2", "3.85772275E-08", "3", "-2.39730284E-11"}
			    };
      }
      //ThermalConductivity 
      if ( PQID.hasSameID(PhysicalQuantityID.THERMALCONDUCTIVITY) )
      {
	Ti = new String[] {"273.15", "553.75"};
	Ai = new String[][] { {"0", "-8.69083936E-01", "1", "8.94880345E-03",
                               "2", "-1.58366345E-05", "3", "7.97543259E-09" } };
      }
    }
    
    //TransformerOil:
    if ( pf.isActive(HeatDB.Res.TransformerOil.name()+sideName) ||
	 pf.isActive(HeatDB.Res.TransformerOil.name()) )
    {
      //Density 
      if ( PQID.hasSameID(PhysicalQuantityID.DENSITY) )
      {
	Ti = new String[] {"223", "373"};
	Ai = new String[][] 
	     { 
	       {"0", "1.05504607E+03", "1", "-5.81753034E-01", "2", "-6.40531689E-05" }
	     };
      }

      //HeatCapacity 
      if ( PQID.hasSameID(PhysicalQuantityID.HEATCAPACITY) )
      {
	// Two heat capacity pieces, joined at 293.
	Ti = new String[] {"223",  "293", "373"};
	Ai = new String[][] 
             { 
               { "0", "-1.17056380E+05", "1", "1.81676208E+03", "2", "-1.03057860E+01",
		 "3", "2.56691919E-02", "4", "-2.36742424E-05"},
               { "0", "-1.34081491E+04", "1", "1.23044152E+02", "2", "-3.35401786E-01", 
		 "3", "3.12500000E-04" } 
             };
      }

      //DynamicViscosity
      if ( PQID.hasSameID(PhysicalQuantityID.DYNAMICVISCOSITY) )
      {
	// Two viscosity pieces, joined at 273.
	Ti = new String[] {"243",  "273", "373"};
	Ai = new String[][] 
	     { 
	       { "0", "4.49220229E+03", "1", "-6.47408879E+01", "2", "3.49900959E-01",
		 "3", "-8.40477000E-04", "4", "7.57041667E-07"},
	       { "0", "9.14524999E+01", "1", "-1.33227058E+00", "2", "7.77680216E-03",
		 "3", "-2.27271368E-05", "4", "3.32419673E-08", "5", "-1.94631023E-11"}
	     };
      }
      
      //ThermalConductivity 
      if ( PQID.hasSameID(PhysicalQuantityID.THERMALCONDUCTIVITY) )
      {
	// A single linear piece valid from 223 to 373.
	Ti = new String[] {"223", "373"};
	Ai = new String[][] 
             { 
               { "0", "1.34299084E-01", "1", "-8.04973822E-05"}
             };
      }
    }
    
    // Outside the Ti range, piecewisePolynomial holds the end values.
    return piecewisePolynomial(Ai, Ti, xexpr);
  }    

  
  /**
   * create a piecewise polynomial expression, held constant outside the range.
   *
   * @param Ai [][] ( array of arrays containing the coefficients of the polynomials ), 
   *        where Ai[n] =  { 0, A_{n,0}, 1, A_{n,1}, ... }.
   * @param Ti [] ( array containing the range limits and the junction points where the polynomials meet )
   * @param xexpr Expression ( independent variable )
   */
  protected Expression piecewisePolynomial(String[][] Ai, String[] Ti, Expression xexpr)
  {
    // ten is the flc1hs second argument used when joining two pieces; TA and TB are the outer
    // range limits.
    Expression ten = new Expression("10"), expr1 = new Expression("0");
    Expression expr0, A1, A2;
    Expression TA, TB;
    TB = new Expression(Ti[Ti.length-1]);
    TA = new Expression(Ti[0]);
    for (int ii=0; ii<Ai.length; ii++)
    {
      expr0 = new Expression(Ai[ii][1]);
      // Only the values at odd indices are read, and entry 2*jj+1 multiplies x^jj, so the
      // even-index exponent labels are ignored and must run 0,1,2,... For example,
      // {"0","a","1","b","2","c"} gives a + b*x + c*x^2.
      for (int jj=1; jj<Ai[ii].length/2; jj++)
      {
	expr0 = expr0.plus(new Expression(Ai[ii][2*jj+1]).multiply(xexpr.powerValue(Integer.toString(jj))));
      }
      // With two pieces, the first is weighted by flc1hs(Ti[1] − x, 10) and the second by flc1hs(x
      // − Ti[1], 10), and the weighted pieces are summed. Otherwise expr1 is set to this piece's
      // polynomial; the tables here have one or two pieces.
      if (Ai.length==2)
      {
	A1 = (ii==0) ? xexpr.minusValue(Ti[1]).negate() : xexpr.minusValue(Ti[1]);
	expr1 = expr1.plus(ExprUtil.call("flc1hs", new Expression[] {A1, ten}).multiply(expr0));
      }
      else
      {
        expr1 = expr0;
      }
    }
    // value at the upper limit
    A2 = new Expression(Ai[Ai.length-1][1]);
    for (int ii=1; ii<Ai[Ai.length-1].length/2; ii++)
    {
      A2 = A2.plus(new Expression(Ai[Ai.length-1][2*ii+1]).multiply(TB.powerValue(Integer.toString(ii))));
    }
    // value at the lower limit
    expr0 = new Expression(Ai[0][1]);
    for (int ii=1; ii<Ai[0].length/2; ii++)
    {
      expr0 = expr0.plus(new Expression(Ai[0][2*ii+1]).multiply(TA.powerValue(Integer.toString(ii))));
    }
    // Below TA the result is the value at TA, above TB it is the value at TB, and otherwise it is
    // the polynomial. For example, Air heat capacity at 150 returns the value at 200.
    return ExprUtil.call("if", new Expression[] { xexpr.compare("<", TA), expr0,
             ExprUtil.call("if", new Expression[] { xexpr.compare(">", TB), A2, expr1 }) });
  }
  

  /**
   * Rayleigh number.
   */
  protected Expression rayleighNumber(Expression expr1, Expression expr2, Expression expr3,
				   Expression expr4, Expression expr5, Expression expr6, 
				   Expression expr7, Expression expr8, Expression expr9, Expression expr10,
                                   Expression expr11)
  {
    // expr1 is multiplied by the absolute value of subst applied to d(expr2, expr8) with expr8 and
    // expr11. From defineVariables this uses rho(T), T and the film temperature.
    Expression expr = expr1.times(ExprUtil.call("subst", new Expression[] { ExprUtil.call("d", new Expression[] { expr2, expr8 }),
                                                                         new Expression(expr8), expr11 }).applyFunction("abs") );
    // The product is then multiplied by expr3, expr4, |expr9 − expr10| and expr7 cubed. From
    // defineVariables these are rho(film), c, |T − Text| and L^3.
    expr = expr.times( expr3 ).times( expr4 ).times( expr9.minus( expr10 ).applyFunction("abs") ).times( expr7.powerValue("3") );
    // The final divisor is expr5*expr6, which is k*mu from defineVariables.
    expr = expr.divide( expr5.times(expr6) );
    return expr;
  }

  /**
   * Reynolds number.
   */
  protected Expression reynoldsNumber(Expression expr1, Expression expr2, Expression expr3, Expression expr4)
  {
    // Multiplies the first three arguments and divides by the fourth. From defineVariables this
    // gives rho*U*L/mu.
    return expr1.times(expr2).times(expr3).divide(expr4); 
  }

  /**
   * Prandtl number.
   */
  protected Expression prandtlNumber(Expression expr1, Expression expr2, Expression expr3)
  {
    // Returns mu*c/k from the caller's arguments.
    return expr1.times(expr2).divide(expr3); 
  }

  /**
   * vertical and inclined wall expression, laminar range.
   */
  protected Expression laminarWall(Expression lambda, Expression length, Expression ra, Expression tilt, Expression mu, Expression cp)
  {
    // Computes k/L * (0.68 + 0.67*(Ra*cos tilt)^(1/4) / (1 + (0.492*k/(mu*cp))^(9/16))^(4/9)).
    // Here k/(mu*cp) is the reciprocal of prandtlNumber's value.
    Expression expr0 = lambda.divide( length );
    Expression expr1 = new Expression("0.68");
    Expression expr2 = ra.multiply( tilt.applyFunction("cos") ).powerValue("0.25").multiplyValue("0.67");
    Expression expr3 = new Expression("1").plus( lambda.multiplyValue("0.492").divide( mu.times(cp) ).powerValue("9/16" ) ).powerValue("4/9");
    expr2 = expr2.divide(expr3);
    expr1 = expr1.plus( expr2 );
    return expr0.times( expr1 ); 
  }

  /**
   * vertical and inclined wall expression, turbulent range.
   */
  protected Expression turbulentWall(Expression lambda, Expression length, Expression ra, Expression mu, Expression cp)
  {
    // Computes k/L * (0.825 + 0.387*Ra^(1/6) / (1 + (0.492*k/(mu*cp))^(9/16))^(8/27))^2, with no
    // tilt term.
    Expression expr0 = lambda.divide( length );
    Expression expr1 = new Expression("0.825");
    Expression expr2 = ra.powerValue("1/6").multiplyValue("0.387");
    Expression expr3 = new Expression("1").plus( lambda.multiplyValue("0.492").divide( mu.times(cp) ).powerValue("9/16") ).powerValue("8/27");
    expr2 = expr2.divide(expr3);
    expr1 = expr1.plus( expr2 );
    return expr0.times( expr1.powerValue("2") ); 
  }

  
  /**
   * upward facing hot plate, laminar range.
   */
  protected Expression plateUpLaminar(Expression ra)
  {
    // Returns a dimensionless factor only; horizontalPlate supplies the k/L scaling.
    return ra.powerValue("1/4").multiplyValue("0.54");
  }
  
  /**
   * upward facing hot plate, turbulent range.
   */
  protected Expression plateUpTurbulent(Expression ra)
  {
    // Also dimensionless, and scaled by k/L in horizontalPlate.
    return ra.powerValue("1/3").multiplyValue("0.15");
  }
  
  /**
   * downward facing hot plate.
   */
  protected Expression plateDown(Expression ra)
  {
    // Dimensionless like the two above, and used for whichever plate face is on the downward side
    // of the flow.
    return ra.powerValue("1/4").multiplyValue("0.27");
  }
  
  

  /**
   * horizontal plate expression, chosen by the sign of T-Text.
   */
  protected Expression horizontalPlate(Expression lxexpr, Expression Lc, Expression Tref, Expression Text, Expression t1, Expression t2)
  {
    // Multiplies k/Lc by t1 when T > Text and by t2 otherwise, so equal temperatures pick t2.
    Expression expr = lxexpr.divide( Lc );
    expr = expr.times( ExprUtil.call("if", new Expression[] {Tref.compare(">", Text), t1, t2 } ) );
    return expr;
  }

  /**
   * narrow chimney between parallel plates expression.
   */
  protected Expression parallelPlateChimney(Expression lxexpr, Expression Hc, Expression ra)
  {
    // Returns k/Hc * Ra/24, using the chimney height rather than L.
    Expression expr = lxexpr.divide( Hc );
    expr = expr.multiplyValue( "1/24" );
    return expr.times( ra );
  }

  /**
   * narrow chimney in a circular tube expression.
   */
  protected Expression circularTubeChimney(Expression lxexpr, Expression Hc, Expression ra)
  {
    // Same form as the parallel-plate chimney but divided by 128: k/Hc * Ra/128.
    Expression expr = lxexpr.divide( Hc );
    expr = expr.multiplyValue( "1/128" );
    return expr.times( ra );
  }

  /**
   * plate averaged laminar flow expression.
   */
  protected Expression laminarPlateAveraged(Expression lambda, Expression l_d, Expression pr, Expression re)
  {
    // Computes k/L * 0.6774*Pr^(1/3)*Re^(1/2) / (1 + (0.0468/Pr)^(2/3))^(1/4).
    Expression expr = lambda.divide( l_d );
    expr = expr.multiplyValue( "0.6774" );
    expr = expr.multiply( pr.powerValue("1/3") );
    expr = expr.multiply( re.powerValue("0.5") );
    Expression one = new Expression("1");
    expr = expr.divide( one.plus( new Expression("0.0468").divide(pr).powerValue("2/3") ).powerValue("1/4") );
    return expr; 
  }
  
  /**
   * plate averaged turbulent flow expression.
   */
  protected Expression turbulentPlateAveraged(Expression lambda, Expression l_d, Expression pr, Expression re)
  {
    // Computes k/L * Pr^(1/3) * (0.037*Re^(4/5) − 871).
    Expression expr = lambda.divide( l_d );
    expr = expr.multiply( pr.powerValue("1/3") );
    expr = expr.multiply( re.powerValue("4/5").multiplyValue("0.037").minusValue("871") );
    return expr; 
  }

  /**
   * external laminar flows expression, local coefficient.
   */
  protected Expression laminarPlateLocal(Expression lambda, Expression xac, Expression pr, Expression re)
  {
    // The denominator is max(x, sqrt(eps)), so x = 0 does not divide by zero. The result is k/x *
    // 0.332*Pr^(1/3)*Re^(1/2), with Re built from the same x as its length.
    Expression expr = lambda.divide( ExprUtil.call("max", new Expression[]{xac, new Expression("eps").powerValue("0.5") } ) );
    expr = expr.multiplyValue( "0.332" );
    expr = expr.multiply( pr.powerValue("1/3") );
    expr = expr.multiply( re.powerValue("1/2") );
    return expr; 
  }

  /**
   * external turbulent flows expression, local coefficient.
   */
  protected Expression turbulentPlateLocal(Expression lambda, Expression xac, Expression pr, Expression re)
  {
    // Same guarded denominator as the laminar local form, with 0.0296*Pr^(1/3)*Re^(4/5).
    Expression expr = lambda.divide( ExprUtil.call("max", new Expression[]{xac, new Expression("eps").powerValue("0.5") } ) );
    expr = expr.multiplyValue( "0.0296" );
    expr = expr.multiply( pr.powerValue("1/3") );
    expr = expr.multiply( re.powerValue("4/5") );
    return expr; 
  }
  
  /**
   * constant wall temperature laminar flows expression.
   */
  protected Expression laminarTube(Expression lambda, Expression l_d)
  {
    // A constant multiple of k/D with no dependence on Re or Pr.
    return lambda.divide( l_d ).multiplyValue( "3.66" );
  }
  

  /**
   * constant wall temperature turbulent flows expression.
   */
  protected Expression turbulentTube(Expression lambda, Expression l_d, Expression re, Expression mu, Expression muWall,
                                     Expression Pr, Expression Tref, Expression Text)
  {
    // Computes k/D * 0.027*Re^(4/5)*(mu/muWall)^0.14*Pr^n.
    Expression expr = lambda.divide( l_d ); 
    expr = expr.multiplyValue("0.027");
    expr = expr.multiply( re.powerValue("4/5") ); 
    expr = expr.multiply( mu.divide(muWall).powerValue("0.14")); 
    // The Pr exponent n is 0.3 when the wall is colder than Text and 0.4 otherwise.
    Expression T1 = ExprUtil.call("if", new Expression[]{ Tref.compare("<", Text), new Expression("0.3"), new Expression("0.4") });
    expr = expr.multiply( Pr.power(T1) );
    return expr; 
  }

  
  // selection the feature applies to.
  protected Selection selectionOf( AppContext ac, PhysicsFeature pf )
  {
    // Every definition and weak contribution in this class is applied on the feature's own
    // selection returned here.
    return pf.selection();
  }   
    
}
