/*
 * Checked exception with no state of its own; only its type carries meaning.
 */
package net.renvifen.hamiapps.sdk.exception;

public class AMNotFoundException extends Exception {
}
