package com.zentaria.transport.reaction.util;

import com.zentaria.transport.util.PlasmaDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset thermodynamic and transport data of the species that a species feature offers in its
 * PresetSpeciesData list.
 */
public class SpeciesData {

	/**
	 * Per species: feature id, name, then the transport data M [kg/mol], epsilon/kb [K], sigma [1E-10 m], mu [D],
	 * then the thermo data Tlo, Thi, Tmid [K], the low and the high temperature NASA coefficients a1..a7.
	 */
	private static final String[][] DATA = {
		{"Species", "Ar", "0.039948", "136.5", "3.33", "0",
			"300", "5000", "1000",
			"2.5", "0", "0", "0", "0", "-745.375", "4.366",
			"2.5", "0", "0", "0", "0", "-745.375", "4.366"},
		{"Species", "N2", "0.0280134", "97.53", "3.621", "0",
			"300", "5000", "1000",
			"3.298677", "1.4082404E-3", "-3.963222E-6", "5.641515E-9", "-2.444854E-12", "-1020.8999", "3.950372",
			"2.92664", "1.4879768E-3", "-5.68476E-7", "1.0097038E-10", "-6.753351E-15", "-922.7977", "5.980528"},
		{"Species", "O2", "0.0319988", "107.4", "3.458", "0",
			"300", "5000", "1000",
			"3.212936", "1.127486E-3", "-5.75615E-7", "1.313877E-9", "-8.768554E-13", "-1005.249", "6.034738",
			"3.697578", "6.135197E-4", "-1.258842E-7", "1.775281E-11", "-1.136435E-15", "-1233.93", "3.189166"},
	};

	private final List<String[]> rows = new ArrayList<String[]>();

	/** The presets offered to features of this id (RelDB.Res.Species, RelDB.Res.SurfaceSpecies ...). */
	public SpeciesData(String featureId) {
		for (String[] row : DATA) {
			if (row[0].equals(featureId)) {
				rows.add(row);
			}
		}
	}

	public String[] getSpeciesNames() {
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = rows.get(i)[1];
		}
		return names;
	}

	/** M, epsilon/kb, sigma and mu of the species. */
	public String[] getTransportData(String name) {
		String[] row = find(name);
		String[] transport = new String[4];
		System.arraycopy(row, 2, transport, 0, 4);
		return transport;
	}

	/** Tlo, Thi, Tmid and the 14 NASA coefficients, low range first, of the species. */
	public String[] getThermoData(String name) {
		String[] row = find(name);
		String[] thermo = new String[17];
		System.arraycopy(row, 6, thermo, 0, 17);
		return thermo;
	}

	private String[] find(String name) {
		for (String[] row : rows) {
			if (row[1].equals(name)) {
				return row;
			}
		}
		throw new IllegalArgumentException(PlasmaDB.Res.PresetSpeciesData.name() + ": " + name);
	}
}
