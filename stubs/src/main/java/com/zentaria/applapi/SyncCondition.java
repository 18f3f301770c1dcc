// Stand-in for the Zentaria host API: the condition under which a feature is kept in step with another interface; an
// activation condition is one.
package com.zentaria.applapi;

public interface SyncCondition {
}
