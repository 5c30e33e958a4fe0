package com.veldetra.sleepyalarm.Preferences;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.veldetra.sleepyalarm.Adapters.MyCountryHolidayAdapter;
import com.veldetra.sleepyalarm.Objects.MyCountryHoliday;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment donde el usuario buscará su país de residencia por su nombre,
 * obtiene los datos que se mostrarán haciendo una llamada al API "https://restcountries.eu/",
 * del cuál solo se necesita el nombre y el código del país (Dos caracteres)
 */
public class HolidaysFragmentPreference extends Fragment implements TextWatcher {

    private static final String TAG = "HolidaysFragment";

    private View mViewMain;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerViewCountry;
    private ImageView mImageViewMain;
    private TextView mTextViewNotResult;

    private TextInputEditText mTextInputNameCountry;

    /**
     * Made on the first search and stopped when the fragment is destroyed; each search cancels the
     * requests still pending for an earlier text, so only the latest text fills the list.
     */
    private RequestQueue requestQueue;//Cola de peticiones

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mViewMain = inflater.inflate(R.layout.fragment_holidays_preference, container, false);

        //Componentes UI
        mProgressBar = mViewMain.findViewById(R.id.progress_bar_holidays_list_country);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewCountry = mViewMain.findViewById(R.id.recycler_view_holidays_list_country);
        mRecyclerViewCountry.setLayoutManager(layoutManager);
        mImageViewMain = mViewMain.findViewById(R.id.iv_list_country);
        mTextInputNameCountry = mViewMain.findViewById(R.id.text_input_search_country_holidays);
        mTextViewNotResult = mViewMain.findViewById(R.id.tv_not_result_holidays_country);

        initComponents();
        //Listeners
        mTextInputNameCountry.addTextChangedListener(this);
        return mViewMain;
    }//onCreateView

    /**
     * Starting state before any search: only the image is shown.
     */
    private void initComponents() {

        mImageViewMain.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerViewCountry.setVisibility(View.GONE);
        mTextViewNotResult.setVisibility(View.GONE);
    }//initComponents

    /**
     * Obtenemos datos del país por su nombre
     */
    private void getCountryData(String nameCountry) {

        //Asignamos la cola
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        //URL
        String URL = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("pref_countries_base_url", "https://restcountries.eu") + "/rest/v2/name/" + Uri.encode(nameCountry);
        //Lista
        ArrayList<MyCountryHoliday> countryHolidayArrayList = new ArrayList<>();
        //Log
        Log.d(TAG, "getCountryData: " + URL);
        //Hacemos la petición
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, URL,
                null, new Response.Listener<JSONArray>() {

            // Volley delivers responses on the main thread, so the views below are updated
            // directly.
            @Override
            public void onResponse(JSONArray response) {

                try {

                    // An empty array still builds an empty adapter; the check after the visibility
                    // block then swaps the list for the no-result text.
                    int size = response.length();

                    for (int i = 0; i < size; i++) {

                        //Extraemos del jsonObject el nombre del país y el código
                        JSONObject jsonObject = response.getJSONObject(i);
                        //Nombre
                        String name = jsonObject.getString("name");
                        //Código
                        String alpha2Code = jsonObject.getString("alpha2Code");
                        // Only the name and the two-letter code are kept from each entry.
                        MyCountryHoliday myCountryHoliday = new MyCountryHoliday(name, alpha2Code);
                        countryHolidayArrayList.add(myCountryHoliday);
                    }
                    MyCountryHolidayAdapter myCountryHolidayAdapter =
                            new MyCountryHolidayAdapter(countryHolidayArrayList, getActivity());
                    mRecyclerViewCountry.setAdapter(myCountryHolidayAdapter);
                    mRecyclerViewCountry.setVisibility(View.VISIBLE);
                    mTextViewNotResult.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mImageViewMain.setVisibility(View.GONE);
                    // Must come after the general success visibility above so it overrides it for
                    // an empty result.
                    if (size <= 0) {
                        mRecyclerViewCountry.setVisibility(View.GONE);
                        mTextViewNotResult.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A missing "name" or "alpha2Code" in any one entry discards the whole result,
                    // not just that entry.
                    e.printStackTrace();
                    mImageViewMain.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerViewCountry.setVisibility(View.GONE);
                    mTextViewNotResult.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            // Any Volley error (no network, HTTP error status, unparsable body) shows the same
            // no-result text as an empty match.
            Log.e(TAG, "onErrorResponse: " + error.getMessage(), error);
            mImageViewMain.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mRecyclerViewCountry.setVisibility(View.GONE);
            mTextViewNotResult.setVisibility(View.VISIBLE);
        });

        request.setTag(TAG);
        requestQueue.cancelAll(TAG);
        requestQueue.add(request);
        requestQueue.start();

    }//getCountryData

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }//onDestroy

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs on every edit, so each keystroke starts a new request in place of the pending one;
        // the progress bar stays until a response or error hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mImageViewMain.setVisibility(View.GONE);
        mRecyclerViewCountry.setVisibility(View.GONE);
        // Trimmed before being escaped into the URL path, e.g. " united states " becomes
        // united%20states; an empty field still sends a request with an empty name.
        getCountryData(s.toString().trim());
    }//afterTextChanged
}//HolidaysFragmentPreference
