// Stand-in for the Zentaria host API: questions about the study that the model is built for.
package com.zentaria.applapi;

import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.Physics;

public final class StudyUtil {
    private StudyUtil() {
    }

    /** Whether the study step (or, where none is given, the launcher's study setting) is one of the analyses. */
    public static boolean hasAnalysis(AppContext context, StudyFeature study, Physics physics, AnalysisID[] analyses) {
        String type = study != null ? study.getType() : context.getPropertyValue("study");
        for (AnalysisID analysis : analyses) {
            if (type != null && (type.equalsIgnoreCase(analysis.id()) || type.equalsIgnoreCase(analysis.shortName()))) {
                return true;
            }
        }
        return false;
    }
}
