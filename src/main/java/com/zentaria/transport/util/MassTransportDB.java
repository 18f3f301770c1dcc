/*
 * Holds descriptive data for mass transport resources (Res) and variables (Var). Each enum
 * constant hands its properties to MassTransportDB.getDataBase(this).add while its enum is being
 * initialized, and every accessor later reads them back through a static MassTransportDB getter
 * given that same constant. Res constants carry a description and, for some, a short name. Var
 * constants carry a description plus, depending on the constant, a symbol, a value shape, a
 * physical quantity or unit dimensions. The enums keep no fields of their own, so all of this data
 * lives in the database that the constructors fill.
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
 * Serves as the outer class whose static getDataBase and getter methods both enums call. The enums
 * register their data as their constants are built, rather than through the two hooks below.
 */
public class MassTransportDB extends DataBase {
    /**
     * Left empty because each Var constant registers itself in its own constructor.
     */
    protected void initVariables() {
    }

    /**
     * Left empty because each Res constant registers itself in its own constructor.
     */
    protected void initResources() {
    }

    /**
     * Each constant calls one of two constructors: one takes only a description, the other a
     * description and a short name. Neither value is unique across constants. For example, "cdm"
     * is shared by three constants and "Bulk_material" by two. A description or short name
     * therefore does not identify a single constant; only the enum constant itself does.
     */
    public static enum Res implements ResourceDataBase {
        Adsorption("Adsorption"),
        AdditionalTransportMechanisms("Additional_transport_mechanisms"),
        AdvancedSettings("Advanced_settings"),
        /**
         * This description and the one for PerSpeciesBC start with '#'. The text is passed to the
         * database exactly as written.
         */
        AllSpeciesBC("#All_species_boundary_condition"),
        ApplyForAllSpecies("Apply_for_all_species"),
        ApplyFor("Apply_for..."),
        ApproximatedResidual("Approximate_residual"),
        /**
         * Has the same description and short name as ReactionCoefficients. The two constants stay
         * distinct only because each one is registered separately.
         */
        BoundaryReactionCoefficients("Reaction_coefficients", "rc"),
        Bruggeman("Bruggeman"),
        BulkMaterialList("Bulk_material"),
        BulkSpecies("Bulk_species"),
        Concentration("Concentration", "conc"),
        Convection("Convection"),
        /**
         * The short name "cdm" is also used by ConvectionDiffusionMigration and
         * DiffusionMigration. Any code that looks constants up by short name would see three
         * matches.
         */
        ConvectionDiffusion("Convection_and_diffusion", "cdm"),
        ConvectionDiffusionMigration("Convection_diffusion_and_migration", "cdm"),
        ConvectiveTerm("Convective_term"),
        CouplingReaction("Coupling_reaction", "cr"),
        CurrentDiscontinuity("Current_discontinuity", "cdisc"),
        CurrentDensity("Current_density", "cdens"),
        DensityType("Mixture_density"),
        Densities("Densities"),
        dependentSpecies("Dependent_species"),
        DepositedSpecies("Deposited_species"),
        Diffusion("Diffusion", "df"),
        /**
         * Has the same description as BulkMaterialList, so the two can only be told apart by the
         * constant, not by descr().
         */
        DiffusionMaterialList("Bulk_material"),
        DiffusionMigration("Diffusion_and_migration", "cdm"),
        DiffusionModel("Diffusion_model"),
        Dispersion("Dispersion"),
        DispersionTensor("Dispersion_tensor"),
        DispersivityIndividual("Dispersivity_individual"),
        DispersivityShared("Dispersivity_shared"),
        EffectiveMassTransportParameters("Effective_mass_transport_parameters"),
        ElectricInsulation("Electric_insulation", "ein"),
        ElectricPotential("Electric_potential", "pot"),
        ElectrodeElectrolyteInterfaceCoupling("Electrode_electrolyte_interface_coupling", "eeic"),
        ExternalForcedConvection("External_forced_convection", "efc"),
        ExteriorConcentration("Exterior_concentration"),
        ExteriorComposition("Exterior_composition"),
        FicksLaw("Ficks_law"),
        FlowBoundaryVolatilization("Flow_boundary_volatilization", "fbv"),
        FluidFractionConstantInTime("Fluid_fraction_constant_in_time"),
        FluidMaterialList("Fluid_phase_material"),
        FluidPhaseTortuosityType("Fluid_phase_tortuosity_factor"),
        /**
         * Flux and Fluxes share the description "Flux" but have different short names, "flux" and
         * "fl".
         */
        Flux("Flux", "flux"),
        Fluxes("Flux", "fl"),
        FluxDiscontinuity("Flux_discontinuity", "fd"),
        FluxType("Flux_type", "ft"),
        FluidFractionTimeChange("Fluid_fraction_time_change"),
        FreeFlow("Free_flow", "ff"),
        /**
         * Repeats the description and short name of ElectrodeElectrolyteInterfaceCoupling. The
         * same applies to FreePorousElectrodeCoupling and PorousElectrodeCoupling.
         */
        FreeElectrodeElectrolyteInterfaceCoupling("Electrode_electrolyte_interface_coupling", "eeic"),
        FreePorousElectrodeCoupling("Porous_electrode_coupling", "pec"),
        Freundlich("Freundlich"),
        FromElectroneutrality("From_electroneutrality"),
        FromMassConstraint("From_mass_constraint"),
        FullResidual("Full_residual"),
        GasMaterialList("Gas_phase_material"),
        GasPhaseTortuosityType("Gas_phase_tortuosity_factor"),
        GeneralInwardFlux("General_inward_flux"),
        IdealGas("Ideal_gas"),
        inactivate(""),
        Inflow("Inflow", "in"),
        Include("Include", "inc"),
        Langmuir("Langmuir"),
        LiquidMaterialList("Liquid_phase_material"),
        MassConsistentStabilization("Consistent_stabilization"),
        MassInconsistentStabilization("Inconsistent_stabilization"),
        MassFraction("Mass_fraction", "mf"),
        MassFractions("Mass_fractions"),
        massCrosswindDiffusion("Crosswind_diffusion"),
        massStreamlineDiffusion("Streamline_diffusion"),
        massIsotropicDiffusion("Isotropic_diffusion"),
        MassSource("mass_source", "ms"),
        MassPhaseTransfer("Mass_phase_transfer", "mpt"),
        MassTransferToOtherPhases("Mass_transfer_to_other_phases"),
        MaxwellStefan("Maxwell-Stefan"),
        Migration("Migration_in_electric_field"),
        MillingtonAndQuirkModel("Millington_and_Quirk_model"),
        MixtureAveraged("Mixture-averaged", "ma"),
        MixtureSpecification("Mixture_specification"),
        MobileFluidImmobileSolid("Mobile_fluid,_immobile_solid", "mfis"),
        MobileLiquidImmobileSolid("Mobile_liquid,_immobile_solid", "mlis"),
        MobileLiquidImmobileSolidAndGas("Mobile_liquid,_immobile_solid_and_gas", "isg"),
        ModelInputs("Model_inputs"),
        ModelSettings("Model_settings"),
        MolarConcentrations("Molar_concentrations"),
        MoleFractions("Mole_fractions"),
        NernstPlanckModel("Nernst-Planck_model", "np"),
        NetMassSource("Net_mass_source", "nms"),
        NoCorrection("No_correction"),
        NoFlowBoundaryVolatilization("No_flow_boundary_volatilization", "nfbv"),
        NoFlux("No_flux", "nflx"),
        NonFaradaicReactions("Non-Faradaic_reactions", "nfr"),
        NumberDensities("Number_densities"),
        Outflow("Outflow", "out"),
        /**
         * Has the same description as ThinDiffusionBarrier below; only the short names differ
         * ("ptdb" and "tdb").
         */
        PairThinDiffusionBarrier("Thin_diffusion_barrier", "ptdb"),
        PerSpeciesBC("#Individual_species_boundary_condition"),
        PorousMedia("Porous_media"),
        PorousElectrodeCoupling("Porous_electrode_coupling", "pec"),
        Plotgroup("Species_x"),
        ReactingBoundary("Reacting_boundary", "rb"),
        Reactions("Reactions", "reac"),
        ReactionCoefficients("Reaction_coefficients", "rc"),
        Regularization("Regularization"),
        Residual("Equation_residual"),
        Sites("Sites", "sts"),
        /**
         * The short name "ss" is shared with SpeciesSource, and "sc" is likewise shared by
         * StoichiometricCoefficients and SurfaceConcentration.
         */
        SoluteSource("Solute_source", "ss"),
        Sorption("Sorption"),
        SorptionType("Sorption_type"),
        Species("Species"),
        SpeciesFeature("Species"),
        SpeciesProperties("Species_properties"),
        SpeciesSource("Species_source", "ss"),
        SpeciesTransport("Species_transport"),
        SpeciesTransportEquations("Species_transport_equations"),
        StoichiometricCoefficients("Stoichiometric_coefficients", "sc"),
        SurfaceConcentration("Surface_concentration", "sc"),
        SurfaceDiffusion("Surface_diffusion", "sd"),
        SurfaceMaterialList("Surface_material"),
        SurfaceProperties("Surface_properties", "sp"),
        Symmetry("Symmetry", "sym"),
        TimeChangeInFluidFraction("Time_change_in_fluid_fraction"),
        TimeChangeInPressureHead("Time_change_in_pressure_head"),
        TertiaryCurrentDistribution("Tertiary_current_distribution", "tcd"),
        ThinDiffusionBarrier("Thin_diffusion_barrier", "tdb"),
        TransportMechanism("Transport_mechanisms"),
        TransportProperties("Transport_properties", "tp"),
        UserDefined("User_defined"),
        UserDefinedIndividual("User_defined_individual"),
        UserDefinedShared("User_defined_shared"),
        /**
         * The semicolon ends the constant list. All constants above are registered, in declaration
         * order, when Res is first initialized.
         */
        Volatilization("Volatilization");

        /**
         * Wraps the description in a one-element array. The outer class's static method is used
         * for registration because an enum constructor may not read the enum's own non-constant
         * static fields.
         */
        private Res(String description) {
            MassTransportDB.getDataBase(this).add(this, new Object[]{description});
        }

        /**
         * Same as the single-argument form, but passes a two-element array of description then
         * short name. That order is how these constants differ from description-only ones.
         */
        private Res(String description, String shortName) {
            MassTransportDB.getDataBase(this).add(this, new Object[]{description, shortName});
        }

        /**
         * Looks the description up in the database by this constant. It returns whatever was
         * registered, so duplicate texts come back unchanged.
         */
        public String descr() {
            return MassTransportDB.getDescr(this);
        }

        /**
         * Looks up the short name registered for this constant. Constants built with the
         * one-argument constructor never supplied one.
         */
        public String shortName() {
            return MassTransportDB.getShortName(this);
        }
    }

    /**
     * Every constant passes a variable-length list of properties that goes to the database
     * unchanged. Its length and order vary: most start with a description and symbol, but Dav and
     * V0 put the PhysicalQuantityID before the symbol. Some constants give BaseDimensions instead
     * of a quantity ID, and some add an Expression shape. Any interpretation of these arrays is
     * therefore left to the database's add method.
     */
    public static enum Var implements VariableDataBase {
        /**
         * Here the properties are two Strings, a description and a LaTeX-style symbol, with no
         * quantity or shape.
         */
        av("Gas_volume_fraction", "a_{\\textrm{v}}"),
        allc0("Concentration_for_all_species", "c_0"),
        allSpecies("Apply_for_all_species"),
        allN0("Inward_flux_for_all_species", "N_0"),
        allNoFluxSpecies("No_flux_for_all_species"),
        /**
         * alpha and alpha_c share a description and quantity and differ only in symbol. Either one
         * may be chosen without changing descr() or id().
         */
        alpha("Dispersivity", "\\alpha", PhysicalQuantityID.LENGTH),
        alpha_c("Dispersivity", "\\alpha_i", PhysicalQuantityID.LENGTH),
        c("Molar_concentration", "c"),
        c0("Concentration", "c_{0,i}", PhysicalQuantityID.CONCENTRATION),
        cb("Bulk_concentration", "c_{\\textrm{b},i}", PhysicalQuantityID.CONCENTRATION),
        cbtot("Total_bulk_molar_concentration_change", "c_{\\textrm{b},\\textrm{tot}}", PhysicalQuantityID.SURFACECONCENTRATION),
        cbfrac("Fractional_bulk_molar_concentration_change", "c_{\\textrm{b},\\textrm{frac},i}", PhysicalQuantityID.SURFACECONCENTRATION),
        cfluxMag("Convective_flux_magnitude"),
        cflux("Convective_flux"),
        cbf("Convective_boundary_flux"),
        cellPe("Cell_Peclet_number", PhysicalQuantityID.DIMENSIONLESS),
        cGatm("Atmospheric_concentration", "c_{\\textrm{Gatm},i}"),
        cjump("Concentration_jump"),
        Ck("Tuning_parameter", "C_{k}", PhysicalQuantityID.DIMENSIONLESS),
        /**
         * The unit expression is built by BaseDimensions.fromUnits while Var is being initialized.
         * An exception thrown there would abort Var's initialization and leave every constant
         * unusable. The same applies to dthetadt, DT, glim, Gamma and um.
         */
        Cm("Specific_moisture_capacity", "C_m", BaseDimensions.fromUnits(new String[]{"m^-1"})),
        cons("Conservative_form"),
        cP("Concentration_species_absorbed_to_the_solid", "c_{\\textrm{P},i}", PhysicalQuantityID.DIMENSIONLESS),
        cPmax("Adsorption_maximum", "c_{\\textrm{P},\\textrm{max},i}"),
        cQ("Source_concentration", "c_Q"),
        crosswind("#Crosswind_diffusion_term"),
        cs0("Surface_concentration", "c_{\\textrm{s},0,i}", PhysicalQuantityID.SURFACECONCENTRATION),
        cs_theta_free("Surface_concentration_of_free_sites", PhysicalQuantityID.SURFACECONCENTRATION),
        cwdhv1("#Crosswind_help_variable_1"),
        cwdhv2("#Crosswind_help_variable_2"),
        cwdhv3("#Crosswind_help_variable_3"),
        cwProj("#Crosswind_projection"),
        d("Concentration_boundary_layer_thickness", "d_{i}", PhysicalQuantityID.LENGTH),
        /**
         * Four properties: description, symbol, the Expression.MATRIX shape, then the quantity ID.
         */
        D("Diffusion_coefficient", "D_{i}", Expression.MATRIX, PhysicalQuantityID.DIFFUSION),
        Dgradcn("DG_help_variable"),
        DTestgradcn("DG_help_variable"),
        /**
         * Unlike D above, the quantity ID comes before the symbol here and the shape comes last.
         * This is one of the orderings the database must accept.
         */
        Dav("Average_diffusion_coefficient", PhysicalQuantityID.DIFFUSION, "D_{av}", Expression.SCALAR),
        /**
         * Shares the description "Tuning_parameter" with Ck and delid_rf. delid and delid_rf also
         * have identical symbols and quantities.
         */
        delid("Tuning_parameter", "\\delta_{id}", PhysicalQuantityID.DIMENSIONLESS),
        delid_rf("Tuning_parameter", "\\delta_{id}", PhysicalQuantityID.DIMENSIONLESS),
        df("Diffusion_driving_force_tensor", "\\mathbf{d}_{k}", PhysicalQuantityID.RECIPROCALLENGTH),
        dfluxMag("Diffusive_flux_magnitude"),
        /**
         * A shape and a quantity are given without a symbol, so the second property here is an
         * Expression rather than a String.
         */
        dflux("Diffusive_flux", Expression.VECTOR, PhysicalQuantityID.MASSFLUX),
        dLfluxMag("Dispersive_liquid_flux_magnitude"),
        dLflux("Dispersive_liquid_flux"),
        dGfluxMag("Dispersive_gas_flux_magnitude"),
        dGflux("Dispersive_gas_flux"),
        dpfluxMag("Dispersive_flux_magnitude"),
        dpflux("Dispersive_flux", Expression.VECTOR),
        ds("Layer_thickness", "d_{\\textrm{s}}", PhysicalQuantityID.LENGTH),
        Dik("Maxwell-Stefan_diffusivity_matrix", "D_{ik}", Expression.MATRIX, PhysicalQuantityID.DIFFUSION),
        De("Effective_diffusion_coefficient", "D_{\\textrm{e},i}", PhysicalQuantityID.DIFFUSION),
        DE("Multicomponent_Fick_diffusivities", "D_{ik}", Expression.MATRIX, PhysicalQuantityID.DIFFUSION),
        DF("Fluid_phase_diffusion_coefficient", "D_{\\textrm{F},i}", PhysicalQuantityID.DIFFUSION),
        Df("Diffusion_coefficient", "D^F_{i}", Expression.MATRIX, PhysicalQuantityID.DIFFUSION),
        Dfs("Diffusion_coefficient", "D_f", PhysicalQuantityID.DIFFUSION),
        dHpdt("Time_change_in_pressure_head", "dH_p/dt", PhysicalQuantityID.TIMECHANGEINPRESSUREHEAD),
        dthetadt("Time_change_in_fluid_fraction", "d\\theta/dt", BaseDimensions.fromUnits(new String[]{"s^-1"})),
        DD_c("Dispersion_tensor", "D_{\\textrm{D},i}", Expression.MATRIX, PhysicalQuantityID.DIFFUSION),
        DD("Dispersion_tensor", "D_{\\textrm{D},i}", Expression.MATRIX, PhysicalQuantityID.DIFFUSION),
        DG("Gas_phase_diffusion_coefficient", "D_{\\textrm{G},i}", PhysicalQuantityID.DIFFUSION),
        DL("Liquid_phase_diffusion_coefficient", "D_{\\textrm{L},i}", PhysicalQuantityID.DIFFUSION),
        DT("Thermal_diffusion_coefficient", "D_{i}^{T}", BaseDimensions.fromUnits(new String[]{"kg", "m^-1", "s^-1"})),
        Dm("Mixture-averaged_diffusion_coefficient", "D_{i}^{m}"),
        Ds("Diffusion_coefficient", "D", PhysicalQuantityID.DIFFUSION),
        E("Electric_field", PhysicalQuantityID.ELECTRICFIELD),
        epsilon("Porosity", "\\epsilon", PhysicalQuantityID.DIMENSIONLESS),
        dthetadtType("Fluid_fraction_time_change"),
        FluidFractionConstantInTime("Fluid_fraction_constant_in_time"),
        f_eff("Conversion_factor", "f_{\\textrm{eff}}", PhysicalQuantityID.DIMENSIONLESS),
        fr("#Regularization_constant"),
        fD("Correction_factor", "f_{\\textrm{D}}", PhysicalQuantityID.DIMENSIONLESS),
        glim("Lower_gradient_limit", "g_{\\textrm{lim}}", BaseDimensions.fromUnits(new String[]{"mol", "m^-4"})),
        grad("Concentration_gradient"),
        gradV("Potential_gradient"),
        Gamma("Density_of_sites", "\\Gamma_{\\textrm{s}}", BaseDimensions.fromUnits(new String[]{"mol", "m^-2"})),
        helem("Element_size", PhysicalQuantityID.LENGTH),
        i0("Inward_current_density", "i_0", PhysicalQuantityID.CURRENTDENSITY),
        iloc("Local_current_density", "i_{\\textrm{loc}}", PhysicalQuantityID.CURRENTDENSITY),
        iloc_mph("Local_current_density", "i_{\\textrm{loc}}", PhysicalQuantityID.CURRENTDENSITY),
        iv("Local_current_source", "i_{v}", PhysicalQuantityID.CURRENTSOURCE),
        index("Mass_constraint_index"),
        isodiff("Isotropic_diffusion_term"),
        j("Diffusive_flux_vector", "\\mathbf{j}", Expression.VECTOR),
        J("Current_density", Expression.VECTOR, PhysicalQuantityID.CURRENTDENSITY),
        jump_pen("DG_jump_penalty_term"),
        kappa("Electrolyte_conductivity", "\\kappa", PhysicalQuantityID.ELECTRICCONDUCTIVITY),
        kc("Mass_transfer_coefficient", "k_{\\textrm{c},i}", PhysicalQuantityID.VELOCITY),
        KF("Freundlich_constant", "k_{\\textrm{F},i}"),
        kG("Volatilization", "k_{\\textrm{G},i}", PhysicalQuantityID.DIMENSIONLESS),
        KL("Langmuir_constant", "k_{\\textrm{L},i}"),
        KP("User_defined_isotherm", "k_{\\textrm{P},i}"),
        M("Molar_mass", "M_{i}", PhysicalQuantityID.MOLARMASS),
        massID("Streamline_diffusion_variable"),
        massSD("Streamline_diffusion_variable"),
        massCD("Crosswind_diffusion_variable"),
        mb("Bulk_mass_change", "m_{b,i}"),
        mbtot("Total_bulk_mass_change", "m_{b,\\textrm{tot}}"),
        mbfrac("Fractional_bulk_mass_change", "m_{b,\\textrm{frac},i}"),
        mfluxMag("Electrophoretic_flux_magnitude"),
        mflux("Electrophoretic_flux"),
        mdfluxMag("Molecular_diffusive_flux_magnitude"),
        mdflux("Molecular_diffusive_flux", Expression.VECTOR, PhysicalQuantityID.MASSFLUX),
        n("Number_density"),
        N("Flux_vector", "\\mathbf{N}", Expression.VECTOR),
        NF("Freundlich_exponent", "N_{F,i}", PhysicalQuantityID.DIMENSIONLESS),
        N0("Inward_flux", "N_{0,i}"),
        n0("Number_density", "n_{0,i}", PhysicalQuantityID.NUMBERDENSITY),
        name("Species_name"),
        ncflux("Normal_convective_flux"),
        ndflux("Normal_diffusive_flux"),
        ndpflux("Normal_dispersive_flux"),
        nm("Number_of_participating_electrons", "n_{m}", PhysicalQuantityID.DIMENSIONLESS),
        nmflux("Normal_electrophoretic_flux"),
        noncons("Non-conservative_form"),
        nSpecies("Number_of_species"),
        ntflux("Normal_total_flux"),
        nuh("#Cosswind_stabilization_viscosity_term"),
        pBCdst("Desination_side_periodic_boundary_condition"),
        pBCsrc("Source_side_periodic_boundary_condition"),
        q("Sum_of_diffusion_coefficients"),
        Qs("Volumetric_flow_rate", "Q_s"),
        R("Total_rate_expression", "R_{i}"),
        Rb("Reaction_rate_for_bulk_species", "R_{\\textrm{b},i}"),
        rb("Mass_reaction_rate", "r_{\\textrm{b},i}"),
        rbtot("Total_mass_reaction_rate", "r_{\\textrm{b},\\textrm{tot}}"),
        rbfrac("Fractional_mass_reaction_rate", "r_{\\textrm{b},\\textrm{frac},i}"),
        Rdep("Reaction_rate_for_deposited_species", "R_{\\textrm{dep},i}"),
        Rs("Reaction_rate_for_surface_species", "R_{\\textrm{s},i}"),
        /**
         * Inside Var, a bare Res in an expression resolves to this constant rather than the
         * sibling enum, because in Java a variable name obscures a type name. The enum has to be
         * written as MassTransportDB.Res there.
         */
        Res("Equation_residual"),
        rho("Density", "\\rho", PhysicalQuantityID.DENSITY),
        rho0("Density", "\\rho_{\\textrm{0}}", PhysicalQuantityID.DENSITY),
        rhob("Bulk_density", "\\rho_{\\textrm{b}}", PhysicalQuantityID.DENSITY),
        rhoP("Solid_density_density", "\\rho_{\\textrm{P}}", PhysicalQuantityID.DENSITY),
        S("Source"),
        sb("Bulk_thickness_change"),
        sbtot("Total_bulk_thickness_change"),
        sbfrac("Fractional_bulk_thickness_change"),
        Sigma("Site_occupancy_number", "\\sigma_{i}", PhysicalQuantityID.DIMENSIONLESS),
        sMax("Sorption_maximum", "\\overline{s}_{i}"),
        sourceType("Source_type"),
        species("Species"),
        streamline("#Streamline_diffusion_term"),
        T("Temperature", PhysicalQuantityID.TEMPERATURE),
        tauG("Gas_phase_tortuosity_factor", "\\tau_{\\textrm{G},i}", PhysicalQuantityID.DIMENSIONLESS),
        tauL("Liquid_phase_tortuosity_factor", "\\tau_{\\textrm{L},i}", PhysicalQuantityID.DIMENSIONLESS),
        tauF("Fluid_phase_tortuosity_factor", "\\tau_{\\textrm{F},i}", PhysicalQuantityID.DIMENSIONLESS),
        tauMass("#Mass_transport_time_scale_coefficient"),
        tauResUmax("#System_stabilization_term"),
        theta("Liquid_volume_fraction", "\\theta", PhysicalQuantityID.DIMENSIONLESS),
        theta_i("Surface_coverage", "\\theta_{i}", PhysicalQuantityID.DIMENSIONLESS),
        theta_free("Fraction_of_free_sites", "\\theta_{*}", PhysicalQuantityID.DIMENSIONLESS),
        thetas("Pore_volume_fraction", "\\theta_{\\textrm{s}}", PhysicalQuantityID.DIMENSIONLESS),
        TestOp("#Equation_test_operator"),
        TfluxMag("Thermal_diffusion_flux_magnitude", PhysicalQuantityID.MASSFLUX),
        Tflux_("Thermal_diffusion_flux", Expression.VECTOR, PhysicalQuantityID.MASSFLUX),
        tfluxMag("Total_flux_magnitude"),
        tflux("Total_flux"),
        u("Velocity_field", "\\mathbf{u}", Expression.VECTOR, PhysicalQuantityID.VELOCITY),
        ua("Average_linear_velocity", PhysicalQuantityID.VELOCITY),
        Ua("Average_linear_velocity", PhysicalQuantityID.VELOCITY),
        um("Mobility", "u_{\\textrm{m},i}", BaseDimensions.fromUnits(new String[]{"mol", "s", "kg^-1"})),
        upwind("DG_upwind_term"),
        vb("Bulk_growth_velocity", "v_{\\textrm{b},i}"),
        vbtot("Total_bulk_growth_velocity", "v_{\\textrm{b},\\textrm{tot}}"),
        vbfrac("Fractional_bulk_growth_velocity", "v_{\\textrm{b},\\textrm{tot},i}"),
        Vd("Diffusion_velocity", "\\boldsymbol{V}_d"),
        V("Electric_potential", PhysicalQuantityID.ELECTRICPOTENTIAL),
        /**
         * The quantity ID precedes the symbol, the reverse of the order used by V on the line
         * above.
         */
        V0("Electric_potential", PhysicalQuantityID.ELECTRICPOTENTIAL, "V_0"),
        /**
         * Vi0 through Videp all share the description "Stoichiometric_coefficient" and the
         * quantity DIMENSIONLESS. Vi, Vis, Vib and Videp also share the same symbol.
         */
        Vi0("Stoichiometric_coefficient", "\\nu", PhysicalQuantityID.DIMENSIONLESS),
        Vi("Stoichiometric_coefficient", "\\nu_{i}", PhysicalQuantityID.DIMENSIONLESS),
        Vis("Stoichiometric_coefficient", "\\nu_{i}", PhysicalQuantityID.DIMENSIONLESS),
        Vib("Stoichiometric_coefficient", "\\nu_{i}", PhysicalQuantityID.DIMENSIONLESS),
        Videp("Stoichiometric_coefficient", "\\nu_{i}", PhysicalQuantityID.DIMENSIONLESS),
        vT("Thermal_drift_velocity"),
        w0("Mass_fraction", "\\omega_{0,i}"),
        wr("Regularized_mass_fraction"),
        x("Mole_fraction", "x_i"),
        x0("Mole_fraction", "x_{0,i}", PhysicalQuantityID.DIMENSIONLESS),
        z("Charge_number", "z_{i}", PhysicalQuantityID.DIMENSIONLESS),
        /**
         * Ends the constant list. As with Res, registration happens in declaration order during
         * Var's class initialization.
         */
        z0("Charge_number");

        /**
         * Hands the caller's properties array to the database as is, without copying or validating
         * it in this class.
         */
        private Var(Object... properties) {
            MassTransportDB.getDataBase(this).add(this, properties);
        }

        /**
         * Reads the description registered for this constant from the database.
         */
        public String descr() {
            return MassTransportDB.getDescr(this);
        }

        /**
         * Reads the symbol registered for this constant. Description-only constants such as cons
         * never passed a symbol.
         */
        public String symbol() {
            return MassTransportDB.getSymbol(this);
        }

        /**
         * Delegates to getSize for this constant. The value comes from the database, not from a
         * field in the enum.
         */
        public int[] size() {
            return MassTransportDB.getSize(this);
        }

        /**
         * Returns the physical quantity recorded for this constant. The constants supply either a
         * PhysicalQuantityID, a BaseDimensions result, or neither.
         */
        public IPhysicalQuantity id() {
            return MassTransportDB.getID(this);
        }

        /**
         * Delegates to getSpec, passing this constant.
         */
        public ParamSpec spec() {
            return MassTransportDB.getSpec(this);
        }

        /**
         * Delegates to getMatName, passing this constant.
         */
        public String matName() {
            return MassTransportDB.getMatName(this);
        }

        /**
         * Delegates to getDimension, passing this constant. This is separate from size(), which
         * uses getSize.
         */
        public int[] dimension() {
            return MassTransportDB.getDimension(this);
        }

        /**
         * Delegates to getUnit for this constant. Like every other accessor, it depends on
         * registration having already run in the constructor.
         */
        public String unit() {
            return MassTransportDB.getUnit(this);
        }
    }
}
