// Stand-in for the Zentaria host API: the identity of a kind of study step; its id, short name and description.
package com.zentaria.model.analysis;

public interface AnalysisID {
    String id();

    String shortName();

    String descr();
}
