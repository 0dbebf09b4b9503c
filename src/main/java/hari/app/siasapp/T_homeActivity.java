package hari.app.siasapp;

/**
 * The teacher's home: the same buttons as the admin's home.
 */
public class T_homeActivity extends Admin_hom {
}
