/*
 * Describes a single-order element discretization with six levels, "0" (Constant) through "5"
 * (Quintic), where each level's shape order equals its number and the integration order is twice
 * that. Lower and higher levels are neighbours by position in the configured level array, not by
 * order. The chosen level is read from and written to a parameter container under the plain ax
 * name, with the allowed values and their descriptions attached as valid values.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IDiscretizationInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.util.methods.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class FreeMolecularCommonDiscretizationInfo implements IDiscretizationInfo {

	private String defaultLevel;
	private Levels[] levels;

	public FreeMolecularCommonDiscretizationInfo(String defaultLevel,
			Levels... levels) {
		this.defaultLevel = defaultLevel;
		// Passing no levels allows all six; otherwise the caller's order decides what counts as
		// lower and higher.
		this.levels = levels.length == 0 ? Levels.values() : levels;
	}

	public String getLowerLevel(String level) {
		String[] allowed = getAllowedLevels();
		int pos = ArrayUtil.indexOf(allowed, level);
		// Example: with levels (Linear, Quadratic, Cubic), "2" sits at position 1 and steps down
		// to "1", while the first entry "1" is returned unchanged.
		if (pos > 0)
			return allowed[pos - 1];
		return level;
	}

	public String[] getAllowedLevels() {
		List<String> list = new ArrayList<String>();
		for (Levels level : levels)
			list.add(level.getValue());
		return list.toArray(new String[list.size()]);
	}

	public String getDefaultLevel() {
		return defaultLevel;
	}

	public String[] getLevelDescriptions() {
		List<String> list = new ArrayList<String>();
		for (String level : getAllowedLevels())
			list.add(Levels.fromValue(level).getDescription3());
		return list.toArray(new String[list.size()]);
	}

	public String getHigherLevel(String level) {
		String[] allowed = getAllowedLevels();
		int pos = ArrayUtil.indexOf(allowed, level);
		// Example: with levels (Linear, Quadratic, Cubic), "2" steps up to "3", and "3", being
		// last, is returned unchanged.
		if (pos < allowed.length - 1)
			return allowed[pos + 1];
		return level;
	}

	public String getDescription() {
		return "Element_order";
	}

	public String getParameterName() {
		return VariableDB.ApiRes.ax.name();
	}

	public int getShapeOrder(String levelName) {
		return Levels.fromValue(levelName).getOrder();
	}

	public int getIntegrationOrder(String levelName) {
		// Quadratic gives 4 and Constant gives 0.
		return 2 * getShapeOrder(levelName);
	}

	public boolean hasParameter() {
		return true;
	}

	public String getLevel(ParameterContainer container) {
		return container.getParamValue(getParameterName()).getString();
	}

	public void setLevel(ParameterContainer container, String level) {
		String paramName = getParameterName();
		ParamSpec spec = new ScalarSpec(getDescription());
		// Valid values are two parallel rows, the allowed level strings and their descriptions,
		// under a spec named by getDescription.
		spec.setValidValues(paramName, new String[][] { getAllowedLevels(),
				getLevelDescriptions() });
		container.getParamValue(paramName).set(level, spec);
	}

	public static enum Levels {

		Constant("0", "Constant", 0), Linear("1", "Linear", 1), Quadratic("2",
				"Quadratic", 2), Cubic("3", "Cubic", 3), Quartic("4",
				"Quartic", 4), Quintic("5", "Quintic", 5);

		private String value;
		private String description;
		private int order;

		private Levels(String value, String desc, int order) {
			this.value = value;
			this.description = desc;
			this.order = order;
		}

		public String getValue() {
			return value;
		}

		public String getDescription3() {
			return description;
		}

		public int getOrder() {
			return order;
		}

		public static Levels fromValue(String label) {
			for (Levels lev : Levels.values())
				if (lev.getValue().equals(label))
					return lev;

			List<String> list = new ArrayList<String>();
			for (Levels lev : Levels.values())
				list.add(lev.getValue());
			throw new RuntimeException(new StringBuilder().append(
					"The discretization level '").append(label).append(
					"' is not allowed. ").append("Allowed values are: ")
					.append(list.toString()).toString());
		}

		/**
		 * Returns everything from Constant up to lev, inclusive; upTo(Quadratic) gives Constant,
		 * Linear, Quadratic.
		 */
		public static Levels[] upTo(Levels lev) {
			return between(Levels.values()[0], lev);
		}

		public static Levels[] between(Levels lowerLev, Levels upperLev) {
			List<Levels> list = new ArrayList<Levels>();
			// Relies on the constants being declared in ascending order, so the loop can stop at
			// the first order above upperLev. Both bounds are inclusive: between(Linear, Cubic)
			// gives Linear, Quadratic, Cubic, and a lower bound above the upper one gives an empty
			// array.
			for (Levels lev : Levels.values()) {
				if (lev.getOrder() <= upperLev.getOrder()) {
					if (lev.getOrder() >= lowerLev.getOrder()) {
						list.add(lev);
					}
				} else
					break;

			}
			return list.toArray(new Levels[list.size()]);
		}

	}

}
