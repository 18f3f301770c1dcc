/*
 * Registers descriptive data for a set of variables and resources in a DataBase subclass.
 * initVariables pairs each Var constant with a description key, usually a typeset symbol,
 * sometimes an Expression shape marker, and a physical quantity. initResources pairs each Res
 * constant with a description key and, for two of them, a second string. The two nested enums
 * answer their own lookups by passing themselves to the static MflDB getters.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.DataBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.ParamSpec;

public class MflDB extends DataBase
{
    /**
     * Does no work itself; the entries are added by the two init methods below.
     */
    public MflDB()
    {
    }

    /**
     * Each Object array begins with a description key. What follows varies by entry: an optional
     * symbol string, an optional Expression shape, and the physical quantity last.
     */
    protected void initVariables()
    {
        add(Var.csbgk, new Object[] {"Sound_speed", "c_{\\textrm{s}}", PhysicalQuantityID.VELOCITY});
        add(Var.cwu, new Object[] {"Convective_term", "cwu", PhysicalQuantityID.VELOCITY});
        add(Var.cwd, new Object[] {"Convective_term", "cwd", PhysicalQuantityID.VELOCITY});
        // e and ueq are the only entries marked Expression.VECTOR; feq, feqn and mm are marked
        // SCALAR, and the rest carry no shape marker.
        add(Var.e, new Object[] {"Velocity", "e", Expression.VECTOR, PhysicalQuantityID.VELOCITY});
        add(Var.nf, new Object[] {"Number_dependent_variables", "nf", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.f, new Object[] {"Number_density", "f", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.feq, new Object[] {"Equilibrium_function", "f_{\\eq}", Expression.SCALAR, PhysicalQuantityID.NUMBERDENSITY});
        add(Var.feqn, new Object[] {"Normalized_equilibrium_function", "f_{\\eq,n}", Expression.SCALAR, PhysicalQuantityID.DIMENSIONLESS});
        // Several description keys repeat across constants: Incident_number_density for N_el and
        // Nin, Incident_molecular_flux for J_el, G and Gin, Emitted_molecular_flux for J and Jout,
        // and Weight for wUser and w. So a key alone does not identify a variable.
        add(Var.N_el, new Object[] {"Incident_number_density", "N_{el}", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.J_el, new Object[] {"Incident_molecular_flux", "J_{el}", PhysicalQuantityID.PARTICLEFLUX});
        add(Var.P_el, new Object[] {"Incident_pressure", "P_{el}", PhysicalQuantityID.PRESSURE });
        add(Var.Jtot, new Object[] {"Total_molecular_flux", "J_{tot}", PhysicalQuantityID.PARTICLEFLUX});
        add(Var.J, new Object[] {"Emitted_molecular_flux", "J", PhysicalQuantityID.PARTICLEFLUX});
        add(Var.G, new Object[] {"Incident_molecular_flux", "G", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.Gin, new Object[] {"Incident_molecular_flux", "Gin", PhysicalQuantityID.PARTICLEFLUX});
        // mm, Nmol, Pmol, nfluxsign and w give no symbol string, so the description key is
        // followed directly by a shape marker or the quantity.
        add(Var.mm, new Object[] {"Molecular_mass", Expression.SCALAR, PhysicalQuantityID.MASS});
        add(Var.Nmol, new Object[] {"Number_density_integrand_argument", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.Pmol, new Object[] {"Pressure_integrand_argument", PhysicalQuantityID.PRESSURE });
        add(Var.neq, new Object[] {"Equilibrium_number_density", "\\n_{eq}", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.normfact, new Object[] {"Normalization_factor", "\\alpha", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.Jout, new Object[] {"Emitted_molecular_flux", "J_{out}", PhysicalQuantityID.PARTICLEFLUX});
        add(Var.tau, new Object[] {"Relaxation_time", "\\tau", PhysicalQuantityID.TIME});
        add(Var.Pout, new Object[] {"Outgoing_pressure_contribution", "P_{out}", PhysicalQuantityID.PRESSURE });
        add(Var.Pin, new Object[] {"Incident_pressure_contribution", "P_{in}", PhysicalQuantityID.PRESSURE });
        add(Var.Ptot, new Object[] {"Total_pressure", "P_{tot}", PhysicalQuantityID.PRESSURE });
        // exUser, eyUser, ezUser, wUser and feqnUser all carry PhysicalQuantityID.DIMENSIONLESS,
        // whereas e carries VELOCITY.
        add(Var.exUser, new Object[] {"x_velocity", "ex", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.eyUser, new Object[] {"y_velocity", "ey", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.ezUser, new Object[] {"z_velocity", "ez", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.wUser, new Object[] {"Weight", "w", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.feqnUser, new Object[] {"feqn", "feqn", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.Nout, new Object[] {"Outgoing_number_density", "N_{out}", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.Nin, new Object[] {"Incident_number_density", "N_{in}", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.Ntot, new Object[] {"Net_inward_flux", "N_{tot}", PhysicalQuantityID.NUMBERDENSITY});
        add(Var.ueq, new Object[] {"Equilibrium_velocity", "\\mathbf{u}_{eq}", Expression.VECTOR, PhysicalQuantityID.VELOCITY});
        add(Var.nfluxsign, new Object[] {"Flux_normal_direction", PhysicalQuantityID.DIMENSIONLESS});
        add(Var.w, new Object[] {"Weight", PhysicalQuantityID.DIMENSIONLESS});
    }

    /**
     * Each resource entry holds a display key. TransitionalFlowProperties and Quadrature also
     * carry a second short string, "tranp" and "quad".
     */
    protected void initResources()
    {
        add(Res.BulkVelocity, new Object[] {"Bulk_velocity"});
        add(Res.D2Q9, new Object[] {"D2Q9"});
        add(Res.D2Q12, new Object[] {"D2Q12"});
        add(Res.D3Q15, new Object[] {"D3Q15"});
        add(Res.NeglectScatteringTerm, new Object[] {"Neglect_scattering_term_(Molecular_flow)"});
        add(Res.SpecifyQuadrature, new Object[] {"Specify_quadrature"});
        add(Res.TransitionalFlowProperties, new Object[] {"Flow_properties", "tranp"});
        add(Res.FirstOrder, new Object[] {"First_order"});
        add(Res.SecondOrder, new Object[] {"Second_order"});
        add(Res.ThirdOrder, new Object[] {"Third_order"});
        add(Res.SpecifyEquilibriumFunction, new Object[] {"Form_of_equilibrium_function"});
        add(Res.Quadrature, new Object[] {"Quadrature","quad"});
        add(Res.WeightsPG, new Object[] {"Weights"});
        add(Res.VelocitiesPG, new Object[] {"Velocities"});
        add(Res.FeqnPG, new Object[] {"Equilibrium_functions"});
        add(Res.FPG, new Object[] {"Number_densities"});
    }

    /**
     * Resource keys; descr and shortName delegate to static MflDB lookups keyed by the constant
     * itself.
     */
    public static enum Res
        implements ResourceDataBase
    {

        /**
         * All 16 constants are registered exactly once in initResources.
         */
        BulkVelocity, D2Q9, D2Q12, D3Q15, NeglectScatteringTerm, SpecifyQuadrature, TransitionalFlowProperties, 
        FirstOrder, SecondOrder, ThirdOrder, SpecifyEquilibriumFunction,
        Quadrature, WeightsPG, VelocitiesPG, FeqnPG, FPG;

        public String descr()
        {
            return MflDB.getDescr(this);
        }

        public String shortName()
        {
            return MflDB.getShortName(this);
        }

        private Res()
        {
        }
    }

    /**
     * Variable keys; each of the eight accessors forwards this constant to the matching static
     * MflDB getter.
     */
    public static enum Var
        implements VariableDataBase
    {

        /**
         * All 36 constants are registered exactly once in initVariables, in a different order from
         * this list.
         */
        csbgk, cwu, cwd, e, exUser, eyUser,ezUser, f, feq, feqn,feqnUser, G, Gin, J, J_el, Jout, Jtot, nf, 
        tau, N_el, normfact, Pout, Pin, Ptot, mm, neq, nfluxsign, Nmol, Nout, Nin, Ntot, 
        P_el, Pmol, ueq,wUser,w;

        public String descr()
        {
            return MflDB.getDescr(this);
        }

        public String symbol()
        {
            return MflDB.getSymbol(this);
        }

        public int[] size()
        {
            return MflDB.getSize(this);
        }

        public IPhysicalQuantity id()
        {
            return MflDB.getID(this);
        }

        public ParamSpec spec()
        {
            return MflDB.getSpec(this);
        }

        public String matName()
        {
            return MflDB.getMatName(this);
        }

        public int[] dimension()
        {
            return MflDB.getDimension(this);
        }

        public String unit()
        {
            return MflDB.getUnit(this);
        }

        private Var()
        {
        }
    }


}
