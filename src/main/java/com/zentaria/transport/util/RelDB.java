/*
 * Holds the reaction-engineering metadata table: a DataBase subclass that maps each Var constant
 * to a description, a typeset symbol and a physical quantity or unit set, and each Res constant to
 * a display string and, for most, an abbreviation. Variable entries are registered in bulk by
 * initVariables through the inherited add overloads. Resource entries register themselves in the
 * Res constructors, so they are filled in when the Res enum class is initialized. Both enums
 * answer their accessors by passing the constant back to static RelDB getters, which makes the
 * constant itself the lookup key.
 */
package com.zentaria.transport.util;

import com.zentaria.model.applapi.DataBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.util.methods.BaseDimensions;

/**
 * Extends DataBase and supplies the two init hooks, initVariables and initResources, together with
 * the two key enums that this table describes.
 */
public class RelDB extends DataBase {

	
	/**
	 * Does nothing itself; all table content comes from the init hooks and from the Res
	 * constructors.
	 */
	public RelDB() {
	}
	
	// Registers description, symbol and unit for every variable
	protected void initVariables() {
		
		// The add calls take several argument shapes: constant and description; constant,
		// description and symbol; constant, description and a PhysicalQuantityID; or constant,
		// description, symbol and either a PhysicalQuantityID or a BaseDimensions. The description
		// uses underscores in place of spaces, and the symbol is a LaTeX fragment, so every
		// backslash is doubled inside the Java literal.
		add(Var.kf, "Forward_rate_constant", "k^{\\textrm{f}}");
		add(Var.kr, "Reverse_rate_constant", "k^{\\textrm{r}}");
		// Units are given as factor strings when no predefined quantity fits, for example
		// {"mol","m^-3","s^-1"}, which is moles per cubic metre per second, a volumetric reaction
		// rate.
		add(Var.r,  "Reaction_rate", "r", BaseDimensions.fromUnits(new String[]{"mol", "m^-3", "s^-1"}));
		// Uses the same description, symbol and units as r. That is allowed because the key is the
		// enum constant and not the text, so the two entries stay separate.
		add(Var.r_eq, "Reaction_rate", "r", BaseDimensions.fromUnits(new String[]{"mol", "m^-3", "s^-1"}));
		add(Var.rSequenceNo, "Reaction_sequence_number");
		add(Var.Keq, "Equilibrium_expression", "K_{\\textrm{eq}}");
		add(Var.KeqNum, "Equilibrium_expression_numerator");
		add(Var.KeqDen, "Equilibrium_expression_denominator");
		add(Var.Keq0, "Equilibrium_constant", "K_{\\textrm{eq}_0}");
		add(Var.setKeq0, "Specify_equilibrium_constant");
		add(Var.Af, "Forward_frequency_factor", "A^{\\textrm{f}}");
		add(Var.Ar, "Reverse_frequency_factor", "A^{\\textrm{r}}");
		// Exponents and similar coefficients are tied to DIMENSIONLESS so that they carry no unit.
		add(Var.nf, "Forward_temperature_exponent", "n^{\\textrm{f}}", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.nr, "Reverse_temperature_exponent", "n^{\\textrm{r}}", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.Ef, "Forward_activation_energy", "E^{\\textrm{f}}", PhysicalQuantityID.ENERGYPERAMOUNT);
		add(Var.Er, "Reverse_activation_energy", "E^{\\textrm{r}}", PhysicalQuantityID.ENERGYPERAMOUNT);
		add(Var.stoichArray, "Stoichiometric_array");
		add(Var.fwdArray, "Forward_stoichiometric_array");
		add(Var.revArray, "Reverse_stoichiometric_array");
		add(Var.stoich, "Stoichiometric_matrix");
		add(Var.stoichSurf, "Surface_stoichiometric_matrix");
		// Reaction enthalpy and entropy use energy per amount and molar heat capacity, which is
		// J/mol and J/(mol·K) in SI.
		add(Var.H,	"Enthalpy_of_reaction", PhysicalQuantityID.ENERGYPERAMOUNT);
		add(Var.S,	"Entropy_of_reaction", PhysicalQuantityID.MOLARHEATCAPACITY);
		add(Var.Q,	"Heat_source_of_reaction", PhysicalQuantityID.POWERDENSITY);
		add(Var.rType,	"Reaction_type", "");
		add(Var.useArrhenius, "Use_Arrhenius_expressions");
		add(Var.rIsDef, "Reaction_defined");
		add(Var.rIsValid, "Valid_reaction");
		add(Var.rmul, "Third_body_multiplier", "rmul");
		add(Var.ksf, "Forward_rate_constant", "k_{\\textrm{s}}^{\\textrm{f}}");
		add(Var.ksr, "Reverse_rate_constant", "k_{\\textrm{s}}^{\\textrm{r}}");
		add(Var.rsSequenceNo, "Surface_reaction_sequence_number");
		// The surface rate swaps m^-3 for m^-2, so it is a rate per unit area: mol per square
		// metre per second, against r's mol per cubic metre per second.
		add(Var.q, "Reaction_rate", "q", BaseDimensions.fromUnits(new String[]{"mol", "m^-2", "s^-1"}));
		// Sticking-coefficient parameters: the frequency factor and exponent are dimensionless,
		// while the activation energy uses energy per amount like the bulk Ef.
		add(Var.af, "Forward_sticking_coefficient_frequency_factor", "a^{\\textrm{f}}",
				PhysicalQuantityID.DIMENSIONLESS);
		add(Var.bf, "Forward_sticking_coefficient_exponent", "b^{\\textrm{f}}",
				PhysicalQuantityID.DIMENSIONLESS);
		add(Var.ef, "Forward_sticking_coefficient_activation_energy", "e^{\\textrm{f}}",
				PhysicalQuantityID.ENERGYPERAMOUNT);
		add(Var.useSticking, "Use_sticking_coefficients");
		add(Var.Qs, "Surface_heat_source_of_reaction", PhysicalQuantityID.HEATFLUX);
		add(Var.Qst, "Total_surface_heat_source_of_reaction", PhysicalQuantityID.HEATFLUX);
	    // A surface frequency factor is given the single unit s^-1 through BaseDimensions and not
	    // through a PhysicalQuantityID.
	    add(Var.Asf, "Forward_surface_frequency_factor", "A_{\\textrm{s}}^{\\textrm{f}}",
	    		BaseDimensions.fromUnits(new String[]{"s^-1"}));
	    add(Var.Asr, "Reverse_surface_frequency_factor", "A_{\\textrm{s}}^{\\textrm{r}}",
	    		BaseDimensions.fromUnits(new String[]{"s^-1"}));
	    add(Var.nsf, "Forward_surface_exponent", "A_{\\textrm{s}}^{\\textrm{f}}",
	    		PhysicalQuantityID.DIMENSIONLESS);
	    add(Var.nsr, "Reverse_surface_exponent", "A_{\\textrm{s}}^{\\textrm{r}}",
	    		PhysicalQuantityID.DIMENSIONLESS);
	    add(Var.Esf, "Forward_surface_activation_energy", "E_{\\textrm{s}}^{\\textrm{f}}",
	    		PhysicalQuantityID.ENERGYPERAMOUNT);
	    add(Var.Esr, "Reverse_surface_activation_energy", "E_{\\textrm{s}}^{\\textrm{r}}",
	    		PhysicalQuantityID.ENERGYPERAMOUNT);
		
		// From here the entries describe reactor-level state: temperature, pressure, volume and
		// flows. The entries prefixed "old" share the symbol and quantity of their counterpart.
		add(Var.T, "Temperature", "T", PhysicalQuantityID.TEMPERATURE);
		add(Var.p, "Pressure", "p", PhysicalQuantityID.PRESSURE);
		add(Var.oldp, "Old_pressure", "p", PhysicalQuantityID.PRESSURE);
		add(Var.Vr, "Reactor_volume", "V_{\\textrm{r}}", PhysicalQuantityID.VOLUME);
		add(Var.v, "Volumetric_flow_rate", "\\nu", PhysicalQuantityID.VOLUMEPERTIME);
		add(Var.oldv, "Old_volumetric_flow_rate", "\\nu", PhysicalQuantityID.VOLUMEPERTIME);
		add(Var.vp, "Volumetric_production_rate", "v_{\\textrm{p}}", PhysicalQuantityID.VOLUMEPERTIME);
		add(Var.oldvp, "Old_volumetric_production_rate", "v_{\\textrm{p}}", PhysicalQuantityID.VOLUMEPERTIME);
		add(Var.ws, "Shaft_work", "w_{\\textrm{s}}");
		// The energy-balance density and weighted heat capacity take predefined quantities, while
		// the heat-source entries after them are given only a symbol.
		add(Var.rhoheat, "Energy_balance_density", "\\rho", PhysicalQuantityID.DENSITY);
		add(Var.Cpheat, "Weighted_sum_of_specific_heats", "C_p", PhysicalQuantityID.HEATCAPACITY);
		add(Var.oldCpheat, "Old_weighted_sum_of_specific_heats", "C_p");
		add(Var.Qheat, "Heat_source_of_reactions", "Q");
		add(Var.oldQheat, "Old_heat_source_of_reactions", "Q");
		add(Var.Qext, "External_heat_source", "Q_{\\textrm{ext}}");
		add(Var.T0, "Initial_temperature", "T_0", PhysicalQuantityID.TEMPERATURE);
		add(Var.Vr0, "Initial_system_volume", "V_{\\textrm{r}0}", PhysicalQuantityID.VOLUME);
		add(Var.sumvf, "Sum_of_volume_flows", PhysicalQuantityID.VOLUMEPERTIME);
		// Species bookkeeping entries such as name, label, type, level and sequence number are
		// registered without a quantity. The ones given an empty symbol hold text, not numbers.
		add(Var.specName, "Species_name", "");
		add(Var.specLabel, "Species_label", "");
		add(Var.sisDef, "Species_is_defined");
		add(Var.sType, "Species_type", "");
		add(Var.sLevel, "Species_level", "");
		add(Var.slave, "Dependent");
		add(Var.sSequenceNo, "Sequence_number");
		add(Var.sRefName, "Species_name_on_reference_form");
		add(Var.sInd, "Species_index_in_feature_list", "sind");
		// Surface-site quantities: occupancy numbers and site fractions are dimensionless, and
		// site densities and concentrations use SURFACECONCENTRATION, which is amount per area.
		add(Var.sigmak, "Site_occupancy_number", "\\sigma", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.gamman, "Density_of_surface_sites", "\\Gamma_n", PhysicalQuantityID.SURFACECONCENTRATION);
		add(Var.gamman0, "Initial_density_of_surface_sites", "\\Gamma_{n,0}",
				PhysicalQuantityID.SURFACECONCENTRATION);
		add(Var.dsigma, "Change_in_site_occupancy_number", "\\Delta\\sigma", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.dgamman, "Surface_phase_production_rate", "\\Gamma_{\\textrm{prod}}",
				PhysicalQuantityID.MOLARFLUX);
		add(Var.Zk, "Site_fraction", "Z_k", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.Zk0, "Initial_site_fraction", "Z_{k,0}", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.csurf, "Surface_concentration", "c", PhysicalQuantityID.SURFACECONCENTRATION);
		add(Var.Gammat, "Total_surface_site_concentration", "\\Gamma_{\\textrm{tot}}",
				PhysicalQuantityID.SURFACECONCENTRATION);
		add(Var.G, "Growth_rate", "G", PhysicalQuantityID.VELOCITY);
		add(Var.c, "Concentration", "c", PhysicalQuantityID.CONCENTRATION);
		// Molar flow rate is tied to CATALYTICACTIVITY because both have the dimension mol/s.
		add(Var.F, "Molar_flow_rate", "F", PhysicalQuantityID.CATALYTICACTIVITY);
		add(Var.M, "Molecular_weight", "M_{\\textrm{w}}", PhysicalQuantityID.MOLARMASS);
		add(Var.rho, "Density", "\\rho", PhysicalQuantityID.DENSITY);
		add(Var.z, "Charge", "z", PhysicalQuantityID.DIMENSIONLESS);
		add(Var.c0, "Initial_concentration", "c_0", PhysicalQuantityID.CONCENTRATION);
		add(Var.c0s, "Initial_concentration_solvent", "c_0", PhysicalQuantityID.CONCENTRATION);
		// The old and current rate expressions repeat the bulk and surface units of r and q: m^-3
		// for volume rates and m^-2 for surface rates.
		add(Var.oldR, "Old_rate_expression", "R", BaseDimensions.fromUnits(new String[]{"mol", "m^-3", "s^-1"}));
	    add(Var.R, "Rate_expression", "R", BaseDimensions.fromUnits(new String[]{"mol", "m^-3", "s^-1"}));
	    add(Var.oldRsurf, "Old_surface_rate_expression", "R_{\\textrm{s}}",
	    		BaseDimensions.fromUnits(new String[]{"mol", "m^-2", "s^-1"}));
	    add(Var.Rsurf, "Surface_rate_expression", "R_{\\textrm{s}}",
	    		BaseDimensions.fromUnits(new String[]{"mol", "m^-2", "s^-1"}));
	    // The bulk and surface lock entries share one description and are kept apart only by their
	    // constants.
	    add(Var.cLockN, "Lock_concentration/activity");
		add(Var.cLockS, "Lock_concentration/activity");
	    // Thermodynamic polynomial data: three temperature limits bound the low and high
	    // coefficient sets aLo and aHi, and molar entropy, molar enthalpy and heat capacity use
	    // molar units.
	    add(Var.Tlo, "Lower_temperature_limit", "T_{\\textrm{lo}}", PhysicalQuantityID.TEMPERATURE);
	    add(Var.Tmid, "Middle_temperature_limit", "T_{\\textrm{mid}}", PhysicalQuantityID.TEMPERATURE);
	    add(Var.Thi, "Upper_temperature_limit", "T_{\\textrm{hi}}", PhysicalQuantityID.TEMPERATURE);
	    add(Var.aLo, "Polynomial_coefficients", "a_{\\textrm{low,}k}");
	    add(Var.aHi, "Polynomial_coefficients", "a_{hi,k}"); 
	    add(Var.s, "Molar_entropy", "s", PhysicalQuantityID.MOLARHEATCAPACITY);
	    add(Var.h, "Molar_enthalpy", "h", PhysicalQuantityID.ENERGYPERAMOUNT);
	    add(Var.Cp, "Heat_capacity_at_constant_pressure", "C_p", PhysicalQuantityID.MOLARHEATCAPACITY);
	    // Transport-property parameters. epsilonkb is an energy divided by the Boltzmann constant,
	    // which is why it is given TEMPERATURE.
	    add(Var.sigma, "Potential_characteristic_length", "\\sigma");
	    add(Var.epsilonkb, "Potential_energy_minimum", "\\epsilon/k_{\\textrm{b}}",
	    		PhysicalQuantityID.TEMPERATURE);
	    add(Var.mu, "Dipole_moment", "\\mu_{\\textrm{D}}", PhysicalQuantityID.DIPOLEMOMENT);
	    add(Var.etaRef, "Dynamic_viscosity_at_reference_temperature", "\\mu_{\\textrm{ref}}",
	    		PhysicalQuantityID.DYNAMICVISCOSITY);
	    add(Var.Tref, "Reference_temperature", "T_{\\textrm{ref}}", PhysicalQuantityID.TEMPERATURE);
	    add(Var.Vb, "Molar_volume_at_boiling_point", "V_{\\textrm{b}}", PhysicalQuantityID.MOLARVOLUME);
	    add(Var.specifyD, "Specify_diffusivity_and_mobility");
	    add(Var.D, "Diffusivity", "D^0", PhysicalQuantityID.DIFFUSION);
	    add(Var.um, "Mobility", "u_{\\textrm{m}}", PhysicalQuantityID.ELECTRONMOBILITY);
	    add(Var.eta, "Dynamic_viscosity", "\\mu", PhysicalQuantityID.DYNAMICVISCOSITY);
	    add(Var.k, "Thermal_conductivity", "k", PhysicalQuantityID.THERMALCONDUCTIVITY);
	    add(Var.DT, "Thermal_diffusion_coefficient", "D^{\\textrm{T}}", PhysicalQuantityID.DIFFUSION);
	    // Feed-stream entries mirror the reactor ones (rate, temperature, concentration, enthalpy)
	    // with an f subscript in the symbol.
	    add(Var.vf, "Volumetric_feed_rate", "v_{\\textrm{f}}", PhysicalQuantityID.VOLUMEPERTIME);
	    add(Var.Tf, "Feed_stream_temperature", "T_{\\textrm{f}}", PhysicalQuantityID.TEMPERATURE);
	    add(Var.cf, "Feed_stream_concentration", "c_{\\textrm{f}}", PhysicalQuantityID.CONCENTRATION);
	    add(Var.hf, "Feed_stream_molar_enthalpy", "h_{\\textrm{f}}", PhysicalQuantityID.ENERGYPERAMOUNT);
	    add(Var.F0, "Inlet_molar_flow", "F_0", PhysicalQuantityID.CATALYTICACTIVITY);
	    // Help variables for mixture averaging carry a description only, with no symbol or
	    // quantity.
	    add(Var.Mic0i, "Initial_mass_fraction_help_variable");
	    add(Var.MiF0i, "Initial_mass_fraction_help_variable");
	    add(Var.Mixi, "Mixture_molar_mass", PhysicalQuantityID.MOLARMASS);
	    add(Var.n0, "Initial_number_density", "n_0", PhysicalQuantityID.NUMBERDENSITY);
	    add(Var.w0, "Mass_fraction", "w_0", PhysicalQuantityID.DIMENSIONLESS);
	    add(Var.Cptot, "Mass_averaged_mixture_specific_heat", PhysicalQuantityID.HEATCAPACITY);
	    add(Var.kixi, "Mole_averaged_thermal_conductivity", PhysicalQuantityID.THERMALCONDUCTIVITY);
	    add(Var.kidxi, "Thermal_conductivity_help_variable");
	    add(Var.phi, "Viscosity_mixture_help_variable");
	    add(Var.Qtot, "Heat_source_of_reactions", PhysicalQuantityID.POWERDENSITY);
	    add(Var.Dik, "Binary_diffusion_coefficients", PhysicalQuantityID.DIFFUSION);
	    // Electron properties. Mobility and charge get a symbol but no quantity here, while mass
	    // and density get MASS and NUMBERDENSITY.
	    add(Var.De, "Electron_diffusivity", "D_e", PhysicalQuantityID.DIFFUSION);
	    add(Var.mue, "Electron_mobility", "u_e");
	    add(Var.me, "Electron_mass", "m_e", PhysicalQuantityID.MASS);
	    add(Var.ze, "Electron_charge", "z_e");
	    add(Var.ne0, "Initial_electron_density", "n_{e,0}", PhysicalQuantityID.NUMBERDENSITY);
	    add(Var.gammaf, "Forward_sticking_coefficient", "\\gamma_{\\textrm{f}}",
	    		PhysicalQuantityID.DIMENSIONLESS);
	    add(Var.x0, "Initial_mole_fraction", "x_0", PhysicalQuantityID.DIMENSIONLESS);
		
		
	}
	
	/**
	 * Left empty because each Res constant adds its own entry in its constructor.
	 */
	protected void initResources() {
	}
	
	
    /**
     * Key set for variable metadata. Each constant answers its accessors by handing itself to the
     * RelDB static getters, so each result is whatever initVariables registered for that constant.
     * Constants are listed roughly alphabetically; declaration order is not tied to the order of
     * the add calls.
     */
    public enum Var implements VariableDataBase {
        af, aLo, aHi, Af, Ar, Asf, Asr, bf, c, c0, c0s, cf, cLockN, cLockS, Cp, Cpheat, Cptot, csurf, dgamman, dsigma, 
        D, De, Dik, DT, ef, epsilonkb, eta, etaRef, Ef, Er, Esf, Esr, fwdArray, F, 
        F0, gammaf, gamman, gamman0, G, Gammat, h, hf, H, init_expr, k, kf, kr, kidxi, kixi, ksf, 
        ksr, Keq, KeqNum, KeqDen, Keq0, Q,	Qext, Qheat, me, mu, mue, M, Mic0i, MiF0i, Mixi, n0, 
        ne0, nf, nr, nsf, nsr, oldCpheat, oldp, oldv, oldvp, oldQheat, oldR, oldRsurf, 
        p, phi, q, Qs, Qst, Qtot, revArray, rIsDef, rIsValid, rType, R, r, r_eq, rho, rhoheat, 
        rmul, rSequenceNo, rsSequenceNo, Rsurf, s, setKeq0, sigma, sigmak, sisDef, 
        sInd, slave, sLevel, specifyD, specName, specLabel, sRefName, sSequenceNo, stoich, 
        stoichSurf, stoichArray, stoichSurfArray, stoichCol, sumvf, sType, S, T, T0, Tf, Thi, 
        Tlo, Tmid, Tref, um, useArrhenius, useSticking, v, vf, vp, Vb, Vr, Vr0, w0, ws, x0, 
        z, ze, Zk, Zk0;
    	/**
    	 * The accessors hold no state of their own. Each one forwards this to the matching static
    	 * getter, so changing a registration in initVariables changes what the constant reports.
    	 */
    	public String descr() {return RelDB.getDescr(this);}
    	public String symbol() {return RelDB.getSymbol(this);}
    	/**
    	 * size and dimension both return int arrays taken from the table; only the getters define
    	 * what they contain.
    	 */
    	public int[] size() {return RelDB.getSize(this);}
    	public IPhysicalQuantity id() {return RelDB.getID(this);}
    	public ParamSpec spec() {return RelDB.getSpec(this);}
        public String matName() {return RelDB.getMatName(this);}
        public int[] dimension() {return RelDB.getDimension(this);}
        public String unit() {return RelDB.getUnit(this);}
    }  	    
	
	
	/**
	 * Key set for user-visible strings such as feature names, reactor types, options and labels.
	 * Each constant passes a description and, in most cases, a short abbreviation to its
	 * constructor, which registers them with the database as the enum is initialized.
	 */
	public enum Res implements ResourceDataBase {
		/**
		 * Physics-interface entries come first. The list continues roughly alphabetically, and
		 * each constant's arguments become its description and short name.
		 */
		applmodeExt("Physics_interface_extension", "appext"),
		applmodeIDs("Physics_interface_IDs", "appIDs"),
		applmodeNames("Physics_interface_names", "appnames"),
		arrhenius("Use_Arrhenius_expressions", "arrexp"),
		arrheniusparameters("Arrhenius_parameters", "arrparams"),
		auxName("Auxiliary_names", "auxname"),
		auxParam("Auxiliary_parameters", "auxparam"),
		auxNameUnits("Auxiliary_name_units", "auxnameunits"),
		auxParamUnits("Auxiliary_parameter_units", "auxparamunits"),
		/**
		 * Reactor-type labels (batch, CSTR variants, plug flow and semibatch, further down) are
		 * entries like any other. Nothing here ties them to the reactor logic.
		 */
		batch("Batch", "batch"),
		batchvol("Batch,_constant_volume", "batchcv"),
		boundary("Boundary", "boundary"),
		bulk("Bulk", "blk"),
		/**
		 * Single-argument constants register only a display name and pass no abbreviation.
		 */
		BulkSpeciesParameters("Bulk_species_parameters"),
		calcThermo("Calculate_thermodynamic_properties", "calcthermo"),
		calcTransport("Calculate_transport_properties", "calctransp"),
		chemkin("CHEMKIN", "chemkin"),
		ConcentratedSpecies("Transport_of_concentrated_species", "chcs"),
		ConvectionDiffusion("Convection_and_diffusion"),
		cstrmass("CSTR,_constant_mass", "cstrmass"),
		cstrvol("CSTR,_constant_volume", "cstrvol"),
		dataColumn("Data_column"),
		detailedbalance("Detailed_balance", "dbal"),
		Diffusion("Diffusion"),
		DilutedSpecies("Diluted_species", "chds"),
		domain("Domain", "dom"),
		electron("Electron", "electron"),
		ElectronImpactReaction("Electron_impact_reaction", "eir"),
		electronParameters("Electron_parameters", "eparams"),
		electronSpecies("Electron_species", "especies"),
		energybalance("Energy_balance", "ebal"),
		equil("Equilibrium", "equil"),
		EquilibriumFluxCorrection("Equilibrium_flux_correction", "eqfc"),
		existingGeometry("Existing_geometry"),
		Experiment("Experiment", "exp"),
		feedname("Feed_stream_name", "feedname"),
		feedshortname("Feed_stream_short_name", "feedsname"),
		FeedStream("Feed_stream", "feed"),
		feestreamproperties("Feed_stream_properties", "feedprops"),
		feedstreamsel("Feed_stream_selection", "feedsel"),
		formula("Formula", "formula"),
		formulation("Formulation", "fm"),
		fullDiffusivity("Full_expression_for_diffusivity", "fde"),
		fwdsSeqNos("Reactant_sequence_number", "rseqno"),
		fwdSpecies("Reactant_species", "rspecs"),
		gas("Gas", "gas"),
		gasphase("Gas_phase", "gp"),
		general("General", "general"),
		generalexpressions("General_expressions", "genexp"),
		generalparameters("General_parameters", "genparam"),
		geomlist("Geometry_list", "geomlist"),
		geomToUse("Geometry_to_use", "gtu"),
		HeatTransferInFluids("Heat_transfer"),
		importing("Importing..."),
		includeEnergyBal("Include_energy_balance"),
		includeMomentumBal("Include_momentum_balance"),
		init("Initial_values", "init"),
		initialParameterName("Parameter_names"),
		initialValue("Initial_values"),
		inlet("Inlet", "inlet"),
		interiorboundary("Interior_boundary", "intbnd"),
		ion("Ion", "ion"),
		irrev("Irreversible", "irrev"),
		kinetics("Kinetics_input_file", "kinetics"),
		kineticsexpressions("Kinetics_expressions"),
		LaminarFlow("Laminar_flow", "lamflow"),
		linear("Linear", "lin"),
		liquid("Liquid", "liq"),
		log("Log"),
		makeInflowOutflow("Create_inflow_and_outflow_features", "mkinout"),
		massbalance("Mass_balance", "mbal"),
		model("Model", "mdl"),
		modelVariable("Model_variables"),
		momentumbalance("Momentum_balance", "mombal"),
		mixture("Mixture", "mix"),
		newspecies("New_species", "newspec"),
		NernstPlanck("Nernst-Planck", "chnp"),
		neutral("Neutral", "neut"),
		New("New_geometry"),
		newGeometry("New_geometry"),
		/**
		 * The generic option values none, off and on are each paired with a lower-case short form.
		 */
		none("None", "none"),
		noselection("No_selection", "nosel"),
		off("Off", "off"),
		on("On", "on"),
		ParameterEstimation("Parameter_estimation", "est"),
		physicsinterfaces("Physics_interfaces"),
		plotGroupTag("Plot_tag"),
		plugflow("Plug_flow", "plug"),
		PorousMedia("Species_transport_in_porous_media", "chpm"),
		RateConstant("Rate_constant", "rc"),
		Reaction("Reaction", "rxn"),
		ReactionEngineering("Reaction_engineering"),
		reactionformula("Reaction_formula"),
		reactionIndices("Reaction_indices", "ridx"),
		reactionplotgroup("Reaction_x"),
		reactionthermodynamicproperties("Reaction_thermodynamic_properties"),
		reactor("Reactor_type", "rtype"),
		reactionRate("Reaction_rate", "rrate"),
		ReactorSettings("Reactor_settings", "reacset"),
		refresh("Refresh", "update"),
		reset("Reset", "reset"),
		rev("Reversible", "rev"),
		ReactionToMph("Synchronize_with_ZENTARIA_Multiphysics", "sync"),
		rel2mphgeom("Geometry_settings"),
		rel2mphphysics("Physics_interfaces"),
		rel2hs("Rel_to_heavy_species"),
		revsSeqNos("Product_sequence_number", "pseqno"),
		revSpecies("Product_species", "pspecs"),
		rLevel("Solve_for_reactions_of_type", "rlev"),
		semibatch("Semibatch", "semi"),
		simprop("Simulation_properties", "simprop"),
		SoluteTransport("Solute_transport", "esst"),
		solvent("Solvent", "solv"),
		solventIsSet("Solvent_is_set"),
		Species("Species", "spec"),
		speciesfeedstream("Species_feed_stream", "specfeed"),
		speciesformula("Species_formula", "speciesformula"),
		speciesthermoexpressions("Species_thermodynamic_expressions"),
		speciesthermoparameters("Species_thermodynamic_parameters"),
		speciesthermoprops("Species_thermodymanic_properties", "specthermoprops"),
		speciestransportexpressions("Species_transport_expressions", "spectransexpr"),
		speciesmobilityexpressions("Mobility_and_diffusivity_expressions", "specmobsexpr"),
		speciesmobilitylookup("Mobility_specification", "specmobslook"),
		speciestransportparameters("Species_transport_parameters", "spectransparam"),
		speciestransportproperties("Species_transport_properties", "spectranspprops"),
		specNumbering("Species_numbering", "specnum"),
		/**
		 * Shares its description with specNumbering but has its own abbreviation. Lookups go by
		 * constant, so the shared text causes no clash in this table.
		 */
		sSeqNos("Species_numbering", "rspecnum"),
		steady_state("Steady_state", "ss"),
		stoichCoeffs("Stoichiometric_coefficients", "sc"),
		synchronize("Synchronize_with_ZENTARIA_Multiphysics"),
		syncName("Synchronize_with_ZENTARIA_Multiphysics"),
		syncSettings("Synchronization_settings", "synsets"),
		surface("Surface", "surf"),
		SurfaceChemistryModel("Surface_chemistry_model", "scm"),
		SurfaceReaction("Surface_reaction", "sr"),
		/**
		 * The same abbreviation "ss" is used by steady_state, surfacesettings and SurfaceSpecies.
		 * descr and shortName are keyed by the constant, so each keeps its own entry in the calls
		 * shown here.
		 */
		surfacesettings("Surface_reaction_settings", "ss"),
		SurfaceSpecies("Surface_species", "ss"),
		surfaceSpeciesParameters("Surface_species_parameters", "ssp"),
		study("Study_type", "std"),
		studyname("Study_name", "stdn"),
		thermo("Thermo_input_file", "thermofile"),
		thirdBody("Third_body", "threebdy"),
		transport("Transport_input_file", "transpfile"),
		TransportSettings("Transport_settings", "ts"),
		use("Use"),
		uselog("Equation_formulation", "uselog"),
		util("Utility_feature", "util"),
		volumetric("Volumetric", "vol");
		
		/**
		 * Runs once per constant, in declaration order, when the Res class is first initialized.
		 * It asks getDataBase for the table that owns this constant and registers the name.
		 * Nothing needs to call initResources first.
		 */
		Res(String name) {
			getDataBase(this).add(this, name);
		}
		
		/**
		 * Registers the name together with an abbreviation, which shortName later reads back
		 * through getShortName.
		 */
		Res(String name, String abbrev) {
			getDataBase(this).add(this, name, abbrev);
		}
		
		/**
		 * Both accessors pass the constant back to RelDB, so a Res constant reports exactly what
		 * its own constructor registered.
		 */
		public String descr() {return RelDB.getDescr(this);}
		public String shortName() {return RelDB.getShortName(this);}
	}
	
}
