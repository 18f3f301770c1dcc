// Stand-in for the Zentaria host API: a listener of a model entity's changes, that a feature hands the host.
package com.zentaria.applapi.event;

public interface EntityListener {
}
