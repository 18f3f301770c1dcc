/*
 * Supplies the transport module's catalog of physical quantities and its ideal gas material model
 * to the physics framework through IPhysicalQuantityProvider. create builds the list entry by
 * entry. Each entry binds a PhysicalQuantityID to a variable name and a scalar, vector or matrix
 * spec, either written out directly or taken from a database variable through
 * ExprUtil.addQuantity. addMaterialModels registers the ideal gas model only for the ALL and
 * BUILT_IN types. Constants, variable data and multiphysics items are left empty or null.
 * getMMPropertyFor3XProperty maps a fixed set of property names to material property rows.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.model.applapi.IMultiphysicsItem;
import com.zentaria.model.applapi.IVariableData;
import com.zentaria.model.internal.Information;
import com.zentaria.model.internal.MaterialModel;
import com.zentaria.model.internal.MaterialModelList;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.ModelEntityFlags;
import com.zentaria.model.internal.physics.IPhysicalQuantityProvider;
import com.zentaria.model.internal.physics.MaterialDB.MatRes;
import com.zentaria.model.internal.physics.PhysicalConstant;
import com.zentaria.model.internal.physics.PhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.MatrixSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.util.methods.FlLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransportPhysicalQuantityProvider implements IPhysicalQuantityProvider {

	/**
	 * For BUILDER the provider contributes nothing and returns an immutable empty list; every
	 * other type gets the full list built below.
	 */
	@Override
	public List<PhysicalQuantity> create(TYPE type) {
		if(type == TYPE.BUILDER)
			return Collections.emptyList();
		// Literal entries give a variable name plus a spec built from a description and a LaTeX
		// symbol; ExprUtil.addQuantity entries take these from the named database variable
		// instead. Entries keep insertion order.
		List<PhysicalQuantity> quantities = new ArrayList<PhysicalQuantity>();
		
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.ABSORPTION, HeatDB.Var.kappaR, true);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.CATALYTICACTIVITY, "a", new ScalarSpec("Catalytic_activity", "a"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.COMPRESSIBILITY, TransportDB.Var.chif.name(), 
				new ScalarSpec(TransportDB.Var.chif.descr(), TransportDB.Var.chif.symbol()), true));
		
		// VectorSpec(3, ...) gives the corrected velocity three components, the same shape as the
		// plain velocity u further down.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.CORRECTEDVELOCITY, "uc", new VectorSpec(3, "Corrected_velocity_field", "\\mathbf{u}_{\\textrm{c}}"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.CORRECTEDPRESSURE, "pc", new ScalarSpec("Corrected_pressure", "p_{\\textrm{c}}"), false));
		
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.DENSITY, TransportDB.Var.rho, true);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.DIFFUSION, MassTransportDB.Var.D, true);
		// This ScalarSpec gets only a description and no symbol, unlike the other literal entries.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.DIPOLEMOMENT, RelDB.Var.mu.name(), new ScalarSpec(RelDB.Var.mu.descr()), false));
		
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.DISPERSEDPHASEVOLUMEFRACTION, TransportDB.Var.phid.name(), 
				new ScalarSpec(TransportDB.Var.phid.descr(), TransportDB.Var.phid.symbol()), false));
		
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.EFFECTIVEGASDENSITY, "rhogeff", new ScalarSpec("Effective_gas_density", "\\rho_{\\textrm{g}}\\phi_{\\textrm{g}}"), false));
		// The name f is also given to FORCEDENSITY and MASSFLOW, so names in this list are not
		// unique; entries differ by their PhysicalQuantityID.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.EEDF, "f", new ScalarSpec("EEDF", "f"), false));
	
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.ELECTRONDENSITY, PlasmaDB.Var.ne, false);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.ELECTRONENERGYDENSITY, PlasmaDB.Var.en, false);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.ELECTRONMOBILITY, "mue", new ScalarSpec("Electron_mobility", "\\mu_e"), true));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.ENERGYFLUX, PlasmaDB.Var.seflux.name(), 
				new ScalarSpec(PlasmaDB.Var.seflux.descr(), PlasmaDB.Var.seflux.symbol()), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.EXTERNALFREEENERGY, "df/dphi", new ScalarSpec("External_free_energy", "\\dfdphi"), false));
		
	
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.EMISSIVITY, HeatDB.Var.epsilon_rad, true);
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.FORCEDENSITY, "f", new ScalarSpec("Force_density", "f"), false));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.FLUIDCONDUCTANCE, "Rb", new ScalarSpec("Fluid_conductance", "R_b"), false));
		
		// Heat capacity, together with molar mass and ratio of specific heats further down, are
		// the three PhysicsDB-backed quantities that the ideal gas model sets in
		// addMaterialModels.
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.HEATCAPACITY, PhysicsDB.Var.j, true);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.HEATFLUX, HeatDB.Var.q0, false);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.HEATPRODUCTION, HeatDB.Var.qs, false);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.HENRYSCONSTANT, "kh", new ScalarSpec("Henrys_constant", "k_{\\textrm{h}}"), false));
		// Hydraulic conductivity, hydraulic permeability and thermal conductivity are the only
		// 3-by-3 MatrixSpec entries, so they can hold full tensors rather than scalars.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.HYDRAULICCONDUCTIVITY, "K", new MatrixSpec(3, 3, "Hydraulic_conductivity", "K"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.HEAD, "H", new ScalarSpec("Head", "H"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.TIMECHANGEINPRESSUREHEAD, "dHpdt", new ScalarSpec("Time_change_in_pressure_head", "dH_{p}/dt"), false));
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.HEATTRANSFERCOEFFICIENT, HeatDB.Var.h, false);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.HYDRAULICPERMEABILITY, "kappa", new MatrixSpec(3, 3, "Permeability", "\\kappa"), true));
	
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.INELASTICPOWERLOSS, PlasmaDB.Var.Sen, false);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.INITIALELECTRONDENSITY, PlasmaDB.Var.neinit, false);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.KINEMATICVISCOSITY, "nu", new ScalarSpec("Kinematic_viscosity", "\\nu"), false));
		
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.LOGELECTRONDENSITY, PlasmaDB.Var.Ne, false);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.LOGELECTRONENERGYDENSITY, PlasmaDB.Var.En, false);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.LOGMASSFRACTION, "W", new ScalarSpec("Log_mass_fraction", "W"), false));
		// LEVELSETVARIABLE, with PHASEFIELDHELPVARIABLE and PHASEFIELDVARIABLE below, are the
		// quantities TransportAnalysis matches under TransientInitialization. The level set and
		// phase field variables share the symbol \phi but keep distinct names, phils and phipf.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.LEVELSETVARIABLE, "phils", new ScalarSpec("Level_set_variable", "\\phi"), false));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MASSCONCENTRATION, "c", new ScalarSpec("Concentration", "c"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MASSFRACTION, "w", new ScalarSpec("Mass_fraction", "w"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MASSSOURCE, TransportDB.Var.Qm.name(), 
				new ScalarSpec(TransportDB.Var.Qm.descr(), TransportDB.Var.Qm.symbol()), false));
		
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.MEANELECTRONENERGY, PlasmaDB.Var.ebar, false);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.MOLARMASS, PhysicsDB.Var.F, true);
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.MASSFLUX, PhysicsDB.Var.G, true);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MOLARFLUX, "N", new ScalarSpec("Molar_flux", "N"), false));
		
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MASSFLOW, "f", new ScalarSpec("Mass_flow", "f"), false));
		// Shares the Molar_flux description with MOLARFLUX; this surface variant differs only in
		// its name Ns and symbol N_s.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MOLARSURFACEFLUX, "Ns", new ScalarSpec("Molar_flux", "N_s"), false));
	
		
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.MOLARVOLUME, "Vm", new ScalarSpec("Molar_volume", "V_{\\textrm{m}}"), false));
			
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.NUMBERDENSITY, "nd", new ScalarSpec("Number_density", "n_d"), false));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.PHASEFIELDHELPVARIABLE, "psi", new ScalarSpec("Phase_field_help_variable", "\\psi"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.PHASEFIELDVARIABLE, "phipf", new ScalarSpec("Phase_field_variable", "\\phi"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.PRESSURE, "pA", new ScalarSpec("Pressure", "p"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.POROSITY, "epsilon", new ScalarSpec("Porosity", "\\epsilon"), true));
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.POWERDENSITY, HeatDB.Var.Q, false);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.POWERPERCHARGE, "P", new ScalarSpec("Power_per_charge", "P"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.POWERPERMASS, "Sm", new ScalarSpec("Power_per_mass", "S_m"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.POWERPERMETER, "Ql", new ScalarSpec("Power_per_meter", "Q_{l}"), false));
		
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.PRODUCTIONRATE, "Re", new ScalarSpec("Production_rate", "R_e"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.REACTIONRATE, "R", new ScalarSpec("Reaction_rate", "R"), false));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.RADIATIVEINTENSITY, "I", new ScalarSpec("Radiative_intensity", "I"), false));
		
		// Unlike the other database-backed entries, the symbol passed here is k.name() rather than
		// a symbol() value.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.THERMALCONDUCTIVITY, HeatDB.Var.k.name(), 
				new MatrixSpec(3, 3, HeatDB.Var.k.descr(), HeatDB.Var.k.name()), true));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, "ep", new ScalarSpec("Turbulent_dissipation_rate", "\\varepsilon"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, "k", new ScalarSpec("Turbulent_kinetic_energy", "k"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, "nutilde", new ScalarSpec("Undamped_turbulent_kinematic_viscosity", "\\nu"), false));
		
		
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.RATIOOFSPECIFICHEAT, PhysicsDB.Var.v, true);
		// G and GI are the reciprocal-distance quantities TransportAnalysis matches:
		// RECIPROCALLENGTH_I under PhaseInitialization, and RECIPROCALLENGTH under the other IDs.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.RECIPROCALLENGTH, "G", new ScalarSpec("Reciprocal_wall_distance", "G"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.RECIPROCALLENGTH_I, "GI", new ScalarSpec("Reciprocal_initial_interface_distance", "GI"), false));
		
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.REDUCEDDIFFUSIVITY, "DeN", new ScalarSpec("Reduced_electron_diffusivity", "D_{eN}"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.REDUCEDMOBILITY, "muN", new ScalarSpec("Reduced_electron_mobility", "\\mu_{eN}"), false));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.SLIPVELOCITY, "slipvel", new ScalarSpec("Squared_slip_velocity", "U_{\\textrm{slip}}^2"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.SOLIDANGLE, "sr", new ScalarSpec("Solid_angle", "\\theta"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.SPECIFICENERGY, "es", new ScalarSpec("Specific_energy", "es"), false));
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.STORAGE, "S", new ScalarSpec("Storage", "S"), true));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.SURFACETENSIONCOEFFICIENT, "sigma", new ScalarSpec("Surface_tension_coefficient", "\\sigma"), false));
		// Surface tension coefficient and surface energy density both use the name sigma and the
		// symbol \sigma.
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.SURFACEENERGYDENSITY, "sigma", new ScalarSpec("Surface_energy_density", "\\sigma"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.PARTICLEFLUX, PlasmaDB.Var.sflux.name(), 
				new ScalarSpec(PlasmaDB.Var.sflux.descr(), PlasmaDB.Var.sflux.symbol()), false));
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.SCATTERING, HeatDB.Var.sigmaS, true);
	
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.VELOCITY, "u", new VectorSpec(3, "Velocity_field", "\\mathbf{u}"), false));
		ExprUtil.addQuantity(quantities, PhysicalQuantityID.DYNAMICVISCOSITY, TransportDB.Var.mu, true);
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.VOLUMEFRACTION, "Vf", new ScalarSpec("Volume_fraction", "V_{\\textrm{f}}"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.VOLUMEPERTIME, "Q", new ScalarSpec("Volume_per_time", "Q"), false));
		quantities.add(new PhysicalQuantity(PhysicalQuantityID.VOLUMETRICHEATCAPACITY, "Cvol", new ScalarSpec("Volumetric_heat_capacity", "C_{\\textrm{vol}}"), false));
		
		// Except for BUILDER, each call returns a newly built ArrayList, so a caller's changes to
		// it do not carry over to later calls.
		return quantities;
	}
	
	@Override
	public IVariableData getVariableData(Model model) {
		// No variable data is offered for any model; callers receive null.
		return null;
	}

	@Override
	public List<PhysicalConstant> createConstants() {
		// Returns an immutable empty list, so this provider adds no physical constants.
		return Collections.emptyList();
	}

	/** This method adds the ideal gas model when TYPE is ALL or BUILT_IN */
	@Override
	public void addMaterialModels(MaterialModelList matmodels, TYPE type) {
    
		// Any other type, including BUILDER, returns without touching matmodels; a null type also
		// returns here, since TYPE.ALL.equals(null) is false.
		if(!TYPE.ALL.equals(type) && !TYPE.BUILT_IN.equals(type))
			return;
		
		/* Ideal gas */
		MaterialModel matLib = matmodels.create(TransportDB.Res.idealGas.name(), FlLocale.getString(TransportDB.Res.idealGas.descr()));
		// The identifier comes from the resource's shortName, separate from the name passed to
		// create and from the localized description.
		matLib.identifier(TransportDB.Res.idealGas.shortName());
		// NORENAME is added to the model's entity flags as its string literal.
		matLib.getEntityFlags().add(ModelEntityFlags.NORENAME.getLiteral());
		// PhysicsDB.Var.ac is declared as an output with its spec, and its own entry is set right
		// after the property chain.
		matLib.setOutput(PhysicsDB.Var.ac.name(), PhysicsDB.Var.ac.spec());
		// set returns an object that accepts further set calls, so the three ideal gas properties
		// are set in one chain, keyed by the same field names the quantity IDs give.
		matLib.set(PhysicalQuantityID.HEATCAPACITY.fieldName(), "").
			set(PhysicalQuantityID.RATIOOFSPECIFICHEAT.fieldName(), "").
			set(PhysicalQuantityID.MOLARMASS.fieldName(), "");
		matLib.set(PhysicsDB.Var.ac.name(), "");
		// Inputs are added by PhysicalQuantityID.toString(), whereas the properties above use
		// fieldName().
		matLib.addInput(PhysicalQuantityID.TEMPERATURE.toString());
		matLib.addInput(PhysicalQuantityID.PRESSURE.toString());
		// The created info child is cast to Information so its body can carry the Gas_models
		// category.
		Information cat = (Information) matLib.info().create("category");
		cat.body("Gas_models");
	}
	
	public IMultiphysicsItem createMultiphysicsInstance(ModelEntity modelEntity) {
	    return null; // Transport provides no multiphysics items
	}

	/* Maps a 3.x property name to its material model property, or null if unknown */
	public String[][] getMMPropertyFor3XProperty(String var) {
		// Returns a one-row array of {MatRes.def name, property field name}. For example,
		// "ktensor3D" yields {{MatRes.def.name(), THERMALCONDUCTIVITY.fieldName()}}. "HC" and the
		// diffusion names give a row whose property is null, unknown names return null itself, and
		// a null var throws NullPointerException at the first var.equals.
		String[][] mm;

		if (var.equals("k") || var.equals("ktensor2D") || var.equals("ktensor3D")) {
			mm = new String[][] {{MatRes.def.name(), PhysicalQuantityID.THERMALCONDUCTIVITY
					.fieldName()}};
		} else if (var.equals("rho")) {
			mm = new String[][] {{MatRes.def.name(), PhysicalQuantityID.DENSITY
					.fieldName()}};
		} else if (var.equals("C")) {
			mm = new String[][] {{MatRes.def.name(), PhysicalQuantityID.HEATCAPACITY
					.fieldName()}};
		} else if (var.equals("HC")) {
			// HC keeps the default material entry but maps to no property.
			mm = new String[][] {{MatRes.def.name(), null}};
		} else if (var.equals("eta")) {
			mm = new String[][] {{MatRes.def.name(), PhysicalQuantityID.DYNAMICVISCOSITY.fieldName()}};
		} else if (var.equals("gamma")) {
			mm = new String[][] {{MatRes.def.name(), PhysicalQuantityID.RATIOOFSPECIFICHEAT.fieldName()}};
		}
		else if (var.equals("D") || var.equals("dtensor2D") || var.equals("dtensor3D")) {
			mm = new String[][] {{MatRes.def.name(), null}};
		} 
    	else if (var.equals("epsilon")) {
    		 mm = new String[][] {{MatRes.def.name(), 
    				 PhysicalQuantityID.EMISSIVITY.fieldName()}};
    	} 
    	else if (var.equals("kperm")) {
    		 mm = new String[][] {{MatRes.def.name(), 
    				 PhysicalQuantityID.HYDRAULICPERMEABILITY.fieldName()}};
    	}
		else {
			mm = null;
		}
		return mm;
	}	
}
