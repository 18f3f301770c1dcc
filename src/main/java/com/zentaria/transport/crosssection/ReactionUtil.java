package com.zentaria.transport.crosssection;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.parser.CompoundFormula;
import com.zentaria.transport.reaction.parser.ParseNode;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.FlUniqueStrList;
import com.zentaria.util.classes.IntList;

import java.util.Iterator;

/**
 * Utility methods for plasma reactions and features. 
 */
public class ReactionUtil {
	
	/**
	 * Keeps entries of l whose counterpart at the same position in config is neutral: not "e" and
	 * free of "+" and "-". config must be at least as long as l. Example: config {"e","Ar","Ar+"}
	 * keeps only the second entry of l.
	 */
	public static String[] filterNeutralFirst(FlUniqueStrList l, FlUniqueStrList config)
	{
		FlStringList v = new FlStringList();
		
		// Traverse chemistry vector
		for (int i = 0; i < l.size(); i++) {
			
			String c = config.get(i);
			
			// Keep neutrals only
			if (!c.equals("e") && !c.contains("+") && !c.contains("-"))
				v.add(l.get(i));
			
		}
		return v.toArray();
	}
	
	/**
	 * Same test as filterNeutralFirst, but returns the config names themselves rather than the
	 * entries of l.
	 */
	public static String[] filterNeutralSecond(FlUniqueStrList l,FlUniqueStrList config)
	{
		FlStringList v = new FlStringList();
		
		// Traverse chemistry vector
		for (int i = 0; i < l.size(); i++) {
			
			String s = config.get(i);
			
			
			// Keep neutrals only
			if (!s.equals("e") && !s.contains("+") && !s.contains("-"))
				v.add(config.get(i));
	}
		return v.toArray();
	}
	
	/**
	 * Returns the first product left after "e" is removed, with its charge sign cut off, so the
	 * order of products decides which species is picked.
	 */
	public static String getProductSpecies(PhysicsFeature featureInstance) {
		
		String sign;
		
		
		FlStringList list = new FlStringList();
		
		ParseNode root = ReactionUtil2.getProducts(featureInstance);

		// Traverse reaction side
		for (int i = 0; i < ReactionUtil2.getProductCount(featureInstance); i++) {
			
		
			String s = root.getChildNode(i).getImage();
			
			sign = ((CompoundFormula) root.getChildNode(i)).chargeSign();
			
			// Filter out species signs. e.g. He+ --> He.
			s = com.zentaria.transport.reaction.util.ReactionUtil.substringBefore(s, com.zentaria.transport.reaction.util.ReactionUtil.signedLength(sign));
			list.add(s);
		}
		
		
		list.remove("e");
		
		// Use zeroth index for intermediate species
		return list.get(0);
	}
	
	/**
	 * Unlike getProductSpecies, reactant names keep their charge sign.
	 */
	public static String getReactantSpecies(PhysicsFeature featureInstance) {
		
		FlStringList list = new FlStringList();
		
		ParseNode root = ReactionUtil2.getReactants(featureInstance);
		
		// Traverse reaction side
		for (int i = 0; i < ReactionUtil2.getReactantCount(featureInstance); i++) {
					
			String s = root.getChildNode(i).getImage();
			
			list.add(s);
		}
		
		list.remove("e");
		
		// Use zeroth index for intermediate species
		return list.get(0);
	}
	
	/**
	 * Find indices of collision features. 
	 */
	public static int[] collisionFeatureIndices(Physics physics)
	{
		// All physics features
		int numAllFeatures = physics.feature().getFeatures().size();
		
		// Specific reaction features to be found
		IntList foundFeatureList = new IntList();
		
		// Loop over all features
		for (int i = 0; i < numAllFeatures; i++){
			
			// Find collision features
			if (((PhysicsFeature)physics.feature().getFeatures().get(i).
				getValue()).getApplfeatureID().equals(PlasmaDB.Res.CollisionFeature.name()))
				foundFeatureList.add(i);
		}
		// Positions refer to the feature list as it is now; collisionFeatures reads them back from
		// the same list.
		return foundFeatureList.toArray();
	}
	
	/**
	 * Find collision features. 
	 */
	public static PhysicsFeature[] collisionFeatures(Physics physics)
	{
		// Indices of found features.
		int[] iList = collisionFeatureIndices(physics);
		
		PhysicsFeature[] collFeatures = new PhysicsFeature[iList.length];
		
		for (int i = 0; i < iList.length; i++){
			collFeatures[i] = (PhysicsFeature)physics.feature().getFeatures().get(iList[i]).getValue();
		}
		return collFeatures;
	}
	
	/**
	 * Sets the x values of the Boltzmann feature: 1E-5 for every species
	 * but the first, which takes the remainder.
	 * @param model
	 */
	public static void setCrossSectionGrid(AppContext model)
	{
		String[] specNames = model.getModelApplMode().prop(PlasmaDB.Res.CrossSectionImport.name())
				.getStringArray(PlasmaDB.Res.specNames.name());
		
		// With no species, nothing is set.
		if (specNames.length == 0) return;
		
		String xstep = "1E-5";
		
		String[] grid = new String[specNames.length];
		
		// The first species takes the remainder so the values sum to one. Example: four species
		// give about 0.99997 followed by three "1E-5".
		grid[0] = String.valueOf(1.0 - (specNames.length-1) * 1E-5);
		
		for (int i = 1; i < specNames.length; i++)
			grid[i] = xstep;
		
		// findBoltzmannFeature returns null when no Boltzmann feature exists, so one must be
		// present here.
		findBoltzmannFeature(model.getModelApplMode()).set(PlasmaDB.Var.x.name(), grid);
	}
	
	/**
	 * Returns the first feature with the Boltzmann model ID in iteration order, or null.
	 */
	public static PhysicsFeature findBoltzmannFeature(Physics fl){
		
		Iterator it = fl.getFeature().iterator();
		
		while (it.hasNext()){
			
			PhysicsFeature feature = (PhysicsFeature) it.next();
			
			if (feature.getApplfeatureID().equals(PlasmaDB.Res.BoltzmannModel.name())){
				return feature;
			}
		}
		return null;
	}
	
}
