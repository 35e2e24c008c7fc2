/*
 * Enumerates two theme choices, dark and light, with no extra state.
 */
package us.bravidex.xperror;

public enum AppRateTheme {

    DARK, LIGHT
}
