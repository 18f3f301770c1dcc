/*
 * Base for species features. It holds the physical quantity and the field names derived from it,
 * and reconciles stored parameter values when a field's component count changes. syncParameters
 * collects each feature in the current model physics whose feature ID matches this one, at the top
 * level or one level down. For each field it then compares component counts between the current
 * model physics and the given physics. When they differ, it resets matching parameters to their
 * defaults and copies the values of surviving components from the counterpart feature that
 * findMatchingFeature locates in the given physics.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.StringArrayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

abstract public class SpeciesFeatureBase extends ApplFeatureImpl {
	protected IPhysicalQuantity physicalQuantity;

	/**
	 * Holds one entry per field. It stays null when the quantity is null, and in that case
	 * syncParameters returns at once.
	 */
	protected String[] fieldNames;

	public SpeciesFeatureBase(ResourceDataBase details, final AppContext c, IPhysicalQuantity physq) {
		super(details, c);
		this.physicalQuantity = physq;
		if (physicalQuantity != null) {
			fieldNames = new String[] { physicalQuantity.fieldName() };
		}
	}

	public SpeciesFeatureBase(ResourceDataBase details, final AppContext c, IPhysicalQuantity physq, String[] speciesNames) {
		super(details, c);
		if (physq != null) {
			fieldNames = new String[speciesNames.length];
			for (int i = 0; i < speciesNames.length; ++i)
				fieldNames[i] = physq.fieldName() + speciesNames[i];
		}
		this.physicalQuantity = physq;
	}

	public SpeciesFeatureBase(ResourceDataBase details, final AppContext c, IPhysicalQuantity physq, int reactionFeatureNumber) {
		super(details.name() + reactionFeatureNumber, details.descr(), details.shortName(), c);
		this.physicalQuantity = physq;
		if (physicalQuantity != null) {
			fieldNames = new String[] { physicalQuantity.fieldName() };
		}
	}

	public LicenseType[] licenseRequirements() {
		return new LicenseType[0];
	}

	/**
	 * Copies parameter values from the given physics into the features of this
	 * type when the number of field components differs between the two.
	 */
	protected void syncParameters(final AppContext c, final Physics physics) {
		if (physicalQuantity == null)
			return;
		Physics applModePhysics = c.getModelApplMode();

		List<PhysicsFeature> targets = new ArrayList<PhysicsFeature>();
		HashMap<String, String> tagHash = new HashMap<String, String>();
		// Only direct children of top-level features are searched. For a nested match, tagHash
		// maps the child tag to its parent tag so the same feature can be found again in the other
		// physics.
		for (Iterator featureIterator = c.getModelApplMode().feature().iterator(); featureIterator.hasNext();) {
			PhysicsFeature pf = (PhysicsFeature) featureIterator.next();

			if (pf.getApplfeatureID().equals(getFeatureId()))
				targets.add(pf);
			else
				for (Iterator childIterator = pf.feature().iterator(); childIterator.hasNext();) {
					PhysicsFeature pf2 = (PhysicsFeature) childIterator.next();
					if (pf2.getApplfeatureID().equals(getFeatureId())) {
						targets.add(pf2);
						tagHash.put(pf2.getTag(), pf.getTag());
					}
				}
		}

		for (String fieldName : this.fieldNames) {
			PhysicsField fOld = applModePhysics.field(fieldName);
			PhysicsField fNew = physics.field(fieldName);

			String[] currentCompNames = fOld.component();
			String[] oldCompNames = fNew.component();
			int[] tgtcomp = (int[]) null;
			int[] compsrc = (int[]) null;

			boolean needSync = false;
			// When the counts differ by more than one, indices up to the shorter count are mapped
			// to themselves in both directions.
			if (currentCompNames.length > oldCompNames.length) {
				tgtcomp = ArrayUtil.range(0, 1, oldCompNames.length - 1);
				compsrc = tgtcomp;
				needSync = true;
			}
			else if (currentCompNames.length < oldCompNames.length - 1) {
				tgtcomp = ArrayUtil.range(0, 1, currentCompNames.length - 1);
				compsrc = tgtcomp;
				needSync = true;
			}
			else if (currentCompNames.length == oldCompNames.length - 1) {
				compsrc = ArrayUtil.range(0, 1, currentCompNames.length - 1);
				tgtcomp = new int[currentCompNames.length];
				int offset = 0;
				for (int i = 0; i < currentCompNames.length; i++) {
					if (!currentCompNames[i].equals(oldCompNames[offset]))
						offset++;
					tgtcomp[i] = (offset++);
				}
				needSync = true;
			}

			if (needSync) {
				for (String paramName : getParamNames()) {
					ParamSpec spec = getSpec(paramName);
					String[][] noVal = spec.getDefault();
					int N = currentCompNames.length;
					int oldN = oldCompNames.length;
					int depDim = spec.getDims(1)[1];

					// Only parameters whose default has one row per current component are resized.
					if (noVal.length != N) {
						continue;
					}

					boolean doSync = false;
					for (PhysicsFeature pf : targets) {

						PhysicsFeature target = findMatchingFeature(tagHash, physics, pf);

						// Skips targets that lack the parameter or whose value already has
						// dims[0]*depDim entries.
						if (!(target.hasParam(paramName))
								|| target.getParamValue(paramName).getValue().length == spec.getDims(1)[0] * depDim)
							continue;

						// A feature is reset to the default only if its spec equals this class's
						// spec; doSync then turns on the copy step below.
						if (pf.getSpec(paramName).equals(spec)) {
							doSync = true;
							pf.set(paramName, noVal);
						}
					}

					if (doSync)
						if (depDim > 1) {
							for (PhysicsFeature pf : targets) {
								PhysicsFeature target = findMatchingFeature(tagHash, physics, pf);
								for (int i = 0; i < compsrc.length; i++)
									for (int j = 0; j < compsrc.length; j++) {
										// Matrix values are flat and column-major. The read index
										// is row + oldN*column, and the write position is
										// compsrc[i] + N*compsrc[j] + 1. For example, N=2, oldN=3,
										// tgtcomp[1]=2 and compsrc[1]=1 read index 2+3*2=8 and
										// write position 1+2*1+1=4.
										String[] rval = StringArrayUtil.copy(target
												.getParamValue(paramName).getValue()[tgtcomp[i] + oldN
												* tgtcomp[j]]);
										pf.set(paramName, compsrc[i] + N
												* compsrc[j] + 1, rval);
									}
							}
						}
						else
							for (PhysicsFeature pf : targets) {
								PhysicsFeature target = findMatchingFeature(tagHash, physics, pf);
								for (int i = 0; i < compsrc.length; i++) {
									String[][] _val = target.getParamValue(paramName).getValue();
									// Vector values are copied only when the source still holds
									// oldN rows.
									if (_val.length == oldN) {
										String[] rval = StringArrayUtil.copy(_val[tgtcomp[i]]);
										pf.set(paramName, compsrc[i] + 1, rval);
									}
								}
							}
				}
			}
		}
	}

	private PhysicsFeature findMatchingFeature(HashMap<String, String> tagHash, Physics physics, PhysicsFeature pf) {
		PhysicsFeature target;
		// Nested features are looked up under their parent's tag; top-level ones are looked up
		// directly by their own tag.
		if (tagHash.containsKey(pf.getTag())) {
			target = physics.feature(tagHash.get(pf.tag())).feature(pf.tag());
		}
		else
			target = physics.feature(pf.tag());

		return target;
	}
}
