/*
 * Builds a singleton molecular-flow irradiation feature, acting as its own model, physics and
 * study hook. It supplies defaults for molar mass and temperature and turns off model inputs for
 * both. defineVariables sets molflux to 1 and defines F, T and the inflow variables Gin, Nin and
 * Pin on the feature selection. The inflow variables only alias J_el, N_el and P_el, which come
 * from the element features that defineEquations creates. defineEquations builds one irradiation
 * element whose settings come from the integration properties. The element gets either one feature
 * per disjoint integration-group region or a single feature over the boundaries, filtered to
 * walls.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.base.BaseFeatureAdapter;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.DefaultValue;
import com.zentaria.applapi.util.ModelInputSettings;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.ElemFeature;
import com.zentaria.model.internal.ElemList;
import com.zentaria.model.internal.Element;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.FreeMolecularFlowEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FreeMolecularIrradiation extends BaseFeatureAdapter implements ModelHook, StudyHook, PhysicsHook {
	public FreeMolecularIrradiation(AppContext context) throws FlException {
		super(TransportDB.Res.FreeMolecularFlowProperties, context);
	}

	/**
	 * Returns a one-element array holding this object, so the feature serves as its own model
	 * hook.
	 */
	public ModelHook[] getModelHooks(PhysicsFeature feature,
			AppContext context) {
		Vector modelHooks = new Vector();
		modelHooks.add(this);
		return (ModelHook[]) modelHooks.toArray(new ModelHook[modelHooks.size()]);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Hook Settings

	public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext context) {
		Vector physicsHooks = new Vector();
		physicsHooks.add(this);
		return (PhysicsHook[]) physicsHooks.toArray(new PhysicsHook[0]);
	}

	/**
	 * Returning true marks the feature as singleton.
	 */
	public boolean isSingletonFeature() {
		return true;
	}

	/**
	 * Declares the feature on a single dimension, the largest spatial dimension reported by the
	 * context.
	 */
	public int[] getDimensions(AppContext context, int meshDim) {
		return new int[] { context.getSDimMax() };
	}

	/**
	 * Defaults are 0.028 kg/mol for molar mass and 293 K for temperature, each as a single-entry
	 * expression matrix.
	 */
	public DefaultValue[] getPropertyDefinitions() {
		return new DefaultValue[] {
				new DefaultValue(PhysicalQuantityID.MOLARMASS, new String[][] { { "0.028[kg/mol]" } }),
				new DefaultValue(PhysicalQuantityID.TEMPERATURE, new String[][] { { "293[K]" } }) };
	}

	protected StudyHook[] getSelfAdapters() {
		return (new StudyHook[] { this });
	}

	public boolean useModelInputs() {
		return true;
	}

	/**
	 * Only the first ModelInputSettings adapter found is changed: model input is switched off for
	 * molar mass and temperature. The method itself contributes no feature hooks.
	 */
	public FeatureHook[] getFeatureHooks() {
		Iterator i = findAdapters(ModelInputSettings.class, true).iterator();
		if (i.hasNext()) {
			ModelInputSettings settings = (ModelInputSettings) i.next();
			settings.setEnabled(PhysicalQuantityID.MOLARMASS, false);
			settings.setEnabled(PhysicalQuantityID.TEMPERATURE, false);
		}
		return new FeatureHook[] {};
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[] { LicenseType.MOLECULAR_FLOW };
	}

	/**
	 * Every variable here is restricted to the feature selection; F and T take the values entered
	 * on the feature.
	 */
	@Override
	public void defineVariables(Appl2Model appl2model, AppContext context, PhysicsFeature feat) {
		// The molflux is equal to 1 at the free molecular irradiation boundaries 
		appl2model.defineVar(TransportDB.Var.molflux, new Expression("1"),
				feat.selection(),
				new Appl2Model.VarAssign[] { Appl2Model.VarAssign.FEATURE });
		
		// The molar mass F 
		Expression expr = appl2model.toExpression(
				ApplFeatureUtil.quantityExpression((ParameterContainer) feat,
						(IPhysicalQuantity) PhysicalQuantityID.MOLARMASS, new String[0]), feat);
		appl2model.defineVar(
				PhysicsDB.Var.F,
				expr,
				feat.selection(),
				new Appl2Model.VarAssign[] { Appl2Model.VarAssign.FEATURE });

		// The temperature T 
		Expression expr2 = appl2model.toExpression(
				ApplFeatureUtil.featureQuantity(feat, PhysicalQuantityID.TEMPERATURE),
				feat);
		appl2model.defineVar(
				TransportDB.Var.T,
				expr2,
				feat.selection(),
				new Appl2Model.VarAssign[] { Appl2Model.VarAssign.FEATURE });

		// Incoming flux 
		appl2model.defineVarWithOptions(MflDB.Var.Gin, appl2model.varExpression(MflDB.Var.J_el), feat.selection(),
				appl2model.varOptions().doPlot(false));

		// Inflow number density 
		appl2model.defineVarWithOptions(MflDB.Var.Nin, appl2model.varExpression(MflDB.Var.N_el), feat.selection(),
				appl2model.varOptions().doPlot(false));

		// Inflow pressure 
		appl2model.defineVarWithOptions(MflDB.Var.Pin, appl2model.varExpression(MflDB.Var.P_el), feat.selection(),
				appl2model.varOptions().doPlot(false));
	}

	public EquationDisplay createEquationDisplay(StudyFeature study,
			PhysicsFeature baseFeat, AppContext context) {
		return new FreeMolecularFlowEquations(context, study, baseFeat);
	}

	public void finish(Appl2Model appl2model, AppContext context, PhysicsFeature baseFeat) {
		
	}
	
	@Override
	public void defineEquations(Appl2Model appl2model, AppContext context, PhysicsFeature baseFeat) {
		// The suffix "ig" is used both for the element tag and for the tags of its features.
		createIrradiationElement(appl2model, context, baseFeat, "ig");
	}
	
	private void createIrradiationElement(Appl2Model appl2model, AppContext context, PhysicsFeature baseFeat, 
			String suffixName) {
		Element elirradiation = null;
		// Create the element
		ElemList elemList = appl2model.getModel().elem();
		// uniquetag keeps the new element from clashing with an existing one, for example a second
		// "elirradiationig".
		String uniqueName = elemList.uniquetag("elirradiation" + suffixName);
		elirradiation = elemList.create(uniqueName, "elirradiation");
		elirradiation.setDerivedFrom(context.getModelApplMode());
		
		// Set the integration method and its resolution or order, the sectors, cache and line elements
		String method = context.getModelApplProp(TransportDB.Res.IntegrationProperty.name()).getString(
				TransportDB.Res.IntegrationMethod.name());
		elirradiation.set("method", method);
		if (method.equals(HeatDB.Res.hemicube.name())) {
			elirradiation.set("resolution", 
					context.getModelApplProp(TransportDB.Res.IntegrationProperty.name()).getString(
							TransportDB.Res.IntegrationResolution.name()));
		} else if (method.equals(HeatDB.Res.area.name())) {
			elirradiation.set("iorder", 
					context.getModelApplProp(TransportDB.Res.IntegrationProperty.name()).getString(
							TransportDB.Res.IntegrationOrder.name()));
		}
		
		// "sectors" is set only when the context has that property; otherwise the element keeps
		// its own default.
		if (context.hasProp(TransportDB.Res.IntegrationSectors.name())){
	        elirradiation.set("sectors", 
	                context.getModelApplProp(TransportDB.Res.IntegrationSectors.name()).getString(
	                        TransportDB.Res.IntegrationSectors.name()));
		}
		
		elirradiation.set("cache", "on");
		elirradiation.set("linelem", "on");
		
		// Set selection
		Physics phsys = context.getModelApplMode();
		String geomDimString = phsys.xmeshScopeDot();
		Selection sel = null;
		boolean isGrouped = false;
		// Grouping is on only when the property exists and its value is the string "1".
		if (context.getProp(TransportDB.Res.IntegrationGroups.name()) != null) {
			isGrouped = context.getModelApplProp(TransportDB.Res.IntegrationGroups.name()).get(
					TransportDB.Res.IntegrationGroups.name()).equals("1");
		}
		if (isGrouped) {
			// In case of integration groups, loop through all and 
			// create one element per group using disjoint selections
			List<String> groupNames = new ArrayList<String>();
			List<Selection> sels = new ArrayList<Selection>();
			
			// First loop to get all names and selections
			Iterator i = phsys.feature().iterator();
			PhysicsFeature pf = null;
			while (i.hasNext()) {
				pf = (PhysicsFeature) i.next();
				if (pf.getApplfeatureID().equals(
						TransportDB.Res.IntegrationGroup.name()) && pf.isActive()) {
					String name = pf.tag();
					name = name.substring(
							TransportDB.Res.IntegrationGroup.shortName().length());
					groupNames.add(name);
					sels.add(pf.selection());
				}
			}
			
			// Second loop, split list to non-overlapping selections
			List<String> nonOverlappingGroupNames = new ArrayList<String>();
			List<Selection> nonOverlappingSels = new ArrayList<Selection>();
			// Each group is merged into the growing list, which stays pairwise disjoint after
			// every call.
			for (int j = 0; j < groupNames.size(); j++) {
				splitCavitySelections(groupNames.get(j), sels.get(j), nonOverlappingGroupNames,
						nonOverlappingSels);
			}
			
			// Third loop: Create elements
			for (int j = 0; j < nonOverlappingGroupNames.size(); j++) {
				// One element feature is made per disjoint region. Its "cavity" is a one-row array
				// of every group name sharing that region.
				ElemFeature elemFeat = createIrradiationFeature(elirradiation, geomDimString, 
						suffixName);
				String[][] groupArr = new String[1][];
				// A comma-joined name such as "1,2" becomes the row {"1","2"}.
				groupArr[0] = nonOverlappingGroupNames.get(j).split(",");
				elemFeat.set("cavity", groupArr);
				SelectionUtil.copy(nonOverlappingSels.get(j), elemFeat.selection());
			}
			// The return skips the wall filter, which is applied only to the ungrouped single
			// feature.
			return;
		} else {
			// The physics selection is used as is only when NSDims minus one equals SDimMax.
			// Otherwise it is converted to dimension SDimMax minus one; with SDimMax 3 it becomes
			// dimension 2.
			if (context.getNSDims() - 1 == context.getSDimMax()) {
				sel = phsys.selection();
			} else {
				sel = SelectionUtil.toDimension(phsys.selection(), context.getSDimMax() - 1);
			}
			ElemFeature elemFeat = createIrradiationFeature(elirradiation, geomDimString, 
					suffixName);
			
	        SelectionUtil.copy(sel, elemFeat.selection());			
	        
			// Set the selection filter (only walls)
	        elemFeat.selection().setSelectionFilter(new WallSelection(context, baseFeat));
		}
	}

	/**
	 * Each feature gets a unique tag from the suffix. Every output name and expression is the
	 * mesh-scope prefix joined to a molecular-flow variable: J_el from J, N_el from Nmol, P_el
	 * from Pmol, and nfluxsign as the normal-flux sign.
	 */
	private ElemFeature createIrradiationFeature(Element elirradiation, String geomName, 
			String suffixName) {
		String uniqueTag = elirradiation.geomdim().uniquetag(suffixName);	
		ElemFeature efirradiation = elirradiation.geomdim().create(uniqueTag);
		efirradiation.set("name",  geomName + MflDB.Var.J_el.name());
		efirradiation.set("expr",  geomName + MflDB.Var.J.name());
		efirradiation.set("numdensname",  geomName + MflDB.Var.N_el.name());
		efirradiation.set("numdensexpr",  geomName + MflDB.Var.Nmol.name());
		efirradiation.set("pressurename",  geomName + MflDB.Var.P_el.name());
		efirradiation.set("pressureexpr",  geomName + MflDB.Var.Pmol.name());
		efirradiation.set("dnsign",  geomName + MflDB.Var.nfluxsign.name());
		
		return efirradiation;
	}

	/**
	 * Merges one group into parallel, pairwise disjoint name and selection lists. Parts shared
	 * with an existing entry get the joined name; parts of that entry outside the group keep the
	 * old name; any leftover goes under the group's own name. For example, [A:{1,2}] plus B:{2,3}
	 * gives [A,B:{2}], [A:{1}], [B:{3}].
	 */
	private void splitCavitySelections(String groupname, Selection groupselection, List<String> groupnames, 
			List<Selection> selections) {
		// Loop through all the selection and split
		List<String> newGroupNames = new ArrayList<String>(groupnames.size() + 1);
		List<Selection> newSelections = new ArrayList<Selection>(groupnames.size() + 1);
		
		Selection overlap = null;
		Selection diff = groupselection;
		
		for (int i = 0; i < selections.size(); i++) {
			overlap = null;
			// Once diff is empty no intersection is taken, so each remaining entry is copied
			// unchanged.
			if (!diff.isEmpty()) {
				overlap = selections.get(i).intersection(diff);
			}
			if (overlap == null || overlap.isEmpty()) {
				newGroupNames.add(groupnames.get(i));
				newSelections.add(selections.get(i));
			} else {
				newGroupNames.add(groupnames.get(i) + "," + groupname);
				newSelections.add(overlap);
				
				Selection rest = selections.get(i).difference(overlap);
				if (!rest.isEmpty()) {
					// Still some part of the other set 
					newGroupNames.add(groupnames.get(i));
					newSelections.add(rest);
				}
				// Remaining part of this selection
				diff = diff.difference(overlap);
			}
		}
		
		// Last create selection
		if (!diff.isEmpty()) {
			newGroupNames.add(groupname);
			newSelections.add(diff);
		}
		
		// The lists are rebuilt in place because the caller keeps its references to them.
		groupnames.clear();
		selections.clear();
		
		groupnames.addAll(newGroupNames);
		selections.addAll(newSelections);
	}
}
