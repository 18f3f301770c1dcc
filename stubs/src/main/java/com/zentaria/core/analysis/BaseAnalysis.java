// Stand-in for the Zentaria host API: base of a study step operation; keeps its analysis ID and, plainly, solves for every field of every entity.
package com.zentaria.core.analysis;

import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.internal.ModelEntity;

public abstract class BaseAnalysis implements IAnalysisOperation {
    private final AnalysisID analysisID;

    protected BaseAnalysis(AnalysisID analysisID) {
        this.analysisID = analysisID;
    }

    public AnalysisID getAnalysisID() {
        return analysisID;
    }

    /** The id of the analysis ID. */
    public String getID() {
        return analysisID.id();
    }

    /** Whether the step solves for the field; the stand-in solves for all. */
    public boolean solveFor(ModelEntity fieldEntity) {
        return true;
    }

    /** Whether the entity takes part in the step; in the stand-in every entity does. */
    public boolean isActive(ModelEntity entity) {
        return true;
    }

    @Override
    public String toString() {
        return getID();
    }
}
