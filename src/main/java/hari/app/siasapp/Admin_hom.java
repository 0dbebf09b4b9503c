/*
 * Admin home screen: onCreate makes this activity the click listener of both report buttons, and
 * onClick picks the report screen to start from the id of the tapped view.
 */
package hari.app.siasapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The admin's home, the launcher: one button for each report screen.
 */
public class Admin_hom extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_att_all).setOnClickListener(this);
        findViewById(R.id.btn_att_hostel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than btn_att_all falls to the else branch, so only btn_att_all opens
        // att_report_all.
        if (v.getId() == R.id.btn_att_all) {
            startActivity(new Intent(this, att_report_all.class));
        } else {
            startActivity(new Intent(this, att_report_percentage_hostel.class));
        }
    }
}
