/*
 * Selects the boundaries that border domains of more than one listed feature. It works one
 * dimension below the geometry's highest space dimension. findSharedBoundaries collects the
 * domains of the active features whose feature id is in featureTags and asks the geometry for each
 * domain's adjacent boundaries. It keeps a boundary when it appears in the lists of two different
 * domains. filterEntities passes entities through unchanged.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.PhysicsEntitySelection;
import com.zentaria.model.internal.GeomInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.methods.ArrayUtil;

public class SharedBoundarySelection extends PhysicsEntitySelection {
	private String[] featureTags;

	public SharedBoundarySelection(Physics p, PhysicsFeature pf, String ... featureTags) {
		// One below the maximum space dimension, so the selection's entities are boundaries.
		super(p, pf, p.getApp().getSDimMax() - 1);
		this.featureTags = featureTags;
	}
	
	/**
	 * Returns the boundaries that are adjacent to more than one domain of the
	 * active features whose feature id is in featureTags.
	 */
	public int[] findSharedBoundaries(Selection sel) {
		PhysicsFeatureList fl = physics.feature();
		GeomInfo ginfo = physics.getGeom().info();
		int sdim = ginfo.getSDim();
		IntList list = new IntList();
		IntList entities = new IntList();
		for (int i = 0; i < fl.getActiveList().size(); i++) {
			if (ArrayUtil.contains(featureTags, fl.getActiveList().get(i).getApplfeatureID())) {
				// getEntityDim() + 1 is the domain dimension, so these are the domains each
				// matching feature selects.
				entities.addAll(fl.getActiveList().get(i)
						.selection().entities(getEntityDim() + 1));				
			}
		}
		
		int[][] adjList = new int[entities.toArray().length][];
		for (int i = 0; i < entities.toArray().length; i++) {
			// Boundaries of dimension sdim - 1 that are adjacent to the i-th collected domain.
			adjList[i] = ginfo.getAdj(sdim, sdim - 1, entities.toArray()[i]);
		}
		for (int i = 0; i < adjList.length; i++) {
			for (int j = 0; j < adjList[i].length; j++) {
				for (int k = 0; k < adjList.length; k++) {
					if (k == i) continue;
					for (int l = 0; l < adjList[k].length; l++) {
						// The result is not deduplicated. If domains 1 and 2 both border boundary
						// 5, then 5 is added once for i = 1, k = 2 and again for i = 2, k = 1.
						if (adjList[k][l] == adjList[i][j]) {
							list.add(adjList[i][j]);
						}
					}
				}
			}
		}
		
		return list.toArray();
	}
	
	
	@Override
	protected int[] filterEntities(int dim, int[] entities) {
		return entities;
	}
}
