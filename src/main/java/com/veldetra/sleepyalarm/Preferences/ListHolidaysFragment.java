package com.veldetra.sleepyalarm.Preferences;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.veldetra.sleepyalarm.Adapters.MyDateHolidayAdapter;
import com.veldetra.sleepyalarm.Objects.MyHolidayObject;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment donde se mostrará la lista de días feriados según el país de residencia elegido
 * Lista: nombre día festivo, descripción y fecha
 */
public class ListHolidaysFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ListHolidaysFragment";
    private static final String API_KEY_CALENDARIFIC = "YOUR_CALENDARIFIC_API_KEY";
    /**
     * Stored in the app's internal files directory, one holiday per line as
     * title;description;month;day, e.g. "Año Nuevo;Primer día;1;1"; a '%', ';' or line break in
     * the title or description is written percent-escaped.
     */
    private static final String NAME_FILE_LIST_HOLIDAYS = "list_holidays_sleepy_alarm.csv";

    /**
     * System short animation time, used for both fade directions of the save button.
     */
    private int shortAnimationDuration;//variable para la animación de crossFade

    //Countries
    private String countryName;
    private String codeCountry;

    //Componentes UI
    private TextView mTextViewCountry;
    private RecyclerView mRecyclerViewHolidays;
    private ProgressBar mProgressBarHolidays;
    private ExtendedFloatingActionButton mExtFABSave;

    //Holidays
    private ArrayList<MyHolidayObject> arrayListHolidays;//Lista con los días feriados
    private RequestQueue requestQueue;//Cola de peticiones, stopped in onDestroy

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty defaults hold only when there are no arguments at all; if the bundle lacks a key,
        // getString gives null, which prints as "null" in the title and URL.
        countryName = "";
        codeCountry = "";
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        //ArrayList
        arrayListHolidays = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These keys must match the ones the caller puts in the arguments.
            codeCountry = bundle.getString("country_bundle");
            countryName = bundle.getString("name_country_bundle");
        }
    }//onCreate

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_holidays, container, false);

        //Componentes UI
        mTextViewCountry = view.findViewById(R.id.tv_country_name_list_holidays);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewHolidays = view.findViewById(R.id.recycler_view_list_holidays);
        mRecyclerViewHolidays.setLayoutManager(layoutManager);
        mProgressBarHolidays = view.findViewById(R.id.progress_bar_list_holidays);
        mExtFABSave = view.findViewById(R.id.extended_fab_save_list_holidays);

        // Loading state until the request answers; the save button stays hidden until data is
        // shown.
        mProgressBarHolidays.setVisibility(View.VISIBLE);
        mRecyclerViewHolidays.setVisibility(View.GONE);
        mExtFABSave.setVisibility(View.GONE);

        // The resource text becomes part of the format pattern, so a '%' in it would be read as a
        // specifier; e.g. countryName "Peru" gives the text, a newline, then " Peru".
        mTextViewCountry.setText(String.format(getResources().getString(R.string.in_country) + "\n %s", countryName));

        //OnScrollListener
        onScrollChangeListener();
        //OnClick
        mExtFABSave.setOnClickListener(this);

        return view;
    }//onCreateView

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extended_fab_save_list_holidays:

                //LoadingDialog
                MaterialAlertDialogBuilder materialAlertDialogBuilder =
                        new MaterialAlertDialogBuilder(getActivity());
                AlertDialog loadingDialog = materialAlertDialogBuilder.show();

                //Instance File
                File holiday_file = new File(getActivity().getFilesDir(), NAME_FILE_LIST_HOLIDAYS);
                //Check if file exits
                if (holiday_file.exists()) //Delete file
                    holiday_file.delete();
                else //new instance
                    holiday_file = new File(getActivity().getFilesDir(), NAME_FILE_LIST_HOLIDAYS);

                // The file is written and then read back, so the list shown afterwards comes from
                // the file, not from memory; an IOException in either step is only printed and the
                // UI stays as it was.
                try {
                    //Storage data in file
                    saveHolidaysInFile(holiday_file);
                    //Ahora leemos el fichero
                    readHolidaysOfFileSaved(holiday_file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
                break;
            default:
                break;
        }//switch
    }//onClick

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, so the list is cleared first to avoid duplicating
        // entries on return; an adapter of an earlier start that still shows it is told.
        arrayListHolidays.clear();
        if (mRecyclerViewHolidays.getAdapter() != null) mRecyclerViewHolidays.getAdapter().notifyDataSetChanged();
        //Obtenemos datos del API
        getDataFromApiHolidays();
    }//onStart()

    @Override
    public void onDestroy() {
        super.onDestroy();
        arrayListHolidays.clear();
        if (requestQueue != null) requestQueue.stop();
    }//onDestroy

    /**
     * Get data from the API: https://calendarific.com/api/v2/holidays
     */
    private void getDataFromApiHolidays() {
        //Año actual
        final int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);
        //Cola de peticiones
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        //URL
        final String URL = String.format("%s/api/v2/holidays?api_key=%s&country=%s&year=%d",
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString("pref_holidays_base_url", "https://calendarific.com"),
                API_KEY_CALENDARIFIC, codeCountry, CURRENT_YEAR);
        // The year comes from the device clock at request time, so only the current calendar year
        // is fetched.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, response -> {

            try {

                //MetaJsonObject
                JSONObject metaJsonObject = response.getJSONObject("meta");
                // The API reports its own status in meta.code; anything but 200 is thrown as
                // JSONException to reuse the failure path.
                if (metaJsonObject.getInt("code") != 200)
                    throw new JSONException(String.format("Error code %s", metaJsonObject.toString()));
                //response object
                JSONObject responseJsonObject = response.getJSONObject("response");
                //HolidaysJsonArray
                JSONArray holidaysJsonArray = responseJsonObject.getJSONArray("holidays");
                // An empty holiday list is also treated as a failure, so the spinner stays instead
                // of an empty list appearing.
                if (holidaysJsonArray.length() == 0)
                    throw new JSONException(String.format("Error jsonArray: %s", metaJsonObject.toString()));

                //loop
                for (int i = 0; i < holidaysJsonArray.length(); i++) {

                    //JsonObject
                    JSONObject jsonObject = holidaysJsonArray.getJSONObject(i);
                    //Name:
                    String name = jsonObject.getString("name");
                    //Description
                    String description = jsonObject.getString("description");
                    //DateJsonObject
                    JSONObject dateJsonObject = jsonObject.getJSONObject("date");
                    //DateTimeJsonObject
                    JSONObject dateTimeJsonObject = dateJsonObject.getJSONObject("datetime");
                    //Month
                    int month = dateTimeJsonObject.getInt("month");
                    //Day
                    int day = dateTimeJsonObject.getInt("day");
                    // Only month and day are kept; the year is dropped.
                    MyHolidayObject myHolidayObject = new MyHolidayObject(name, description, month, day);
                    arrayListHolidays.add(myHolidayObject);
                }//for
                updateUIListHolidays(true);

            } catch (JSONException e) {
                // Entries added before the bad item stay in arrayListHolidays until the next
                // onStart clears them.
                e.printStackTrace();
                updateUIListHolidays(false);
            }//try catch
        }, error -> {
            error.printStackTrace();
            updateUIListHolidays(false);
        });
        requestQueue.add(objectRequest);
        requestQueue.start();
    }//getDataFromApiHolidays

    /**
     * Save holidays obtained in API to file
     */
    private void saveHolidaysInFile(File holidays_file) throws IOException {

        //Instance FileWriter & BufferWriter
        FileWriter fileWriter = new FileWriter(holidays_file);
        // FileWriter without append truncates, so each save replaces the previous content; a ';'
        // or line break inside a title or description is escaped so it adds no field or line.
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

        //loop list
        for (final MyHolidayObject holiday :
                arrayListHolidays) {
            //Write data
            bufferedWriter.write(String.format("%s;", escapeField(holiday.getTitle())));
            bufferedWriter.write(String.format("%s;", escapeField(holiday.getDescription())));
            bufferedWriter.write(String.format("%d;", holiday.getMonth()));
            // No trailing ';' on the last field, so each line splits into exactly four parts.
            bufferedWriter.write(String.format("%d", holiday.getDay()));
            //New row
            bufferedWriter.newLine();
        }//loop

        //Write all content of buffer to file
        bufferedWriter.close();
        Log.d(TAG, "saveHolidaysInFile: File wrote");
    }//saveHolidaysInFile

    /**
     * Percent-escapes what would end a field or a line; Uri.decode reads it back.
     */
    private static String escapeField(String text) {
        return text.replace("%", "%25").replace(";", "%3B").replace("\r", "%0D").replace("\n", "%0A");
    }//escapeField

    /**
     * Read holidays stored on file
     */
    private void readHolidaysOfFileSaved(File holidays_file) throws IOException {

        ArrayList<MyHolidayObject> arrayList = new ArrayList<>();
        FileReader fileReader = new FileReader(holidays_file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        String line;
        //Ahora lanzamos en bucle la lectura del fichero
        while ((line = bufferedReader.readLine()) != null) {

            //Extraemos los campos de cada línea guardada
            String[] holiday = line.split(";");
            // split(";") keeps inner empty fields, e.g. "Día;;5;1" gives ["Día", "", "5", "1"]; a
            // non-numeric month or day throws NumberFormatException, which onClick does not catch.
            MyHolidayObject holidayObject =
                    new MyHolidayObject(
                            Uri.decode(holiday[0]), Uri.decode(holiday[1]),
                            Integer.parseInt(holiday[2]), Integer.parseInt(holiday[3])
                    );
            arrayList.add(holidayObject);
        }//while

        //Close
        bufferedReader.close();
        fileReader.close();
        //Asignamos al adaptador
        MyDateHolidayAdapter myDateHolidayAdapter =
                new MyDateHolidayAdapter(arrayList, getActivity());
        // Scroll listeners are removed and the button hidden, so saving is offered once until the
        // view is recreated.
        mRecyclerViewHolidays.setAdapter(myDateHolidayAdapter);
        mRecyclerViewHolidays.clearOnScrollListeners();
        //Visibilidad
        mExtFABSave.setVisibility(View.GONE);
    }//readHolidaysOfFileSaved

    /**
     * @param isSuccess updateUI
     */
    private void updateUIListHolidays(final boolean isSuccess) {
        // Starts from the loading state; on failure the progress bar keeps spinning with the list
        // hidden and no error text.
        mProgressBarHolidays.setVisibility(View.VISIBLE);
        mRecyclerViewHolidays.setVisibility(View.GONE);
        mExtFABSave.setVisibility(View.GONE);
        if (isSuccess) {
            //Visibilidad
            mProgressBarHolidays.setVisibility(View.GONE);
            //Adaptador
            MyDateHolidayAdapter myDateHolidayAdapter = new MyDateHolidayAdapter(arrayListHolidays, getActivity());
            mRecyclerViewHolidays.setAdapter(myDateHolidayAdapter);
            //Visibilidad
            mRecyclerViewHolidays.setVisibility(View.VISIBLE);
            mExtFABSave.setVisibility(View.VISIBLE);
        }
    }//updateUIListHolidays

    private void onScrollChangeListener() {
        // Each scroll-state change fades the button in and each scrolled frame fades it out, so it
        // hides while the list moves and returns once scrolling stops.
        mRecyclerViewHolidays.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                crossFade(mExtFABSave, true);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //Animación para ocultar o mostrar; a layout pass also reports (0, 0), which is no movement
                if (dx != 0 || dy != 0) crossFade(mExtFABSave, false);
            }
        });
    }//onScrollChangeListener

    /**
     * Animación para ocultar o mostrar un componente del UI
     *
     * @param view     componente
     * @param show     true lo muestra, false lo oculta
     */
    private void crossFade(final ExtendedFloatingActionButton view, final boolean show) {
        // Made visible before fading in so the alpha change is seen; setListener(null) clears the
        // hide-on-end listener left by a fade-out, which would otherwise hide the button after
        // this fade.
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(1f)
                    .setDuration(shortAnimationDuration)
                    .setListener(null);
        } else {
            view.animate()
                    .alpha(0f)
                    .setDuration(shortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Set to GONE only when the fade ends so the fade-out stays visible.
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }//crossFade
}//ListHolidaysFragment
