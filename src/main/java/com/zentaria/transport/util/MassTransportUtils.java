/*
 * Maps mass-transport settings and physical quantities to mode descriptors, display units,
 * constraint sources and result variable ids, and attaches parameter activators to properties.
 * Each method is static, reading only its arguments, and quantity checks use hasSameID, so the
 * first matching branch decides.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.MassTransportDB.Res;

public class MassTransportUtils {

	/** Get a complete mode descriptor based on convection and migration settings.    */
	public static String describeTransportMode(AppContext app) {
		String trMode = "";
		// A missing convection property counts as 1 and a missing migration property as 0, so an
		// app with neither gets the convection-diffusion descriptor.
		int conv = 
				app.hasProp(Res.Convection.name()) ? 
						app.getModelApplProp(Res.Convection.name()).getParamValue(Res.Convection.name()).getInt() : 
							1;
				int migr = 0;
				if (app.hasProp(Res.Migration.name())) {
					migr = app.getModelApplProp(Res.Migration.name()).getParamValue(Res.Migration.name()).getInt();
				} 

				// Combinations outside these branches, such as conv 0 with migr 2, return the
				// empty string.
				if (conv == 1 && migr == 1)
					trMode = Res.ConvectionDiffusionMigration.descr();
				else if (conv == 0 && migr == 0)
					trMode = Res.Diffusion.descr();
				else if (conv == 1) 
					trMode = Res.ConvectionDiffusion.descr();
				else if (migr == 1)
					trMode = Res.DiffusionMigration.descr();
				return trMode;
	}

	/** Unit to be displayed for the given quantity. */
	public static String getQuantityUnit(IPhysicalQuantity qtt, PhysicsFeature feat) {
		String unit = "1";
		// Mass fraction takes the mass flux unit for the feature; any other unmatched quantity
		// gets m/s.
		if (PhysicalQuantityID.MASSFRACTION.hasSameID(qtt))
			unit = PhysicalQuantityID.MASSFLUX.spec().getUnit(feat);
		else if (PhysicalQuantityID.ELECTRICPOTENTIAL.hasSameID(qtt))
			unit = "A*m^-2*V^-1";
		else unit = "m/s";
		return unit;
	}


	public static Res getConstraintSource(IPhysicalQuantity q) {
		if (q.hasSameID(PhysicalQuantityID.MASSFRACTION)) {
			return Res.FromMassConstraint;
		}
		// Any quantity other than mass fraction maps here.
		return Res.FromElectroneutrality;
	}


	/** Corrects variable id for variables computed in Mass Transport
	 */
	public static VariableInfo assignVariableId(IPhysicalQuantity q, VariableInfo vi) {
		// The passed VariableInfo is changed in place and returned; a quantity matching no branch
		// keeps its existing id.
		if (PhysicalQuantityID.CONCENTRATION.hasSameID(q)) {
			vi.id(PhysicalQuantityID.MOLARFLUX);
		} else if (PhysicalQuantityID.MASSCONCENTRATION.hasSameID(q) || PhysicalQuantityID.MASSFRACTION.hasSameID(q)) {
			vi.id(PhysicalQuantityID.MASSFLUX);
		} else if (PhysicalQuantityID.ELECTRICPOTENTIAL.hasSameID(q)) {
			vi.id(PhysicalQuantityID.CURRENTDENSITY);
		}
		return vi;
	}	
	
	public static void applyActivators(PropertyBuilder b, String propertyKey, AppContext app, ParamActivator ownActivator) {
		ParamActivator specA = new ParamActivator(Res.inactivate.name(), new String[] {"1"}, Res.SpeciesProperties.name()); 
		ParamActivator dependentA = new ParamActivator(Res.dependentSpecies.name(), new String[] {"0"}, Res.SpeciesProperties.name());
		// The dependent-species activator and, when given, the caller's activator become
		// constraints on specA, so one applyActivator call applies them together.
		specA.addConstraints(new ParamActivator[] {dependentA});
		if (ownActivator != null) {
			specA.addConstraints(new ParamActivator[] {ownActivator});
		}
		b.applyActivator(app, propertyKey, specA, false);
	}	
	
}
