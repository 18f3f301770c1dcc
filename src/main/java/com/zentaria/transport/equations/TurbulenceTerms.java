/*
 * Builds display equations for turbulence models as typeset math strings. Each method starts an
 * empty Equation and chains append and fraction calls to it. The caller passes in the symbols for
 * kinetic energy, length scale, velocity and so on, while fixed symbols such as the turbulent and
 * dynamic viscosity come from the transport symbol table.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.Equation;
import com.zentaria.transport.util.TransportDB;

public class TurbulenceTerms {

    /**
     * Expression for the turbulent viscosity.
     *
     * @param expanded also appends the arguments of the damping function
     */
    public static Equation viscosityLaw(String kinEnergy, String lengthScale, String cw, boolean expanded) {

        Equation law = new Equation();
        // This yields muT = k C_mu times a fraction with the squared length scale over cw.
        law.append(TransportDB.Var.muT.symbol() + " = " + kinEnergy + " " + TransportDB.Var.C_mu.symbol())
                .fraction(lengthScale + "^2", cw);

        if (expanded) {
            // The expanded form appends the damping function's argument list after the fraction.
            // The parenthesis opened here is closed by the next append.
            law.append(TransportDB.Var.f_mu.symbol() + "(" + kinEnergy + " ,\\;" + TransportDB.Var.mu.symbol());
            law.append(" ,\\;" + lengthScale + ",\\;" + cw + " ,\\;" + TransportDB.Var.l_w.symbol() + " ) ");
        }

        return law;
    }

    public static Equation viscosityRelation(String kinEnergy, String lengthScale, String cw) {

        Equation law = new Equation();
        // Unlike viscosityLaw, this form has no model constant, and the length scale is not
        // squared.
        law.append(TransportDB.Var.muT.symbol() + " = " + kinEnergy + " ").fraction(lengthScale, cw);

        return law;
    }

    public static Equation viscousStress(String var, String turbulentViscosity) {
        // By default the flux is wrapped in a divergence.
        return viscousStress(var, turbulentViscosity, true);
    }

    public static Equation viscousStress(String var, String turbulentViscosity, boolean includeDivergence) {

        Equation strain = new Equation();

        // The \left[ opened here needs the \right] that the same flag adds below, or the bracket
        // pair breaks.
        if (includeDivergence) {
            strain.append(" \\nabla \\cdot{} ");
            strain.append("\\left[");
        }

        strain.append("\\left(");
        // The turbulent part is written as muT over the given quantity.
        strain.append(TransportDB.Var.mu.symbol() + " + ").fraction(TransportDB.Var.muT.symbol(), turbulentViscosity);
        strain.append("\\right)");

        strain.append("\\nabla " + var);

        if (includeDivergence) {
            strain.append("\\right] ");
        }
        return strain;
    }

    public static Equation viscousStressExpanded(String var, String turbulentViscosity, boolean includeDivergence) {

        Equation strain = new Equation();

        if (includeDivergence) {
            strain.append(" \\nabla \\cdot{} ");
            strain.append("\\left[");
        }

        strain.append("\\left(");
        // Here the given quantity is written as a factor next to muT, not as a denominator.
        strain.append(TransportDB.Var.mu.symbol() + " + " + TransportDB.Var.muT.symbol() + " " + turbulentViscosity);
        strain.append("\\right)");
        strain.append("\\nabla " + var);

        if (includeDivergence) {
            strain.append("\\right] ");
        }
        return strain;
    }

    /**
     * Builds Pk = muT[∇u : (∇u + (∇u)^T)]. With expanded, it also adds −2/3 (∇·u)^2 inside the
     * bracket and −2/3 times the given viscosity, kinetic energy and ∇·u outside it.
     */
    public static Equation pressureTensor(String velocity, String kineticEnergy, String turbulentViscosity, boolean expanded) {
        String vel = "\\nabla " + velocity;
        String velT = "(\\nabla " + velocity + ")^T";
        String div = "\\nabla \\cdot{} " + velocity;

        Equation p = new Equation();
        p.append(" " + TransportDB.Var.Pk.symbol() + " = ").append(TransportDB.Var.muT.symbol());
        p.append("\\left[");

        p.append(vel + " : \\left(" + vel + " + " + velT + "\\right)");

        if (expanded) {
            p.append(" - ").fraction("2", "3").append("(" + div + ")^2");
        }
        p.append("\\right]");

        if (expanded) {
            p.append(" - ").fraction("2", "3").append(turbulentViscosity + " " + kineticEnergy + " " + div);
        }
        return p;
    }
}
