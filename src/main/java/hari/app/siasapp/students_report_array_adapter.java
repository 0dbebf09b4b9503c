/*
 * Declares students_report_array_adapter with no fields or methods.
 */
package hari.app.siasapp;

public class students_report_array_adapter {
}
