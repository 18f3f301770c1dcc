package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.SelectionBase;
import com.zentaria.model.internal.ModelEntityTag;
import com.zentaria.model.internal.ModelTags;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.classes.IntSet;
import com.zentaria.util.methods.ArrayUtil;

/**
 * A selection element for any kind of radiation condition.
 * 
 */
public class RadiationSelection extends SelectionBase {

	/*
	 * see description of base class.
	 */
	public RadiationSelection(AppContext ctx, PhysicsFeature baseFeature) {
		// Entities are domains (SDimMax) in the Radiation application mode and boundaries (SDimMax
		// - 1) otherwise. In 3D that gives dimension 3 or 2.
		super(ctx.getModelApplMode(), baseFeature, ctx.getModelApplMode().getApplmodeID().equals("Radiation") ?
				ctx.getSDimMax() : ctx.getSDimMax()-1);
	}

	/**
	 * Retrieve the current selection for all radiation
	 * conditions simultaneously.
	 * @param parent The current non-filtered feature selection.
	 * @return An array of selected entities for any kind
	 * of radiation conditions.
	 */
	public int[] getRadiationEntities(Selection parent) {
		PhysicsFeatureList list =
			physics.feature();
		// Only these three radiation features count toward the combined selection.
		String[] names = new String[] {
			 HeatDB.Res.SurfaceToSurfaceRadiation.name(),
			 HeatDB.Res.PrescribedRadiosity.name(),
			 HeatDB.Res.ReradiatingSurface.name()
		 };
		// The set merges entities shared by several radiation features, so each entity appears
		// once.
		IntSet set = new IntSet();
		for (int i = 0; i < list.getActiveList().size(); i++) {
			if (ArrayUtil.
				 contains(names,
					((PhysicsFeature)list.getActiveList().get(i)).
					getApplfeatureID())) {
				int[] entities =
				 ((PhysicsFeature)list.getActiveList().get(i)).selection().
				 entities(getEntityDim());
				for (int entity : entities) {
				 set.add(entity);
				}
			}
		}	
		return set.toArray();
	}
	
	/*
	 * see description of base class.
	 * In this case, no filtering is needed.
	 */
	protected int[] filterEntities(int dim, int entities[]) {
		return entities;
	}
		
	/*
	 * see description of base class.
	 * Question: is this feature overwritten by some other feature?
	 */
	protected boolean isOverwritten(int dim, PhysicsFeature feature) {
		// Only a default base feature can be overwritten, and only by an active feature of the
		// same entity dimension. Every other case returns false.
		if (this.feature == null || !this.feature.isDefault() || 
				!feature.isActive() || feature.getEdim() != this.feature.getEdim()) {
			return false;
		}
		/*
		 * Overwritten when the feature's overwriting tag matches any of the
		 * features that overwrite the base feature.
		 */
		ModelEntityTag tag = createTag(
				ModelTags.OverwrittenBy.name(), feature.getApplfeature().getOverwrittenBy(this.physics.getApp(),dim));
		String[] baseOverwrittenBy = this.feature.getApplfeature().getOverwrittenBy(this.physics.getApp(),dim);
	    // A null list from getOverwrittenBy counts as empty, which gives false.
	    for (String app : (baseOverwrittenBy == null ? new String[0] : baseOverwrittenBy)) {
			ModelEntityTag baseTag = createTag(
					ModelTags.OverwrittenBy.name(), new String[] {app});
			// Overwritten as soon as any one name in the base feature's list matches.
			if (tag.match(baseTag)) {
				return true;
			}
	    }
	    return false;
	}

}
