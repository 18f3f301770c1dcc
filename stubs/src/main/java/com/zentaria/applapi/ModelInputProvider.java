// Stand-in for the Zentaria host API: gives the model inputs (quantities taken from elsewhere) that a feature offers.
package com.zentaria.applapi;

import com.zentaria.applapi.util.ModelInput;

public interface ModelInputProvider {
    ModelInput[] getModelInputs();
}
