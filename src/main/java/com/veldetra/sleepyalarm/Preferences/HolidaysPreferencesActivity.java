package com.veldetra.sleepyalarm.Preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldetra.sleepyalarm.R;

/**
 * Actividad donde el usuario podrá elegir si desea tener activo la opción de importar
 * los días feriados según el país de residencia
 *
 * @see HolidaysFragmentPreference Fragment donde el usuario puede buscar su país de residencia
 * @see ListHolidaysFragment Fragment donde el usuario podrá ver la lista de días feriados así
 *                           como también podrá guardarlos en fichero para trabajar e ellos
 */
public class HolidaysPreferencesActivity extends AppCompatActivity {

    private FrameLayout mLayoutFragments;
    private Switch mSwitchHolidays;
    private TextView mTextViewMessageInitHolidays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holidays_preferences);

        //Componentes UI
        mSwitchHolidays = findViewById(R.id.sw_activate_holidays);
        mTextViewMessageInitHolidays = findViewById(R.id.tv_message_holidays_activated);
        mLayoutFragments = findViewById(R.id.frame_layout_holidays);

        //init
        initComponents();
        //onCheckedChangeListener
        onCheckedChangeListener();
    }//onCreate

    /**
     * Resets to the message-only state first; the fragment is added only while the switch is on,
     * and the switch state at creation comes from the layout.
     */
    private void initComponents() {

        mTextViewMessageInitHolidays.setVisibility(View.VISIBLE);
        mLayoutFragments.setVisibility(View.GONE);
        if (mSwitchHolidays.isChecked()) {

            mTextViewMessageInitHolidays.setVisibility(View.GONE);
            mLayoutFragments.setVisibility(View.VISIBLE);

            //Fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            HolidaysFragmentPreference fragment = new HolidaysFragmentPreference();
            // replace, not add, so switching on repeatedly never stacks fragments; each time a
            // fresh search fragment replaces the previous one and its results.
            fragmentTransaction.replace(R.id.frame_layout_holidays, fragment);
            fragmentTransaction.commit();
        }
    }//initComponents

    private void onCheckedChangeListener() {

        // Switching off only hides the container and the fragment stays attached; switching on
        // rebuilds it through initComponents.
        mSwitchHolidays.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mTextViewMessageInitHolidays.setVisibility(View.VISIBLE);
            mLayoutFragments.setVisibility(View.GONE);
            if (isChecked) {
                initComponents();
            }
        });
    }//onCheckedChangeListener
}//HolidaysPreferencesActivity
