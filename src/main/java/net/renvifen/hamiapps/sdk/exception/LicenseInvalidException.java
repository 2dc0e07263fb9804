/*
 * Checked exception with no message or fields; callers recognise it by its type.
 */
package net.renvifen.hamiapps.sdk.exception;

public class LicenseInvalidException extends Exception {
}
