/*
 * Sets up the coverage balance for one surface-species feature. defineVariables defines the
 * surface concentration csurf_<species> = Zk·gamman/sigmak. It also defines the net rate
 * Rsurf_<species> as the sum, over surface reactions, of each reaction's rate q times this
 * species' coefficient, and shares gamman as Gammat. defineEquations adds the weak form of the
 * coverage equation on the feature's selection and sets Zk's initial value from the Zk0 setting.
 * finish declares Zk_<species> as a dependent variable with its id and description.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlStringList;

public class SurfaceReactionSetup
implements ModelHook, PhysicsHook {

    public void defineVariables(Appl2Model model, AppContext appctx, PhysicsFeature surf) {
        VariableInfo vi = model.varInfo();
        Physics mode = appctx.getModelApplMode();
        String specName = surf.getString(RelDB.Var.specName.name());
        // sigmak is taken from this feature's setting and is not plotted.
        Expression sigmakexpr = model.featureVar(RelDB.Var.sigmak.name(), "_"
                + specName, surf, new VariableInfo[]{vi.copy().doPlot(false)});
        String ZkVarName = model.scopePrefix() + RelDB.Var.Zk.name() + "_"
                + specName;
        // Zk and gamman are looked up by their scope-prefixed names among the dependent variables
        // visible to this feature.
        VariableRef ZkVar = model.dependentVars().lookup(ZkVarName, surf);
        String gammankVarName = model.scopePrefix() + RelDB.Var.gamman.name()
                + "_" + specName;
        VariableRef gammankVar = model.dependentVars().lookup(gammankVarName, surf);
        Expression csurfexpr = ZkVar.times(gammankVar).div(sigmakexpr);
        model.defineVar(RelDB.Var.csurf, "_" + specName, csurfexpr, surf.selection(),
                new VariableInfo[]{vi.copy()});
        PhysicsFeature[] surfReactions = ReactionUtil.findFeatures(mode, RelDB.Res.SurfaceReaction.name());
        FlStringList surfSpecNames = SpeciesUtil.getFeatureTags(mode, new String[]{RelDB.Res.SurfaceSpecies.name()});
        // Sum of the surface reaction rates weighted by this species' stoichiometric coefficient
        Expression Rsurf = new Expression("0");
        for (PhysicsFeature surfReaction: surfReactions) {
            // The third array of the computed stoichiometry holds the coefficients in the order of
            // the surface species tags.
            String[] stoich = ReactionUtil2.computeStoichiometry(mode, ReactionUtil2.getReactants(surfReaction), ReactionUtil2.getProducts(surfReaction), RelDB.Res.SurfaceSpecies.name())[2];
            // The index does not depend on the reaction. If the species has no tag in the list, no
            // term is added and Rsurf stays 0.
            int idx = surfSpecNames.indexOf(specName);
            if (idx != -1) {
                String coeff = stoich[idx];
                // The rate is named q_<sequence number>; for example, a reaction with sequence
                // number 2 contributes q_2·coeff.
                String seqNo = surfReaction.getString(RelDB.Var.rSequenceNo.name());
                Expression qr = model.varRef(RelDB.Var.q, "_" + seqNo, surf.selection());
                Rsurf = Rsurf.plus(qr.times(coeff));
            }
        }
        model.defineVar(RelDB.Var.Rsurf, "_" + specName, Rsurf, surf.selection(),
                new VariableInfo[]{vi.copy()});
        // Gammat is assigned to the looked-up gamman variable with SHARED assignment on the
        // feature's selection.
        model.assignVar(RelDB.Var.Gammat, gammankVar, surf.selection(),
                new Appl2Model.VarAssign[]{Appl2Model.VarAssign.SHARED});
    }

    public void defineEquations(Appl2Model model, AppContext appctx, PhysicsFeature surf) {
        String specName = surf.getString(RelDB.Var.specName.name());
        String ZkVarName = model.scopePrefix() + RelDB.Var.Zk.name() + "_"
                + specName;
        VariableRef ZkVar = model.dependentVars().lookup(ZkVarName, surf);
        Expression Gammat = model.varRef(RelDB.Var.Gammat);
        Expression Rsurf = model.varRef(RelDB.Var.Rsurf, "_" + specName, surf.selection());
        // Surface coverage balance: dZk/dt = Rsurf / Gammat
        Expression eq = new Expression(ZkVar.timeDerivative(appctx.getSDim(model.geom())).times(ZkVar.test()).minus(Rsurf.div(Gammat).times(ZkVar.test())).onDimension(appctx.getSDim(model.geom()), appctx.getSDimMax() - 1));
        model.addWeakEquation(eq, surf.selection(), new boolean[0]);
        Init dvs = model.init();
        // The initial value is the feature's Zk0 string, keyed by the scope-prefixed Zk name.
        dvs.set(ZkVarName, surf.getString(RelDB.Var.Zk0.name()));
        PhysicalQuantityNames.addInitialValues(surf, dvs);
    }

    public void finish(Appl2Model model, AppContext appctx, PhysicsFeature surf) {
        int framenr = model.frameNumber();
        // Here the name is built without scopePrefix and is bound to the geometry's frame.
        String ZkVarName = RelDB.Var.Zk.name() + "_"
                + surf.getString(RelDB.Var.specName.name());
        VariableRef ZkVar = new VariableRef(appctx.getFrame(model.geom()), ZkVarName);
        // The declaration info comes from the current frame number and carries Zk's id and
        // description.
        VariableInfo vardeclproto = model.dependentVarInfo(framenr).id(RelDB.Var.Zk.id()).description(RelDB.Var.Zk.id().descr());
        model.declareDependentVar(ZkVar, surf.selection(), vardeclproto);
    }
}
