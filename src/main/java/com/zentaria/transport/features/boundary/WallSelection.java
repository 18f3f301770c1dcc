/*
 * Selects entities one dimension below the top space dimension (boundaries) for a physics feature.
 * getWallEntities gathers the entities of all active features whose ID is one of six wall-type
 * features. matchesOverwrite decides overwrite matches by comparing tag names one at a time.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureSelection;
import com.zentaria.model.internal.ModelEntityTag;
import com.zentaria.model.internal.ModelTags;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.methods.ArrayUtil;

public class WallSelection extends FeatureSelection {
	/**
	 * The entity dimension is getSDimMax() - 1, for example 2 (faces) in a 3D model.
	 */
	public WallSelection(AppContext context, PhysicsFeature forB) {
		super(context.getModelApplMode(), forB, context.getSDimMax() - 1);
	}
	
	/**
	 * Walks the active feature list and appends the entities of every feature whose
	 * application-feature ID is in physG. Entities shared by several such features are appended
	 * once per feature.
	 */
	public int[] getWallEntities(Selection forSel) {
	  PhysicsFeatureList physFL=physics.feature();
		 
		String[] physG={TransportDB.Res.Wall.name(),TransportDB.Res.OutgassingWall.name(),TransportDB.Res.DiffuseFlux.name(),TransportDB.Res.Reservoir.name(),TransportDB.Res.VacuumPump.name(),TransportDB.Res.TotalVacuum.name()};
	  IntList  out=new IntList();
		for(int i=0;i<physFL.getActiveList().size();i++){
			if(ArrayUtil.contains(physG, ((PhysicsFeature)physFL.getActiveList().get(i)).getApplfeatureID()))	{
				for(int ii:((PhysicsFeature)physFL.getActiveList().get(i)).selection().entities(entityDim())){out.add(ii);}
			}
		}
		return out.toArray();
		}
	
  /**
   * Entities pass through unchanged.
   */
  protected int[] filterEntities(int edim, int[] eInds) {
  	return eInds;
  }
	
  /**
   * A match needs a non-null default feature, an active p and equal entity dimensions. Otherwise
   * the result is false.
   */
  protected boolean matchesOverwrite(int edim, PhysicsFeature p) {
  	if (feature != null && feature.isDefault() && p.isActive() && p.getEdim() == feature.getEdim()) {
  		final ModelEntityTag overwrittenTag = createTag(ModelTags.OverwrittenBy.name(),
  				p.getApplfeature().getOverwrittenBy(physics.getApp(), edim));
  		// A null list from the feature counts as empty, so the loop is skipped and the result is
  		// false.
  		String[] owned = feature.getApplfeature().getOverwrittenBy(physics.getApp(), edim);
  		if (owned == null) owned = new String[0];
  		// match against each name on its own
  		for (String name : owned) {
  			final ModelEntityTag met = createTag(ModelTags.OverwrittenBy.name(), 
  							new String[] { name });
  			if (overwrittenTag.match(met)) return true;
  		}
  		return false;
  	} else {
  		return false;
  	}
  }
	

}
