/*
 * Shows the saved alarms as a vertical list under a collapsing toolbar, with a floating button
 * that opens InsertAlarmsFragment to add an alarm. onCreateView finds the views, loads the toolbar
 * image and calls addAlarmsToRecyclerView. That method reads every alarms row through
 * SleepyAlarmDbHelper, turns each row into a MyAlarm and installs a new MyAlarmAdapter. The
 * adapter and the insert dialog receive this fragment as their listener, and a true value passed
 * to onChangeData or updateChangesAlarm reloads the whole list. The dbHelper field is shared
 * between loads and closed in onDestroy. onStart shows a rating dialog, and the host activity must
 * implement OnFragmentInteractionListener.
 */
package com.veldetra.sleepyalarm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldetra.sleepyalarm.Adapters.MyAlarmAdapter;
import com.veldetra.sleepyalarm.Database.AlarmsContract;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Fragments.Dialogs.InsertAlarmsFragment;
import com.veldetra.sleepyalarm.Objects.MyAlarm;
import com.veldetra.sleepyalarm.Objects.MyDiffTimeClass;
import com.veldetra.sleepyalarm.R;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.shurajcodx.appratingdialog.AppRatingDialog;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlarmsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlarmsFragment extends Fragment implements View.OnClickListener,
        VisualizerAlarm.OnFragmentCommunicationListenerChanges,
InsertAlarmsFragment.OnCommunicationUpdateChanges{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Tag for the lifecycle log lines in onResume and onPause.
     */
    private static final String TAG = "TG_FRAGMENT_ALARMS";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    private View mViewMain;

    private BottomNavigationView mBottomNavigation;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private TextView mtvCurrentDate;
    private ImageView mImageViewBackgroundToolbar;
    private FloatingActionButton mFloatingButton;
    /**
     * Receives a new adapter on every reload of the list.
     */
    RecyclerView mRecyclerViewAlarms;

    /**
     * Replaced by a new list on each reload; the adapter built in the same reload holds that list.
     */
    ArrayList<MyAlarm> myAlarmArrayList;

    // Database
    SleepyAlarmDbHelper dbHelper;

    // Fragment Dialog
    private View mViewBottomSheet;
    private BottomSheetLayout mBottomSheetLayout;
    private int shortAnimationDuration;


    public AlarmsFragment() {
        // Required empty public constructor
    }


    /**
     * The arguments Bundle is saved with the fragment, so the two strings are still there when the
     * system recreates it.
     */
    public static AlarmsFragment newInstance(String param1, String param2) {
        AlarmsFragment fragment = new AlarmsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the empty constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mViewMain = inflater.inflate(R.layout.fragment_alarms, container, false);

        // This view is looked up in the host activity's layout, not in this fragment's layout.
        mBottomNavigation = getActivity().findViewById(R.id.bottom_navigation_view);
        mCollapsingToolbar = mViewMain.findViewById(R.id.collapsing_toolbar);
        mtvCurrentDate = mViewMain.findViewById(R.id.tv_current_date);
        mFloatingButton = mViewMain.findViewById(R.id.fab_alarms);
        mImageViewBackgroundToolbar = mViewMain.findViewById(R.id.iv_background_toolbar);

        // Must run after mImageViewBackgroundToolbar has been found above, because Picasso loads
        // into that view.
        setBackgroundToolbar();

        // ******** RECYCLER VIEW ********
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerViewAlarms = mViewMain.findViewById(R.id.recycler_view_alarms);
        mRecyclerViewAlarms.setLayoutManager(layoutManager);
        // Must run after the layout manager is set and after mFloatingButton is found, because an
        // empty list can start showFeatureDiscovery on that button.
        addAlarmsToRecyclerView();


        // Retrieve and cache the system's default "short" animation time.
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFloatingButton.setOnClickListener(this);

        mRecyclerViewAlarms.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Positive dy means the list moved toward later items, so the button hides;
                // negative dy shows it again. The isShown checks stop a hide or show from being
                // repeated on every scroll event.
                if (dy > 0 && mFloatingButton.isShown()) {
                    mFloatingButton.hide();
                } else if (dy < 0 && !mFloatingButton.isShown()) {
                    mFloatingButton.show();
                }
            }
        });

        actionShowTittleAppBar();
        actionRealDateInTextView();

        // A new ad request is sent each time the view is created.
        AdView mAdView = mViewMain.findViewById(R.id.ad_view_alarms_fragment);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return mViewMain;
    }

    /**
     * Loads the toolbar image at the full display width and half the display height; a 1080 by
     * 2340 display, for example, gives 1080 by 1170. The same drawable is used as the error image,
     * and a download icon shows while the image loads.
     */
    private void setBackgroundToolbar() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight()/2;

        Picasso.get().load(R.drawable.background_toolbar_alarm_light)
                .placeholder(R.drawable.ic_file_download_primary_24dp)
                .error(R.drawable.background_toolbar_alarm_light)
                .resize(width, height)
                .into(mImageViewBackgroundToolbar);
    }

    /* ************************* DATABASE **************************************************** */
    private void addAlarmsToRecyclerView(){

        // Rebuilds the whole list from the database and replaces the adapter. It runs at view
        // creation and again after each change reported through onChangeData or
        // updateChangesAlarm. The helper of an earlier load is closed before it is replaced.
        if (dbHelper != null) {
            dbHelper.close();
        }
        // getReadableDatabase opens the file, and on first use it runs onCreate, which creates
        // both tables.
        dbHelper = new SleepyAlarmDbHelper(getActivity());
        // Gets the data repository in read mode
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                AlarmsContract.AlarmsEntry.COLUMN_NAME_ID_ALARM,
                AlarmsContract.AlarmsEntry.COLUMN_NAME_NAME,
                AlarmsContract.AlarmsEntry.COLUMN_NAME_HOUR,
                AlarmsContract.AlarmsEntry.COLUMN_NAME_REPEATS,
                AlarmsContract.AlarmsEntry.COLUMN_NAME_METHOD_OFF,
                AlarmsContract.AlarmsEntry.COLUMN_NAME_IMPORTANCE,
                AlarmsContract.AlarmsEntry.COLUMN_NAME_ACTIVE_ALARM
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder = AlarmsContract.AlarmsEntry.COLUMN_NAME_HOUR + " DESC";

        // With no WHERE clause every alarm row comes back. The hour column is TEXT, so DESC
        // compares characters, for example "21:15" before "07:00".
        Cursor cursor = db.query(
                AlarmsContract.AlarmsEntry.TABLE_NAME,   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        // A new list on each load, so rows from an earlier load never stay behind.
        myAlarmArrayList = new ArrayList<>();

        while(cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
            // projection; every column read here is in the projection.
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_ID_ALARM));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_NAME));
            String hour = cursor.getString(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_HOUR));
            String repeats = cursor.getString(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_REPEATS));
            String methodOff = cursor.getString(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_METHOD_OFF));
            int importance = cursor.getInt(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_IMPORTANCE));
            int activeAlarm = cursor.getInt(cursor.getColumnIndexOrThrow(AlarmsContract.AlarmsEntry.COLUMN_NAME_ACTIVE_ALARM));

            // Importance 1 maps to the normal label, and any other value maps to the urgent label.
            String importanceStr = getImportanceFromInteger(importance);

            // An empty name is shown as the quick_alarm string. A null name would throw here,
            // since isEmpty is called on it directly.
            if(name.isEmpty()) {
                name = getResources().getString(R.string.quick_alarm);
            }

            // The third argument is the display text from getShortDaysFromRepeats: either the
            // short day names or a time text for an alarm that does not repeat.
            MyAlarm item = new MyAlarm(name, hour, getShortDaysFromRepeats(repeats, hour),
                    importanceStr, methodOff, id, activeAlarm);

            myAlarmArrayList.add(item);
        }
        // Only the cursor is closed here; the database stays open until the helper is closed on
        // the next reload or in onDestroy.
        cursor.close();

        // The tap-target prompt appears only when there are no alarms and the activity's pager
        // shows its first page.
        ViewPager mViewPager = getActivity().findViewById(R.id.view_pager);
        if (myAlarmArrayList.size() == 0 && mViewPager.getCurrentItem() == 0) {
            showFeatureDiscovery(mFloatingButton);
        }

        // Passing this fragment lets the adapter call back into onChangeData.
        MyAlarmAdapter myAlarmAdapter = new MyAlarmAdapter(myAlarmArrayList, this);

        mRecyclerViewAlarms.setAdapter(myAlarmAdapter);
    }


    /**
     * Highlights the given view with an intro message. Tapping the highlighted target opens the
     * insert dialog, just as the floating button does.
     */
    private void showFeatureDiscovery(final View view) {
        TapTarget target = TapTarget.forView(view, getResources().getString(R.string.four_message_intro_app))
                // All options below are optional
                .transparentTarget(false)
                .tintTarget(false);

        TapTargetView.showFor(getActivity(), target, new TapTargetView.Listener () {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);      // This call is optional
                onClickFabAlarm();
            }
        });
    }

    /**
     * Any value other than 1, including 0, gives the urgent label.
     */
    private String getImportanceFromInteger(int importance) {
        String importanceStr;
        if (importance == 1){
            importanceStr = getResources().getString(R.string.normal_level);
        } else {
            importanceStr = getResources().getString(R.string.urgent_level);
        }
        return importanceStr;
    }

    /**
     * Drops the last character of repeats, splits on "-" and keeps the first two characters of
     * each part. For example, "Monday-Wednesday-" gives "Mo, We" and "None-" gives "No". A part
     * shorter than two characters, or an empty repeats string, throws
     * StringIndexOutOfBoundsException.
     */
    private String getShortDaysFromRepeats(String repeats, String hour) {
        String repeatsWithoutEnd = repeats.substring(0, repeats.length() - 1);
        String[] repeatsArray = repeatsWithoutEnd.split("-");
        StringBuilder daysStringBuilder = new StringBuilder();
        for(int i = 0; i<repeatsArray.length; i++){
            String shortDay = repeatsArray[i].substring(0,2);
            if(i == repeatsArray.length-1) {
                daysStringBuilder.append(shortDay);
            } else {
                daysStringBuilder.append(shortDay);
                daysStringBuilder.append(", ");
            }
        }

        // The result "No" occurs only when there is a single part that starts with "No". Only then
        // is the alarm time turned into a MyDiffTimeClass text instead of day names.
        if(daysStringBuilder.toString().equals("No")) {

            // hour must be numeric text of the form "H:M"; "07:30", for example, gives 7 and 30.
            // Without a ":", index 1 throws ArrayIndexOutOfBoundsException, and non-numeric text
            // throws NumberFormatException.
            int hourInt = Integer.parseInt(hour.split(":")[0]);
            int minuteInt = Integer.parseInt(hour.split(":")[1]);

            MyDiffTimeClass mdtc = new MyDiffTimeClass(hourInt, minuteInt);
            try {
                return mdtc.getTime(getActivity());
            } catch (ParseException e) {
                e.printStackTrace();
                // If getTime throws ParseException, the will_sound_soon string is shown instead of
                // a time.
                return getResources().getString(R.string.will_sound_soon);
            }
        }
        else {
            return daysStringBuilder.toString();
        }

    }
    /* ********************* END DATABASE ************************************************* */


    public void actionShowTittleAppBar() {
        mCollapsingToolbar.setTitle(getResources().getString(R.string.app_name));
        // The title is transparent while the toolbar is expanded, so it can only be seen once the
        // toolbar collapses.
        mCollapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.colorTransparent));
        mCollapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);    //Change title color when the toolbar is closed
    }


    public void actionRealDateInTextView() {
        Calendar calendar = Calendar.getInstance();
        // Gives the full weekday name, a two-digit day, the full month name and a four-digit year,
        // in the device's default locale.
        SimpleDateFormat mdformat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        mtvCurrentDate.setText(mdformat.format(calendar.getTime()));

    }

    public void onClickFabAlarm() {
        // This fragment is passed as the listener, so the dialog can make the list reload through
        // updateChangesAlarm.
        InsertAlarmsFragment.displayInsertAlarms(getFragmentManager(), null, this);
    }

    @Override
    public void onClick(View v) {
        // The only view clicked here is the floating button; other ids do nothing.
        switch (v.getId()) {
            case R.id.fab_alarms:
                onClickFabAlarm();
                break;

        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // A new rating dialog is built on every onStart. The colors passed are resource ids, not
        // color values.
        AppRatingDialog dialog = new AppRatingDialog.Builder(getActivity())
                .setTriggerCount(4).setRepeatCount(5)
                .setLayoutBackgroundColor(R.color.colorPrimaryDayNight)
                .setIconDrawable(true, ContextCompat.getDrawable(getActivity(), R.mipmap.ic_launcher))
                .setTitleText(getResources().getString(R.string.do_you_like_sleepy_alarm)).setTitleTextColor(R.color.colorOnPrimaryLight)
                .setMessageText(getResources().getString(R.string.message_rating_sleepy_alarm)).setMessageTextColor(R.color.colorOnPrimaryLight)
                .setRateButtonText(getResources().getString(R.string.rate_now), () -> {
                    // The market: URI opens the store app at this package's page. If no activity
                    // can handle it, startActivity throws, and the catch below opens the web page
                    // instead.
                    final Uri uri = Uri.parse(String.format("market://details?id=%s", getActivity().getPackageName()));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        final String webUrl =
                                String.format("http://play.google.com/store/apps/details?id=%s", getActivity().getPackageName());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                    }
                }).setRateButtonTextColor(R.color.colorOnPrimaryLight).setRateButtonBackground(R.color.colorPrimaryDark)
                .setRateLaterButtonText(getResources().getString(R.string.later), null).setRateLaterButtonTextColor(R.color.colorOnSecondaryLight).setRateLaterButtonBackground(R.color.colorOnPrimaryLight)
                .setNeverRateButtonText(getResources().getString(R.string.no_thanks), null).setNeverRateButtonTextColor(R.color.colorOnSecondaryLight).setNeverRateButtonBackground(R.color.colorOnPrimaryLight).build();
        // A NoSuchMethodError raised while showing the dialog is sent to Crashlytics, so onStart
        // goes on instead of crashing.
        try {
            dialog.show();
        }catch (NoSuchMethodError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }



    @Override
    public void onDestroy() {
        // Closes the helper left open by the last call to addAlarmsToRecyclerView; the field is
        // null if the view was never created.
        if (dbHelper != null) {
            dbHelper.close();
        }

        super.onDestroy();
    }

    @Override
    public void onChangeData(boolean changeData) {
        // A false value leaves the current list and adapter as they are.
        if (changeData) {
            addAlarmsToRecyclerView();
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes the attach fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void updateChangesAlarm(boolean changesAlarmDialog) {
        // Reloads the whole list from the database; a false value changes nothing.
        if (changesAlarmDialog){
            addAlarmsToRecyclerView();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host activity receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
