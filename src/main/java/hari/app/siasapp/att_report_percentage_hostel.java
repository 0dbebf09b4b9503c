/*
 * Shows a hostel attendance list for a chosen date, fetched from a server by HTTP POST. onCreate
 * builds a shift spinner and two date buttons preset to today. Each spinner selection, each date
 * pick and the end of onCreate start a getatt task. getatt posts the day and month-year held in
 * the activity's fields from a background thread, then on the main thread parses a JSON object
 * whose data array fills the list through a SimpleAdapter. The date fields, progress dialog and
 * list view are shared by the listeners and the task, so a task sends whatever dates are set when
 * its doInBackground runs.
 */
package hari.app.siasapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selected dates are kept as strings in dd, fromDD, toDD, mth_yr and mth_yrto; the request reads
 * only fromDD and mth_yr.
 */
public class att_report_percentage_hostel extends AppCompatActivity {
    ArrayList<String> checked_phone_list = new ArrayList<>();
    ListView ph_listview;
    ArrayList<List<String>> phdet = new ArrayList<>();
    String district_str = "";
    int type;
    int cid;
    int status = 0;
    CheckBox select_all;
    LinearLayout advance_search;
    AutoCompleteTextView autoCompleteTextView;
    LayoutInflater infalInflater;
    View temp_v;
    InputMethodManager imm;
    Context context;
    Intent intent;
    String search_query;
    String[] suggession;
    List ph_cat_list = new ArrayList();
    String search_i =  "";
    LinearLayout hlist;
    SearchView suggest_search;
    private ProgressDialog pdLoading;
    SearchView search_a;
    String sel_hour;
    SearchView search;
    Button send;
    String message_str = "";
    String phlist = "[";
    Spinner spn_hour;
    Spinner status_sp;
    students_report_array_adapter studentArrayAdapter;
    int selected_stud_count = 0;
    SwipeRefreshLayout swipeLayout;
    View view;
    public Integer mDay;
    public Integer mMonth;
    public Integer mYear;
    TextView totalclass;
    ProgressDialog progress;
    PopupWindow popupWindow;
    Dialog dialog;
    List<String> hid;
    int stype;
    students_report_list studentReportList;
    String district;
    LinearLayout phdetl;
    /**
     * Both lists are rebuilt on each onPostExecute; markList gets one map per entry in the reply's
     * data array and backs the list adapter.
     */
    ArrayList<HashMap<String, String>> markList;
    ArrayList<HashMap<String, String>> attList;

    /**
     * Endpoint path appended to path.url, written by each getatt's doInBackground on a worker
     * thread.
     */
    String posturl = "";
    private String TAG = getClass().getSimpleName();

    /**
     * Milliseconds, the unit HttpURLConnection timeouts take; the read limit applies to each
     * blocking read, not to the whole reply.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    phppath path = new phppath();
    private Button btn_date; private Button btn_dateto;
    /**
     * dd, mm and yy hold the last picked day, zero-padded month and year from either picker;
     * fromDD with mth_yr keep the from date and toDD with mth_yrto the to date, month-year as
     * MM-YYYY.
     */
    public String dd,mm,yy,mth_yr,fromDD,toDD,mth_yrto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_report_percentage_hostel);

        spn_hour = findViewById(R.id.spn_hour);
        status_sp = findViewById(R.id.status);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Hostel Attendance Report");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_theme)));
        totalclass = findViewById(R.id.totalclass);
        // Position 0 is a prompt, and Morning and Evening sit at positions 1 and 2.
        ArrayList<String> shifts = new ArrayList<String>();
        shifts.add("Choose Shift");
        shifts.add("Morning");
        shifts.add("Evening");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, shifts);

        spn_hour.setAdapter(dataAdapter);
        spn_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sel_hour = String.valueOf(spn_hour.getItemAtPosition(position));

                if(!sel_hour.equals("Choose Hour")){
                    // sel_hour becomes the position as text: the prompt gives "0", Morning "1" and
                    // Evening "2".
                    sel_hour = String.valueOf(position);

                    if (sel_hour.equals("Morning")){
                        sel_hour="1";}
                    else if (sel_hour.equals("Evening")){
                        sel_hour ="2";}

                }


                // Each selection, including the one the spinner reports for its initial position,
                // shows the dialog and starts a fetch; an exception while showing or starting is
                // swallowed and the list stays as it was.
                try {
                    progress.show();
                    new getatt(getApplicationContext()).execute("");

                } catch (Exception e) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });



                intent = getIntent();
                context = this;




                btn_date =  findViewById(R.id.btn_date);btn_dateto =  findViewById(R.id.btn_dateto);
                Date today = new Date();
                // Date.getDate gives the day of month without padding, so the 7th becomes "7"
                // while the month below is padded to two digits.
                dd= String.valueOf(today.getDate());
                fromDD=dd;
                toDD=dd;
                // Date.getMonth counts from 0, hence the +1; index 8 gives 9, padded to "09",
                // while index 11 gives 12 and stays "12".
                Integer month=today.getMonth()+1;
                if (month <= 9) {mm= "0"+month.toString();
                } else {
                    mm= month.toString();
                }

                // Calendar gives the full four-digit year, unlike Date.getYear, which counts from
                // 1900.
                yy= String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

                // Month and year joined as MM-YYYY; the day travels separately in fromDD and toDD.
                mth_yr =  mm+"-"+ yy;
                mth_yrto =  mm+"-"+ yy;

                 // This dialog serves the listeners until a fresh instance replaces it later in
                 // onCreate; show and dismiss act on whichever instance the field holds at that
                 // moment.
                 progress = new ProgressDialog(this);
                progress.setTitle("Loading");
                progress.setMessage("Wait while loading...");
                progress.setIndeterminate(false);
                progress.setCancelable(true);

                // Button labels use D-MM-YYYY, built from the same pieces the request sends.
                btn_date.setText( dd + "-" + mm + "-" + yy);
                btn_dateto.setText( dd + "-" + mm + "-" + yy);

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // These seed the picker, so it opens on today each time rather than on the last
                // chosen from date.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        att_report_percentage_hostel.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // dd, mm and yy are shared with the to-date picker; only fromDD
                                // and mth_yr keep this picker's result for later requests.
                                dd= String.valueOf(dayOfMonth);
                                Integer month=monthOfYear+1;
                                if (month <= 9) {mm= "0"+month.toString();
                                } else {
                                    mm= month.toString();
                                }
                                yy= String.valueOf(year);

                                mth_yr =  mm+"-"+ yy;
                                fromDD=dd;
                                btn_date.setText( dd + "-" + mm + "-" + yy);
                                try {

                                    // A new from date triggers a fetch at once, and getatt reads
                                    // fromDD and mth_yr when its background work runs.
                                    progress.show();
                                    new getatt(getApplicationContext()).execute("");
                                } catch (Exception e) {
                                }

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }

        });
        btn_dateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        att_report_percentage_hostel.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // This sets toDD, mth_yrto and the shared dd, mm and yy; the
                                // posted request reads fromDD and mth_yr, so the list fetched here
                                // still follows the from date.
                                dd= String.valueOf(dayOfMonth);
                                Integer month=monthOfYear+1;
                                if (month <= 9) {mm= "0"+month.toString();
                                } else {
                                    mm= month.toString();
                                }
                                yy= String.valueOf(year);

                                mth_yrto =  mm+"-"+ yy;
                                toDD=dd;
                                btn_dateto.setText( dd + "-" + mm + "-" + yy);
                                try {

                                    progress.show();
                                    new getatt(getApplicationContext()).execute("");
                                } catch (Exception e) {
                                }

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }

        });







        try {
            // The result arrives on the main thread after onCreate returns, so ph_listview,
            // assigned just below, is set before onPostExecute uses it.
            new getatt(getApplicationContext()).execute("");
        } catch (Exception e) {
        }

        ph_listview = findViewById(R.id.att_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults of 1 and 2 apply when the launching intent lacks these extras.
        type = getIntent().getIntExtra("type", 1);
        cid = getIntent().getIntExtra("cid", 2);
        getSupportActionBar().setTitle("Hostel Attendance Report");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_theme)));
        // The bar colour setters exist only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.statusbartheme));
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.statusbartheme));
        }
        hid = new ArrayList<>();
        // Replaces the dialog made above, so from here on every show and dismiss targets this one.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setIndeterminate(false);
        progress.setCancelable(true);
        infalInflater = LayoutInflater.from(this);

        try {
            stype = 0;
            // A second load starts with the same dates; both tasks end in onPostExecute, and
            // whichever finishes last sets the adapter.
            new getatt(getApplicationContext()).execute("");
        } catch (Exception e) {
        }
    }


    @Override
    protected void onDestroy() {
        // A fetch still running ends after this; its dialog must close while the window is here.
        progress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar Up arrow acts as Back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one report request: doInBackground returns the raw body or a marker string, and
     * onPostExecute turns it into list rows. A new instance is made for each request, since an
     * AsyncTask can execute only once.
     */
    class getatt extends AsyncTask<String, String, String> {

        ImageButton call;
        TextView phno;
        TextView name;
        String statusText;
        ImageView image;
        ImageButton message;
        TextView place1;
        TextView place2;
        ArrayList<String> chunks = new ArrayList<>();
        Context appContext;
        JSONObject responseJson;

        getatt(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection con;
            try {

                // Writes the outer posturl field from the worker thread before the full address is
                // built from path.url.
                posturl = "prisma/index.php/data/get_att_report_by_date_hostel";
                URL requestURL = new URL(path.url + posturl);
                con = (HttpURLConnection) requestURL.openConnection();
                // Ten seconds to connect and fifteen per read; expiry throws an IOException
                // subclass, caught below.
                con.setReadTimeout(READ_TIMEOUT);
                con.setConnectTimeout(CONNECTION_TIMEOUT);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                getApplicationContext().getSharedPreferences("logg_pref", MODE_PRIVATE);
                // Form-encodes the body; a from date of day 7 in month 9 sends dd=7 and an mth_yr
                // beginning with 09-.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("dd", fromDD)
                        .appendQueryParameter("mth_yr", mth_yr)
                        ;
                String query = builder.build().getEncodedQuery();

                OutputStream os = con.getOutputStream();
                BufferedWriter writer =
                        new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                Log.e(TAG, "++++++++++++++++++ ");
                Log.e(TAG, "url " + requestURL);
                Log.e(TAG, "paraa " + query);
                Log.e(TAG, "++++++++++++++++++ ");
                // The body must be fully written and closed before the response code is read;
                // getOutputStream has already opened the connection, so connect adds nothing
                // further.
                writer.flush();
                writer.close();
                os.close();
                con.connect();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while opening or writing returns the "exception" marker, which
                // onPostExecute cannot parse as JSON and so shows as no result.
                return "exception";
            }


            try {



                // Blocks until the status line arrives; only 200 yields a body, and every other
                // code returns "unsuccessful".
                int response_code = con.getResponseCode();
                switch (response_code) {

                    case (HttpURLConnection.HTTP_OK): {
                        Log.e(TAG, "HTTP OKKKKKKK--" + response_code);
                        BufferedReader reader = null;
                        // Receive response as inputStream
                        InputStream inputStream = con.getInputStream();
                        StringBuilder result = new StringBuilder();
                        // ISO-8859-1 maps each byte to exactly one char.
                        reader = new BufferedReader(
                                new InputStreamReader(inputStream, "iso-8859-1"));

                        String line;
                        // readLine strips line terminators, so lines are concatenated with nothing
                        // between them.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        inputStream.close();
                        con.disconnect();
                        return (result.toString());
                    }
                    default:
                        Log.e(TAG, "HTTP NOT OKKKKKKK--" + response_code);
                        con.disconnect();
                        return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                con.disconnect();
                // A failure reading the status or body also returns "exception".
                return "exception";
            }
        }



        @Override
        protected void onPostExecute(String result) {
            // Both lists are replaced, not cleared, so an adapter from an earlier result keeps its
            // old list until setAdapter swaps it.
            markList = new ArrayList<>();
            attList = new ArrayList<>();
            ph_listview.setVisibility(View.VISIBLE);
            Log.e(TAG, "Response from url :" + result);
            try {
                // Any reply that is not a JSON object, including the "exception" and
                // "unsuccessful" markers, throws here and ends in the catch.
                responseJson = new JSONObject(result);
                if (!result.equals("[]")) {
                    // The object must have a data array; a missing key throws JSONException and
                    // the whole result shows as not found.
                    JSONArray students = responseJson.getJSONArray("data");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);


                        // Every entry must carry name, hostel, roomNO and status. org.json's
                        // getString turns a JSON null into the text "null", which the lines below
                        // replace with "-" for hostel and status only.
                        String name = c.getString("name");
                        String hostel = c.getString("hostel");
                        String room = c.getString("roomNO");
                        String status = c.getString("status");


                        if (hostel.equals("null")) hostel="-";


                        if (status.equals("null")) status="-";

                        HashMap<String, String> map = new HashMap<>();

                        // sl is the 1-based position, so the third entry gets "3".
                        map.put("sl", String.valueOf(i+1));
                        map.put("name", name);
                        map.put("hostel", hostel);
                        map.put("room", room);
                        map.put("status", status);


                        markList.add(map);


                    }


                    // The key and view-id arrays pair up by index, sending name, hostel, room and
                    // status to the matching TextViews in each row.
                    SimpleAdapter adapter = new SimpleAdapter(att_report_percentage_hostel.this, markList,
                            R.layout.rep_hostel_att_list_item, new String[]{"name",
                            "hostel","room", "status"},
                            new int[]{R.id.name,R.id.hostel,R.id.room,R.id.status });
                    ph_listview.setAdapter(adapter);
                    ph_listview.setEnabled(true);
                    ph_listview.setVisibility(View.VISIBLE);

                } else {



                    ph_listview.setVisibility(View.GONE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                            R.layout.no_result_found, new String[]{"Result not found"});
                    ph_listview.setAdapter(adapter);
                    ph_listview.setEnabled(false);

                }
            } catch (JSONException e) {
                // Reached for unparsable replies and for any entry missing a required key; rows
                // already built for this result are dropped.
                Log.e(TAG, e.toString());

                e.printStackTrace();
                ph_listview.setVisibility(View.GONE);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                        R.layout.no_result_found, new String[]{"Result not found"});
                ph_listview.setAdapter(adapter);
                ph_listview.setEnabled(false);
            }
            // Runs on every path, closing the dialog whether or not this fetch showed it.
            progress.dismiss();
        }

    }
}
