/*
 * Sets up an equation for a reciprocal-length quantity and the variables derived from it, in a
 * plain or an indexed variant fixed at construction. defineVariables finds a reference length
 * lref, either half the smallest bounding-box side of the geometry or a user parameter, and
 * derives G0 = 2/lref, Dw = 1/G − 1/G0 and the unit direction of grad G. It also sets sigmaw to
 * 0.1 when no turbulence model is present. defineEquations adds the weak form of the equation for
 * G using sigmaw. The PropertyBuilder methods offer Automatic or Manual specification, defaulting
 * to Automatic with lref = 1.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.GeomSequence;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class LengthScale implements ModelHook, FeatureHook, PhysicsHook {
    private VariableDataBase baseVariable;
    private VariableDataBase diffusionVariable;
    private VariableDataBase directionVariable;
    private IPhysicalQuantity lengthQuantity;

    public LengthScale() {
        this(false);
    }

    /**
     * true selects the indexed variables (G0i, Dwi, Ddiri, RECIPROCALLENGTH_I); false selects the
     * plain ones.
     */
    public LengthScale(boolean isIndexed) {
        if (isIndexed) {
            this.baseVariable = TransportDB.Var.G0i;
            this.diffusionVariable = TransportDB.Var.Dwi;
            this.directionVariable = TransportDB.Var.Ddiri;
            this.lengthQuantity = PhysicalQuantityID.RECIPROCALLENGTH_I;
        } else {
            this.baseVariable = TransportDB.Var.G0;
            this.diffusionVariable = TransportDB.Var.Dw;
            this.directionVariable = TransportDB.Var.Ddir;
            this.lengthQuantity = PhysicalQuantityID.RECIPROCALLENGTH;
        }

    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        SpaceDim spaceDim = context.getSDim(model.getFrame());
        Expression factor = model.getQuantityVariable(this.lengthQuantity, new String[0]);
        Expression sigmar = model.getVariable(TransportDB.Var.sigmaw);
        Expression reciprocalLengthI = factor.grad(spaceDim);
        Expression G = reciprocalLengthI.test();
        // max(G, eps) keeps this diffusion coefficient from reaching zero or going negative.
        Expression Ew = sigmar.dot(ExprUtil.call("max", new Expression[]{factor, new Expression("eps")})).negate();
        // The source term is |grad G|²(1−sigmaw) − (1+2·sigmaw)·G⁴; with sigmaw = 0.1 its factors
        // are 0.9 and 1.2.
        Expression terms = reciprocalLengthI.dot(reciprocalLengthI);
        terms = terms.dot((new Expression("1")).minus(sigmar));
        Expression epsilon = factor.pow("4");
        epsilon = (new Expression("1")).plus((new Expression("2")).dot(sigmar)).dot(epsilon);
        terms = terms.minus(epsilon);
        // Weak form: Ew·grad G·grad(test G) + terms·test G, cast to the frame's space dimension
        // within the maximum dimension.
        G = (Ew.dot(reciprocalLengthI).dot(G).plus(terms.dot(factor.test()))).inSpaceDim(context.getSDim(model.getFrame()), context.getSDimMax());
        model.addWeak(G, physicsFeature.selection(), new boolean[0]);
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature physicsFeature) {
        Expression Rib = model.getQuantityVariable(this.lengthQuantity, new String[0]);
        Expression Ri = Rib.grad(context.getSDim(model.getFrame()));
        Expression lref;

        if (physicsFeature.getString(TransportDB.Res.LengthScaleSpecification.name()).equals(TransportDB.Res.Automatic.name())) {
            Selection selection = physicsFeature.selection();
            GeomSequence geomSequence = model.getModel().geom(selection.geom());
            // The box holds min/max pairs per axis; e.g. [0, 2, 0, 0.5] gives sides 2 and 0.5, so
            // lref = 0.5·0.5 = 0.25 times the geometry scale factor.
            double[] boundingBox = geomSequence.getBoundingBox();
            // smallest side of the geometry's bounding box
            double lrefValue = Double.MAX_VALUE;
            for (int i0 = 0; i0 < boundingBox.length; i0 += 2) {
                double dRef = boundingBox[i0 + 1] - boundingBox[i0];
                if (lrefValue > dRef) {
                    lrefValue = dRef;
                }
            }
            lrefValue = 0.5D * lrefValue * geomSequence.geomScaleFactor();
            Expression lrefvalue = new Expression("" + lrefValue);
            lref = model.defineVariable(TransportDB.Var.lref, lrefvalue, physicsFeature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.independent});

        } else {
            lref = model.addFeatureVariable(TransportDB.Var.lref.name(), physicsFeature, model.newVariableInfo().doPlot(false));

        }

        Expression lref2 = lref.reciprocal();
        lref2 = lref2.times("2");
        // G0 = 2/lref wrapped in nojac; lref = 0.25 gives G0 = 8.
        lref2 = lref2.apply("nojac");
        Expression G0 = model.defineVariable(this.baseVariable, lref2, physicsFeature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.independent});
        // Dw is zero where G equals G0 and grows as G falls.
        Expression Dw = (Rib.reciprocal()).minus(G0.reciprocal());
        model.defineVariable(this.diffusionVariable, Dw, physicsFeature.selection(), new Appl2Model.VarAssign[0]);
        // The eps floor under |grad G|² keeps the division finite where the gradient vanishes.
        Expression Ddir = Ri.divide(ExprUtil.call("max", new Expression[]{Ri.dot(Ri), new Expression("eps")}).apply("sqrt"));
        model.defineVariable(this.directionVariable, Ddir, physicsFeature.selection(), new Appl2Model.VarAssign[0]);
        // laminar flow: no turbulence model defines the smoothing parameter that the distance equation reads
        if (context.getProp(TransportDB.Res.TurbulenceProperty.name()) == null || context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.None.name())) {
            model.defineVariable(TransportDB.Var.sigmaw, new Expression("0.1"), physicsFeature.selection(), new Appl2Model.VarAssign[0]);
        }
    }

    public void defineDependencies(PropertyBuilder propBuilder, AppContext context) {
        // Each state is tied to one value of LengthScaleSpecification.
        propBuilder.addState(TransportDB.Res.Manual.name(), TransportDB.Res.LengthScaleSpecification.name(), new String[]{TransportDB.Res.Manual.name()}, false);
        propBuilder.addState(TransportDB.Res.Automatic.name(), TransportDB.Res.LengthScaleSpecification.name(), new String[]{TransportDB.Res.Automatic.name()}, false);
    }

    public void setDefaults(PropertyBuilder propBuilder, AppContext context) {
        propBuilder.setDefault(TransportDB.Var.lref.name(), "1");
        propBuilder.setDefault(TransportDB.Res.LengthScaleSpecification.name(), TransportDB.Res.Automatic.name());
    }

    public void defineGroups(PropertyBuilder propBuilder, AppContext context) {
        propBuilder.setStateParams(TransportDB.Res.Manual.name(), new String[]{TransportDB.Var.lref.name()});
        propBuilder.setStateParams(TransportDB.Res.Automatic.name(), new String[]{TransportDB.Var.lref.name()});
    }

    public void defineParameters(PropertyBuilder propBuilder, AppContext context) {
        propBuilder.addParam(TransportDB.Var.lref);
        propBuilder.addProperty(TransportDB.Res.LengthScaleSpecification.name(), TransportDB.Res.LengthScaleSpecification.descr())
                .setSymbol(TransportDB.Var.lref.symbol());
    }

    public void defineOptions(PropertyBuilder propBuilder, AppContext context) {
        // Row 0 holds the allowed values and row 1 their descriptions, in matching order.
        String[][] descr = new String[][]{{TransportDB.Res.Automatic.name(), TransportDB.Res.Manual.name()}, {TransportDB.Res.Automatic.descr(), TransportDB.Res.Manual.descr()}};
        propBuilder.setAllowedValues(TransportDB.Res.LengthScaleSpecification.name(), descr);
    }
}
