package com.veldetra.sleepyalarm.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Fragments.VisualizerWeatherFragment;
import com.veldetra.sleepyalarm.Fragments.WeatherFragment;
import com.veldetra.sleepyalarm.Objects.MyCityObjectRecyclerView;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

/**
 * Lists the cities of the bundled city list that match the search as cards. Tapping a card opens
 * that city's weather view.
 */
public class MyCityWeatherAdapter extends RecyclerView.Adapter<MyCityWeatherAdapter.MyCityWeatherViewHolder> {
    private static final String TAG = "MyCityWeatherAdapter";

    //Inicializo la arraylists para poder incluir valores dentro de la clase
    ArrayList<MyCityObjectRecyclerView>cityObjectRecyclerViewArrayList;
    /**
     * Only one of mainContext and weatherFragment is set, depending on the constructor used. The
     * card click reads weatherFragment, so clicks need the WeatherFragment constructor.
     */
    Context  mainContext;
    WeatherFragment weatherFragment;

    //Costructor de la clase MyCityWeatherAdapter
    public MyCityWeatherAdapter(ArrayList<MyCityObjectRecyclerView>cityObjectRecyclerViewArrayList,WeatherFragment weatherFragment){
        this.cityObjectRecyclerViewArrayList=cityObjectRecyclerViewArrayList;
        this.weatherFragment=weatherFragment;

    }

    //Costructor con el contexto principal
    public MyCityWeatherAdapter(ArrayList<MyCityObjectRecyclerView>cityObjectRecyclerViewArrayList,Context mainContext){
        this.cityObjectRecyclerViewArrayList=cityObjectRecyclerViewArrayList;
        this.mainContext=mainContext;

    }

    //inicializamos los elementos que van a ir en cada una de las card para cada uno de los k
    // cards que se vayan mostrando en en el nuevo fragment
    public static class MyCityWeatherViewHolder extends RecyclerView.ViewHolder {

         TextView mTextViewNameCity;
         TextView mTextViewCountryCity;
         ImageView mImageViewIcon;
         MaterialCardView mCardViewMain;


        public MyCityWeatherViewHolder(View view){

            super(view);
            //teniendo en cuenta la vista actual
            mTextViewNameCity =view.findViewById(R.id.tv_card_name_city_weather);
            mTextViewCountryCity =view.findViewById(R.id.tv_card_country_city_weather);
            mImageViewIcon=view.findViewById(R.id.iv_card_city_weather);
            mCardViewMain=view.findViewById(R.id.card_view_city_weather);

        }
    }


    //Crea el ViewHolder con MyCityWeatherViewHolder y obtiene al vista card y la muestra
    @NonNull
    @Override
    public MyCityWeatherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_city_weather,parent,false);
        return new MyCityWeatherViewHolder(view);
    }

    //se toma la ciudad de la posicion correspondiente
    @Override
    public void onBindViewHolder(@NonNull MyCityWeatherViewHolder holder, int position) {
        final MyCityObjectRecyclerView myCityObjectRecyclerView=cityObjectRecyclerViewArrayList.get(position);
        holder.mTextViewNameCity.setText(myCityObjectRecyclerView.getNameCity());
        holder.mTextViewCountryCity.setText(myCityObjectRecyclerView.getNameCountry());
        holder.mCardViewMain.setOnClickListener(v -> {
            int cityId=myCityObjectRecyclerView.getIdCity();
            // A city id of 0 leaves the card inert, and no weather view opens.
            if (cityId !=0){

                Bundle bundle=new Bundle();
                bundle.putInt("key_id_city",cityId);
                // The title joins city and country with a comma and no space. For example, a city
                // "Lima" with country "PE" gives "Lima,PE".
                bundle.putString("key_name_city_weather",String.format("%s,%s"
                        ,myCityObjectRecyclerView.getNameCity(),myCityObjectRecyclerView.getCountryCity()));

                // Uses the fragment manager of the WeatherFragment given to the constructor, and
                // passes that fragment along with the bundle.
                VisualizerWeatherFragment.display(weatherFragment.getFragmentManager(),bundle,weatherFragment);
            }

        });

    }

    @Override
    public int getItemCount() {
        return cityObjectRecyclerViewArrayList.size();
    }
}
