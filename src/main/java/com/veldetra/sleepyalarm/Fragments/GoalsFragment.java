/*
 * Shows the user's saved goals as a vertical list read from the SQLite "goals" table. Each row
 * becomes a MyGoalAlarm through helper methods that format the repeat days or the time left until
 * the alarm, the elapsed days out of the goal length, an importance label and a progress
 * percentage; the list is then handed to MyGoalAdapter. The list is rebuilt when the view is
 * created, on resume when the "created_goal" preference holds 22 (then reset to 0), and when
 * onChangeData receives true. An extended floating button opens InsertGoalActivity; it extends,
 * shrinks or hides as the app bar and list move, and a tap-target hint points at it when the list
 * is empty on pager page 1. The host context must implement OnFragmentInteractionListener or
 * onAttach throws.
 */
package com.veldetra.sleepyalarm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldetra.sleepyalarm.Activity.InsertGoalActivity;
import com.veldetra.sleepyalarm.Adapters.MyGoalAdapter;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Objects.MyGoalAlarm;
import com.veldetra.sleepyalarm.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is its own click listener for the create button and also receives VisualizerAlarm
 * data-change callbacks, so both paths end in methods of this instance.
 */
public class GoalsFragment extends Fragment implements View.OnClickListener, VisualizerAlarm.OnFragmentCommunicationListenerChanges {

    //System Variables
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "GoalsFragment";
    /**
     * Filled from the arguments bundle in onCreate when the fragment was built through
     * newInstance.
     */
    private String mParam1, mParam2;
    /**
     * Set to the host context in onAttach and cleared in onDetach, which is why onButtonPressed
     * checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    //Views variables
    private AppBarLayout mAppBarLayoutGoal;
    private View mViewMain;
    private RecyclerView mRecyclerViewGoals;
    /**
     * Replaced with a new list on every load; the pager listener reads this field when a page is
     * selected, so it always sees the latest load.
     */
    ArrayList<MyGoalAlarm> myGoalAlarmArrayList;
    SharedPreferences sharedPref;
    /**
     * Compared with the first entry of array_theme_mode to pick row style 0 or 1 for every goal.
     */
    private String myAppTheme;

    //SqLite
    SleepyAlarmDbHelper dbHelper;
    private ExtendedFloatingActionButton mefabCreateGoal;
    /**
     * Kept so the next load can remove the previous listener from the pager before adding a new
     * one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;


    public GoalsFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments bundle, so they survive fragment recreation and are
     * read back in onCreate.
     */
    public static GoalsFragment newInstance(String param1, String param2) {
        GoalsFragment fragment = new GoalsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.fragment_goals, container, false);
        mefabCreateGoal = mViewMain.findViewById(R.id.extended_fab_create_goal);
        mAppBarLayoutGoal = mViewMain.findViewById(R.id.app_bar_goals);

        //RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewGoals = mViewMain.findViewById(R.id.recycler_view_goals);
        mRecyclerViewGoals.setLayoutManager(linearLayoutManager);

        // sharedPref must be set here: addGoalsToRecyclerView needs myAppTheme, and onResume reads
        // the same preferences later.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        myAppTheme = sharedPref.getString("theme_mode", "");

        // Runs after the layout manager is attached, because the load ends by setting the adapter
        // on this RecyclerView.
        addGoalsToRecyclerView();

        mefabCreateGoal.setOnClickListener(this);
        // Offset 0 means the app bar is fully expanded, so the button is shown and extended; any
        // other offset only shrinks it to its icon if it is visible.
        mAppBarLayoutGoal.addOnOffsetChangedListener((AppBarLayout appBarLayout, int verticalOffset) -> {

            if (verticalOffset == 0) {
                mefabCreateGoal.show();
                mefabCreateGoal.extend();

            } else if (mefabCreateGoal.isShown()) {
                mefabCreateGoal.shrink();
            }

        });

        //Hide fab when scrolleing
        mRecyclerViewGoals.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a shrunk button is hidden during a fling; the offset listener shows it
                // again once the app bar is back at offset 0.
                if ((newState == RecyclerView.SCROLL_STATE_SETTLING) && !mefabCreateGoal.isExtended()) {
                    mefabCreateGoal.hide();
                }
            }
        });

        //AdMob
        AdView mAdView = mViewMain.findViewById(R.id.ad_view_goals_fragment);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return mViewMain;
    }

    /**
     * Reads all goals, converts each row through the formatting helpers, resets the pager hint
     * listener and installs a new adapter; every reload path calls this method.
     */
    private void addGoalsToRecyclerView() {
        dbHelper = new SleepyAlarmDbHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                "idGoal",
                "name",
                "hour",
                "repeats",
                "methodOff",
                "importance",
                "daysGoal",
                "startDate"
        };

        // No selection or grouping is given, so every goal row is returned, ordered by the hour
        // column descending.
        Cursor cursor = db.query(
                "goals",
                projection,
                null,
                null,
                null,
                null,
                "hour DESC"
        );

        int style;
        // Style 0 when the saved theme equals the first theme option; any other value gives style
        // 1.
        if (myAppTheme.equals(getResources().getStringArray(R.array.array_theme_mode)[0])) {
            style = 0;
        } else {
            style = 1;
        }

        myGoalAlarmArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // startDate and daysGoal are each read twice, once for the days text and once for the
            // percentage, so both values come from the same row.
            MyGoalAlarm myGoalAlarm = new MyGoalAlarm(
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("hour")),
                    getShortDaysFromRepeats(
                            cursor.getString(cursor.getColumnIndexOrThrow("repeats")),
                            cursor.getString(cursor.getColumnIndexOrThrow("hour"))
                    ),
                    cursor.getString(cursor.getColumnIndexOrThrow("methodOff")),
                    getStringDaysComplete(
                            cursor.getString(cursor.getColumnIndexOrThrow("startDate")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("daysGoal"))
                    ),
                    getStringImportance(
                            cursor.getInt(cursor.getColumnIndexOrThrow("importance"))
                    ),
                    getProgressGoal(
                            cursor.getString(cursor.getColumnIndexOrThrow("startDate")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("daysGoal"))
                    ),
                    style,
                    cursor.getInt(cursor.getColumnIndexOrThrow("idGoal"))
            );

            myGoalAlarmArrayList.add(myGoalAlarm);
        }
        // Cursor and helper are closed before the pager and adapter work, which only use the
        // in-memory list.
        cursor.close();
        dbHelper.close();


        //FeatureDiscovery
        ViewPager viewPager = getActivity().findViewById(R.id.view_pager);
        // The listener of an earlier load is replaced, so the hint shows once.
        viewPager.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                // The hint fires only when the last load found no goals and the pager settles on
                // page 1.
                if (myGoalAlarmArrayList.size() == 0 && position == 1) {
                    showFeatureDiscoveryGoal(mefabCreateGoal);
                }
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);

        // The fragment is passed along with the list, so the adapter can call back into it.
        MyGoalAdapter mAdapter = new MyGoalAdapter(myGoalAlarmArrayList, this);
        mRecyclerViewGoals.setAdapter(mAdapter);
    }

    /**
     * Tapping the highlighted target opens InsertGoalActivity, the same screen the create button
     * opens.
     */
    private void showFeatureDiscoveryGoal(View view) {
        TapTargetView.showFor(getActivity(),
                TapTarget.forView(
                        view,
                        getResources().getString(R.string.create_your_first_goal)
                )
                        .transparentTarget(false)
                        .tintTarget(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        Intent intent = new Intent(getActivity(), InsertGoalActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Splits the repeats text on "-" and keeps the first two letters of each trimmed part, joined
     * with ", ", so "Monday - Wednesday" gives "Mo, We". When the result is exactly "No", it
     * instead returns a sentence with the hours and minutes from now until the alarm time.
     */
    private String getShortDaysFromRepeats(String repeats, String alarmTime) {

        StringBuilder stringBuilder = new StringBuilder();
        String[] repeatsDays = repeats.split("-");

        for (int i = 0; i < repeatsDays.length; i++) {
            // Each part must have at least two characters after trimming for substring(0, 2).
            String shortText = repeatsDays[i].trim().substring(0, 2);
            if (i == repeatsDays.length - 1) {
                stringBuilder.append(shortText);
            } else {
                stringBuilder.append(shortText).append(", ");
            }
        }

        if (stringBuilder.toString().equals("No")) {
            Calendar calendar = Calendar.getInstance();

            int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
            int minutesNow = calendar.get(Calendar.MINUTE);

            // alarmTime is expected as hour and minute separated by a colon, both parsed as
            // integers.
            int hour = Integer.parseInt(alarmTime.split(":")[0]);
            int minute = Integer.parseInt(alarmTime.split(":")[1]);

            int hoursLess = hour - hourNow;
            int minutesLess = minute - minutesNow;
            int hourBorrow = 0;

            // Borrowing an hour for negative minutes: now 22:50 and alarm 23:10 give 1 hour and
            // -40 minutes, which become 0 hours and 20 minutes.
            if (minutesLess < 0) {
                minutesLess = 60 + minutesLess;
                hourBorrow = -1;
            }
            hoursLess += hourBorrow;


            return getResources().getString(R.string.will_sound_one)
                    + " " + hoursLess + " " +
                    getResources().getString(R.string.will_sound_two) + " " + minutesLess + " " +
                    getResources().getString(R.string.will_sound_three);
        } else {
            return stringBuilder.toString();
        }

    }

    /**
     * startDate is day/month/year separated by slashes. The elapsed whole days are capped at the
     * goal length and shown against it: started 3 days ago with a 30-day goal gives "3/30 days",
     * started 10 days ago with a 7-day goal gives "7/7 days".
     */
    private String getStringDaysComplete(String startDate, int endDays) {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the start keeps the current time of day and the
        // difference counts full 24-hour spans.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDate.split("/")[0]));
        // The stored month is 1-based while Calendar months start at 0, hence the minus one.
        calendar.set(Calendar.MONTH, Integer.parseInt(startDate.split("/")[1]) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(startDate.split("/")[2]));

        Date dateNow = Calendar.getInstance().getTime();
        Date dateBegin = calendar.getTime();

        // Whole elapsed days.
        long difference = (dateNow.getTime() - dateBegin.getTime()) / (1000 * 60 * 60 * 24);


        StringBuilder stringBuffer = new StringBuilder();

        if (difference > endDays) {
            stringBuffer.append(endDays);
        } else {
            stringBuffer.append(difference);
        }

        stringBuffer.append("/").append(endDays).append(" ").append(getResources().getString(R.string.days));

        return stringBuffer.toString();
    }

    /**
     * Uses the same elapsed-day count as getStringDaysComplete but without the cap, then
     * integer-divides: 3 of 30 days gives 300 / 30 = 10, and 45 of 30 days gives 150.
     */
    private int getProgressGoal(String startDate, int endDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDate.split("/")[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(startDate.split("/")[1]) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(startDate.split("/")[2]));

        Date dateNow = Calendar.getInstance().getTime();
        Date dateBegin = calendar.getTime();

        long difference = (dateNow.getTime() - dateBegin.getTime()) / (1000 * 60 * 60 * 24);

        return (int) (difference * 100) / endDays;


    }

    /**
     * Importance 0 maps to the urgent label and any other value to normal; the level is
     * upper-cased and placed after the importance label.
     */
    private String getStringImportance(int importance) {
        StringBuilder stringBuilder = new StringBuilder();
        String levelText;
        if (importance == 0) {
            levelText = getResources().getString(R.string.urgent_level).toUpperCase();
        } else {
            levelText = getResources().getString(R.string.normal_level).toUpperCase();
        }
        stringBuilder.append(getResources().getString(R.string.importance)).append(" ").append(levelText);

        return stringBuilder.toString();
    }

    @Override
    public void onClick(View view) {
        // Only the create-goal button is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.extended_fab_create_goal:
                Intent intent = new Intent(getActivity(), InsertGoalActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when the stored value is 22; writing 0 back afterwards makes each
        // such value trigger just one reload.
        int code = sharedPref.getInt("created_goal", 0);
        if (code == 22) {
            addGoalsToRecyclerView();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("created_goal", 0);
            editor.apply();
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
        // The host must implement the listener interface; any other context fails at attach time
        // with a RuntimeException.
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
    public void onChangeData(boolean action) {
        if (action) {
            addGoalsToRecyclerView();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
