package com.veldetra.sleepyalarm.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Objects.MyHolidayObject;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one card per holiday with its title, description, day number and short month name. The
 * cards have no click action.
 */
public class MyDateHolidayAdapter extends RecyclerView.Adapter<MyDateHolidayAdapter.ViewHolderDateHoliday> {

    //Inicializo las arraylists para poder incluir valores dentro de la clase
    ArrayList<MyHolidayObject> holidayObjectArrayList;
    Context mainContext;


    public MyDateHolidayAdapter(ArrayList<MyHolidayObject> holidayObjectArrayList, Context mainContext) {
        this.holidayObjectArrayList = holidayObjectArrayList;
        this.mainContext = mainContext;
    }

    //inicializamos los elementos que van a ir en cada una de las card para cada uno de los k
    // cards que se vayan mostrando en en el nuevo fragment
    public static class ViewHolderDateHoliday extends RecyclerView.ViewHolder {
        private TextView mTextViewTitleHoliday;
        private TextView mTextViewDescriptionHoliday;
        private TextView mTextViewNumberDayHoliday;
        private TextView mTextViewMonthHoliday;
        private MaterialCardView mCardViewMainHoliday;


        public ViewHolderDateHoliday(View view) {
            super(view);
            //teniendo el cuenta la vista actual
            mTextViewTitleHoliday = view.findViewById(R.id.tv_title_holiday_card_view_holidays);
            mTextViewDescriptionHoliday = view.findViewById(R.id.tv_description_holiday_card_view_holidays);
            mTextViewNumberDayHoliday = view.findViewById(R.id.tv_number_day_holiday_card_view_holidays);
            mTextViewMonthHoliday = view.findViewById(R.id.tv_month_holiday_card_view_holiday);
            mCardViewMainHoliday = view.findViewById(R.id.card_view_item_day_holiday);

        }
    }


    //Crea el ViewHolder con ViewHolderDateHoliday y obtiene al vista card y la muestra
    @NonNull
    @Override
    public MyDateHolidayAdapter.ViewHolderDateHoliday onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_holidays, parent, false);
        return new ViewHolderDateHoliday(view);
    }

    //se toma el día festivo de la posicion correspondiente
    @Override
    public void onBindViewHolder(@NonNull ViewHolderDateHoliday holder, int position) {
        final MyHolidayObject myHolidayObject = holidayObjectArrayList.get(position);

        //seteo los elementos del layout con los datos obtenidos y guardados dentro del objeto "holidayObject"
        holder.mTextViewTitleHoliday.setText(myHolidayObject.getTitle());
        holder.mTextViewDescriptionHoliday.setText(myHolidayObject.getDescription());
        // The day is printed as is, with no leading zero. For example, 5 shows "5".
        holder.mTextViewNumberDayHoliday.setText(String.format("%d", myHolidayObject.getDay()));
        holder.mTextViewMonthHoliday.setText(getFormatMonthHoliday(myHolidayObject.getMonth()));

    }

    @Override
    public int getItemCount() {
        return holidayObjectArrayList.size();
    }

    //Método que devuelve en formato sting el nombre de ese mes
    private String getFormatMonthHoliday(int month) {
        // Se crea el formato teniendo en cuenta el mes recibido (1-12); se fija el día 1 para
        // que el mes no se desborde al siguiente
        Calendar calendar = Calendar.getInstance();
        // Example: on 31 January, setting month 2 directly would ask for 31 February. That date
        // rolls into March and would print the wrong month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months start at 0, so holiday month 1 becomes 0 and month 12 becomes 11.
        calendar.set(Calendar.MONTH, month - 1);
        // MMM gives the abbreviated month name in the device's default locale, for example "Mar"
        // in English. The current year and day do not change the result.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM");
        return simpleDateFormat.format(calendar.getTime());
    }
}
