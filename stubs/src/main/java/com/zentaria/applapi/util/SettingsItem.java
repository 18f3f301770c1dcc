// Stand-in for the Zentaria host API: an item of a feature's settings.
package com.zentaria.applapi.util;

public class SettingsItem {
}
