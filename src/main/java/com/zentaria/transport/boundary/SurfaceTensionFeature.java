package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ModelInputUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * Boundary feature that defines the surface tension coefficient sigma, either user-defined or
 * taken from a liquid-gas or liquid-liquid library.
 */
public class SurfaceTensionFeature implements FeatureHook,PhysicsHook {
	
	/**
	 * Define the surface tension coefficient variable sigma.
	 *
	 * @param m   The Model being worked on.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature to update.
	 */
	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature f) {
		// A user-defined sigma is declared as a variable, and every other choice assigns an
		// expression to sigma instead.
		if(f.isActive(Var.sigma.name())) {
			m.declareVariable(Var.sigma.name(), f, m.varOptions());
		}
		else {
		Expression e = null;
		if(f.isActive(Res.LibraryCoefficientLiquidGas.name())) {
			String feval = f.getString(Res.LibraryCoefficientLiquidGas.name());
			// Temperature comes from the feature's temperature input, and only the liquid-gas
			// library depends on it.
			Expression temp = m.getInputValue(ModelInputUtil.getInput((ParameterContainer)f,
					PhysicalQuantityID.TEMPERATURE, new String[0]), f);
			if(feval.equals(Res.WaterAir.name())) {
				// Quadratic in temperature: at T = 293.15 it gives 0.0977 - 0.0202 - 0.0048, about
				// 0.0727.
				e = temp.powValue("2").timesValue("2.3519705e-7").negate().minus(temp.timesValue("1.63350014e-5")).plusValue("9.77001279e-2");
			} else {
				// A library name matched by none of the branches below keeps both coefficients at
				// zero, so sigma becomes 0.
				Expression p0 = new Expression("0");
				Expression p1 = new Expression("0");
				if(feval.equals(Res.AcetoneAir.name())){
					p0 = new Expression("26.26");
					p1 = new Expression("0.1120");
				} else if(feval.equals(Res.AceticAcidAir.name())){
					p0 = new Expression("29.58");
					p1 = new Expression("0.0994");
				} else if(feval.equals(Res.EthanolAir.name())){
					p0 = new Expression("24.05");
					p1 = new Expression("0.0832");
				} else if(feval.equals(Res.EthyleneGlycolEthylenelGlycolVapor.name())){
					p0 = new Expression("50.21");
					p1 = new Expression("0.089");
				} else if(feval.equals(Res.DiethylEtherAir.name())){
					p0 = new Expression("18.92");
					p1 = new Expression("0.0908");
				} else if(feval.equals(Res.GlycerolAir.name())){
					p0 = new Expression("65.17");
					p1 = new Expression("0.0885");
				} else if(feval.equals(Res.HeptaneNitrogen.name())){
					p0 = new Expression("22.10");
					p1 = new Expression("0.0980");
				} else if(feval.equals(Res.MercuryMercuryVapor.name())){
					p0 = new Expression("490.6");
					p1 = new Expression("0.2049");
				} else if(feval.equals(Res.TolueneAir.name())){
					p0 = new Expression("30.90");
					p1 = new Expression("0.1189");
				} 
				// Linear in the temperature offset by 273.15 and scaled by 1e-3, e.g. acetone at T
				// = 293.15 gives (26.26 - 0.1120*20)*1e-3 = 0.02402.
				e = p0.minus(p1.times(temp.minusValue("273.15"))).timesValue("1e-3");
			}
		} else if(f.isActive(Res.LibraryCoefficientLiquidLiquid.name())) {
			String feval = f.getString(Res.LibraryCoefficientLiquidLiquid.name());
			// Liquid-liquid values are constants with no temperature dependence.
			if(feval.equals(Res.BenzeneWater20.name())){
				e = new Expression("0.0350");
			} else if(feval.equals(Res.CornoilWater20.name())){
				e = new Expression("0.0302");
			} else if(feval.equals(Res.EtherWater20.name())){
				e = new Expression("0.0107");
			} else if(feval.equals(Res.HexaneWater20.name())){
				e = new Expression("0.0511");
			} else if(feval.equals(Res.MercuryWater20.name())){
				e = new Expression("0.375");
			} else if(feval.equals(Res.OlivoilWater20.name())){
				e = new Expression("0.0310");
			} else {
				// An unknown liquid-liquid choice gives sigma 0.
				e = new Expression("0");
			}
		} else {
			// With no library selection active, sigma is 0.
			e = new Expression("0");
		}

		m.assignVariable(Var.sigma, e,f.selection());
		}
	}
	
	/**
	 * Link the properties of this feature to the settings that activate them.
	 *
	 * @param pb  The PropertyBuilder for building all properties on this feature.
	 * @param ctx The Model's AppContext.
	 */
	public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
		// Each library or user value is activated by its own choice of the coefficient selector.
		pb.addActivator(Res.LibraryCoefficientLiquidGas.name(),
				Res.SurfaceTensionCoefficient.name(),
				new String[] { Res.LibraryCoefficientLiquidGas.name() },
				false);
		pb.addActivator(Res.LibraryCoefficientLiquidLiquid.name(),
				Res.SurfaceTensionCoefficient.name(),
				new String[] { Res.LibraryCoefficientLiquidLiquid.name() },
				false);
		pb.addActivator(Var.sigma.name(),
				Res.SurfaceTensionCoefficient.name(),
				new String[] { Res.userdef.name() },
				false);
		// Each activator of the temperature input also activates the model temperature input
		// and is then restricted to the liquid-gas library
		for(ParamActivator pa: pb.getParam(Var.T.name()+VariableDB.ApiRes.inputSuffix).getActivatedBy()){
			ParamActivator pa2 = new ParamActivator(Res.SurfaceTensionCoefficient.name(), new String[]{Res.LibraryCoefficientLiquidGas.name()});
			pb.addParamActivator(ctx, PhysicsDB.Var.modelTemperature.name()+VariableDB.ApiRes.inputSuffix, pa, false);
			pa.addConstraints(new ParamActivator[]{pa2});
		}

	}

	/**
	 * Define the default property values.
	 *
	 * @param pb  The PropertyBuilder for building all properties on this feature.
	 * @param ctx The Model's AppContext.
	 */
	public void setDefaults(PropertyBuilder pb, AppContext ctx) {
		// The default is a user-defined sigma of 7e-2 N/m, and the library defaults apply only
		// when their choice is selected.
		pb.setDefault(Var.sigma.name(), "7e-2[N/m]");
		pb.setDefault(Res.SurfaceTensionCoefficient.name(), Res.userdef.name());
		// Default reasonable values
		pb.setDefault(Res.LibraryCoefficientLiquidGas.name(), Res.WaterAir.name());
		pb.setDefault(Res.LibraryCoefficientLiquidLiquid.name(), Res.BenzeneWater20.name());
	}
	
	/**
	 * No additional property defaults are applied for this feature.
	 *
	 * @param pb  The PropertyBuilder for building all properties on this feature.
	 * @param ctx The Model's AppContext.
	 */
	public void defineGroups(PropertyBuilder pb, AppContext ctx) {
		// Nothing to do here
	}

	/**
	 * Add descriptions of all properties.
	 *
	 * @param pb  The PropertyBuilder for building all properties on this feature.
	 * @param ctx The Model's AppContext.
	 */
	public void defineParameters(PropertyBuilder pb, AppContext ctx) {
		pb.describeVariable(Var.sigma);
		pb.describe(Res.SurfaceTensionCoefficient.name(), Res.SurfaceTensionCoefficient.descr());
		pb.describe(Res.LibraryCoefficientLiquidGas.name(), Res.LibraryCoefficientLiquidGas.descr());
		pb.describe(Res.LibraryCoefficientLiquidLiquid.name(), Res.LibraryCoefficientLiquidLiquid.descr());
	}

	/**
	 * Add selection options for properties that need them.
	 *
	 * @param pb  The PropertyBuilder for building all properties on this feature.
	 * @param ctx The Model's AppContext.
	 */
	public void defineOptions(PropertyBuilder pb, AppContext ctx) {
		// The first row holds names and the second descriptions, and both rows must list the
		// entries in the same order.
		pb.setChoices(Res.SurfaceTensionCoefficient.name(),new String[][]{ 
				{Res.LibraryCoefficientLiquidGas.name(), Res.LibraryCoefficientLiquidLiquid.name(), Res.userdef.name()},
				{Res.LibraryCoefficientLiquidGas.descr(), Res.LibraryCoefficientLiquidLiquid.descr(), Res.userdef.descr()}});
		// Names here must match those compared in defineVariables, or the choice falls through to
		// a sigma of 0.
		pb.setChoices(Res.LibraryCoefficientLiquidGas.name(),new String[][]{
				{Res.AcetoneAir.name(), Res.AceticAcidAir.name(), Res.EthanolAir.name(), Res.EthyleneGlycolEthylenelGlycolVapor.name()
				,Res.DiethylEtherAir.name() , Res.GlycerolAir.name(), Res.HeptaneNitrogen.name(), Res.MercuryMercuryVapor.name()
				,Res.TolueneAir.name(), Res.WaterAir.name()},
				{Res.AcetoneAir.descr(), Res.AceticAcidAir.descr(), Res.EthanolAir.descr(), Res.EthyleneGlycolEthylenelGlycolVapor.descr()
				,Res.DiethylEtherAir.descr() , Res.GlycerolAir.descr(), Res.HeptaneNitrogen.descr(), Res.MercuryMercuryVapor.descr()
				,Res.TolueneAir.descr(), Res.WaterAir.descr()}});
		pb.setChoices(Res.LibraryCoefficientLiquidLiquid.name(),new String[][]{
				{Res.BenzeneWater20.name(), Res.CornoilWater20.name(), Res.EtherWater20.name(), Res.HexaneWater20.name()
				,Res.MercuryWater20.name() , Res.OlivoilWater20.name()},
				{Res.BenzeneWater20.descr(), Res.CornoilWater20.descr(), Res.EtherWater20.descr(), Res.HexaneWater20.descr()
				,Res.MercuryWater20.descr() , Res.OlivoilWater20.descr()}});
	}
}
