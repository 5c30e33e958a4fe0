package com.veldetra.sleepyalarm.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Objects.MyCountryHoliday;
import com.veldetra.sleepyalarm.Preferences.HolidaysFragmentPreference;
import com.veldetra.sleepyalarm.Preferences.ListHolidaysFragment;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

/**
 * Lists countries as cards. Tapping one opens ListHolidaysFragment for that country inside
 * frame_layout_holidays.
 */
public class MyCountryHolidayAdapter extends RecyclerView.Adapter<MyCountryHolidayAdapter.MyRecyclerViewHolderHoliday> {


    //Inicializo la arraylists para poder incluir valores dentro de la clase
    ArrayList<MyCountryHoliday> countryHolidayArrayList;
    /**
     * mainContext must be an AppCompatActivity. The click casts it to reach the support fragment
     * manager, so any other Context throws ClassCastException.
     */
    Context mainContext;
    HolidaysFragmentPreference contextFragment;

    //costructor de la clase MyCountryHolidayAdapter
    public MyCountryHolidayAdapter(ArrayList<MyCountryHoliday> countryHolidayArrayList,Context mainContext){
        this.countryHolidayArrayList=countryHolidayArrayList;
        this.mainContext=mainContext;
    }

    //inicializamos los elementos que van a ir en cada una de las card para cada uno de los k
    // cards que se vayan mostrando en en el nuevo fragment
    public static class MyRecyclerViewHolderHoliday extends RecyclerView.ViewHolder {

         TextView mTextViewCountry;
         MaterialCardView mCardViewMain;


        public MyRecyclerViewHolderHoliday(View view){

            super(view);
            //teniendo en cuenta la vista actual
            mTextViewCountry=view.findViewById(R.id.itv_name_country_card_holidays);
            mCardViewMain=view.findViewById(R.id.card_view_country_holiday);

        }
    }


    //Crea el ViewHolder con  MyRecyclerViewHolderHoliday y obtiene al vista card y la muestra
    @NonNull
    @Override
    public MyRecyclerViewHolderHoliday onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_country_holidays,parent,false);
        return new MyRecyclerViewHolderHoliday(view);
    }

    //se toma el país de la posicion correspondiente
    @Override
    public void onBindViewHolder(@NonNull MyCountryHolidayAdapter.MyRecyclerViewHolderHoliday holder, int position) {
        final MyCountryHoliday myCountryHoliday=countryHolidayArrayList.get(position);
        // The country code is lowercased before it is passed on, so "ES" becomes "es". The display
        // name travels separately under name_country_bundle.
        final String codeCountry=myCountryHoliday.getCodeCountry().toLowerCase();
        final String nameCountry=myCountryHoliday.getNameCountry();

        holder.mTextViewCountry.setText(myCountryHoliday.getNameCountry());
        holder.mCardViewMain.setOnClickListener(v -> {
                //mandar el país seleccionado al ListHolidaysFragment
                Bundle bundle = new Bundle();
                bundle.putString("country_bundle", codeCountry);
                bundle.putString("name_country_bundle", nameCountry);

                Fragment fragment = new ListHolidaysFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = ((AppCompatActivity) mainContext).getSupportFragmentManager().beginTransaction();
                // replace, not add, so the country list leaves the container while the holiday
                // list is shown.
                transaction.replace(R.id.frame_layout_holidays, fragment);
                // Kept on the back stack so Back returns to the country list.
                transaction.addToBackStack(null);
                transaction.commit();


        });


    }

    @Override
    public int getItemCount() {
        return countryHolidayArrayList.size();
    }


}
