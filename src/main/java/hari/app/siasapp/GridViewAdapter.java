/*
 * Declares GridViewAdapter with no fields or methods.
 */
package hari.app.siasapp;

public class GridViewAdapter {
}
