// Stand-in for the Zentaria host API: the host's physical quantities, each with a description key, field name and SI units.
package com.zentaria.model.internal.physics;

import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.util.methods.BaseDimensions;

public enum PhysicalQuantityID implements IPhysicalQuantity {
    // constant(description key, field name, SI units as "unit" or "unit^exponent"; none for dimensionless)
    ABSORPTION("Absorption_coefficient", "kappaR", "m^-1"),
    AREA("Area", "A", "m^2"),
    AREAPERTIME("Area_per_time", "Apt", "m^2", "s^-1"),
    CATALYTICACTIVITY("Catalytic_activity", "a", "mol", "s^-1"),
    COMPRESSIBILITY("Compressibility", "chif", "m", "kg^-1", "s^2"),
    CONCENTRATION("Concentration", "c", "mol", "m^-3"),
    CORRECTEDPRESSURE("Corrected_pressure", "pc", "kg", "m^-1", "s^-2"),
    CORRECTEDVELOCITY("Corrected_velocity_field", "uc", "m", "s^-1"),
    CURRENTDENSITY("Current_density", "J", "A", "m^-2"),
    CURRENTSOURCE("Current_source", "iv", "A", "m^-3"),
    DENSITY("Density", "rho", "kg", "m^-3"),
    DIFFUSION("Diffusion_coefficient", "D", "m^2", "s^-1"),
    DIMENSIONLESS("Dimensionless", "dimensionless"),
    DIPOLEMOMENT("Dipole_moment", "muD", "A", "s", "m"),
    DISPERSEDPHASEVOLUMEFRACTION("Dispersed_phase_volume_fraction", "phid"),
    DISPLACEMENT("Displacement_field", "disp", "m"),
    DYNAMICVISCOSITY("Dynamic_viscosity", "mu", "kg", "m^-1", "s^-1"),
    // per unit of energy^(3/2), which integer exponents cannot hold: kept dimensionless
    EEDF("EEDF", "f"),
    EFFECTIVEGASDENSITY("Effective_gas_density", "rhogeff", "kg", "m^-3"),
    ELECTRICCONDUCTIVITY("Electrical_conductivity", "sigmae", "A^2", "s^3", "kg^-1", "m^-3"),
    ELECTRICFIELD("Electric_field", "E", "kg", "m", "s^-3", "A^-1"),
    ELECTRICPOTENTIAL("Electric_potential", "V", "kg", "m^2", "s^-3", "A^-1"),
    ELECTRICPOTENTIALELECTRONICPHASE("Electric_potential,_electronic_phase", "phis", "kg", "m^2", "s^-3", "A^-1"),
    ELECTRICPOTENTIALIONICPHASE("Electric_potential,_ionic_phase", "phil", "kg", "m^2", "s^-3", "A^-1"),
    ELECTRONDENSITY("Electron_density", "ne", "m^-3"),
    // electron energies are counted in volts, as the plug-in's tables do (Mean_electron_energy in V)
    ELECTRONENERGYDENSITY("Electron_energy_density", "en", "kg", "m^-1", "s^-3", "A^-1"),
    ELECTRONMOBILITY("Electron_mobility", "mue", "A", "s^2", "kg^-1"),
    EMISSIVITY("Surface_emissivity", "epsilon_rad"),
    ENERGYFLUX("Energy_flux", "seflux", "kg", "s^-3"),
    ENERGYPERAMOUNT("Energy_per_amount", "Em", "kg", "m^2", "s^-2", "mol^-1"),
    EXTERNALFREEENERGY("External_free_energy", "dfdphi", "kg", "m^-1", "s^-2"),
    FACELOAD("Face_load", "FA", "kg", "m^-1", "s^-2"),
    FLUIDCONDUCTANCE("Fluid_conductance", "Rb", "m^4", "s", "kg^-1"),
    FORCEDENSITY("Force_density", "f", "kg", "m^-2", "s^-2"),
    FREQUENCY("Frequency", "freq", "s^-1"),
    HEAD("Head", "H", "m"),
    HEATCAPACITY("Heat_capacity_at_constant_pressure", "Cp", "m^2", "s^-2", "K^-1"),
    HEATFLUX("Heat_flux", "q0", "kg", "s^-3"),
    HEATPRODUCTION("Production/absorption_coefficient", "qs", "kg", "m^-1", "s^-3", "K^-1"),
    HEATTRANSFERCOEFFICIENT("Heat_transfer_coefficient", "h", "kg", "s^-3", "K^-1"),
    HENRYSCONSTANT("Henrys_constant", "kh", "kg", "m^2", "s^-2", "mol^-1"),
    HYDRAULICCONDUCTIVITY("Hydraulic_conductivity", "K", "m", "s^-1"),
    HYDRAULICPERMEABILITY("Permeability", "kappa", "m^2"),
    INELASTICPOWERLOSS("Collisional_power_loss", "Sen", "kg", "m^-1", "s^-3"),
    INITIALELECTRONDENSITY("Initial_electron_density", "neinit", "m^-3"),
    KINEMATICVISCOSITY("Kinematic_viscosity", "nu", "m^2", "s^-1"),
    LENGTH("Length", "L", "m"),
    LEVELSETVARIABLE("Level_set_variable", "phils"),
    LOGELECTRONDENSITY("Log_of_electron_density", "Ne"),
    LOGELECTRONENERGYDENSITY("Log_of_electron_energy_density", "En"),
    LOGMASSFRACTION("Log_mass_fraction", "W"),
    MAGNETICFLUXDENSITY("Magnetic_flux_density", "B", "kg", "s^-2", "A^-1"),
    MASS("Mass", "m", "kg"),
    MASSCONCENTRATION("Concentration", "c", "kg", "m^-3"),
    MASSFLOW("Mass_flow", "f", "kg", "s^-1"),
    MASSFLUX("Mass_flux", "mflux", "kg", "m^-2", "s^-1"),
    MASSFRACTION("Mass_fraction", "w"),
    MASSSOURCE("Mass_source", "Qm", "kg", "m^-3", "s^-1"),
    MEANELECTRONENERGY("Mean_electron_energy", "ebar", "kg", "m^2", "s^-3", "A^-1"),
    MOLARFLUX("Molar_flux", "N", "mol", "m^-2", "s^-1"),
    MOLARHEATCAPACITY("Molar_heat_capacity", "Cpm", "kg", "m^2", "s^-2", "K^-1", "mol^-1"),
    MOLARMASS("Molar_mass", "M", "kg", "mol^-1"),
    MOLARSURFACEFLUX("Molar_flux", "Ns", "mol", "m^-1", "s^-1"),
    MOLARVOLUME("Molar_volume", "Vm", "m^3", "mol^-1"),
    NORMALELECTRONCURRENTDENSITY("Normal_electron_current_density", "nJe", "A", "m^-2"),
    NORMALIONCURRENTDENSITY("Normal_ion_current_density", "nJi", "A", "m^-2"),
    NUMBERDENSITY("Number_density", "nd", "m^-3"),
    PARTICLEFLUX("Particle_flux", "sflux", "m^-2", "s^-1"),
    PHASEFIELDHELPVARIABLE("Phase_field_help_variable", "psi"),
    PHASEFIELDVARIABLE("Phase_field_variable", "phipf"),
    PLANEANGLE("Plane_angle", "phi"),
    POROSITY("Porosity", "epsilon"),
    POWER("Power", "Ptot", "kg", "m^2", "s^-3"),
    POWERDENSITY("Power_density", "Q", "kg", "m^-1", "s^-3"),
    POWERPERCHARGE("Power_per_charge", "P", "kg", "m^2", "s^-4", "A^-1"),
    POWERPERMASS("Power_per_mass", "Sm", "m^2", "s^-3"),
    POWERPERMETER("Power_per_meter", "Ql", "kg", "m", "s^-3"),
    PRESSURE("Pressure", "p", "kg", "m^-1", "s^-2"),
    PRODUCTIONRATE("Production_rate", "Re", "m^-3", "s^-1"),
    RADIATIVEINTENSITY("Radiative_intensity", "I", "kg", "s^-3"),
    RATIOOFSPECIFICHEAT("Ratio_of_specific_heats", "gamma"),
    REACTIONRATE("Reaction_rate", "R", "mol", "m^-3", "s^-1"),
    RECIPROCALLENGTH("Reciprocal_wall_distance", "G", "m^-1"),
    RECIPROCALLENGTH_I("Reciprocal_initial_interface_distance", "GI", "m^-1"),
    REDUCEDDIFFUSIVITY("Reduced_electron_diffusivity", "DeN", "m^-1", "s^-1"),
    REDUCEDMOBILITY("Reduced_electron_mobility", "muN", "A", "s^2", "kg^-1", "m^-3"),
    SCATTERING("Scattering_coefficient", "sigmaS", "m^-1"),
    SLIPVELOCITY("Squared_slip_velocity", "slipvel", "m^2", "s^-2"),
    SOLIDANGLE("Solid_angle", "sr"),
    SPACECHARGEDENSITY("Space_charge_density", "rhoq", "A", "s", "m^-3"),
    SPECIFICDISSIPATIONRATE("Specific_dissipation_rate", "om", "s^-1"),
    SPECIFICENERGY("Specific_energy", "es", "m^2", "s^-2"),
    STORAGE("Storage", "S", "m", "kg^-1", "s^2"),
    SURFACECONCENTRATION("Surface_concentration", "cs", "mol", "m^-2"),
    SURFACEENERGYDENSITY("Surface_energy_density", "sigma", "kg", "s^-2"),
    SURFACERESISTANCE("Surface_resistivity", "sigs", "kg", "m^2", "s^-3", "A^-2"),
    SURFACETENSIONCOEFFICIENT("Surface_tension_coefficient", "sigma", "kg", "s^-2"),
    TEMPERATURE("Temperature", "T", "K"),
    THERMALCONDUCTIVITY("Thermal_conductivity", "k", "kg", "m", "s^-3", "K^-1"),
    TIME("Time", "t", "s"),
    TIMECHANGEINPRESSUREHEAD("Time_change_in_pressure_head", "dHpdt", "m", "s^-1"),
    TURBULENTDISSIPATIONRATE("Turbulent_dissipation_rate", "ep", "m^2", "s^-3"),
    TURBULENTKINEMATICVISCOSITY("Undamped_turbulent_kinematic_viscosity", "nutilde", "m^2", "s^-1"),
    TURBULENTKINETICENERGY("Turbulent_kinetic_energy", "k", "m^2", "s^-2"),
    VELOCITY("Velocity_field", "u", "m", "s^-1"),
    VOLUME("Volume", "Vol", "m^3"),
    VOLUMEFRACTION("Volume_fraction", "Vf"),
    VOLUMEPERTIME("Volume_per_time", "Q", "m^3", "s^-1"),
    VOLUMETRICHEATCAPACITY("Volumetric_heat_capacity", "Cvol", "kg", "m^-1", "s^-2", "K^-1");

    private final String descr;
    private final String fieldName;
    private final String[] units;

    PhysicalQuantityID(String descr, String fieldName, String... units) {
        this.descr = descr;
        this.fieldName = fieldName;
        this.units = units;
    }

    @Override
    public String descr() {
        return descr;
    }

    @Override
    public int[] dimension() {
        return BaseDimensions.fromUnits(units);
    }

    @Override
    public String fieldName() {
        return fieldName;
    }

    @Override
    public String varName() {
        return fieldName;
    }

    @Override
    public boolean hasSameID(IPhysicalQuantity other) {
        return other != null && name().equals(other.name());
    }

    /** A scalar property of this quantity: its description, its field name as symbol, its dimension. */
    public ParamSpec spec() {
        ParamSpec spec = new ScalarSpec(descr, fieldName);
        spec.setDimension(dimension());
        return spec;
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
