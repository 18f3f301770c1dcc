// Stand-in for the Zentaria host API: an error in how physics are combined.
package com.zentaria.model.util;

import com.zentaria.util.exceptions.FlException;

public class MultiphysicsException extends FlException {
    public MultiphysicsException(String message) {
        super(message);
    }
}
