/*
 * Extends an outflow feature so the boundary-condition selector can also offer a fan, a grill and
 * a vacuum pump, each with its own static pressure curve selector and curve parameters.
 * defineOptions adds the choices, their license requirements and the curve options.
 * defineParameters registers the variables and data vectors, and setDefaults fills in starting
 * values. defineDependencies decides which of these are visible for the current selections. The
 * three curve selectors share one base name: the fan uses it alone, while the grill and vacuum
 * pump append "Grill" and "vp", so these suffixes must match across all four methods. Each
 * override calls the superclass first.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IValidValueProvider;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions.UnitValidValueProvider;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.license.LicenseType;

public class FanBoundaryCondition extends OutflowFeature 
{
    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext context) 
    {
        // The inherited outflow activations are registered first; the ones below are added on top
        // of them.
        super.defineDependencies( pb, context );
        // All fan, grill and vacuum pump parameters hang off this one selector, so each activation
        // names it as the controlling setting.
        String settingName = Res.BoundaryCondition.name();
        // dz_exit exists only in planar 2D models; the same test appears in setDefaults and
        // defineParameters, and all three must agree or dz_exit would be activated without being
        // defined, or the reverse.
        if( context.getNSDims() == 2 && !context.isAxisymmetric() ) {
            if( hasShallowChannel( context ) )
            {
                // With a shallow channel, dz_exit also gets an extra activator on the shallow
                // channel property with value "0", on top of the device choice.
                ParamActivator[ ] activations = {
                    new ParamActivator( Res.ShallowChannelProperty.name(), new String[]{"0"}, Res.ShallowChannelProperty.name() ) };
                pb.addActivation( HeatDB.Var.dz_exit.name(), settingName, new String[]{
                    Res.Fan.name(), Res.Grill.name(), Res.VacuumPump.name() }, activations, false );
            }
            else if( hasShallowChannelOutOfPlane( context ) )
            {
                // Same as the shallow channel branch, but the extra activator watches the
                // out-of-plane shallow channel property.
                ParamActivator[ ] activations = {
                    new ParamActivator( Res.ShallowChannelOutOfPlaneProperty.name(), new String[]{"0"}, Res.ShallowChannelOutOfPlaneProperty.name() ) };
                pb.addActivation( HeatDB.Var.dz_exit.name(), settingName, new String[]{
                    Res.Fan.name(), Res.Grill.name(), Res.VacuumPump.name() }, activations, false );
            }
            else
            {
                // Without either shallow channel variant, the device choice alone controls
                // dz_exit.
                pb.addActivation(HeatDB.Var.dz_exit.name(), settingName, new String[]{
                	Res.Fan.name(), Res.Grill.name(), Res.VacuumPump.name() }, false );
            }
        }
        // pexit is shown for the fan and the grill only; choosing the vacuum pump hides it.
        pb.addActivation( Var.pexit.name(), settingName, new String[] { Res.Fan.name(), Res.Grill.name() }, false );
        // Each device gets its own curve selector, visible only while that device is chosen, so
        // switching devices swaps which curve options are shown.
        pb.addActivation( Res.StaticPressureCurve.name(), settingName, new String[] {
        		Res.Fan.name() }, false );
        pb.addActivation( Res.StaticPressureCurve.name() + "Grill", settingName, new String[] {
        		Res.Grill.name() }, false );
        pb.addActivation( Res.StaticPressureCurve.name() + "vp", settingName, new String[] {
        		Res.VacuumPump.name() }, false );
        //Fan        
        pb.addActivation( Var.pnf.name(), Res.StaticPressureCurve.name(), new String[]{ Res.Linear.name() }, false );
        // The linear fan curve needs pnf and V0fd; the data option instead shows the tabulated
        // vectors, the interpolation type and both unit selectors.
        pb.addActivation( Var.V0fd.name(), Res.StaticPressureCurve.name(), new String[]{ Res.Linear.name() }, false );
        pb.addActivation( Var.V0data.name(), Res.StaticPressureCurve.name(), new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Var.spcd.name(), Res.StaticPressureCurve.name(), new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.InterpFunctionType.name(), Res.StaticPressureCurve.name(), new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.FlowRateUnit.name(), Res.StaticPressureCurve.name(), new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.StaticPressureCurveUnit.name(), Res.StaticPressureCurve.name(), new String[]{ Res.StaticPressureCurveData.name() }, false );
        // The user-defined fan curve shows only ffrf.
        pb.addActivation( Var.ffrf.name(), Res.StaticPressureCurve.name(), new String[] { Res.userdef.name() }, false );
        //Grill
        pb.addActivation( Var.llc.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.LinearLoss.name() }, false );
        // The grill has linear and quadratic loss options instead of a plain linear curve, driven
        // by llc and qlc.
        pb.addActivation( Var.qlc.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.QuadraticLoss.name() }, false );
        // The grill's data option activates the same V0data, spcd and unit keys as the fan, so
        // both devices use one shared set of data parameters.
        pb.addActivation( Var.V0data.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Var.spcd.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.InterpFunctionType.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.FlowRateUnit.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.StaticPressureCurveUnit.name(), Res.StaticPressureCurve.name() + "Grill", new String[]{ Res.StaticPressureCurveData.name() }, false );
        // gfrf is the grill's counterpart of the fan's ffrf.
        pb.addActivation( Var.gfrf.name(), Res.StaticPressureCurve.name() + "Grill", new String[] { Res.userdef.name() }, false );
        //Vacuum Pump
        pb.addActivation( Var.pnf.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.Linear.name() }, false );
        // The vacuum pump mirrors the fan's activations key for key, except that the user-defined
        // option shows vpfrf.
        pb.addActivation( Var.V0fd.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.Linear.name() }, false );
        pb.addActivation( Var.V0data.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Var.spcd.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.InterpFunctionType.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.FlowRateUnit.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Res.StaticPressureCurveUnit.name(), Res.StaticPressureCurve.name() + "vp", new String[]{ Res.StaticPressureCurveData.name() }, false );
        pb.addActivation( Var.vpfrf.name(), Res.StaticPressureCurve.name() + "vp", new String[] { Res.userdef.name() }, false );
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext context)
    {
    	// The superclass defaults are set first, so any key set again below takes the value given
    	// here.
    	super.setDefaults(pb, context);
    	// Same planar 2D test as in defineDependencies, so a default is set only when dz_exit is
    	// defined.
    	if( context.getNSDims() == 2 && !context.isAxisymmetric() ) {
            pb.setDefault( HeatDB.Var.dz_exit.name(), "1" );
        }
        //Fan 
        pb.setDefault( Var.pnf.name(), "100[Pa]" );
        // Unlike pnf, V0fd gets no bracketed unit in its default.
        pb.setDefault( Var.V0fd.name(), "0.01" );
        // The data vectors start with the single value "0".
        pb.setDefault( Var.V0data.name(), "0" );
        pb.setDefault( Var.spcd.name(), "0" );
        // Defaults for the three curve selectors: Linear for the fan and vacuum pump, LinearLoss
        // for the grill. Each must be one of the values registered for that selector in
        // defineOptions.
        pb.setDefault( Res.StaticPressureCurve.name(), Res.Linear.name() );
        //Grill
        pb.setDefault( Res.StaticPressureCurve.name() + "Grill", Res.LinearLoss.name() );
        
        //Vacuum Pump 
        pb.setDefault( Res.StaticPressureCurve.name() + "vp", Res.Linear.name() );
        // There is only one interpolation type setting, shared by all three devices.
        pb.setDefault( Res.InterpFunctionType.name(), Res.Linear.name() );
        IUnitConverter conv;
        conv = context.getModelApplMode().getConverter();
        // Without unit systems the unit defaults are fixed strings and the method returns early.
        // Otherwise they come from the converter. defineOptions branches the same way, so each
        // default matches the valid-value provider built there.
        if( !conv.useUnitSystems() )
        {
            pb.setDefault( Res.FlowRateUnit.name(), "m^3/s" );
            pb.setDefault( Res.StaticPressureCurveUnit.name(), "Pa" );
            return;
        }
        // The flow rate unit is derived from the dimension of V0, and the pressure unit from the
        // pressure quantity.
        pb.setDefault( Res.FlowRateUnit.name(), conv.toString( Var.V0.dimension(), new String[0] ) );
        pb.setDefault( Res.StaticPressureCurveUnit.name(), conv.toString( PhysicalQuantityID.PRESSURE.fieldName() ) );
    }
    
    @Override
    public void defineParameters(PropertyBuilder pb, AppContext context)
    {
    	// Outflow parameters are registered before the device parameters.
    	super.defineParameters(pb, context);
		// These scalars are registered whatever device is chosen; only their visibility depends on
		// the activations.
		pb.addVariable(Var.pexit);
		pb.addVariable(Var.pnf);
		pb.addVariable(Var.V0fd);
		pb.addVariable(Var.ffrf);
		pb.addVariable(Var.vpfrf);
		pb.addVariable(Var.llc);
		pb.addVariable(Var.qlc);
		pb.addVariable(Var.gfrf);
		// The three curve selectors share one description, since each describes the same kind of
		// curve for a different device.
		pb.addDescription(Res.StaticPressureCurve.name(), Res.StaticPressureCurve.descr());
		pb.addDescription(Res.StaticPressureCurve.name() + "Grill", Res.StaticPressureCurve.descr());
		pb.addDescription(Res.StaticPressureCurve.name() + "vp", Res.StaticPressureCurve.descr());
		pb.addDescription(Res.InterpFunctionType.name(), Res.InterpFunctionType.descr());
		pb.addDescription(Res.FlowRateUnit.name(), Res.FlowRateUnit.descr());
		pb.addDescription(Res.StaticPressureCurveUnit.name(), Res.StaticPressureCurveUnit.descr());
		// The tabulated flow rate and pressure data are registered as vectors, not scalar
		// variables.
		pb.addVector(Var.V0data.name(), new VectorSpec( 0, Var.V0data.descr(), Var.V0data.symbol()));
		pb.addVector(Var.spcd.name(), new VectorSpec( 0, Var.spcd.descr(), Var.spcd.symbol()));
		// dz_exit is registered under the same planar 2D test used for its defaults and
		// activations.
		if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
			pb.addVariable(HeatDB.Var.dz_exit);
		}
    }
    
    @Override
    public void defineOptions(PropertyBuilder pb, AppContext context)
    {
        // Outflow options come first, then the device options are added to the same selector.
        super.defineOptions( pb, context );
        String settingName = Res.BoundaryCondition.name();
        // The device choices are offered only when supportsFanConditions allows them.
        if( supportsFanConditions( context ) ) {
            pb.addValues( settingName, new String[][]{{ Res.Fan.name() }, { Res.Fan.descr() }} );
            pb.addValues( settingName, new String[][]{{ Res.Grill.name() }, { Res.Grill.descr() }} );
            pb.addValues( settingName, new String[][]{{ Res.VacuumPump.name() }, { Res.VacuumPump.descr() }} );  
        }
        // License requirements are registered even when the device choices were not added. The
        // vacuum pump lists two license types, while the fan and grill list one.
        pb.requireLicense( settingName, Res.Fan.name(), new LicenseType[] { LicenseType.FLOW_DEVICES } );
        pb.requireLicense( settingName, Res.Grill.name(), new LicenseType[] { LicenseType.FLOW_DEVICES } );
        pb.requireLicense( settingName, Res.VacuumPump.name(), new LicenseType[] { LicenseType.VACUUM_PUMP, LicenseType.VACUUM_SYSTEMS } );  
        //Fan
        pb.addValues( Res.StaticPressureCurve.name(), new String[][] {
                { Res.Linear.name(), Res.StaticPressureCurveData.name(), Res.userdef.name() }, 
                { Res.Linear.descr(), Res.StaticPressureCurveData.descr(), Res.userdef.descr() }
                });
        //Grill
        pb.addValues( Res.StaticPressureCurve.name() + "Grill", new String[][] {
                { Res.LinearLoss.name(), Res.QuadraticLoss.name(), Res.StaticPressureCurveData.name(), Res.userdef.name() }, 
                { Res.LinearLoss.descr(), Res.QuadraticLoss.descr(), Res.StaticPressureCurveData.descr(), Res.userdef.descr() }
                });
        //Vacuum Pump
        pb.addValues( Res.StaticPressureCurve.name() + "vp", new String[][] {
                { Res.Linear.name(), Res.StaticPressureCurveData.name(), Res.userdef.name() }, 
                { Res.Linear.descr(), Res.StaticPressureCurveData.descr(), Res.userdef.descr() }
                });
        //Interpolation Function Type
        pb.addValues( Res.InterpFunctionType.name(), new String[][]{
                { Res.Linear.name(), Res.PiecewiseCubic.name(), Res.CubicSPline.name() }, 
                { Res.Linear.descr(), Res.PiecewiseCubic.descr(), Res.CubicSPline.descr() } } );
        
        IUnitConverter conv;
        conv = context.getModelApplMode().getConverter();
        // Same unit-system branch as in setDefaults. Each unit selector gets a provider built from
        // the same unit string that was used as its default.
        if( !conv.useUnitSystems() )
        {
            pb.addValidValueProviders( Res.FlowRateUnit.name(), new IValidValueProvider[]{ 
                    new UnitValidValueProvider( Res.FlowRateUnit.name(), "m^3/s" ) } );
            pb.addValidValueProviders( Res.StaticPressureCurveUnit.name(), new IValidValueProvider[]{
                    new UnitValidValueProvider( Res.StaticPressureCurveUnit.name(), "Pa" ) } );
            return;
        }
        pb.addValidValueProviders( Res.FlowRateUnit.name(), new IValidValueProvider[] {
        		        new UnitValidValueProvider(
        		        		Res.FlowRateUnit.name(), conv.toString(Var.V0.dimension(), new String[0])) });
        pb.addValidValueProviders( Res.StaticPressureCurveUnit.name(), new IValidValueProvider[] {
        		    	new UnitValidValueProvider(
        		    			Res.StaticPressureCurveUnit.name(), conv.toString(PhysicalQuantityID.PRESSURE.fieldName())) });

    }
}
