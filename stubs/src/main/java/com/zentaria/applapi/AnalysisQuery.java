// Stand-in for the Zentaria host API: questions about the study that the model is built for; see StudyUtil.
package com.zentaria.applapi;

import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;

public final class AnalysisQuery {
    private AnalysisQuery() {
    }

    public static boolean hasAnalysis(AppContext context, StudyFeature study, Physics physics, AnalysisID[] analyses) {
        return StudyUtil.hasAnalysis(context, study, physics, analyses);
    }
}
