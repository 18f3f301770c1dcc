// Stand-in for the Zentaria host API: the host's common study step kinds; each records its id, short name and description.
package com.zentaria.model.analysis;

public enum ComAnalysisID implements AnalysisID {
    Stationary("Stationary", "stationary"),
    Transient("Transient", "transient"),
    Frequency("Frequency_domain", "frequency"),
    Eigenfrequency("Eigenfrequency", "eigenfrequency");

    private final String descr;
    private final String shortName;

    ComAnalysisID(String descr, String shortName) {
        this.descr = descr;
        this.shortName = shortName;
    }

    public String id() {
        return name();
    }

    public String shortName() {
        return shortName;
    }

    public String descr() {
        return descr;
    }
}
