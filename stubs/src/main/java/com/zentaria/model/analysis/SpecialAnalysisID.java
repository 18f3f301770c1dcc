// Stand-in for the Zentaria host API: the host's special study step kinds; each records its id, short name and description.
package com.zentaria.model.analysis;

public enum SpecialAnalysisID implements AnalysisID {
    TimeDiscrete("Time_discrete", "timediscrete");

    private final String descr;
    private final String shortName;

    SpecialAnalysisID(String descr, String shortName) {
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
