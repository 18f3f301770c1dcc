// Stand-in for the Zentaria host API: a physics interface as the host sees it.
package com.zentaria.model.applapi;

public interface IApplMode {
    String getApplmodeID();
}
