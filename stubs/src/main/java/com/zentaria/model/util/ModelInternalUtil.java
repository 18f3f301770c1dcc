// Stand-in for the Zentaria host API: model helpers; finds a file by name, relative to the model's folder.
package com.zentaria.model.util;

import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.util.exceptions.FlException;

import java.io.File;

public class ModelInternalUtil {
    private ModelInternalUtil() {
    }

    /** The study step of that tag, or null. */
    public static StudyFeature getAnalysisFeature(Model model, String tag) {
        return model.study(tag);
    }

    public static File getExistingFileOrThrow(String filename, Model model) {
        File file = new File(filename);
        if (!file.isAbsolute() && model != null) {
            file = new File(model.getDirectory(), filename);
        }
        if (!file.isFile()) {
            throw new FlException("File_not_found").addParameterPair("Filename", file.toString());
        }
        return file;
    }
}
