/*
 * Assembles symbolic boundary residual terms for heat transfer and registers their pieces as
 * hidden model variables. buildRadiationJump works from a caller-filled HeatParams; buildHeatFlux
 * works from the model's own temperature, effective conductivity, velocity and a neighbour
 * variable. Both build a temperature jump, a conductivity penalty scaled by element order and mesh
 * size, averaged gradient terms, an inflow-only upwind term and an optional pressure-driven upwind
 * term. Both then scale by dz or Ac when that property is active. Each picks a conductivity
 * component from the model's dimension count but picks the penalty formula from the context's
 * maximum dimension.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.FixedSpaceDim;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;

/**
 * Builds heat transfer expressions: boundary jump term and heat flux.
 */
public class HeatVariableBuilder {

    /**
     * Parameters for building the jump term.
     */
    public static class HeatParams {
        /**
         * sideA and sideB are registered as the per-side property variables and also weighted by
         * the offsets in the averaged terms, so both must be set.
         */
        public com.zentaria.applapi.variables.Expression sideA, sideB;
        /**
         * normalX is dotted with side A's flux product and normalY with side B's, both in the
         * upwind term and in the pressure term.
         */
        public Expression normalX, normalY;
        public Expression fluxA, fluxB;
        public Expression fluxNormalA, fluxNormalB;
        /**
         * quantity is this side's unknown. Its test function weights the upwind terms, and the
         * jump is quantity minus neighbourVar.
         */
        public VariableRef quantity;
        public Expression neighbourVar;
        /**
         * varName is read only when the context's maximum dimension is 1, as the scope for the
         * neighbour's penalty coefficient.
         */
        public String varName;
        public Expression pressureA, pressureB;
        /**
         * A null pressureFlag skips every pressure term. When it is set, pressureA, pressureB and
         * both pressure offsets must also be set, and the flag must equal 1 for the term to act.
         */
        public Expression pressureFlag;
        public Expression pressureOffsetA, pressureOffsetB;
        public Expression offsetA, offsetB;
        /**
         * scale divides the penalty only in the 2D and 3D branches.
         */
        public Expression scale;
        /**
         * Every variable this builder defines is restricted to this selection.
         */
        public Selection selection;
    }

    /**
     * Builds the DG jump term.
     */
    public static Expression buildRadiationJump(Appl2Model model, AppContext context,
            PhysicsFeature physicsFeature, HeatParams params, String fbType, String bndName) {

        // The element order becomes a literal constant in the penalty, so order 2 yields the
        // expression 2.
        String tag = String.valueOf(model.getElementOrder());
        SpaceDim sdim = model.getSpaceDim();

        Expression nodeNumber = new Expression(tag);

        // The mesh size and volume element names take the suffix of the model's own frame.
        Expression length = new Expression("h" + context.getFrame(model.getFrameType()).varNameSuffix());
        Expression area = new Expression("dvol" + context.getFrame(model.getFrameType()).varNameSuffix());

        // Combining fbType and bndName gives each feature type and boundary its own pair of names.
        // The tag prefix keeps names from different features apart.
        String kphereName = "kphere_" + fbType + bndName;
        String kpthereName = "kpthere_" + fbType + bndName;

        String propId = String.valueOf(physicsFeature.tag()) + ".";

        // Both sides must be defined before t and tt refer to them by name under the same prefix
        // as fixed 3-by-1 quantities.
        ExprUtil.define(model.getVariables(), physicsFeature, context, propId + kphereName, "heat", params.sideA, params.selection);
        ExprUtil.define(model.getVariables(), physicsFeature, context, propId + kpthereName, "heat", params.sideB, params.selection);
        com.zentaria.applapi.variables.Expression t = new com.zentaria.applapi.variables.Expression(
                new FixedSpaceDim(3), new ModelScope(model).withPrefix(propId), kphereName, new int[]{3, 1});

        com.zentaria.applapi.variables.Expression tt = new com.zentaria.applapi.variables.Expression(
                new FixedSpaceDim(3), new ModelScope(model).withPrefix(propId), kpthereName, new int[]{3, 1});

        com.zentaria.applapi.variables.Expression[] tx = ExprUtil.components(t);
        com.zentaria.applapi.variables.Expression[] ttx = ExprUtil.components(tt);

        com.zentaria.applapi.variables.Expression ld = null;
        com.zentaria.applapi.variables.Expression ldt = null;
        // The component index is the dimension count minus one: 1 gives the first, 2 the second,
        // and anything else the third. The gradient part always uses the first component.
        if (sdim.getNSDims() == 1) {
            ld = tx[0];
            ldt = ttx[0];
        } else if (sdim.getNSDims() == 2) {
            ld = tx[1];
            ldt = ttx[1];
        } else {
            ld = tx[2];
            ldt = ttx[2];
        }
        com.zentaria.applapi.variables.Expression gradx = tx[0];
        com.zentaria.applapi.variables.Expression gradxt = ttx[0];

        com.zentaria.applapi.variables.Expression h = model.getApiVariable(
                VariableDB.ApiVar.a, "mesh", params.selection);

        com.zentaria.applapi.variables.Expression kh, khj;
        // In 1D, khj is kh rescoped to varName rather than built from tt, and scale is not
        // applied. In 2D the factor is 6*n*(n+1)/2, so order 1 gives 6 and kh =
        // 6*gradx*length/(ld*scale). In 3D it is 9*n*(n+2)/2, so order 1 gives 13.5, with the
        // volume element in place of length.
        if (context.getSDimMax() == 1) {
            kh = gradx.times(nodeNumber).div(length);
            khj = kh.withScope(params.varName);
        } else if (context.getSDimMax() == 2) {
            kh = gradx.div("2").div(ld).times("6").times(nodeNumber).times(nodeNumber.plus("1")).times(length).div(params.scale);
            khj = gradxt.div("2").div(ldt).times("6").times(nodeNumber).times(nodeNumber.plus("1")).times(length).div(params.scale);
        } else {
            kh = gradx.div("2").div(ld).times("9").times(nodeNumber).times(nodeNumber.plus("2")).times(area).div(params.scale);
            khj = gradxt.div("2").div(ldt).times("9").times(nodeNumber).times(nodeNumber.plus("2")).times(area).div(params.scale);
        }

        // Conductivity normal component penalty term
        com.zentaria.applapi.variables.Expression jter = kh.plus(khj);

        // kgradT \cdot n times .5
        com.zentaria.applapi.variables.Expression kgradTn = h.dot(params.sideA.times(params.offsetA)
                .plus(params.sideB.times(params.offsetB))).times("0.5");

        // test(kgradT) \cdot n times .25
        com.zentaria.applapi.variables.Expression kTestgradTn = h.dot(params.sideA.times(params.offsetA.test())
                .plus(params.sideB.times(params.offsetB.test()))).times("0.25");

        // Upwind trimmed velocity terms
        com.zentaria.applapi.variables.Expression upwind = h.dot(params.fluxA.times(params.fluxNormalA).dot(params.normalX)
                .plus(params.fluxB.times(params.fluxNormalB).dot(params.normalY))).times("0.5");

        // T+ - T-
        com.zentaria.applapi.variables.Expression Tp =
                params.quantity.minus(params.neighbourVar);

        Expression jmp = model.defineVariable(HeatDB.Var.Tjump, bndName, Tp,
                params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});
        Expression sjmp = jmp.test();

        // The pressure values stay null unless pressureFlag is set, and every later use is guarded
        // by the same null check.
        com.zentaria.applapi.variables.Expression p = null;
        com.zentaria.applapi.variables.Expression pjmp = null;
        com.zentaria.applapi.variables.Expression pcond = null;
        // p is minus half the h-weighted sum of both sides' offset-scaled normal products.
        if (params.pressureFlag != null) {
            p = h.dot(params.quantity.times(params.pressureOffsetA).dot(params.normalX)
                    .plus(params.neighbourVar.times(params.pressureOffsetB).dot(params.normalY))).negate().times("0.5");

            Expression ppdiff = params.pressureA.minus(params.pressureB);
            pjmp = model.defineVariable(HeatDB.Var.pjump, bndName, ppdiff,
                    params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});

            // The term acts only when the flag is 1, the try_catch call on pressureB with fallback
            // -1 does not give -1, and p is negative.
            pcond = params.pressureFlag.op("==", new Expression("1"))
                    .op("&&", ExprUtil.call("try_catch", new Expression[]{params.pressureB, new Expression("-1")})
                            .op("!=", new Expression("-1")))
                    .op("&&", p.op("<", new Expression("0")));
        }

        // The dz and Ac scalings below are independent ifs, so when both properties are active
        // every term is multiplied by both.
        String disz = HeatDB.Var.dz.name();
        com.zentaria.applapi.variables.Expression dzExpr = model.getVariable(HeatDB.Var.dz);
        // Scaling needs the property to exist and to be active; a missing property skips the check
        // without calling isActive.
        if ((context.getProp(disz) != null)
                && (context.getModelApplProp(disz).isActive(disz))) {
            kgradTn = kgradTn.times(dzExpr);
            kTestgradTn = kTestgradTn.times(dzExpr);
            jter = jter.times(dzExpr);
            upwind = upwind.times(dzExpr);
            if (params.pressureFlag != null) {
                p = p.times(dzExpr);
            }
        }

        String disx = HeatDB.Var.Ac.name();
        com.zentaria.applapi.variables.Expression cExpr = model.getVariable(HeatDB.Var.Ac);
        if ((context.getProp(disx) != null)
                && (context.getModelApplProp(disx).isActive(disx))) {
            kgradTn = kgradTn.times(cExpr);
            kTestgradTn = kTestgradTn.times(cExpr);
            jter = jter.times(cExpr);
            upwind = upwind.times(cExpr);
            if (params.pressureFlag != null) {
                p = p.times(cExpr);
            }
        }

        // This term is zero where upwind is positive. Otherwise it is upwind times the jump times
        // the test of quantity, so only inflow contributes.
        com.zentaria.applapi.variables.Expression upwindi = ExprUtil.call("if", new Expression[]{
                upwind.op(">", new Expression("0")), new Expression("0"),
                upwind.times(jmp).times(params.quantity.test())});

        com.zentaria.applapi.variables.Expression upwindpw = null;
        if (params.pressureFlag != null) {
            // The branch order is the reverse of the upwind one: the pressure term applies when
            // pcond holds and is zero otherwise.
            upwindpw = ExprUtil.call("if", new Expression[]{pcond, p.times(pjmp).times(params.quantity.test()), new Expression("0")});

            upwindpw = model.defineVariable(HeatDB.Var.upwindpw, bndName,
                    upwindpw, params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});
        }

        // Create DG jump term
        com.zentaria.applapi.variables.Expression jterm = model.defineVariable(HeatDB.Var.jump_pen, bndName,
                jter, params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});
        // Despite the local names, kgradT holds the averaged gradient term and kgradTt holds the
        // test-gradient term.
        com.zentaria.applapi.variables.Expression kgradT = model.defineVariable(HeatDB.Var.kgradTn, bndName,
                kgradTn, params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});
        com.zentaria.applapi.variables.Expression kgradTt = model.defineVariable(HeatDB.Var.kTestgradTn, bndName,
                kTestgradTn, params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});
        com.zentaria.applapi.variables.Expression upwindfb = model.defineVariable(HeatDB.Var.upwind, bndName,
                upwindi, params.selection, new VariableInfo[]{model.newVariableInfo().doPlot(false)});

        // R = kTestgradTn*jump + kgradTn*test(quantity) - 0.5*jump_pen*jump*test(jump) + upwind.
        // The pressure upwind term is added after this when present.
        com.zentaria.applapi.variables.Expression R = kgradTt.times(jmp).plus(kgradT
                .times(params.quantity.test())).minus(jterm.times("0.5").times(jmp).times(sjmp)).plus(upwindfb);
        if (params.pressureFlag != null) {
            R = R.plus(upwindpw);
        }

        return R;
    }

    /**
     * Builds the heat flux expression.
     */
    public static Expression buildHeatFlux(Appl2Model model, AppContext context, PhysicsFeature fb,
            VariableDataBase neighbour) {

        // An empty name array selects the default temperature variable, and discrete scopes the
        // field lookups to the temperature field.
        VariableRef Tr = model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
        String[] discrete = new String[]{PhysicalQuantityID.TEMPERATURE.fieldName()};
        com.zentaria.applapi.variables.Expression TgradTs = Tr.gradient(model.getSpaceDim());
        com.zentaria.applapi.variables.Expression tkTGTs = model.getFieldVariable(HeatDB.Var.k_eff, discrete);

        SpaceDim sdim = model.getSpaceDim();
        FixedSpaceDim pt = new FixedSpaceDim(3);

        // The effective conductivity is registered on the feature selection as k_eff_p and then
        // read back as 3-by-1 components. The same index rule applies: 1D takes the first, 2D the
        // second, and higher the third.
        ExprUtil.define(model.getVariables(), fb, context, "k_eff_p", "Heat", tkTGTs,
                fb.selection());
        com.zentaria.applapi.variables.Expression[] txx = ExprUtil.components(new Expression(pt, new ModelScope(model), "k_eff_p", new int[]{3, 1}));

        com.zentaria.applapi.variables.Expression k_eff;
        if (sdim.getNSDims() == 1) {
            k_eff = txx[0];
        } else if (sdim.getNSDims() == 2) {
            k_eff = txx[1];
        } else {
            k_eff = txx[2];
        }
        com.zentaria.applapi.variables.Expression kh = txx[0];

        Expression w = model.getFieldVariable(PhysicsDB.Var.W, discrete);
        Expression j = model.getFieldVariable(PhysicsDB.Var.j, discrete);
        Expression u = model.getFieldVariable(TransportDB.Var.u, discrete);

        String tag = String.valueOf(model.getElementOrder());
        com.zentaria.applapi.variables.Expression nodeNumber = new Expression(tag);
        com.zentaria.applapi.variables.Expression h = model.getApiVariable(VariableDB.ApiVar.a, "mesh", fb.selection());
        // The neighbour variable gives the other side's temperature, so the jump is Tr minus w2.
        com.zentaria.applapi.variables.Expression w2 = model.getDataBaseVariable(neighbour);

        // Unlike buildRadiationJump, the mesh size and volume element here always take the spatial
        // frame's suffix.
        com.zentaria.applapi.variables.Expression area = new Expression("dvol" +
                context.getFrame(FrameType.spatial).varNameSuffix());
        com.zentaria.applapi.variables.Expression length = new Expression("h" +
                context.getFrame(FrameType.spatial).varNameSuffix());

        // AArea sits under the root. prefix in the temperature field scope and divides the 2D and
        // 3D penalty where buildRadiationJump divides by scale.
        com.zentaria.applapi.variables.Expression AArea = new Expression(model.getSpaceDim(), new FieldScope(
                context, discrete).withPrefix("root."), GeomMeshVariables.GMVar.d.name() + context.getFrame(FrameType.spatial).varNameSuffix(), GeomMeshVariables.GMVar.d.size());

        Expression T = Tr.minus(w2);
        // This Tjump is registered without a boundary name, unlike the per-boundary one in
        // buildRadiationJump.
        Expression Tjmp = model.defineVariable(HeatDB.Var.Tjump, T, fb.selection(), model.newVariableInfo().doPlot(false));

        com.zentaria.applapi.variables.Expression den, den2;
        // The penalty follows the buildRadiationJump formulas but uses kh for both sides. In 1D it
        // is kh*n/length, and AArea is not applied.
        if (context.getSDimMax() == 1) {
            den = kh.times(nodeNumber).div(length);
        } else if (context.getSDimMax() == 2) {
            den = kh.div("2").div(k_eff).times("6").times(nodeNumber).times(nodeNumber.plus("1")).times(length).div(AArea);
        } else {
            den = kh.div("2").div(k_eff).times("9").times(nodeNumber).times(nodeNumber.plus("2")).times(area).div(AArea);
        }
        // The penalty term is 4*den*jump*test(T). With order 1 in 2D that gives
        // 24*kh*length/(k_eff*AArea), times the jump and test.
        den2 = den.times("4").times(Tjmp).times(Tr.test());
        // gradTn is the jump times conductivity times the test gradient, dotted with h. gradT is
        // the conductive flux dotted with h, weighted by the test of T.
        com.zentaria.applapi.variables.Expression gradTn = Tjmp.times(tkTGTs).times(TgradTs.test()).dot(h);
        com.zentaria.applapi.variables.Expression gradT = tkTGTs.times(TgradTs).dot(h).times(Tr.test());
        // Flux is W*j*(u dotted with h). FluxTrim is zero where Flux is positive and otherwise
        // weights the jump by the test of T.
        com.zentaria.applapi.variables.Expression Flux = w.times(j).times(u.dot(h));
        com.zentaria.applapi.variables.Expression FluxTrim = ExprUtil.call("if", new Expression[]{
                    Flux.op(">", new Expression("0")),
                    new Expression("0"), Flux.times(Tjmp).times(Tr.test())});
        // A null hfPW variable disables every pressure term in this method.
        com.zentaria.applapi.variables.Expression pcond = model.getVariable(HeatDB.Var.hfPW);
        com.zentaria.applapi.variables.Expression Uh = null;
        Expression pjmp = null;
        com.zentaria.applapi.variables.Expression pc = null;
        if (pcond != null) {
            // The pressure jump is the pressure minus pbnd. The condition holds only when hfPW is
            // 1 and u dotted with h is negative.
            VariableRef Pr = model.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
            Expression Pbnd = model.getVariable(TransportDB.Var.pbnd);
            Uh = u.dot(h);
            Expression P = Pr.minus(Pbnd);

            pjmp = model.defineVariable(HeatDB.Var.pjump, P, fb.selection(), model.newVariableInfo().doPlot(false));
            pc = pcond.op("==", new Expression("1")).op("&&", Uh.op("<", new Expression("0")));
        }

        com.zentaria.applapi.variables.Expression upwindpw = null;
        if (pcond != null) {
            // When the condition holds, the term is u·h times the pressure jump times the test of
            // T; otherwise it is zero.
            upwindpw = ExprUtil.call("if", new Expression[]{pc, Uh.times(pjmp).times(Tr.test()), new Expression("0")});

            // Pressure effect extra term
            upwindpw = model.defineVariable(HeatDB.Var.upwindpw, upwindpw, fb.selection(), model.newVariableInfo().doPlot(false));
        }

        com.zentaria.applapi.variables.Expression h_eq;
        // Here dz takes precedence: if both dz and Ac are active, only dz is applied, unlike the
        // cumulative scaling in buildRadiationJump.
        if ((context.getProp(HeatDB.Var.dz.name()) != null)
                && (context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name()))) {

            com.zentaria.applapi.variables.Expression dzExpr = model.getVariable(HeatDB.Var.dz);
            h_eq = gradTn.times(dzExpr).plus(gradT.times(dzExpr)).minus(den2.times(dzExpr))
                    .plus(FluxTrim.times(dzExpr));
            if (pcond != null) {
                h_eq = h_eq.plus(upwindpw.times(dzExpr));
            }
        } else if ((context.getProp(HeatDB.Var.Ac.name()) != null)
                && (context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name()))) {

            // In this branch dzExpr holds Ac, not dz.
            com.zentaria.applapi.variables.Expression dzExpr = model.getVariable(HeatDB.Var.Ac);
            h_eq = gradTn.times(dzExpr).plus(gradT.times(dzExpr)).minus(den2.times(dzExpr))
                    .plus(FluxTrim.times(dzExpr));
            if (pcond != null) {
                h_eq = h_eq.plus(upwindpw.times(dzExpr));
            }
        } else {
            // With neither property active, the terms are summed unscaled.
            h_eq = gradTn.plus(gradT).minus(den2).plus(FluxTrim);
            if (pcond != null) {
                h_eq = h_eq.plus(upwindpw);
            }
        }
        return h_eq;
    }
}
