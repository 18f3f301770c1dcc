/*
 * Finds the features of a physics node whose application feature ID equals the FeedStream resource
 * name and writes a sum of their vf variables into the simprop property. findFeedStreamIndices
 * scans the feature list for matching positions, getFeedStreamFeatures turns those positions back
 * into feature objects, and updateSumVf builds the sum from them.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.nativeutil.ExpressionUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.IntList;

import java.util.Map;

/**	
 * Utility to retrieve the feedstream features from the model tree
 */
public class FeedStreamUtil {

	public static int[] findFeedStreamIndices(Physics physics) {
		int n = physics.feature().getFeatures().size();
		IntList indices = new IntList();
		
		for (int i=0; i<n; i++) {
			// Each feature list entry is a Map.Entry whose value is the PhysicsFeature, so the ID
			// check reads the value. Positions are returned in list order.
			if ( ((PhysicsFeature) ((Map.Entry) physics.feature().getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.FeedStream.name()) ) {
				indices.add(i);
			}
		}
		
		return indices.toArray();
	}
	
	
	
	public static PhysicsFeature[] getFeedStreamFeatures(Physics physics) {
	
		PhysicsFeature[] features = null;
		
		int[] indices = findFeedStreamIndices(physics);
		features = new PhysicsFeature[indices.length];
		
		for (int i=0; i<indices.length;i++) {
			features[i] = ((PhysicsFeature) ((Map.Entry) physics.feature().getFeatures().get(indices[i])).getValue());
		}
		return features;
	}
	
	
	public static void updateSumVf(Physics physics) {
		PhysicsFeature[] feedstreams = getFeedStreamFeatures(physics);
		String sumVf = physics.identifierDot();
		// The sum starts from "0", so with no feed streams sumvf is set to the simplified "0".
		// With tags a and b, and P the identifierDot prefix, it becomes 0+Pvf_a+Pvf_b before
		// simplification.
		String expr = "0";
		
		for (int i=0; i<feedstreams.length; i++) {
			String tag = "_"+feedstreams[i].tag();
			expr = expr + "+" + sumVf + RelDB.Var.vf.name() + tag;
		}
		((PhysicsProp) physics.prop().get(RelDB.Res.simprop.name())).set(RelDB.Var.sumvf.name(), ExpressionUtil.simplify(expr));
	}
}
