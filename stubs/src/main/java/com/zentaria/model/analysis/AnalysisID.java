// Stand-in for the Zentaria host API: the identity of a kind of study step; its id, short name and description.
package com.zentaria.model.analysis;

public interface AnalysisID {
    String id();

    String shortName();

    String descr();

    /** The study step that a step of this kind runs as (an equation form runs as another step): itself by default. */
    default AnalysisID getStudyStep() {
        return this;
    }

    /** Whether the kind is the one of that id or a special case of it. */
    default boolean isSpecialCaseOf(String id) {
        return id().equals(id);
    }
}
