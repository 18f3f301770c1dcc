/*
 * Declares two enum catalogues, Res for named resource strings and Var for model variables, inside
 * a DataBase subclass. Each constant's constructor calls getDataBase(this).add with its raw
 * arguments. That happens when the enum class is initialised, so entries exist as soon as either
 * enum is first touched, whether or not a PlasmaDB is ever constructed. Every accessor on a
 * constant passes the constant back to a matching lookup such as getDescr or getSymbol, so each
 * value it returns is whatever that lookup reports. The two init hooks on PlasmaDB itself stay
 * empty.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.DataBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.util.methods.BaseDimensions;

/**
 * Adds no state of its own to DataBase; all content lives in the nested enums Res and Var, whose
 * constants register themselves during class initialisation.
 */
public class PlasmaDB extends DataBase {

	/**
	 * Left empty because each Var constant already registers itself in its own constructor;
	 * nothing further is added here.
	 */
	protected void initVariables() {
		// do nothing
	}

	/**
	 * Left empty for the same reason: each Res constant registers itself when the Res enum is
	 * initialised.
	 */
	protected void initResources() {
		// do nothing
	}

	/**
	 * Each constant carries a description and, for most, a short name, handed to add in that order
	 * inside an Object array. Neither string is unique: WallDriftDiffusion and WallHeavySpecies
	 * both use Wall and wall, UseRate and UseLookupTable share rat, and PresetSpeciesData and
	 * PresetSurfaceSpeciesData share psd, so only the enum constant itself tells such entries
	 * apart. Constants that give only a description, such as ebarconst, Elastic or Excitation, go
	 * through the one-argument constructor.
	 */
	public static enum Res implements ResourceDataBase {

		// strings
		DriftDiffusionModel("Drift_diffusion_model", "ddmdl"), eecolls("Electron_electron_collisions", "eecol"), ElectronDensity(
				"Electron_density", "edens"), SpecifyElectronDensityAndEnergy(
						"Electron_transport_properties", "specedensanden"), SpecifyElectronDensityAndEnergyGUI(
								"Electron_transport_properties", "specedensanden"), SpecifyMueOnly(
										"Specify_mobility_only",
										"specifymueonly"), SpecifyAll("Specify_all", "specifyall"), MueLookupData(
												"Mue_lookup_data",
												"muelookupdat"), DeLookupData(
														"De_lookup_data",
														"delookupdat"), DenLookupData(
																"Den_lookup_data",
																"denlookupdat"), MuenLookupData(
																		"Muen_lookup_data",
																		"muenlookupdat"), ElectronEnergy(
																				"Electron_energy",
																				"een"), GeneralSettings(
																						"General_settings",
																						"gset"), WallDriftDiffusion(
																								"Wall",
																								"wall"), WallSettings(
																										"General_wall_settings",
																										"ws"), WallHeavySpecies(
																												"Wall",
																												"wall"), ElectronDensityWall(
																														"Electron_density_wall_settings",
																														"ews"), ElectronEnergyWall(
																																"Electron_energy_wall_settings",
																																"eews"), Insulation(
																																		"Insulation",
																																		"ins"), ElectronDensityAndEnergy(
																																				"Electron_density_and_energy",
																																				"ede"), MeanElectronEnergy(
																																						"Mean_electron_energy",
																																						"mee"), ElectronProductionRate(
																																								"Electron_production_rate",
																																								"epr"), InductivePowerDeposition(
																																										"Inductive_power_deposition",
																																										"ipd"), MicrowavePowerDeposition(
																																												"Microwave_power_deposition",
																																												"mwp"), GeneralPowerDeposition(
																																														"General_power_deposition",
																																														"gpd"), VelocityDriftDiffusion(
																																																"Velocity",
																																																"vel"), On(
																																																		"On",
																																																		"on"), Off(
																																																				"Off",
																																																				"off"), eedf(
																																																						"Electron_energy_distribution_function",
																																																						"eedf"), ebarconst(
																																																								"Fix_mean_electron_energy"), bolt(
																																																										"Boltzmann",
																																																										"bolt"), boltprops(
																																																												"Boltzmann_properties",
																																																												"bprops"), EEDFSettings(
																																																														"Electron_energy_distribution_function_settings",
																																																														"eedfs"), Maxwellian(
																																																																"Maxwellian",
																																																																"max"), Druyvesteyn(
																																																																		"Druyvesteyn",
																																																																		"druy"), Generalized(
																																																																				"Generalized",
																																																																				"gen"), Eprod(
																																																																						"Electron_production_effect",
																																																																						"eprod"), Temp(
																																																																								"Temporal",
																																																																								"temp"), None(
																																																																										"None",
																																																																										"none"), 
	    // Chemistry
	    Boltzmann ("Boltzmann_model", "bmdl"), BoltzmannModel ("Boltzmann_model", "bmdl"), Filepath ("File_path", "filepath"), CrossSectionImport ("Cross_section_import", "xsecimp"), BoltzmannSettings("Boltzmann_settings", "boltset"), MoleFractionSettings("Mole_fraction_settings", "mfset"), CollisionFeature("Collision", "col"), CrossSectionData("Cross_section_data", "xsecdat"), SourceCoefficientData("Source_coefficient_data", "scd"), TownsendRateLookupData("Townsend_rate_lookup_data", "tscd"), Elastic("Elastic"), Excitation("Excitation"), Attachment("Attachment"), Ionization("Ionization"), specNames("Species_names", "specnames"), specLabels("Species_label", "speclab"), AlgebraicConstraint("Mole_constraint"), sumisone("Sum_equals_1", "sumisone"), MoleFraction("Mole_fraction", "mfrac"), targetName("Target_species_name"), targetLabel("Target_species"), targetMfrac("Target_mole_fraction"), ModelInputs("Model_inputs"),
	    /**
	     * UseCrossSectionData reuses the description Cross_section_data of CrossSectionData and
	     * differs from it only in its short name usexdt. RateConstantForm's short name rcf is
	     * taken again by RateCoefficients further down.
	     */
	    FluxDriftDiffusion ("Flux", "flux"), ReactionManager("Reaction_manager", "rm"), Other("Other_properties", "oth"), CreateGeometryAndMesh("Create_geometry_and_mesh", "cgm"), SpecifyReactionUsing("Specify_reaction_using", "sru"), RateConstantForm("Rate_constant_form", "rcf"), UseTownsend("Townsend_coefficient", "tow"), UseRate("Rate_coefficient", "rat"), UseLookupTable("Use_lookup_table", "rat"), UseLookupTables("Use_lookup_tables", "lookuptabs"), CollisionType("Collision_type"), UseCrossSectionData("Cross_section_data", "usexdt"), IncludeElectronEnergy("Solve_for_electron_energy", "iee"),
	    /**
	     * FluxHeavySpecies repeats both strings of FluxDriftDiffusion exactly; the two stay
	     * distinct only as enum constants.
	     */
	    InletHeavySpecies ("Inlet", "inl"), FluxHeavySpecies ("Flux", "flux"), SymmetryHeavySpecies ("Symmetry", "sym"), InitIon("Initial_value_from_electroneutrality_constraint", "ec"),
	    /**
	     * PlasmaModel, PlasmaEmModel and PlasmaEsModel share the description Plasma_model and
	     * differ only by short name (pm, pem, pes). Many entries on this line, such as
	     * NumberDensity or ElectricPotential, pass a description alone, so the array they register
	     * has no second element.
	     */
	    IcpReactor("Inductively_coupled_plasma", "icp"), PlasmaChemistry("Plasma_chemistry", "pc"), PlasmaChemistryModel("Plasma_chemistry_model", "pcm"), ElectromagneticModel("Electromagnetic_model", "emm"), ElectrostaticModel("Electrostatic_model", "esm"), MicrowaveReactor("Microwave_reactor", "mwr"), ZeroProbability("Zero_probability", "zp"), ZeroEnergyFlux("Zero_energy_flux", "zef"), sesharing("Secondary_electron_energy_sharing"), Equal("Equal", "eq"), ZeroEnergy("Zero_energy", "ze"), NumberDensity("Number_density"), MolarConcentration("Molar_concentration"), MassFraction("Mass_fraction"), Density("Density"), oscillating("Oscillating_field", "of"), PlasmaModel("Plasma_model", "pm"), PlasmaEmModel("Plasma_model", "pem"), PlasmaEsModel("Plasma_model", "pes"), SecondaryEmissionParameters("Secondary_emission_parameters", "sep"), WeakSurfaceCharge("Weak_constraints_for_surface_charge"), ActWeakSurfaceCharge("Activate_weak_constraints_for_surface_charge", "awsc"), Ground("Ground", "gnd"), ElectricPotential("Electric_potential"), SurfaceChargeAccumulation("Surface_charge_accumulation"), ExternalSurfaceChargeAccumulation("External_surface_charge_accumulation"), TensorElectronProps("Compute_tensor_electron_transport_properties", "tpc"), TensorSigma ("Compute_tensor_plasma_conductivity", "tsg"), PlasmaProperties("Plasma_properties", "pp"), ElectronProperties("Electron_properties", "ep"), IonTensorProps("Compute_tensor_ion_transport_properties", "ctitp"), ReducedProps("Use_reduced_electron_transport_properties", "ret"), ReducedTransportProperties("Reduced_transport_properties", "rtp"), RateCoefficients("Rate_coefficients", "rcf"), LocalFieldApproximation("Use_local_field_approximation_for_ion_temperature"), ComputeMobilityAndDiffusivity("Compute_mobility_and_diffusivity"), SpecifyMobilityComputeDiffusivity("Specify_mobility,_compute_diffusivity"), UseGasForIonTemperature("Use_gas_temperature"), SpecifyIonTemperature("Specify_ion_temperature"), SpecifyConstantMobility("Constant_value"), SpecifyLookupMobility("Lookup_table"), MobilityElectricfieldLookup("Electric_field"), MobilityReducedElectricfieldLookup("Reduced_electric_field"), EfieldVMobilityData("Electric_field", "efvm"), RedEfieldVMobilityData("Reduced_electric_field", "refvm"), ElectronOutlet("Electron_outlet", "eout"), Surfacereactionplotgroup("Surface_reaction_x"), // plot
	    // group tag
	    UseSticking("Use_sticking_coefficients"), MotzWise("Motz_Wise_correction"), PresetSpeciesData("Preset_species_data", "psd"), PresetSurfaceSpeciesData("Preset_surface_species_data", "psd"), UserDefined("User_defined", "chemUser"), FromPhysicsInterfaceProperty("From_physics_interface_property", "fpip"), Funcname("Function_name"), SourceStabilization("Source_stabilization", "ss"), ReactionSourceStabilization("Reaction_source_stabilization", "rss"), 
		/**
		 * The semicolon closes the constant list; Java accepts the trailing comma before it, so
		 * constants can be appended above without touching this line.
		 */
		;

		/**
		 * Used by constants given only a description; the array passed to add has a single element
		 * and no slot for a short name.
		 */
		private Res(String name) {
			getDataBase(this).add(this, new Object[] { name });
		}

		/**
		 * Registers description first and short name second; the position in the array is the only
		 * thing that marks which string is which.
		 */
		private Res(String name, String shortName) {
			getDataBase(this).add(this, new Object[] { name, shortName });
		}

		/**
		 * Does no work itself: the enum holds no fields, so the text comes from getDescr looking
		 * up this constant.
		 */
		public String descr() {
			return getDescr(this);
		}

		/**
		 * Follows the same delegation as descr(), through getShortName. For constants built with
		 * the one-argument constructor, no short name was registered.
		 */
		public String shortName() {
			return getShortName(this);
		}

	}

	/**
	 * Every constant goes through one varargs constructor, and the first argument is always a
	 * description string. The rest vary in count, type and order: an optional symbol string, an
	 * optional size (Expression.VECTOR_SIZE or MATRIX_SIZE) and an optional quantity, usually a
	 * PhysicalQuantityID. Size and quantity appear in either order, for example De puts the size
	 * first while mue puts the quantity first, so position alone does not identify which argument
	 * is which.
	 */
	public static enum Var implements VariableDataBase {

		// variables
		ae("Drift_direction", "a_e", PhysicalQuantityID.DIMENSIONLESS),
		/**
		 * Two-argument form with no symbol. The quantity id follows the description directly, so
		 * the second argument is not always a string.
		 */
		abs_gflux_ne("Absolute_electron_flux", PhysicalQuantityID.PARTICLEFLUX),
		alpha("Townsend_coefficient", "\\alpha", PhysicalQuantityID.AREA),
		/**
		 * Description only; no symbol, size or quantity is passed, giving a one-element argument
		 * array.
		 */
		ang("Electron_electron_collision_help_variable"),
		ap("Coulomb_logarithm_help_variable"),
		A1("Fraction_of_electrons", "A_1", PhysicalQuantityID.DIMENSIONLESS),
		A2("Integrated_energy", "A_2"),
		A3("Integration_help_variable", "A_3"),
		/**
		 * Size given without a symbol: VECTOR_SIZE sits in the second position, where other
		 * constants place a symbol string.
		 */
		B("Magnetic_flux_density", Expression.VECTOR_SIZE, PhysicalQuantityID.MAGNETICFLUXDENSITY),
		beta("Ionization_degree", "\\beta", PhysicalQuantityID.DIMENSIONLESS),
		beta1("First_EEDF_coefficient", "\\beta_1"),
		beta2("Second_EEDF_coefficient", "\\beta_2"),
		cIn("Concentration", "c_{0}", PhysicalQuantityID.CONCENTRATION),
		cflux_en("Convective_electron_energy_flux", Expression.MATRIX_SIZE),
		cflux_ne("Convective_electron_flux", Expression.MATRIX_SIZE),
		cSeqNo("Collision_sequence_number"),
		da_ne("Electron_density_timescaling"),
		da_en("Electron_energy_density_timescaling"),
		Dbar("Diffusion_coefficient", "D"),
		delta("Time_scaling_coefficient", "\\delta", PhysicalQuantityID.DIMENSIONLESS),
		de("Energy_loss", "\\Delta \\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		/**
		 * An empty string is passed as the symbol, so the argument array still has two elements,
		 * unlike constants that omit the symbol entirely; formula, item and type do the same.
		 */
		dexc("Construct_detailed_balance", ""),
		/**
		 * Size comes before the quantity id here and in Den, DeN and DenN; the mobility constants
		 * further down list them the other way round.
		 */
		De("Electron_diffusivity", "\\mathbf{D}_e", Expression.MATRIX_SIZE, PhysicalQuantityID.DIFFUSION),
		DeN("Reduced_electron_diffusivity", "D_{e}N_n", Expression.MATRIX_SIZE, PhysicalQuantityID.REDUCEDDIFFUSIVITY),
		Den("Electron_energy_diffusivity", "\\mathbf{D}_{\\textrm{en}}", Expression.MATRIX_SIZE, PhysicalQuantityID.DIFFUSION),
		DenN("Reduced_electron_energy_diffusivity", "\\mathbf{D}_{\\textrm{en}}N_n", Expression.MATRIX_SIZE, PhysicalQuantityID.REDUCEDDIFFUSIVITY),
		dflux_en("Diffusive_electron_energy_flux", Expression.VECTOR_SIZE, PhysicalQuantityID.ENERGYFLUX),
		dflux_ne("Diffusive_electron_flux", Expression.VECTOR_SIZE, PhysicalQuantityID.PARTICLEFLUX),
		dnE("Downward_normal_electric_field", PhysicalQuantityID.ELECTRICFIELD),
		dopplerb("Doppler_broadening_parameter", "\\delta"),
		ebar("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.MEANELECTRONENERGY),
		ebari("Mean_energy_of_secondary_electron", "\\epsilon_i", PhysicalQuantityID.MEANELECTRONENERGY),
		ebarinit("Initial_mean_electron_energy", "\\epsilon_0", PhysicalQuantityID.ELECTRICPOTENTIAL),
		en_influx("Electron_energy_density_influx", "\\Gamma_{\\textrm{en,in}}", PhysicalQuantityID.ENERGYFLUX),
		ebarwall("Mean_electron_energy_at_the_wall", "\\epsilon_w", PhysicalQuantityID.ELECTRICPOTENTIAL),
		enmig_bnd("Electron_energy_wall_migration"),
		Ef("Forward_activation_energy", "E^{\\textrm{f}}", PhysicalQuantityID.ELECTRICPOTENTIAL),
		Er("Reverse_activation_energy", "E^{\\textrm{r}}", PhysicalQuantityID.ELECTRICPOTENTIAL),
		En("Log_of_electron_energy_density", "E_n", PhysicalQuantityID.LOGELECTRONENERGYDENSITY),
		en("Electron_energy_density", "n_{\\epsilon}"),
		en_bnd("Electron_energy_density_wall_boundary_condition"),
		engamma("Energy_density_of_\\gamma_electrons"),
		E("Electric_field", "\\mathbf{E}", Expression.VECTOR_SIZE),
		EN("Reduced_electric_field"),
		f("EEDF"),
		fanalytic("Analytic_EEDF"),
		f0("Initial_EEDF", "f_0"),
		fextr("Extruded_EEDF"),
		fextri("Ionization_extruded_EEDF"),
		fixebar("Fix_mean_electron_energy", "fixebar"),
		fixne("Fix_electron_density", "fixne"),
		fluxen("Use_wall_for_electron_energy", "fluxen"),
		fluxne("Use_wall_for_electron_density", "fluxne"),
		formula("Formula", ""),
		fint("Integral_of_f", "f_{\\textrm{int}}"),
		fsint("Integral_of_sigma_f", "sfint"),
		g("Power_law", PhysicalQuantityID.DIMENSIONLESS),
		gamma("Boltzmann_help_variable", "\\gamma"),
		gammai("Secondary_emission_coefficient", "\\gamma_i", PhysicalQuantityID.DIMENSIONLESS),
		gflux_en("Conservative_electron_energy_flux", Expression.VECTOR_SIZE),
		gflux_ne("Conservative_electron_flux", Expression.VECTOR_SIZE),
		Gamma("Electron_flux_norm", "\\mathbf{\\Gamma}_e"),
		Gammaeps("Electron_energy_flux_norm", "\\mathbf{\\Gamma}_{\\epsilon}"),
		/**
		 * Instead of a PhysicalQuantityID, this passes a value computed by
		 * BaseDimensions.fromUnits from the unit strings mol and m^-4, in the position other
		 * constants give to a predefined id.
		 */
		grad("Concentration_gradient", BaseDimensions.fromUnits(new String[] { "mol", "m^-4" })),
		gw("Ratio_of_statistical_weights", "g_w", PhysicalQuantityID.DIMENSIONLESS),
		h("Growth_height", "h", PhysicalQuantityID.DISPLACEMENT),
		hadd("Additional_enthalpy_contribution", "\\Delta h", PhysicalQuantityID.ELECTRICPOTENTIAL),
		incmig("Include_migration_effects", "incmig"),
		influx("Influx", "N", PhysicalQuantityID.MASSFLUX),
		influxen("Use_flux_for_electron_energy_density"),
		influxne("Use_flux_for_electron_density"),
		item("Collision_item_number", ""),
		/**
		 * Size and quantity are passed without a symbol, in the order MATRIX_SIZE then
		 * DIMENSIONLESS.
		 */
		iT("Ion_tensor_inverse", Expression.MATRIX_SIZE, PhysicalQuantityID.DIMENSIONLESS),
		Je("Electron_current_density", "\\mathbf{J}_{\\textrm{e}}", Expression.VECTOR_SIZE,
				PhysicalQuantityID.CURRENTDENSITY),
		Jo("Out_of_plane_electron_current_density", "J_o", PhysicalQuantityID.CURRENTDENSITY),
		Ji("Ion_current_density", "\\mathbf{J}_{\\textrm{i}}", Expression.VECTOR_SIZE, PhysicalQuantityID.CURRENTDENSITY),
		k("Rate_coefficient"),
		kop("Integration_coupling_operator"),
		lam("Lagrange_multiplier_help_variable"),
		lam0("Initial_condition_for_lam", "\\lambda_0"),
		mflux_en("Migrative_electron_energy_flux", Expression.VECTOR_SIZE),
		mflux_ne("Migrative_electron_flux", Expression.VECTOR_SIZE),
		mfrac("Mole_fraction", PhysicalQuantityID.DIMENSIONLESS),
		mratio("Electron_mass_ratio", "m_{\\textrm{r}}", PhysicalQuantityID.DIMENSIONLESS),
		mudc("DC_electron_mobility", "\\mu_{\\textrm{dc}}", PhysicalQuantityID.ELECTRONMOBILITY),
		/**
		 * Shares the symbol and quantity id of mudc; only the description differs, so symbol()
		 * alone does not distinguish the two.
		 */
		mudcN("Reduced_DC_electron_mobility", "\\mu_{\\textrm{dc}}", PhysicalQuantityID.ELECTRONMOBILITY),
		/**
		 * Quantity id precedes MATRIX_SIZE here, the reverse of De; muen, muN, mueN, umi,
		 * ConstantMobility and the mobility lookup-data constants use this same order.
		 */
		mue("Electron_mobility", "\\mathbf{\\mu}_e", PhysicalQuantityID.ELECTRONMOBILITY, Expression.MATRIX_SIZE),
		muen("Electron_energy_mobility", "\\mathbf{\\mu}_{\\textrm{en}}",
				PhysicalQuantityID.ELECTRONMOBILITY, Expression.MATRIX_SIZE),
		muN("Reduced_electron_mobility", "\\mathbf{\\mu}_{e}N_n", PhysicalQuantityID.REDUCEDMOBILITY,
				Expression.MATRIX_SIZE),
		mueN("Reduced_electron_energy_mobility", "\\mathbf{\\mu}_{\\textrm{en}}N_n",
				PhysicalQuantityID.REDUCEDMOBILITY, Expression.MATRIX_SIZE),
		Ne("Log_of_electron_density", "N_e", PhysicalQuantityID.LOGELECTRONDENSITY),
		/**
		 * Vector-sized but with no quantity id, so its argument array holds the description, the
		 * symbol and the size only.
		 */
		n("Normal_vector", "\\mathbf{n}", Expression.VECTOR_SIZE),
		nIn("Number_density", "n_{0}", PhysicalQuantityID.NUMBERDENSITY),
		ndotE("Normal_electric_field"),
		mueNdotE("Normal_electric_field_times_electron_mobility", PhysicalQuantityID.VELOCITY),
		muenNdotE("Normal_electric_field_times_electron_energy_mobility",
				PhysicalQuantityID.VELOCITY),
		mfin("Inward_mass_flux", "\\mathbf{n} \\cdot(\\rho \\mathbf{u})", PhysicalQuantityID.MASSFLUX),
		ne("Electron_density", "n_e", PhysicalQuantityID.ELECTRONDENSITY),
		neinit("Initial_electron_density", "n_{e,0}", PhysicalQuantityID.INITIALELECTRONDENSITY),
		ne_bnd("Electron_density_wall_boundary_condition"),
		ne_influx("Electron_density_influx", "\\Gamma_{e\\textrm{,in}}", PhysicalQuantityID.PARTICLEFLUX),
		nemig_bnd("Electron_density_wall_migration"),
		newall("Electron_density_at_the_wall", "n_{e\\textrm{w}}", PhysicalQuantityID.ELECTRONDENSITY),
		ngamma("Density_of_\\gamma_electrons", PhysicalQuantityID.NUMBERDENSITY),
		/**
		 * nJe, nJi and nJt all register the symbol nJ; nJe differs in quantity id, while nJi and
		 * nJt differ only in description.
		 */
		nJe("Electron_current_density_on_wall", "nJ", PhysicalQuantityID.NORMALELECTRONCURRENTDENSITY),
		nJi("Ion_current_density_on_wall", "nJ", PhysicalQuantityID.NORMALIONCURRENTDENSITY),
		nJt("Total_ion_current_density_on_wall", "nJ", PhysicalQuantityID.NORMALIONCURRENTDENSITY),
		Nn("Neutral_number_density", "N_n", PhysicalQuantityID.NUMBERDENSITY),
		Nn0("Initial_neutral_number_density", "N_{n,0}", PhysicalQuantityID.NUMBERDENSITY),
		nue("Electron_collision_frequency", "\\nu_e", PhysicalQuantityID.FREQUENCY),
		nue_th("Electron_thermal_velocity", "\\nu_{e\\textrm{,th}}"),
		omegaN("Reduced_angular_frequency", "\\omega/N", PhysicalQuantityID.VOLUMEPERTIME),
		phi("Electron_energy", "\\phi"),
		Pcap("Capacitive_power_deposition"),
		Pcap_tot("Total_capacitive_power_deposition", PhysicalQuantityID.POWER),
		Pnet("Net_power_transferred_to_electrons"),
		Ptotal("Total_power_absorbed_by_plasma"),
		Q("Inductive_heat_source", "Q", PhysicalQuantityID.POWERDENSITY),
		Qgen("General_heat_source", "Q_{\\textrm{gen}}", PhysicalQuantityID.POWERDENSITY),
		Qgas("Heat_source_for_gas", "Q", PhysicalQuantityID.POWERDENSITY),
		Qind("Inductive_power_per_charge"),
		r("Reaction_rate", "r"),
		re("Reflection_coefficient", "r_e", PhysicalQuantityID.DIMENSIONLESS),
		Re("Rate_expression", "R_e", PhysicalQuantityID.PRODUCTIONRATE),
		scharge("Space_charge_density", "\\rho", PhysicalQuantityID.SPACECHARGEDENSITY),
		rhoIn("Density", "\\rho_0", PhysicalQuantityID.DENSITY),
		Rtot("Total_inelastic_source"),
		Rnorm("Normalization_source"),
		/**
		 * seflux and sefluxi share the description Secondary_emission_energy_flux and the quantity
		 * ENERGYFLUX; only seflux passes a symbol.
		 */
		seflux("Secondary_emission_energy_flux",
				"\\sum\\gamma_i\\epsilon_i(\\mathbf{\\Gamma}_i\\cdot\\mathbf{n})",
				PhysicalQuantityID.ENERGYFLUX),
		sefluxi("Secondary_emission_energy_flux", PhysicalQuantityID.ENERGYFLUX),
		sflux("Secondary_emission_flux", "\\sum\\gamma_i(\\mathbf{\\Gamma}_i \\cdot \\mathbf{n})",
				PhysicalQuantityID.PARTICLEFLUX),
		sfluxi("Secondary_emission_flux", "\\gamma_i(\\mathbf{\\Gamma}_i \\cdot \\mathbf{n}",
				PhysicalQuantityID.PARTICLEFLUX),
		sig("Collision_cross_section", "\\sigma", PhysicalQuantityID.AREA),
		sige("Total_elastic_collision_cross_section", "\\sigma_{\\epsilon}"),
		/**
		 * sigm and sigmi pass identical arguments, so they are told apart only by the enum
		 * constant itself.
		 */
		sigm("Total_momentum_collision_cross_section", "\\sigma_m"),
		sigmi("Total_momentum_collision_cross_section", "\\sigma_m"),
		sigs("Surface_resistivity", "\\sigma", PhysicalQuantityID.SURFACERESISTANCE),
		sigt("Sum_of_collision_cross_sections", PhysicalQuantityID.AREA),
		sion("Secondary_electron_energy_flux"),
		Sen("Collisional_power_loss", "S_{\\textrm{en}}", PhysicalQuantityID.INELASTICPOWERLOSS),
		Sb("Total_source", "S"),
		Stotal("Total_power_aborbed_by_collisions", PhysicalQuantityID.POWERDENSITY),
		ten_bnd("Total_secondary_and_thermal_emission_energy_flux"),
		tne_bnd("Total_secondary_and_thermal_emission_flux", PhysicalQuantityID.PARTICLEFLUX),
		Te("Electron_temperature", "T_e"),
		Te0("Initial_electron_temperature", "T_{e,0}", PhysicalQuantityID.ELECTRICPOTENTIAL),
		Td("Townsend_reduced_electric_field"),
		Td0("Initial_Townsend_reduced_electric_field", "T_{d,0}"),
		Tg("Gas_temperature", "T_g", PhysicalQuantityID.TEMPERATURE),
		thflux("Thermal_emission_flux", "\\mathbf{\\Gamma}_t \\cdot \\mathbf{n}",
				PhysicalQuantityID.PARTICLEFLUX),
		th_ebar("Mean_thermionic_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		toTd("Convert_to_Townsends"),
		type("Collision_type", ""),
		unorm("Normalization_constraint"),
		u("Velocity_field", Expression.VECTOR_SIZE, PhysicalQuantityID.VELOCITY),
		unE("Upward_normal_electric_field", PhysicalQuantityID.ELECTRICFIELD),
		umi("Ion_mobility_tensor", "\\mu_i", PhysicalQuantityID.ELECTRONMOBILITY, Expression.MATRIX_SIZE),
		Dmi("Ion_mixture-averaged_diffusion_coefficient_tensor", Expression.MATRIX_SIZE),
		vBohm("Bohm_velocity", PhysicalQuantityID.VELOCITY),
		vwall("Thermal_velocity_at_wall", PhysicalQuantityID.VELOCITY),
		V("Electric_potential", "V", PhysicalQuantityID.ELECTRICPOTENTIAL),
		Vi("Ion_velocity", PhysicalQuantityID.VELOCITY),
		wIn("Mass_fraction", "w_{0,ci}", PhysicalQuantityID.DIMENSIONLESS),
		w("Drift_velocity", "w", PhysicalQuantityID.VELOCITY),
		migbnd("Wall_loss_due_to_migration"),
		molbnd("Wall_loss_due_to_molecular_diffusion"),
		Wbar("Convection_coefficient", "W"),
		xIn("Mole_fraction", "x_0", PhysicalQuantityID.DIMENSIONLESS),
		/**
		 * x and xIn share the description Mole_fraction and the quantity DIMENSIONLESS but use
		 * different symbols; mfrac above shares the description and quantity with no symbol at
		 * all.
		 */
		x("Mole_fraction", "x", PhysicalQuantityID.DIMENSIONLESS),
		xscale("Scaling_of_electron_energy", "x_{\\textrm{scale}}"),
		xdata("Electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		xratedata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		xtownratedata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		xi("Fractional_power_loss", "\\xi", PhysicalQuantityID.DIMENSIONLESS),
		yscale("Scaling_of_cross_section_data", "y_{\\textrm{scale}}"),
		ydata("Collision_cross_section_data", "\\sigma", PhysicalQuantityID.AREA),
		yratedata("Rate_coefficient_data", "\\sigma", PhysicalQuantityID.AREAPERTIME),
		ytownratedata("Townsend_coefficient_data", "\\sigma", PhysicalQuantityID.AREAPERTIME),
		yotta("Townsend_coefficient_help_variable"),
		Z("Charge_number", "Z", PhysicalQuantityID.DIMENSIONLESS),
		/**
		 * These four X-data constants carry identical arguments (description, symbol and quantity
		 * id), as do xratedata and xtownratedata above and the four reduced X-data constants
		 * below.
		 */
		mueXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		muenXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		deXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		denXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		/**
		 * Each Y-data constant reuses the description, quantity and argument order of a main
		 * variable (mueYdata matches mue, deYdata matches De) and gives a symbol written without
		 * \mathbf.
		 */
		mueYdata("Electron_mobility", "\\mu_e", PhysicalQuantityID.ELECTRONMOBILITY, Expression.MATRIX_SIZE),
		muenYdata("Electron_energy_mobility", "\\mu_{\\textrm{en}}",
				PhysicalQuantityID.ELECTRONMOBILITY, Expression.MATRIX_SIZE),
		deYdata("Electron_diffusivity", "D_e", Expression.MATRIX_SIZE, PhysicalQuantityID.DIFFUSION),
		denYdata("Electron_energy_diffusivity", "D_{\\textrm{en}}", Expression.MATRIX_SIZE,
				PhysicalQuantityID.DIFFUSION),
		muNXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		mueNXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		deNXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		denNXdata("Mean_electron_energy", "\\epsilon", PhysicalQuantityID.ELECTRICPOTENTIAL),
		/**
		 * The reduced Y-data constants pair the same way with muN, mueN, DeN and DenN, copying
		 * their descriptions, quantities and size order.
		 */
		muNYdata("Reduced_electron_mobility", "\\mu_e", PhysicalQuantityID.REDUCEDMOBILITY,
				Expression.MATRIX_SIZE),
		mueNYdata("Reduced_electron_energy_mobility", "\\mu_{\\textrm{en}}",
				PhysicalQuantityID.REDUCEDMOBILITY, Expression.MATRIX_SIZE),
		deNYdata("Reduced_electron_diffusivity", "D_e", Expression.MATRIX_SIZE, PhysicalQuantityID.REDUCEDDIFFUSIVITY),
		denNYdata("Reduced_electron_energy_diffusivity", "D_{\\textrm{en}}", Expression.MATRIX_SIZE,
				PhysicalQuantityID.REDUCEDDIFFUSIVITY),
		Tion("Ion_temperature", "T_{ion}", PhysicalQuantityID.TEMPERATURE),
		ConstantMobility("Ion_mobility", "\\mu_{ion}", PhysicalQuantityID.ELECTRONMOBILITY, Expression.MATRIX_SIZE),
		/**
		 * These four specification entries pass an empty symbol and nothing else, so each
		 * registers a two-element array with no size or quantity.
		 */
		MobilityDiffusivitySpecification("Specification", ""),
		IonTemperatureSpecification("Ion_temperature", ""),
		MobilitySpecification("Specify_using", ""),
		MobilityEFieldSpecification("Mobility_a_function_of", ""),
		/**
		 * The string V/m occupies the symbol position, the second argument, where other constants
		 * put a symbol; redefield_mueXdata below does the same.
		 */
		efield_mueXdata("Electric_field", "V/m", PhysicalQuantityID.ELECTRICFIELD),
		efield_mueYdata("Ion_mobility", "\\mu_{\\textrm{ion}}", PhysicalQuantityID.REDUCEDMOBILITY),
		redefield_mueXdata("Reduced_electric_field", "V/m", PhysicalQuantityID.ELECTRICFIELD),
		redefield_mueYdata("Reduced_ion_mobility", "\\mu_{\\textrm{ion}}", PhysicalQuantityID.REDUCEDMOBILITY),
		/**
		 * zeta and iota share the description Tuning_parameter and the quantity DIMENSIONLESS;
		 * only their symbols differ.
		 */
		zeta("Tuning_parameter", "\\zeta", PhysicalQuantityID.DIMENSIONLESS),
		iota("Tuning_parameter", "\\iota", PhysicalQuantityID.DIMENSIONLESS);

		/**
		 * All constants funnel through this constructor, and args is the varargs array itself. The
		 * Object array that add receives therefore has as many elements as the constant lists,
		 * from one (ang) up to four (De).
		 */
		private Var(Object... args) {
			getDataBase(this).add(this, args);
		}

		/**
		 * Each accessor from here down does no work of its own: it passes this constant to a
		 * lookup and returns the answer. Java completes every constant's constructor, and so its
		 * registration, before any constant can be referenced.
		 */
		public String descr() {
			return getDescr(this);
		}

		/**
		 * Delegates to getSymbol. For constants registered without a symbol string, the result
		 * depends on what that lookup does with the shorter argument array.
		 */
		public String symbol() {
			return getSymbol(this);
		}

		/**
		 * Delegates to getSize. The only sizes passed explicitly are Expression.VECTOR_SIZE and
		 * MATRIX_SIZE, and most constants pass neither.
		 */
		public int[] size() {
			return getSize(this);
		}

		/**
		 * Delegates to getID. grad supplied a BaseDimensions result in the place where the other
		 * constants give a PhysicalQuantityID.
		 */
		public IPhysicalQuantity id() {
			return getID(this);
		}

		/**
		 * Delegates to getSpec; no constant in this enum passes a ParamSpec argument, so the
		 * result comes from that lookup alone.
		 */
		public ParamSpec spec() {
			return getSpec(this);
		}

		/**
		 * Delegates to getMatName; no constant passes a separate value for this, so getMatName
		 * supplies the result for the constant.
		 */
		public String matName() {
			return getMatName(this);
		}

		/**
		 * Delegates to getDimension, a lookup separate from both getSize and getID.
		 */
		public int[] dimension() {
			return getDimension(this);
		}

		/**
		 * Delegates to getUnit. Among the constructor arguments, grad is the only quantity built
		 * from unit strings, through BaseDimensions.fromUnits.
		 */
		public String unit() {
			return getUnit(this);
		}

	}

}
