// Stand-in for the Zentaria host API: what a resource constant of a table tells about itself.
package com.zentaria.model.applapi;

public interface ResourceDataBase {
    String name();

    String descr();

    String shortName();
}
