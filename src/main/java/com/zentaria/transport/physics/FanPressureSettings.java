/*
 * Sets up the settings model for fan and grill inflow boundaries: which parameters are shown for
 * each choice, their defaults and descriptions, and the values they may take. Each of the four
 * overridden callbacks first calls the InflowBoundaryDefinitions version and then adds fan and
 * grill entries on top. Parameters hang from the BoundaryCondition selector and then from two
 * curve selectors: the fan's is keyed StaticPressureCurve and the grill's is the same key with
 * "Grill" appended. The out-of-plane thickness dz_entr is handled only in planar 2D models, using
 * the same test in three methods.
 */
package com.zentaria.transport.physics;

import static com.zentaria.transport.util.HeatDB.Var.dz_entr;
import static com.zentaria.transport.util.TransportDB.Res.BoundaryCondition;
import static com.zentaria.transport.util.TransportDB.Res.CubicSPline;
import static com.zentaria.transport.util.TransportDB.Res.Fan;
import static com.zentaria.transport.util.TransportDB.Res.FlowRateUnit;
import static com.zentaria.transport.util.TransportDB.Res.Grill;
import static com.zentaria.transport.util.TransportDB.Res.InterpFunctionType;
import static com.zentaria.transport.util.TransportDB.Res.Linear;
import static com.zentaria.transport.util.TransportDB.Res.LinearLoss;
import static com.zentaria.transport.util.TransportDB.Res.PiecewiseCubic;
import static com.zentaria.transport.util.TransportDB.Res.QuadraticLoss;
import static com.zentaria.transport.util.TransportDB.Res.ShallowChannelOutOfPlaneProperty;
import static com.zentaria.transport.util.TransportDB.Res.ShallowChannelProperty;
import static com.zentaria.transport.util.TransportDB.Res.StaticPressureCurve;
import static com.zentaria.transport.util.TransportDB.Res.StaticPressureCurveData;
import static com.zentaria.transport.util.TransportDB.Res.StaticPressureCurveUnit;
import static com.zentaria.transport.util.TransportDB.Res.userdef;
import static com.zentaria.transport.util.TransportDB.Var.V0;
import static com.zentaria.transport.util.TransportDB.Var.V0data;
import static com.zentaria.transport.util.TransportDB.Var.V0fd;
import static com.zentaria.transport.util.TransportDB.Var.ffrf;
import static com.zentaria.transport.util.TransportDB.Var.gfrf;
import static com.zentaria.transport.util.TransportDB.Var.llc;
import static com.zentaria.transport.util.TransportDB.Var.pinput;
import static com.zentaria.transport.util.TransportDB.Var.pnf;
import static com.zentaria.transport.util.TransportDB.Var.qlc;
import static com.zentaria.transport.util.TransportDB.Var.spcd;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IValidValueProvider;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.util.TransportExpressions.UnitValidValueProvider;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.license.LicenseType;

/**
 * Boundary settings for the fan and grill conditions, including their static pressure curves.
 */

public class FanPressureSettings extends InflowBoundaryDefinitions {
	
	/*
	 *	Variables
	 */
	
	@Override
	public void defineDependencies(PropertyBuilder model, AppContext app) {
		// The parent's dependencies are registered first, and everything below adds to them.
		super.defineDependencies(model, app);

		String global = BoundaryCondition.name();
		
		// The thickness applies only to 2D models that are not axisymmetric. setDefaults and
		// defineParameters repeat this test, so dz_entr is defined, defaulted and described
		// together or not at all.
		if((app.getNSDims() == 2) && !app.isAxisymmetric()) {
			if(isShallowChannel(app)) {
				// In shallow-channel mode, dz_entr is also gated by an activator on
				// ShallowChannelProperty with the listed value "0". It still appears only under
				// Fan or Grill.
				ParamActivator[] pa = new ParamActivator[] {
					new ParamActivator(ShallowChannelProperty.name(), new String[]{"0"}, ShallowChannelProperty.name()),
				};
				model.addDependency(dz_entr.name(), global, new String[] {Fan.name(), Grill.name()}, pa, false);
			} else if (isShallowChannelOutOfPlane(app)){
				// The out-of-plane shallow-channel mode uses the same arrangement, keyed on
				// ShallowChannelOutOfPlaneProperty.
				ParamActivator[] pa = new ParamActivator[] {
					new ParamActivator(ShallowChannelOutOfPlaneProperty.name(), new String[]{"0"}, ShallowChannelOutOfPlaneProperty.name()),
				};
				model.addDependency(dz_entr.name(), global, new String[] {Fan.name(), Grill.name()}, pa, false);
			} else {
				// With neither shallow-channel mode, dz_entr depends only on Fan or Grill being
				// selected.
				model.addDependency(dz_entr.name(), global, new String[] {Fan.name(), Grill.name()}, false);				
			}
		}	
		
		// The fan and grill boundary types share the pinput parameter.
		model.addDependency(pinput.name(), global, new String[] {Fan.name(), Grill.name()}, false); 

	    model.addDependency(StaticPressureCurve.name(), global, new String[] {Fan.name()}, false);
	    // The grill curve selector uses its own key, StaticPressureCurve plus "Grill", so its
	    // choice is stored apart from the fan curve. setDefaults, defineParameters and
	    // defineOptions use the same suffixed key, so a rename has to change all four methods.
	    model.addDependency(StaticPressureCurve.name() + "Grill", global, new String[] {Grill.name()}, false);
	    // A Linear fan curve needs pnf and V0fd, which default to 100[Pa] and 0.01 in setDefaults.
	    model.addDependency(pnf.name(), StaticPressureCurve.name(), new String[] {Linear.name()}, false);
	    model.addDependency(V0fd.name(), StaticPressureCurve.name(), new String[] {Linear.name()}, false);
	    // Tabulated curve data brings in the two vectors V0data and spcd, plus the interpolation
	    // type and the units of both columns.
	    model.addDependency(V0data.name(), StaticPressureCurve.name(), new String[] {StaticPressureCurveData.name()}, false);
	    model.addDependency(spcd.name(), StaticPressureCurve.name(), new String[] {StaticPressureCurveData.name()}, false);
	    	    
	    model.addDependency(InterpFunctionType.name(), StaticPressureCurve.name(), new String[] {StaticPressureCurveData.name()}, false);
	    model.addDependency(FlowRateUnit.name(), StaticPressureCurve.name(), new String[] {StaticPressureCurveData.name()}, false);
	    model.addDependency(StaticPressureCurveUnit.name(), StaticPressureCurve.name(), new String[] {StaticPressureCurveData.name()}, false);
	    // A user-defined fan curve uses ffrf.
	    model.addDependency(ffrf.name(), StaticPressureCurve.name(), new String[] {userdef.name()}, false);
	    
	    //Grill
	    model.addDependency(llc.name(),	StaticPressureCurve.name() + "Grill", new String[] {LinearLoss.name()}, false);
	    model.addDependency(qlc.name(),	StaticPressureCurve.name() + "Grill", new String[] {QuadraticLoss.name()}, false);	   
	    // The data-curve parameters are registered again under the grill selector, so they appear
	    // when either curve is set to data. Both curves share the same stored values.
	    model.addDependency(V0data.name(), StaticPressureCurve.name() + "Grill", new String[] {StaticPressureCurveData.name()}, false);  
	    model.addDependency(spcd.name(), StaticPressureCurve.name() + "Grill", new String[] {StaticPressureCurveData.name()}, false);
	    	    
	    model.addDependency(InterpFunctionType.name(), StaticPressureCurve.name() + "Grill", new String[] {StaticPressureCurveData.name()}, false);
	    model.addDependency(FlowRateUnit.name(), StaticPressureCurve.name() + "Grill", new String[] {StaticPressureCurveData.name()}, false);
	    model.addDependency(StaticPressureCurveUnit.name(), StaticPressureCurve.name() + "Grill", new String[] {StaticPressureCurveData.name()}, false);
	    // A user-defined grill curve uses gfrf, which is separate from the fan's ffrf.
	    model.addDependency(gfrf.name(), StaticPressureCurve.name() + "Grill", new String[] {userdef.name()}, false);

	}
	
	@Override
	public void setDefaults(PropertyBuilder model, AppContext app) {
		// The parent's defaults are applied first, so any default set below overrides one of the
		// same name.
		super.setDefaults(model, app);
		if((app.getNSDims() == 2) && !app.isAxisymmetric()) {
			model.setDefault(dz_entr.name(), "1");
		}
		model.setDefault(pnf.name(), "100[Pa]"); 
	    model.setDefault(V0fd.name(), "0.01");
	    model.setDefault(V0data.name(), "0");
	    model.setDefault(spcd.name(), "0");
	    // The fan defaults to Linear and the grill to LinearLoss. Each is the first entry in its
	    // valid-value list in defineOptions.
	    model.setDefault(StaticPressureCurve.name(), Linear.name());
	    model.setDefault(StaticPressureCurve.name() + "Grill", LinearLoss.name());
	    // The fan and grill data curves share one interpolation default.
	    model.setDefault(InterpFunctionType.name(), Linear.name());
	    
		IUnitConverter c = app.getModelApplMode().getConverter();
		// With unit systems on, the default units come from the converter for the V0 dimension and
		// for pressure. Otherwise they are the fixed strings m^3/s and Pa. defineOptions makes the
		// same split for the unit providers.
		if(c.useUnitSystems()) {
			model.setDefault(FlowRateUnit.name(), c.toString(V0.dimension()));
			model.setDefault(StaticPressureCurveUnit.name(), c.toString(PhysicalQuantityID.PRESSURE.fieldName()));
		} else {
			model.setDefault(FlowRateUnit.name(), "m^3/s");
			model.setDefault(StaticPressureCurveUnit.name(), "Pa");
		}
		
	}
	
	@Override
	public void defineParameters(PropertyBuilder model, AppContext app) {
		super.defineParameters(model, app);	
	    model.describe(pinput);
	    model.describe(pnf);
	    model.describe(V0fd);
	    model.describe(ffrf);	    
	    model.describe(llc);
	    model.describe(qlc);
	    model.describe(gfrf);
	    // Both curve selectors share the same description text and differ only in key.
	    model.describe(StaticPressureCurve.name(), StaticPressureCurve.descr());
	    model.describe(StaticPressureCurve.name() + "Grill", StaticPressureCurve.descr());
	    model.describe(InterpFunctionType.name(), InterpFunctionType.descr());    
	    model.describe(FlowRateUnit.name(), FlowRateUnit.descr());
	    model.describe(StaticPressureCurveUnit.name(), StaticPressureCurveUnit.descr());
	    // V0data and spcd are described as vectors. Their default is "0", set in setDefaults.
	    model.describe(V0data.name(), new VectorSpec(0, V0data.descr(), V0data.symbol())); 
	    model.describe(spcd.name(), new VectorSpec(0, spcd.descr(), spcd.symbol()));
	    
	    // dz_entr is described under the same planar 2D test used in defineDependencies and
	    // setDefaults.
	    if((app.getNSDims() == 2) && !app.isAxisymmetric()) {
	    	model.describe(dz_entr);
	    }	    	    
	}
	

	@Override
	public void defineOptions(PropertyBuilder model, AppContext app) {
		super.defineOptions(model, app);
		
		String global = BoundaryCondition.name();
		
		// Fan and Grill are added as boundary types only when turbulence is off. The license
		// requirements below are registered either way.
		if(isTurbulenceOff(app)) {
			model.addValidValues(global, new String[][] {{Fan.name()}, {Fan.descr()}});
			model.addValidValues(global, new String[][] {{Grill.name()}, {Grill.descr()}});
		}
		model.requireLicense(global, Fan.name(), new LicenseType[] {LicenseType.FLUID_FLOW});
		model.requireLicense(global, Grill.name(), new LicenseType[] {LicenseType.FLUID_FLOW});
		
	    // Each valid-value table has two rows, with names first and descriptions second in the
	    // same order. The fan has three curve kinds, and the grill adds QuadraticLoss for four.
	    model.addValidValues(StaticPressureCurve.name(), new String[][] {{Linear.name(),  StaticPressureCurveData.name(), userdef.name()}, {Linear.descr(),  StaticPressureCurveData.descr(), userdef.descr()}});
	    model.addValidValues(StaticPressureCurve.name() + "Grill", new String[][] {{LinearLoss.name(), QuadraticLoss.name(), StaticPressureCurveData.name(), userdef.name()}, {LinearLoss.descr(), QuadraticLoss.descr(), StaticPressureCurveData.descr(), userdef.descr()}});
	    // The three interpolation kinds apply to the tabulated curve of both fan and grill.
	    model.addValidValues(InterpFunctionType.name(), new String[][] {{Linear.name(), PiecewiseCubic.name(), CubicSPline.name()}, {Linear.descr(), PiecewiseCubic.descr(), CubicSPline.descr()}});
	    
		IUnitConverter c = app.getModelApplMode().getConverter();
		if(c.useUnitSystems()) {
			// Each unit provider is built around the same unit string that setDefaults uses as the
			// default, so the default and the offered choices rest on one dimension.
			model.setValidValueProviders(FlowRateUnit.name(), new IValidValueProvider[] {new UnitValidValueProvider(FlowRateUnit.name(),c.toString(V0.dimension()))});
			model.setValidValueProviders(StaticPressureCurveUnit.name(), new IValidValueProvider[] {new UnitValidValueProvider(StaticPressureCurveUnit.name(), c.toString(PhysicalQuantityID.PRESSURE.fieldName()))});
		} else {
			model.setValidValueProviders(FlowRateUnit.name(), new IValidValueProvider[] {new UnitValidValueProvider(FlowRateUnit.name(), "m^3/s")});
			model.setValidValueProviders(StaticPressureCurveUnit.name(), new IValidValueProvider[] {new UnitValidValueProvider(StaticPressureCurveUnit.name(), "Pa")});
		}
		
	   
	}


}
