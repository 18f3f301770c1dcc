/*
 * Assembles the displayed equation set for a Reynolds-type flow model. The pieces are a continuity
 * equation in rho and h with an optional time or eigenfrequency term, the velocity u, p split into
 * pA plus pf, h as h0 plus wall and base displacements, the displacement definitions, and the Qch
 * signature. Each piece is an EquationText built by chained appends and passed to addEquation in
 * that order, so continuity is listed first and Qch last.
 */
package com.zentaria.transport.boundary.condition;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplEquation;
import com.zentaria.applapi.EquationText;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.StudyTypeUtil;
import com.zentaria.transport.util.ReDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportVarUtil;

public class FilmPressureEquations extends ApplEquation {

    public FilmPressureEquations(StudyFeature theFeature, AppContext pctx) {
        // Delegates with a null physics feature, which turns off highlighting of the continuity
        // equation.
        this(theFeature, null, pctx);
    }

    public FilmPressureEquations(StudyFeature theFeature, PhysicsFeature appl, AppContext pctx) {
        // useTModule is true exactly when a physics feature is supplied, and here it only decides
        // whether the continuity equation is highlighted.
        boolean useTModule = appl != null;
        Physics applm = pctx.getModelApplMode();
        boolean isMFR = TransportVarUtil.isModifiedReynolds(pctx);
        String p = TransportDB.Var.p.symbol();
        String pf = ReDB.Var.pf.symbol();
        // Under the modified Reynolds model the density symbol is replaced by the pressure symbol,
        // so every rho below is shown as p.
        String rho = isMFR? p:TransportDB.Var.rho.symbol();
        String h = ReDB.Var.h.symbol();
        String abv = TransportDB.Var.u.symbol();
        EquationText abvEq, abvEq2;
        EquationText pEq = new EquationText(p)
            .append(" = ")
            .append(ReDB.Var.pA.symbol())
            .append(" + ")
            .append(pf);
        EquationText dhEq = new EquationText(h)
            .append(" = ")
            .append(ReDB.Var.h0.symbol())
            .append(" + ")
            .append(ReDB.Var.dhwall.symbol())
            .append(" + ")
            .append(ReDB.Var.dhbase.symbol());
        EquationText tdRHS = new EquationText("");
        // The transient test runs first, so a study matching both transient and eigenfrequency
        // gets the time derivative. With neither, tdRHS stays empty and the continuity equation
        // starts at the divergence term. Example: a transient study shows d(rho h)/dt + div(rho h
        // u) - ... = 0.
        if (PhysicalQuantityNames.hasAnalysis((AppContext)applm.getApp(),
                                    theFeature,
                                    applm,
                                    new AnalysisID[] {ComAnalysisID.Transient})) {
            // See if it's transient analysis.
            tdRHS = new EquationText()
                .derivative(rho + " " + h, "t")
                .append(" + ");
        } else if (StudyTypeUtil.isEigenfrequency(theFeature, appl, pctx)) {
            // Not transient.  See if it's eigenfrequency.
            tdRHS.append("i").append(VariableDB.ApiVar.h.symbol())
                .append(" " + rho + " ").append(h)
                .append(" + ");
        }
        EquationText divTermIn = new EquationText()
            .append(rho)
            .append(" ")
            .append(h)
            .append(" ")
            .append(abv);

        EquationText divTermHrh = new EquationText()
            .gradient("(" +
                    ReDB.Var.h0.symbol() +
                    " + " +
                    ReDB.Var.dhwall.symbol() +
                    ")");
        EquationText divTermBase = new EquationText()
            .gradient(ReDB.Var.dhbase.symbol());
        // Wall and base motion term: rho times (grad(h0 + dhwall) dotted with tuwall minus
        // grad(dhbase) dotted with tubase). The gradients are rendered to strings because dot
        // takes text operands.
        EquationText divTermRh = new EquationText(rho)
                .append("(")
                .dot(divTermHrh.toString(), ReDB.Var.tuwall.symbol())
                .append(" - ")
                .dot(divTermBase.toString(), ReDB.Var.tubase.symbol())
                .append(")");
        // divergence is called on tdRHS, so any time or eigenfrequency prefix comes before div(rho
        // h u).
        EquationText contEq = tdRHS.divergence(divTermIn)
            .append(" - ")
            .appendEquation(divTermRh)
            .append(" = 0");
        if (useTModule)
           contEq = contEq.highlight();
        addEquation(contEq);
        EquationText qcEq = new EquationText(ReDB.Var.Qch.symbol())
            .append(" = ")
            .append(ReDB.Var.Qch.symbol())
            .append("(")
            .append(p)
            .append(", \\ ")
            .append(h)
            .append(", \\ ")
            .append(ReDB.Var.lambda0.symbol())
            .append(", \\ ")
            .append(ReDB.Var.plambda0.symbol())
            .append(", \\ ")
            .append(TransportDB.Var.alphav.symbol())
            .append(")");

        // u = -h^2 Qch (12 mu)^-1 grad p. abvEq2 then adds the mean 0.5 (tuwall + tubase).
        abvEq = new EquationText(abv)
            .append(" = ")
            .append("-")
            .append(h + " ^{2}")
            .append(ReDB.Var.Qch.symbol())
            .append("(12 " + TransportDB.Var.mu.symbol() +")^{-1}")
            .gradient(p);
        EquationText abvEq2u = new EquationText("0.5 (")
                    .append(ReDB.Var.tuwall.symbol())
                    .append(" + ")
                    .append(ReDB.Var.tubase.symbol())
                    .append(")");
        abvEq2 = abvEq
                .append(" + ")
                .appendEquation(abvEq2u);
        addEquation(abvEq2);
        // The p and h definitions share one displayed entry, separated by a line break.
        addEquation(pEq.newLine().appendEquation(dhEq));
        EquationText dhwallEq = new EquationText(ReDB.Var.dhwall.symbol())
            .append(" = -")
            .append(ReDB.Var.nwall.symbol())
            .append(" \\cdot {")
            .append(ReDB.Var.dxwall.symbol())
            .append("}");
        EquationText dhbaseEq = new EquationText(ReDB.Var.dhbase.symbol())
            .append(" = ")
            .append(ReDB.Var.nwall.symbol())
            .append(" \\cdot {")
            .append(ReDB.Var.dxbase.symbol())
            .append("}");
        AppContext ctx = pctx;
        // When the maximum dimension equals the space dimension count minus one, only the two
        // displacement definitions are shown. Otherwise a third line fixes nwall to [0 0 -1].
        if (ctx.getSDimMax() == ctx.getNSDims()-1) {
            addEquation(dhwallEq.newLine().appendEquation(dhbaseEq));
        } else {
            addEquation(dhwallEq.newLine().appendEquation(dhbaseEq).newLine().append(ReDB.Var.nwall.symbol())
                    .append(" = [0 \\ 0 \\ -1]"));
        }
        // The Qch signature is added last and lists its arguments: p, h, lambda0, plambda0 and
        // alphav.
        addEquation(qcEq);

    }

}
