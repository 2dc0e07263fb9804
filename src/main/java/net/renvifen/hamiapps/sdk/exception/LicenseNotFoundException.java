/*
 * Checked exception with no state of its own; its type alone is the signal.
 */
package net.renvifen.hamiapps.sdk.exception;

public class LicenseNotFoundException extends Exception {
}
