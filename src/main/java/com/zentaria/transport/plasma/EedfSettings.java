/*
 * Defines a property for choosing the electron energy distribution function (EEDF). The choices
 * are Maxwellian, Druyvesteyn, Generalized, or any interpolation function already in the model.
 * The parameter g is shown only when Generalized is chosen. The object serves as its own feature
 * hook and physics hook. The property builder calls the define and set methods to build the
 * settings form. Model generation calls defineVariables, which replaces every integral element in
 * the model with one over eps. The defaults are Maxwellian with g = 1.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplPropImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ElemList;
import com.zentaria.model.internal.Element;
import com.zentaria.model.internal.FunctionFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.PlasmaDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Settings for eedf.
 */
public class EedfSettings extends ApplPropImpl implements FeatureHook, PhysicsHook {

	public EedfSettings(IApplMode owner) {

		super(PlasmaDB.Res.eedf.name(), PlasmaDB.Res.EEDFSettings.name(), owner);

	}

	/**
	 * This property adds no model hooks, so everything it generates comes through the physics hook
	 * path below.
	 */
	@Override
	public ModelHook[] getModelHooks(PhysicsProp ep, AppContext ac) {

		return new ModelHook[] {};
	}

	@Override
	public PhysicsHook[] getPhysicsHooks(PhysicsProp ep, AppContext ac) {

		// Returning itself makes model generation call defineVariables on this object, and that
		// call creates the integral element.
		return new PhysicsHook[] { this };
	}

	/**
	 * Returns an array with the owner object
	 */
	@Override
	protected FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { this };
	}

	/* ************************************************************************** */
	/* Feature Hook */
	/* ************************************************************************** */
	@Override
	public void defineDependencies(PropertyBuilder pb, AppContext ac) {
		// g is visible only while the eedf selection equals Generalized.
		pb.addActivation(PlasmaDB.Var.g.name(), PlasmaDB.Res.eedf.name(), new String[] { PlasmaDB.Res.Generalized.name() }, false);
	}

	@Override
	public void setDefaults(PropertyBuilder pb, AppContext ac) {
		pb.setDefault(PlasmaDB.Res.eedf.name(), PlasmaDB.Res.Maxwellian.name());
		// Defaults are stored as strings, so g's default is the expression "1", not a number.
		pb.setDefault(PlasmaDB.Var.g.name(), "1");
	}

	@Override
	public void defineGroups(PropertyBuilder pb, AppContext ac) {
	}

	@Override
	public void defineParameters(PropertyBuilder pb, AppContext ac) {
		pb.addParam(PlasmaDB.Res.eedf.name(), PlasmaDB.Res.eedf.descr());
		pb.addVar(PlasmaDB.Var.g);
		pb.addParam(PlasmaDB.Res.Funcname.name(), PlasmaDB.Res.Funcname.descr());
	}

	@Override
	public void defineOptions(PropertyBuilder pb, AppContext ac) {
		// Offer the model's interpolation functions as eedf options
		String[] tags = ac.getModel().func().tags();

		// Each model function that is not derived from another feature and has operation ID
		// "Interpolation" becomes an option. Its tag is used as both value and label, so a
		// function tagged int1 appears as option int1 with text int1. addOptions is called once
		// for each match, with a one-element list.
		for (int i = 0; i < tags.length; i++) {
			FunctionFeature function = ac.getModel().func(tags[i]);

			if (function.getDerivedFrom() == null) {
				String descr = function.tag();

				if (function.getOperationID().equals("Interpolation")) {
					pb.addOptions(PlasmaDB.Res.eedf.name(), new String[][] {
							{ tags[i] },
							{ descr } });
				}
			}
		}
		// The three built-in distributions are added after any interpolation options.
		pb.addResOptions(PlasmaDB.Res.eedf.name(), new PlasmaDB.Res[] { PlasmaDB.Res.Maxwellian, PlasmaDB.Res.Druyvesteyn, PlasmaDB.Res.Generalized });
	}

	@Override
	public void defineVariables(Appl2Model m2, AppContext ac, PhysicsFeature pf) {
		addIntegralElement(m2, ac, pf);
	}

	/**
	 * Replaces the existing integral elements by a new one over eps.
	 */
	public void addIntegralElement(Appl2Model m2, AppContext ac, PhysicsFeature pf) {
		// The integration range in eps is fixed at 0 to 200, written as expression strings.
		String upperBound = "200";
		String lowerBound = "0";
		String opType = null;

		ElemList elemNodes = m2.getModel().elem();
		// The scope prefix makes the operator name scope-qualified, for example a scope "xyz."
		// gives the operator "xyz.integral".
		String scope = ac.getModelApplMode().xmeshScopeDot();

		// The tag is made unique against the elements present before removal, so it also avoids
		// the tags about to be removed.
		String tag = elemNodes.uniquetag("Elem");
		// Remove the old integral elements
		List<String> elemTags = new ArrayList<String>();
		// Tags are collected first and removed in a second loop, so the element list is not
		// changed while it is being iterated. Every element of type elintegral is removed, not
		// only those made by this property.
		for (Iterator<Element> iter = elemNodes.iterator(); iter.hasNext();) {
			Element element = iter.next();
			if (element.getElemType().equals("elintegral")) {
				elemTags.add(element.tag());
			}
		}
		for (String elemTag : elemTags) {
			elemNodes.remove(elemTag);
		}

		// Create the new integral element
		Element eelem = elemNodes.create(tag, "elintegral");
		// Deriving the element from the eedf property ties it to this setting in the model.
		eelem.setDerivedFrom(ac.getModelApplProp(PlasmaDB.Res.eedf.name()));
		eelem.set("opname", scope + "integral");
		eelem.set("var", "eps");
		eelem.set("limits", new String[] { lowerBound, upperBound });
		// phi, g, b1 and b2 are passed to the integrand as parameters, alongside the integration
		// variable eps.
		eelem.set("params", new String[] { "phi", "g", "b1", "b2" });
		// With the absolute tolerance at 0, the relative tolerance of 1e-4 is the only nonzero
		// accuracy bound.
		eelem.set("abstol", "0");
		eelem.set("reltol", "1e-4");
	}
}
