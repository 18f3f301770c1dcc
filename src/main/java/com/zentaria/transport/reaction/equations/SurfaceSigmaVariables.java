/*
 * Defines dsigma for one reaction feature as a sum over the active surface-species features. Each
 * term is that species' sigmak times its stoichiometric coefficient in this reaction. Each
 * species' column comes from its position in the list of surface-species feature tags.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlStringList;

public class SurfaceSigmaVariables implements PhysicsHook
{
	public void defineVariables(Appl2Model ctxApl2Odel, AppContext ctxAppContext, PhysicsFeature ctxPhysicsFeature)
	{
		VariableInfo vinfo = ctxApl2Odel.newVariableInfo();

		Physics ctxPhysics = ctxAppContext.getModelApplMode();
		PhysicsFeature[] physicsFeatArray = ReactionUtil.filterActive(ReactionUtil.findFeaturesByProperty(ctxPhysics, new String[]
		{ RelDB.Var.sType.name(), RelDB.Res.surface.name() }, RelDB.Res.SurfaceSpecies.name()));

		FlStringList speciesList = SpeciesUtil.getFeatureTags(ctxPhysics, new String[]
		{ RelDB.Res.SurfaceSpecies.name() });
		Expression sigma_expr = new Expression("0");
		// dsigma = sum over surface species of sigmak times the stoichiometric coefficient
		String ruleSuffix = "_"+ctxPhysicsFeature.getString(RelDB.Var.rSequenceNo.name()); for (PhysicsFeature physicsFeat : physicsFeatArray)
		{
			String tag = physicsFeat.getString(RelDB.Var.specName.name());
			// Row 2 of the stoichiometry result is indexed by the species' position in
			// speciesList, so each feature's specName must appear in that list.
			sigma_expr = sigma_expr.plus(ctxApl2Odel.getScopedVariable(RelDB.Var.sigmak, "_"+tag, physicsFeat.selection()).times(
					ReactionUtil2.computeStoichiometry(ctxPhysics, ReactionUtil2.getReactants(ctxPhysicsFeature),
							ReactionUtil2.getProducts(ctxPhysicsFeature), RelDB.Res.SurfaceSpecies.name())[2][speciesList.indexOf(tag)]));
		}

		// dsigma is defined on the reaction feature's own selection with plotting off.
		ctxApl2Odel.defineLocalVariable(RelDB.Var.dsigma, ruleSuffix, sigma_expr, ctxPhysicsFeature.selection(), new VariableInfo[]{vinfo.copy().doPlot(false)});
	}
}
