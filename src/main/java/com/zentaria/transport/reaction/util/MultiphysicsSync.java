package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.RefreshableFeature;
import com.zentaria.applapi.event.EventArgs;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.QuantityInput;
import com.zentaria.applapi.variables.VariableData;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplField;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.PropFeature;
import com.zentaria.model.internal.Study;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.FlLocale;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the reaction physics and its species, heat and momentum balance interfaces in step, using
 * the tags stored on the ReactionToMph feature.
 */
public class MultiphysicsSync {

	/**
	 * Runs only when the feature's synchronize setting is "1"; any other value deactivates the
	 * balances it names. Each balance step stores the interface tag it returns on the feature, and
	 * that tag later selects the interface whose inputs are refreshed.
	 */
	public static void synchronizeBalances(EventArgs fie) {
		Physics ph = fie.getPhysics();
		AppContext app = (AppContext) ph.getApp();
		PhysicsFeature feat = fie.getPhysicsFeature();
		Model m = ph.getModel();
		
		if (feat.getString(RelDB.Res.synchronize.name()).equals("1")) {
			// The caller's mute state is kept and restored in the finally block, so a caller that
			// had already muted multiphysics events stays muted.
			boolean saveState = app.muteMultiphysicsEvents();
			app.muteMultiphysicsEvents(true);
			String specBal = ""; boolean updateSpecBal = false;
			String heatBal = ""; boolean updateHeatBal = false;
			String derBal = "";
			boolean updateNS = false;
	
			try {
				// Each step is followed by a refresh of all ReactionToMph features before its
				// result tag is written, so the geometry, mass, energy and momentum steps run in
				// this order.
				String newGeom = setupModelGeometry(m, ph, feat);
				
				refreshReactionFeatures(app);
				feat.set(RelDB.Res.geomToUse.name(), newGeom);
	
				// Update species transport.
				updateSpecBal = isSpeciesBalance(feat);
				specBal = ReactionPhysicsBuilder.applyMassBalance(m, ph, feat);
	
				refreshReactionFeatures(app);
				feat.set(RelDB.Res.massbalance.name(), specBal);
	
				// Update heat transfer.
				updateHeatBal = isHeatTransferBalance(feat);
				heatBal = EnergyBalanceCoupling.resolveEnergyBalance(m,ph,feat);
			
				refreshReactionFeatures(app);
				feat.set(RelDB.Res.energybalance.name(), heatBal);
	
				//Update momentum balance.
				updateNS = isLaminarFlowBalance(feat);
				derBal = MomentumBalanceCoupling.resolveMomentumBalance(m,ph,feat);
				
				refreshReactionFeatures(app);
				feat.set(RelDB.Res.momentumbalance.name(), derBal);
				
				// Mark the reaction feature as synchronized.
				feat.set(RelDB.Res.synchronize.name(), "1");
			} finally {
				app.muteMultiphysicsEvents(saveState);
			}
	
			// Called after the finally block, so it runs with events back in the caller's mute
			// state.
			m.multiphysics(null, false);
			
			// Refresh variables for species transport.
			if (updateSpecBal) {
				// The prefix of the species interface tag picks its default transport feature,
				// whose tag is the feature short name plus "1".
				Physics specTransp = (Physics) m.physics().get(specBal);
				Hashtable classlookusetProps = new Hashtable();
	
				String specFeatTag = "";
				if (specBal.startsWith(RelDB.Res.DilutedSpecies.shortName())
						|| specBal.startsWith(RelDB.Res.ConcentratedSpecies.shortName())
						|| specBal.startsWith(RelDB.Res.NernstPlanck.shortName())) {
					specFeatTag = MassTransportDB.Res.ConvectionDiffusion.shortName() + "1";
				} else if (specBal.startsWith(RelDB.Res.SoluteTransport.shortName())) {
					specFeatTag = MassTransportDB.Res.MobileLiquidImmobileSolid.shortName() + "1";
				} else if (specBal.startsWith(RelDB.Res.PorousMedia.shortName())) {
					specFeatTag = MassTransportDB.Res.MobileFluidImmobileSolid.shortName() + "1";
				}
	
				PhysicsFeature cdFeat = (PhysicsFeature) specTransp.getFeature().get(specFeatTag);
				// Hashtable rejects null keys, so each quantity lookup must find an input on the
				// feature.
				classlookusetProps.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) cdFeat,
						(IPhysicalQuantity) PhysicalQuantityID.TEMPERATURE, new String[0]), cdFeat);
				classlookusetProps.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) cdFeat,
						(IPhysicalQuantity) PhysicalQuantityID.PRESSURE, new String[0]), cdFeat);
				classlookusetProps.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) cdFeat,
						(IPhysicalQuantity) PhysicalQuantityID.VELOCITY, new String[0]), cdFeat);
				applyParameterValues((VariableData) ph.getModel().physics().getVarData(), classlookusetProps);
	
			}
	
			// Refresh variables for heat transfer.
			if (updateHeatBal) {
				Hashtable h = new Hashtable();
				Physics heat = (Physics) m.physics().get(heatBal);
				// Temperature is resolved onto the simprop property of the reaction physics, while
				// the remaining inputs go to the heat interface features.
				PhysicsProp userProp = (PhysicsProp) ph.getProp().get(RelDB.Res.simprop.name());
				h.put(ApplFeatureUtil.findQuantityInput(userProp, PhysicalQuantityID.TEMPERATURE, new String[0]), userProp);
	
				PhysicsFeature htFeat = (PhysicsFeature) heat.getFeature().get(HeatDB.Res.FluidHeatTransferModel.shortName()
						+ "1");
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) htFeat,
						(IPhysicalQuantity) PhysicalQuantityID.PRESSURE, new String[0]), htFeat);
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) htFeat,
						(IPhysicalQuantity) PhysicalQuantityID.VELOCITY, new String[0]), htFeat);
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) htFeat,
						(IPhysicalQuantity) PhysicalQuantityID.THERMALCONDUCTIVITY, new String[0]), htFeat);
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) htFeat,
						(IPhysicalQuantity) PhysicalQuantityID.HEATCAPACITY, new String[0]), htFeat);
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) htFeat,
						(IPhysicalQuantity) PhysicalQuantityID.MOLARMASS, new String[0]), htFeat);
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) htFeat,
						(IPhysicalQuantity) PhysicalQuantityID.DENSITY, new String[0]), htFeat);
	
				PhysicsFeature hsFeat = (PhysicsFeature) heat.getFeature().get(HeatDB.Res.HeatSource.shortName() + "1");
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) hsFeat,
						(IPhysicalQuantity) PhysicalQuantityID.POWERDENSITY, new String[0]), hsFeat);
				applyParameterValues((VariableData) ph.getModel().physics().getVarData(), h);
			}
	
			// Refresh variables for momentum balance.
			if (updateNS) {
				Hashtable h = new Hashtable();
				Physics nsFeat = (Physics) m.physics().get(derBal);
				PhysicsProp userProp = (PhysicsProp) ph.getProp().get(RelDB.Res.simprop.name());
				// Pressure is likewise set on the reaction physics' simprop property, and density
				// and viscosity on the fluid properties feature.
				h.put(ApplFeatureUtil.findQuantityInput(userProp, PhysicalQuantityID.PRESSURE, new String[0]), userProp);
	
				PhysicsFeature laminar = (PhysicsFeature) nsFeat.getFeature().get(TransportDB.Res.FluidProperties.shortName()
						+ "1");
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) laminar,
						(IPhysicalQuantity) PhysicalQuantityID.DENSITY, new String[0]), laminar);
				h.put(ApplFeatureUtil.findQuantityInput((ParameterContainer) laminar,
						(IPhysicalQuantity) PhysicalQuantityID.DYNAMICVISCOSITY, new String[0]), laminar);
				applyParameterValues((VariableData) ph.getModel().physics().getVarData(), h);

			}

		} else { // Not synchronized.
			deactivateBalances(m, ph, feat);
		}
	}

	/** Adds or removes a component field in the first variable dimension field of the species transport interface
	 * selected in the reaction feature, and updates the variables of that interface.
	 * 
	 * @param ph The reaction physics.
	 * @param postfix The postfix appended to the default field name.
	 * @param add True to add the component, false to remove it.
	 */
	public static void updateSpeciesComponents(Physics ph, String postfix, boolean add) {
		String specBal = findReactionFeature(ph).getString(RelDB.Res.massbalance.name());
		Physics specInterf = ph.getModel().physics(specBal);
		Iterator it = specInterf.field().iterator();
		while (it.hasNext()) {
			PhysicsField field = (PhysicsField) it.next();
			IApplField applField = field.getField();
			if (applField.isVarDim()) {
				// Only the first variable dimension field is considered.
				String variableName = applField.makeDefaultFieldName(new HashSet());
				String standardName = variableName + postfix;
				String[] fields = field.component();
				// A removal is skipped when the component count equals the first allowed
				// dimension; an add always goes ahead. Adding does not check for an existing name,
				// and removing an absent name leaves the list unchanged.
				if (fields.length != applField.getAllowedDim()[0] || add) {
					List dilutedFields = new ArrayList();
					String[] minusFields = fields;
					for (int i = 0; i < minusFields.length; i++) {
						dilutedFields.add(minusFields[i]);
					}
					if (add) {
						dilutedFields.add(standardName);
					} else {
						dilutedFields.remove(standardName);
					}
					minusFields = (String[]) dilutedFields.toArray(new String[dilutedFields.size()]);
					field.component(minusFields);
				}
				break;
			}
		}
		// Update variables of the species transport interface.
		if (specInterf.getApplmodeID().equals(RelDB.Res.ConcentratedSpecies.name())) {
			ReactionPhysicsBuilder.applySpeciesVariables(ph, specInterf);
		} else {
			ReactionPhysicsBuilder.applyReactionVariables(ph, specInterf);
		}
	}

	/** Deactivates the physics selected in the reaction feature, sets the pressure from the previous pressure
	 * expression when a momentum balance is selected, and rebuilds the multiphysics couplings. Nothing is done
	 * when a default geometry is used.
	 * 
	 * @param m The model.
	 * @param ph The reaction physics.
	 * @param feat The reaction feature.
	 */
	public static void deactivateBalances(Model m, Physics ph, PhysicsFeature feat) {
		String theGeom = feat.getString(RelDB.Res.geomToUse.name());
		FlStringList geom = new FlStringList(getGeometryNames());
		// Nothing to deactivate in case default geometry is used.
		if (geom.contains(theGeom)) {
			return;
		}

		// Deactivate used physics.
		String specBal = feat.getString(RelDB.Res.massbalance.name());
		String heatBal = feat.getString(RelDB.Res.energybalance.name());
		String derBal = feat.getString(RelDB.Res.momentumbalance.name());
		// The mass balance is compared with DilutedSpecies, while the heat and momentum balances
		// are compared with none.
		if (!specBal.equals(RelDB.Res.DilutedSpecies.name())) {
			((Physics) m.physics().get(specBal)).active(false);
		}
		if (!heatBal.equals(RelDB.Res.none.name())) {
			((Physics) m.physics().get(heatBal)).active(false);
		}
		if (!derBal.equals(RelDB.Res.none.name())) {
			((Physics) m.physics().get(derBal)).active(false);

			// Set p expression from p'
			String p = ph.prop(RelDB.Res.simprop.name()).getString(RelDB.Var.oldp.name());
			ph.prop(RelDB.Res.simprop.name()).set(RelDB.Var.p.name(), p);
		}
		m.multiphysics(null, true);
	}

	/** Creates a component, geometry, mesh and study with a stationary or transient study step when the geometry
	 * setting of the reaction feature is a default geometry name (3D, 2D, 2Daxi, 1D, 1Daxi). Otherwise the setting
	 * is taken as the tag of an existing geometry.
	 * 
	 * @param m The model.
	 * @param ph The reaction physics.
	 * @param feat The reaction feature.
	 * @return The tag of the created or existing geometry.
	 */
	public static String setupModelGeometry(Model m, Physics ph, PhysicsFeature feat) {
		// Determine geometry.
		String theGeom = feat.getString(RelDB.Res.geomToUse.name());
		// For a non-default tag, the dimension and axisymmetry computed here are not used.
		boolean createGeom = isKnownGeometry(theGeom);
		boolean axi = isAxisymmetric(theGeom);
		int spaceDim = getDimension(theGeom);

		if (createGeom) {
			// uniquetag keeps each new node from clashing with existing tags.
			String modTag = m.modelNode().uniquetag("mod");

			m.modelNode().create(modTag);
			feat.set(RelDB.Res.model.name(), modTag);

			String geomTag = m.geom().uniquetag("geom");
			m.geom().create(geomTag, spaceDim).axisymmetric(axi);

			String meshTag = m.mesh().uniquetag("mesh");
			m.mesh().create(meshTag, geomTag);

			// Setup study and study step for the geometry.
			String studyType = findReactionFeature(ph).getString(RelDB.Res.study.name());
			String studyTag = m.study().uniquetag("std");
			Study study = (Study)m.study().create(studyTag);
			feat.set(RelDB.Res.studyname.name(), studyTag);

			// Create study step.
			if (studyType.equals(ComAnalysisID.Stationary.name())) {
				String standardStudyTag = ComAnalysisID.Stationary.shortName();
				Iterator studies = study.feature().iterator();
				while (studies.hasNext()) {
					PropFeature element = (PropFeature) studies.next();
					if (standardStudyTag.equals(element.tag())) {
						// If the short name is already taken, a unique tag is generated, and a
						// result ending in 1 is bumped to 2. With short name "x" taken and
						// uniquetag giving "x1", the step becomes "x2".
						standardStudyTag = study.feature().uniquetag(standardStudyTag);
						break;
					}
				}
				// A tag ending in 1 is replaced by the one ending in 2.
				if ((ComAnalysisID.Stationary.shortName()+"1").equals(standardStudyTag)) {
					standardStudyTag = ComAnalysisID.Stationary.shortName()+"2";
				}
				
				study.feature().create(standardStudyTag, ComAnalysisID.Stationary.name());
			} else {
				String standardStudyTag = ComAnalysisID.Transient.shortName();
				Iterator studies = study.feature().iterator();
				while (studies.hasNext()) {
					PropFeature element = (PropFeature) studies.next();
					if (standardStudyTag.equals(element.tag())) {
						standardStudyTag = study.feature().uniquetag(standardStudyTag);
						break;
					}
				}
				if ((ComAnalysisID.Transient.shortName()+"1").equals(standardStudyTag)) {
					standardStudyTag = ComAnalysisID.Transient.shortName()+"2";
				}
				study.feature().create(standardStudyTag, ComAnalysisID.Transient.name());
			}
			// Returns the new geometry tag rather than the default name that was stored in the
			// setting.
			return geomTag;
			
		} else {
			// An existing geometry keeps its own tag, and only its model tag is stored on the
			// feature.
			String modTag = m.geom(theGeom).model();
			feat.set(RelDB.Res.model.name(), modTag);
		}
		return theGeom;
	}

	/** Tells if the reaction feature has the passed setting and hence that a physics is selected.
	 */
	public static boolean hasFeatureSetting(PhysicsFeature feat, String property) {
		// Any value other than none counts as a selection, including an empty string.
		if (feat.getString(property).equals(RelDB.Res.none.name())) {
			return false;
		}
		return true;
	}

	/** Tells if the passed geomTag represents a default geometry.
	 */
	public static boolean isKnownGeometry(String theGeom) {
		FlStringList geom = new FlStringList(getGeometryNames());
		if (geom.contains(theGeom)) {
			return true;
		}
		return false;
	}

	public static String[] getGeometryNames() {
		// Returns a new array on each call. Its entries are the only names for which a new
		// geometry is created.
		return new String[]{"3D", "2D", "2Daxi", "1D", "1Daxi"};
	}

	public static boolean isAxisymmetric(String theGeom) {
		if (theGeom.equals("2Daxi") || theGeom.equals("1Daxi")) {
			return true;
		}
		return false;
	}

	/** Gets the space dimension of a default geometry name.
	 */
	public static int getDimension(String theGeom) {
		if (theGeom.equals("3D")) {
			return 3;
		} else if (theGeom.equals("2D") || theGeom.equals("2Daxi")) {
			return 2;
		} else {
			// Every other name returns 1, including 1D, 1Daxi and any tag that is not a default
			// name.
			return 1;
		}
	}

	/** Refreshes all ReactionToMph features of the application.
	 */
	public static void refreshReactionFeatures(AppContext app) {
		String[] s = app.getFeatureNames();
		for (int i = 0; i < s.length; i++) {
			// Every feature registered under the ReactionToMph name must implement
			// RefreshableFeature, or the cast throws.
			if (s[i].equals(RelDB.Res.ReactionToMph.name())) {
				((RefreshableFeature) app.getFeature(s[i]))
						.refresh(app);
			}
		}
	}

	/** Tells if one of the species transport interfaces is selected.
	 */
	public static boolean isSpeciesBalance(PhysicsFeature feat) {
		String bal = feat.getString(RelDB.Res.massbalance.name());
		// Matches against the interface names in row 0 of the species options.
		FlStringList list = new FlStringList(getSpeciesOptions()[0]);
		if (list.contains(bal)) {
			return true;
		}
		return false;
	}
	
	/** Tells if interface heat transfer in fluids is selected.
	 */
	public static boolean isHeatTransferBalance(PhysicsFeature feat) {
		String bal = feat.getString(RelDB.Res.energybalance.name());
		if (bal.equals(RelDB.Res.HeatTransferInFluids.name())) {
			return true;
		}
		return false;
	}

	/** Tells if laminar flow interface if selected.
	 */
	public static boolean isLaminarFlowBalance(PhysicsFeature feat) {
		String bal = feat.getString(RelDB.Res.momentumbalance.name());
		if (bal.equals(RelDB.Res.LaminarFlow.name())) {
			return true;
		}
		return false;
	}
	
	/** Gets the species balance options and their descriptions.
	 */
	public static String[][] getSpeciesOptions() {
		// Row 0 holds the interface names and row 1 their localized descriptions prefixed with
		// "#"; both rows must stay in the same order.
		return new String[][]{
				{RelDB.Res.DilutedSpecies.name(), RelDB.Res.ConcentratedSpecies.name(), RelDB.Res.NernstPlanck.name(), RelDB.Res.SoluteTransport.name(), RelDB.Res.PorousMedia.name()},
				{"#"+FlLocale.getString(RelDB.Res.DilutedSpecies.descr()), "#"+FlLocale.getString(RelDB.Res.ConcentratedSpecies.descr()), "#"+FlLocale.getString(RelDB.Res.NernstPlanck.descr()), "#"+FlLocale.getString(RelDB.Res.SoluteTransport.descr()), "#"+FlLocale.getString(RelDB.Res.PorousMedia.descr())},};
	}

	/** Tells if the reaction feature of the passed physics is synchronized.
	 */
	public static boolean isSynchronized(Physics ph) {
		PhysicsFeature feat = findReactionFeature(ph);
		// A missing or inactive reaction feature counts as not synchronized.
		if (feat != null && feat.isActive()) {
			return feat.getString(RelDB.Res.synchronize.name()).equals("1");
		}
		return false;
	}

	/**
	 * Gets the first ReactionToMph feature of the physics, or null if there is none.
	 */
	public static PhysicsFeature findReactionFeature(Physics ph) {
		Iterator i = ph.feature().iterator();
		while (i.hasNext()) {
			PhysicsFeature feat = (PhysicsFeature) i.next();
			if (feat.getApplfeatureID().equals(RelDB.Res.ReactionToMph.name())) {
				return feat;
			}
		}
		return null;
	}

	/** Gets the physics that the passed physics is synchronized with (named by its syncName property), or null.
	 */
	public static Physics getLinkedPhysics(Physics ph) {
		String tag = ph.prop(RelDB.Res.syncName.name()).getString(RelDB.Res.syncName.name());
		// An empty syncName means no linked physics.
		return tag.equals("") ? null : ph.getModel().physics(tag);
	}

	/** Gets the first component of the component array of the passed physics quantity.
	 */
	public static String getQuantityComponent(Physics ph, IPhysicalQuantity q) {
		// Throws if the field has no components.
		return ph.field(q.fieldName()).component()[0];
	}

	/**
	 * Sets each property of the table to the expression resolved for its quantity input, temporarily matching
	 * the input always.
	 *
	 * @param varData Container for variables.
	 * @param quantToFeat Table mapping quantity inputs to the property or feature to be changed.
	 */
	private static void applyParameterValues(VariableData varData, Hashtable<QuantityInput, ParameterContainer> quantToFeat) {
		for (Enumeration en = quantToFeat.keys(); en.hasMoreElements();) {
			QuantityInput key = (QuantityInput) en.nextElement();
			FeatureInputEvent.Match matchDirection = key.getMatch();
			// Forces a match so the resolver returns an expression whatever the key's match
			// direction; the key's own direction is restored afterwards.
			key.setMatch(FeatureInputEvent.Match.AlwaysMatch);
			String expr = varData.getInputResolver().resolve(key, quantToFeat.get(key), null);
			// A null expression leaves the property unchanged. Only PhysicsProp and PhysicsFeature
			// targets are written.
			if (expr != null) {
				if (quantToFeat.get(key) instanceof PhysicsProp) {
					((PhysicsProp) quantToFeat.get(key)).set(key.getPropertyName(), expr);
				} else if (quantToFeat.get(key) instanceof PhysicsFeature) {
					((PhysicsFeature) quantToFeat.get(key)).set(key.getPropertyName(), expr);
				}
			}
			key.setMatch(matchDirection);
		}
	}

}
