/*
 * Shows, for one date and one teaching hour, an attendance count for each class section in a
 * four-column grid. onCreate reads the user ID from the "logg_pref" preferences, fills the hour
 * spinner and puts today's date on the date button. Choosing an hour, or picking a date once an
 * hour is chosen, shows a non-cancelable dialog and runs getatt. getatt posts the date and hour to
 * the server, turns the "data" array of the reply into Items and closes the dialog. The fields dd,
 * mm, yy, mth_yr and sel_hour are written by the UI listeners and read by getatt when it runs.
 * Back goes to a home screen chosen by the stored user type.
 */
package hari.app.siasapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
 * The shown click and navigation callbacks do little: onClick is empty, onNavigationItemSelected
 * returns false, and onItemClick only reacts to one ID.
 */
public class att_report_all extends AppCompatActivity implements HomeAdapter.ItemListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {


    private ProgressDialog pdLoading;
    public String ids_all,ids_abs,name_abs;
    Context context;
    GridViewAdapter adapter=null;
    ArrayList arr1=new ArrayList();
    ArrayList<HashMap<String, String>> abs_name_list;
    ArrayList roll_array=new ArrayList();
    SharedPreferences pref;
    ArrayList name_array=new ArrayList();
    private ArrayList<Item> arrayList;
    private Button btn_date;
    /**
     * dd is the day without zero padding, mm the month padded to two digits, yy the four-digit
     * year. They are set in onCreate and again on each date pick.
     */
    public String dd,mm,yy;
    /**
     * Set only when the date button is pressed, and only used as the picker's starting date, so
     * the picker always opens on today rather than on the last date picked.
     */
    public Integer mYear, mMonth, mDay;
    /**
     * sel_hour holds the spinner's prompt text until a real hour is chosen, then the hour as a
     * digit string. mth_yr has the form "MM-yyyy".
     */
    public String class_id,sec_id,sub_id,sel_hour,strength,mth_yr;
    private RecyclerView recyclerView;
    Spinner spn_hour;
    String userID,u_type;
    /**
     * path.url is the prefix that getatt puts in front of posturl to form the request URL.
     */
    private static final phppath path=new phppath();
    /**
     * Both timeouts are in milliseconds: 10 s to connect and 15 s to read.
     */
    public static final int CONNECTION_TIMEOUT=10000;
    public static final int READ_TIMEOUT=15000;
    String posturl="";
    private String TAG = getClass().getSimpleName();
    TextView tv_att_date, tv1, tv2,tv3;
    GridView gridView;
    public ListView lv_abs_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_report_all);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Attendance Report - All");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_theme)));

        //getting User ID
        pref = getApplicationContext().getSharedPreferences("logg_pref", MODE_PRIVATE);
        // A missing "u_id" leaves userID null, and getatt then sends the text "null", because it
        // joins the value onto an empty string.
        userID = pref.getString("u_id", null);

        //changing status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getResources().getColor(R.color.statusbartheme));
            window.setStatusBarColor(getResources().getColor(R.color.statusbartheme));
        }

        //checking internet connectivity
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only a toast comes of this check; the screen still loads and a later request is
            // still attempted.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if (isConnected == false) {
                Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //initializing
        context=this;
        recyclerView = findViewById(R.id.recyclerView);
        pdLoading = new ProgressDialog(this); //progress dialog
        pdLoading.setMessage("\tPlease Wait..");
        // The dialog cannot be dismissed by the user; only onPostExecute, or onDestroy, closes it.
        pdLoading.setCancelable(false);

        // spinner
        spn_hour=findViewById(R.id.spn_hour);
        final List<String> spn_hourList = new ArrayList<>();
        // The prompt sits at index 0 and the hours 1 to 5 at indexes 1 to 5, so a position is also
        // the hour number.
        spn_hourList.add("Choose Hour");
        for(int i=1;i<=5;i++){
            spn_hourList.add(String.valueOf(i));
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, spn_hourList);
        // attaching data adapter to spinner
        spn_hour.setAdapter(dataAdapter);
        spn_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The prompt is detected by its text. For a real hour the position replaces the
                // text; position 3 gives "3", the same as the item shown.
                sel_hour = String.valueOf(spn_hour.getItemAtPosition(pos));
                if (!sel_hour.equals("Choose Hour")) {
                    sel_hour=String.valueOf(pos);
                    try {
                        // The dialog is shown before the task starts, and getatt's onPostExecute
                        // closes it. An exception from starting the task is swallowed, and in that
                        // case the dialog is not closed here.
                        pdLoading.show();
                        new getatt(getApplicationContext()).execute("");
                    } catch (Exception e) {
                    }
                } else {
                    // The grid is hidden so that counts for an earlier hour are not left on screen
                    // next to the prompt.
                    Toast.makeText(getApplicationContext(), "Please Choose Hour", Toast.LENGTH_LONG).show();
                    recyclerView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_date = findViewById(R.id.btn_date); // show current date
        Date today = new Date();
        // Date.getDate gives the day of the month and Date.getMonth a zero-based month, hence the
        // +1 below. The year comes from Calendar instead.
        dd = String.valueOf(today.getDate());
        Log.e("dd---", dd);
        Integer month = today.getMonth() + 1;
        // Only the month is zero-padded: a month index of 2 gives mm "03", while day 5 stays "5".
        if (month <= 9) {
            mm = "0" + month.toString();
        } else {
            mm = month.toString();
        }
        Calendar calendar = Calendar.getInstance();
        int yr = calendar.get(Calendar.YEAR);
        yy = String.valueOf(yr);
        mth_yr=mm+"-"+yy;
        // The button shows the date as day-month-year, e.g. "5-03-" followed by the year.
        btn_date.setText(dd + "-" + mm + "-" + yy);

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(att_report_all.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                dd = String.valueOf(dayOfMonth);
                                // monthOfYear is zero-based, as in Calendar, so 1 is added before
                                // padding, as in onCreate.
                                Integer month = monthOfYear + 1;
                                if (month <= 9) {
                                    mm = "0" + month.toString();
                                } else {
                                    mm = month.toString();
                                }
                                yy = String.valueOf(year);

                                mth_yr=mm+"-"+yy;
                                btn_date.setText(dd + "-" + mm + "-" + yy);

                                // Until an hour is chosen, sel_hour holds the prompt, so no
                                // request is sent.
                                if ("Choose Hour".equals(sel_hour)) {
                                    Toast.makeText(getApplicationContext(), "Please Choose Hour", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try {
                                    pdLoading.show();
                                    new getatt(getApplicationContext()).execute("");
                                } catch (Exception e) {
                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

    }

    /**
     * Fetches and shows the report. doInBackground runs the HTTP call off the UI thread, and
     * onPostExecute updates the grid and the dialog on the UI thread. The context passed in is
     * used only for the grid's layout manager.
     */
    class getatt extends AsyncTask<String, String, String> {
        ArrayList<String> ch=new ArrayList<String>();
        ImageView image;
        ImageButton call,message;
        TextView name,place1,place2,phno;
        String g;
        JSONObject c;
        Context appContext;
        getatt(Context appContext){
            this.appContext=appContext;
        }

        @Override
        protected String doInBackground(String... data) {
            HttpURLConnection conn;
            try {
                // The relative endpoint is joined onto path.url on the next line.
                posturl = "prisma/index.php/data/get_att_all_report_by_hour_date";
                URL url = new URL(path.url + posturl);
                conn = (HttpURLConnection)url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                SharedPreferences pref = getApplicationContext().getSharedPreferences("logg_pref", Context.MODE_PRIVATE);
                // The form values are read from the activity's fields when the task runs. "date"
                // repeats the day and month-year, e.g. day "5" and mth_yr "03-yyyy" give
                // "5-03-yyyy".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("userID", "" +userID)
                        .appendQueryParameter("monthyear", "" +mth_yr)
                        .appendQueryParameter("day", "" +dd)
                        .appendQueryParameter("date", "" +dd+"-"+mth_yr)
                        .appendQueryParameter("hour", "" +sel_hour);

                // getEncodedQuery gives the parameters URL-encoded and joined with "&", which is
                // written as the POST body.
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // getOutputStream already opens the connection, so the body is fully written and
                // its streams closed first. The later connect() has nothing left to open.
                writer.write(query);
                Log.e(TAG,"++++++++++++++++++ ");
                Log.e(TAG,"url "+url);
                Log.e(TAG,"paraa "+query);
                Log.e(TAG,"++++++++++++++++++ ");
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "exception";
            }
            try {
                // getResponseCode waits for the server's reply. It can itself throw an
                // IOException, which goes to the second catch.
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    Log.e(TAG,"HTTP OKKKKKKK--"+response_code);
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    // The body is decoded as ISO-8859-1. readLine drops line breaks, so lines are
                    // joined directly; JSON does not need them.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input,"iso-8859-1"));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    input.close();
                    conn.disconnect();
                    // Pass data to onPostExecute method
                    return (result.toString());
                } else {
                    Log.e(TAG,"HTTP NOT OKKKKKKK--"+response_code);
                    conn.disconnect();
                    // Any status other than 200 becomes the "unsuccessful" sentinel, with the
                    // status code only in the log.
                    return("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                conn.disconnect();
                return "exception";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("responseeeeeeee--->>  ",result);
            try
            {
                // The sentinel strings "exception" and "unsuccessful" are not JSON, so they land
                // in the catch below. It hides the grid, whose counts are for the previous date or
                // hour, and says so; the dialog is still dismissed.
                JSONObject json = new JSONObject(result);

                // success_v is fixed at 1 and only logged; the reply is not checked for a status
                // flag.
                int success_v = 1;
                Log.e(TAG,"success_v: "+success_v);
                // A fresh list is built for each reply. If parsing fails part-way, the adapter is
                // not replaced and the list is left partly filled.
                arrayList = new ArrayList<>();
                // getJSONArray throws if "data" is missing or is not an array. Each entry must
                // also have "classes", "section", "count" and "sectionID", or the whole reply goes
                // to the catch.
                JSONArray sections = json.getJSONArray("data");

                for (int i = 0; i < sections.length(); i++) {
                    JSONObject c = sections.getJSONObject(i);
                    // The tile label joins class and section, e.g. "10" and "A" give "10-A".
                    String name = c.getString("classes") + "-" + c.getString("section");
                    String count=c.getString("count");
                    String id=c.getString("sectionID");
                    String color;
                    // The count is compared as text: exactly "0" gives a red tile, and any other
                    // value, even "00", gives the light one.
                    if(count.equals("0")){
                        color="#F13838";
                    }else{
                        color="#fafafa";
                    }
                    arrayList.add(new Item(id,name, R.drawable.graduation_cap,color,count));
                }

                // A new adapter is made on each result, with the activity as its item listener, so
                // taps reach onItemClick.
                HomeAdapter adapter = new HomeAdapter(context, arrayList, att_report_all.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                // Four columns, vertical, not reversed. The layout manager is set
                // again on every result.
                recyclerView.setLayoutManager(new GridLayoutManager(appContext, 4, GridLayoutManager.VERTICAL, false));
            }
            catch (JSONException e) {
                Log.e(TAG,"error_lo: "+e.toString());
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Could not load the report, please try again", Toast.LENGTH_LONG).show();
            }
            // This runs after both the success and the JSON-error path. Unless the screen has gone,
            // it is the only place that closes the non-cancelable dialog shown before each request.
            if (pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running ends after this; its dialog must close while the window is here.
        pdLoading.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Returning false means the menu item is not shown as selected.
        return false;
    }

    @Override
    public void onItemClick(Item item) {
        // Only an item whose id is "0000" gives feedback, a toast with the id; any other tap does
        // nothing.
        if(item.id.equals("0000")){
            Toast.makeText(getApplicationContext(), item.id + " is clicked", Toast.LENGTH_SHORT).show();
        }else{
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action bar's up arrow reuses the back routing, so both lead to the same home
            // screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The user type is read at the moment back is pressed. If it is neither "Admin" nor
        // "Teacher", including when it is missing, nothing happens and this screen stays open,
        // since super.onBackPressed is not called.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("logg_pref", MODE_PRIVATE);
        if (pref.getString("u_type", "").equals("Admin")) {
            Intent intent = new Intent(getApplicationContext(), Admin_hom.class);
            // CLEAR_TOP together with NEW_TASK brings up the home screen with the activities above
            // it cleared, and finish() also removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (pref.getString("u_type", "").equals("Teacher")) {
            Intent intent = new Intent(getApplicationContext(), T_homeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
