// Stand-in for the Zentaria host API: what kind of study a study node is (from the launcher's study setting).
package com.zentaria.physics.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class StudyTypeUtil {
    private StudyTypeUtil() {
    }

    /** Whether the study is an eigenfrequency study. */
    public static boolean isEigenfrequency(StudyFeature study, PhysicsFeature feature, AppContext context) {
        return "eigenfrequency".equalsIgnoreCase(context.getPropertyValue("study"));
    }
}
