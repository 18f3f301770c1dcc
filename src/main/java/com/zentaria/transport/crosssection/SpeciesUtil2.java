/*
 * Static helpers that build species variable names and filter or select species features from the
 * physics model's settings. Names are "w" plus the feature's specName, or "W" when the log setting
 * is on, with optional scope and parent prefixes. Other helpers read flags stored as strings, drop
 * electron or mass-constrained features from arrays, and build a surface selection from the active
 * surface reactions.
 */
package com.zentaria.transport.crosssection;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.model.applapi.SimpleSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlStringList;

import java.util.Vector;

/**
 * A collection of static utility methods related to species.
 */

public class SpeciesUtil2 {

	/**
	 * The parent prefix is added when the log setting is on or the species comes from the mass
	 * constraint; otherwise the plain species name is returned.
	 */
	public static String getTransportName(PhysicsFeature reaction, Appl2Model mod) {
		boolean scalemolarfraction = isLog(reaction);
		boolean fromMassConstraint = isFromMassConstraint(reaction);
		String parentApplID = mod.prefix();
		String name = getSpeciesName(reaction);
		if (scalemolarfraction || fromMassConstraint) name = parentApplID + name;
		return name;
	}

	/**
	 * Surface species use specName as it is; all others get a "w" prefix, e.g. "O2" gives "wO2".
	 */
	public static String getSpeciesName(PhysicsFeature reaction) {
		String n;
		if (reaction.getApplfeatureID().equals(RelDB.Res.SurfaceSpecies.name())) {
			n = reaction.getString(RelDB.Var.specName.name());
		} else {
			n = "w" + reaction.getString(RelDB.Var.specName.name());
		}
		return n;
	}
	
	/**
	 * Always "W" plus specName, with no surface-species exception.
	 */
	public static String getUpperSpeciesName(PhysicsFeature reaction) {
		String name = "W" + reaction.getString(RelDB.Var.specName.name());
		return name;
	}	
	
	
	/**
	 * With includeScope the feature's scopeDot() text comes first, e.g. scope text plus "wO2".
	 */
	public static String getScopedSpeciesName(PhysicsFeature pf, boolean includeScope) {
		String name = "w";
		String scopedName;
		if (includeScope) {
			scopedName = pf.scopeDot() + name + pf.getString(RelDB.Var.specName.name());
		} else {
			scopedName = name + pf.getString(RelDB.Var.specName.name());
		}
		return scopedName;
	}
	
	/**
	 * Produces "x0_" plus the species name, e.g. "x0_wO2", with the scope prefix when requested;
	 * getScopedXName below does the same with "x".
	 */
	public static String getScopedX0Name(PhysicsFeature reaction, boolean includeScope) {
		String name = "x0";
		String scopedName;
		if (includeScope) {
			scopedName = reaction.scopeDot() + name + "_" + getSpeciesName(reaction);
		} else
			scopedName = name + "_" + getSpeciesName(reaction);
		return scopedName;
	}
	
	public static String getScopedXName(PhysicsFeature reaction, boolean includeScope) {
		String name = "x";
		String scopedName ;
		if (includeScope) {
			scopedName = reaction.scopeDot() + name + "_" + getSpeciesName(reaction);
		} else
			scopedName = name + "_" + getSpeciesName(reaction);
		return scopedName;
	}	
	
	
	/**
	 * Picks the "W" name when the log setting is on and getSpeciesName otherwise.
	 */
	public static String getVariableName(PhysicsFeature reaction) {
		if (isLog(reaction)) {
			return getUpperSpeciesName(reaction);
		} else {
			return getSpeciesName(reaction);
		}
	}
	
	/**
	 * Reads the uselog property of the feature's application mode; only the exact string "log"
	 * counts as true.
	 */
	public static boolean isLog(PhysicsFeature reaction)
	{
		boolean b = false;
		String value = reaction.getApplmode().prop(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name());
		if (value.equals("log"))
		{
			b = true;
		}
		return b;
	}
	
	/**
	 * True only when the IonTensorProps property is exactly "1".
	 */
	public static boolean usesIonTensor(Physics pf)
	{
		boolean b = false;
		String s = null;
		s = pf.prop(PlasmaDB.Res.IonTensorProps.name()).getString(PlasmaDB.Res.IonTensorProps.name());
		if (s.equals("1")) b = true;
		return b;
	}
	
	/**
	 * Keeps input order; an empty input or all-electron input gives an empty array.
	 */
	public static PhysicsFeature[] withoutElectrons(PhysicsFeature[] pfl)
	{
		Vector<PhysicsFeature> pfv = new Vector<PhysicsFeature>();
		for (PhysicsFeature pf : pfl)
		{
			String type = pf.getString(RelDB.Var.sType.name());
			if (!type.equals(RelDB.Res.electron.name()))
			{
				pfv.add(pf);
			}
		}
		return pfv.toArray(new PhysicsFeature[0]);
	}
	
	/**
	 * Electrons are removed first, then any feature whose FromMassConstraint flag is "1".
	 */
	public static PhysicsFeature[] withoutMassConstrained(PhysicsFeature[] pfl)
	{
		Vector<PhysicsFeature> pfv = new Vector<PhysicsFeature>();
		for (PhysicsFeature pf : withoutElectrons(pfl))
		{
			if (!pf.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1"))
			{
				pfv.add(pf);
			}
		}
		return pfv.toArray(new PhysicsFeature[0]);
	}	
	
	public static boolean isFromMassConstraint(PhysicsFeature pf)
	{
		String value = pf.getString(MassTransportDB.Res.FromMassConstraint.name());
		if (value.equals("1"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	
	/**
	 * Starts from a selection one dimension below the space dimension and unions in the selection
	 * of each active surface reaction whose Species list contains this feature's specName.
	 */
	public static Selection getSurfaceSelection(AppContext aContext, PhysicsFeature reaction) {
		Physics ap = aContext.getModelApplMode();
		Selection s = new SimpleSelection(aContext.getModel(), ap.geom(), aContext.getNSDims()-1);
		/* if species index is at surface, include the reaction selection, 
		   if species index is not at surface (and thus not already included) then don't. */
		PhysicsFeature[] surfRxns = ReactionUtil.findActiveFeatures(ap, RelDB.Res.SurfaceReaction.name());
		String specIndString = reaction.getString(RelDB.Var.specName.name());
		for (PhysicsFeature sr : surfRxns) {
			FlStringList ind = new FlStringList(sr.getStringArray(RelDB.Res.Species.name()));
			if (ind.contains(specIndString)) {
				s = s.union(sr.getSelection());
			}
		}
		return s;
	}

}
