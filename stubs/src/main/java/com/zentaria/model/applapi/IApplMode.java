// Stand-in for the Zentaria host API: a physics interface as the host sees it.
package com.zentaria.model.applapi;

public interface IApplMode {
    String getApplmodeID();

    /** The interface's id as an object (getID() gives the text). */
    default com.zentaria.applapi.ApplModeID getApplModeID() {
        return new com.zentaria.applapi.ApplModeID(getApplmodeID());
    }

    /** The plug-in's property object of that name (registered with the AppContext), or null. */
    <T> T getProp(String name);

    boolean hasProp(String name);

    int getSDimMax();

    String[] getFieldIDs();
}
