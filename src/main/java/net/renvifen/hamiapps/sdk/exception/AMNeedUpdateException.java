/*
 * Checked exception with no message or fields; callers tell it apart by its type alone.
 */
package net.renvifen.hamiapps.sdk.exception;

public class AMNeedUpdateException extends Exception {
}
