/*
 * Declares students_report_list with no fields or methods.
 */
package hari.app.siasapp;

public class students_report_list {
}
