// Stand-in for the Zentaria host API: the host's (unchecked) error, with a message key and parameter pairs.
package com.zentaria.util.exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlException extends RuntimeException {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public FlException(String message) {
        super(message);
    }

    public FlException(String message, Throwable cause) {
        super(message, cause);
    }

    public FlException(Throwable cause) {
        super(cause);
    }

    public FlException addParameterPair(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    @Override
    public String getMessage() {
        return parameters.isEmpty() ? super.getMessage() : super.getMessage() + " " + parameters;
    }
}
