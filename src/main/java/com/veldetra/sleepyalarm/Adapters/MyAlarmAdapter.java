package com.veldetra.sleepyalarm.Adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Alarms.MyAlarmManager;
import com.veldetra.sleepyalarm.Database.SleepyAlarmDbHelper;
import com.veldetra.sleepyalarm.Fragments.AlarmsFragment;
import com.veldetra.sleepyalarm.Fragments.VisualizerAlarm;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.Objects.MyAlarm;
import com.veldetra.sleepyalarm.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

/*esta clase es el adapter que va a crear las card para los alarmas que se vayan creando y que el
 * usuario vaya asi visualizandolos
 *
 */

public class MyAlarmAdapter extends RecyclerView.Adapter<MyAlarmAdapter.MyAlarmViewHolder> {

    private static final String TAG = "MyAlarmAdapter";

    //inicializacion de la arraylist con las alarmas que se van incluyendo en la app
    ArrayList<MyAlarm>myAlarms;

    //contructor de le clase de MyAlarmAdapter
    public MyAlarmAdapter(ArrayList<MyAlarm>myAlarms,AlarmsFragment context){
        this.myAlarms=myAlarms;
        this.context=context;
    }

    //contexto del fragment para crear posteriormente los bundle con la informacion de las bases y
    //poder pasarlo en los dialogfragment y fragment
    AlarmsFragment context;

    //para cardview
    public static class MyAlarmViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewNameAlarm;
        private TextView mTextViewHour;
        private TextView mTextViewRepeats;
        private TextView mButtonImportance;
        private Switch mSwitchAlarm;
        private Chip mChipMethodOff;
        private MaterialCardView mCardView;
        private int mCardColor;


        public MyAlarmViewHolder(View view){

            super(view);
            mTextViewNameAlarm=view.findViewById(R.id.tv_name_alarm);
            mTextViewHour=view.findViewById(R.id.tv_hour_alarm);
            mTextViewRepeats=view.findViewById(R.id.tv_repeat_alarms);
            mButtonImportance=view.findViewById(R.id.tv_level_alarm_card);
            mSwitchAlarm=view.findViewById(R.id.sw_alarm);
            mChipMethodOff=view.findViewById(R.id.chip_methods_alarm);
            mCardView=view.findViewById(R.id.card_view_alarm);
            // The card's own colour, read before any bind grays it.
            mCardColor=mCardView.getCardBackgroundColor().getDefaultColor();
        }

    }

    @NonNull
    @Override
    public MyAlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_alarm,parent,false);
        return new MyAlarmViewHolder(view);
    }

    /**
     * Binds one stored alarm to its card, and wires the switch and card clicks to that alarm's
     * idAlarm.
     */
    @Override
    public void onBindViewHolder(@NonNull MyAlarmViewHolder holder, final int position) {
        final MyAlarm alarm=myAlarms.get(position);
        holder.mTextViewNameAlarm.setText(alarm.getName());

        //mostrar la hora seleccionada con formato
       holder.mTextViewHour.setText(new ClassFormatTime(alarm.getHour()).format());



        holder.mTextViewRepeats.setText(alarm.getRepeats());
        holder.mButtonImportance.setText(alarm.getImportance());
        holder.mChipMethodOff.setText(alarm.getMethodOff());

        // Se verifica el valor recibido de la alarma activa y se muestra en el switch si esta activa
        // la alarma
        holder.mSwitchAlarm.setChecked(transformIntegerToBoolean(alarm.getActive()));

        //pillamos el color por defecto de la carda para cambiar los colores al activarla/desactivarla
        final int defaultCardColor = holder.mCardColor;
        // A recycled card takes this alarm's colour: its own when active, gray when not.
        holder.mCardView.setCardBackgroundColor(holder.mSwitchAlarm.isChecked() ? defaultCardColor
                : context.getResources().getColor(R.color.divider_gray));

        //cuando se trula esl switch sedetecta el cambio y se cambia el estado de la alarma
        holder.mSwitchAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the switch has already toggled. An unchecked switch
                // means the user just turned the alarm off, so the card goes gray and 0 is stored.
                if (!holder.mSwitchAlarm.isChecked()){

                    holder.mCardView.setCardBackgroundColor(context.getResources().getColor(R.color.divider_gray));
                    holder.mCardView.setEnabled(true);

                    changeActiveAlarm(context, alarm.getIdAlarm(), 0);

                } else {
                    // Turned on: the card colour read at bind time comes back, and 1 is stored,
                    // which also reschedules the alarm.
                    holder.mCardView.setCardBackgroundColor(defaultCardColor);
                    holder.mCardView.setEnabled(true);
                    //activar alarma
                    changeActiveAlarm(context, alarm.getIdAlarm(), 1);

                }
            }
        });

        // Para detectar cuando se ha seleccionado una alarma de mostrar el resumen y poder editar
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Se envia la informacion al siguiente dialog fragment utilizando un bundle
                Bundle bundle = new Bundle();
                // Only the id goes into the bundle. No other alarm field is passed from the card.
                bundle.putInt("idAlarm", alarm.getIdAlarm());

                // Se muestra el siguiente fragment con el bundle, y el contexto del fragment
                // anterior para poder reemplazar fragments
                VisualizerAlarm.display(context.getFragmentManager(),bundle,context);

            }
        });



    }

    /**
     * Writes the new activeAlarm value for one idAlarm. When the value is non-zero, it also
     * reschedules from the stored row. It does nothing if no fragment is given.
     */
    private void changeActiveAlarm(AlarmsFragment context, int idAlarm, int activeAlarm) {
        // Se guarda en la base de datos si la alarma esta activa
        if (context == null) return;

        SleepyAlarmDbHelper dbHelper = new SleepyAlarmDbHelper(context.getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("activeAlarm", activeAlarm);

        String args[] = {String.valueOf(idAlarm)};

        if (db.update("alarms", cv, "idAlarm LIKE ?", args) > 0) {
            Log.d(TAG, "changeActiveAlarm: " + args[0]);
        }
        // The writable handle is closed before setAgainAlarm opens a readable one from the same
        // helper.
        db.close();

        // Se vuelve a programar la alarma
        if (activeAlarm != 0) {
            setAgainAlarm(dbHelper, idAlarm, context);
        }
        dbHelper.close();

    }

    /**
     * Rebuilds the alarm from its database row. It cancels what is scheduled for idAlarm, then
     * schedules it again with the row's values. It returns early without a helper or fragment.
     */
    private void setAgainAlarm(SleepyAlarmDbHelper dbHelper, int idAlarm, AlarmsFragment context) {
        if (dbHelper == null) return;

        if (context == null) return;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("alarms", new String[] {"idAlarm", "name", "hour", "repeats",
                        "methodOff", "importance", "music",
                        "numVolume", "vibration", "volumeIncrease", "activeAlarm"},
                "idAlarm LIKE ?",
                new String[] {String.valueOf(idAlarm)}, null, null, null);

        // idAlarm is put in first, so the values always carry it. If the query returns no row,
        // only idAlarm reaches MyAlarmManager.
        ContentValues cv = new ContentValues();
        cv.put("idAlarm", idAlarm);
        // idAlarm is expected to match one row. If several match, the last one read wins, because
        // each put overwrites the same key.
        while (c.moveToNext()) {

            cv.put("hour", c.getString(c.getColumnIndexOrThrow("hour")));

            cv.put("name", c.getString(c.getColumnIndexOrThrow("name")));

            cv.put("repeats", c.getString(c.getColumnIndexOrThrow("repeats")));

            cv.put("methodOff", c.getString(c.getColumnIndexOrThrow("methodOff")));

            cv.put("importance", c.getInt(c.getColumnIndexOrThrow("importance")));

            cv.put("music", c.getString(c.getColumnIndexOrThrow("music")));

            cv.put("numVolume", c.getInt(c.getColumnIndexOrThrow("numVolume")));

            cv.put("vibration", c.getInt(c.getColumnIndexOrThrow("vibration")));

            cv.put("volumeIncrease", c.getInt(c.getColumnIndexOrThrow("volumeIncrease")));

            cv.put("activeAlarm", c.getInt(c.getColumnIndexOrThrow("activeAlarm")));
        }

        MyAlarmManager myAlarmManager = new MyAlarmManager(context.getActivity(), idAlarm);

        // The existing schedule for this id is cancelled first. A new manager is then built with
        // the row's values and scheduled.
        myAlarmManager.cancelAlarm(idAlarm, 0);

        myAlarmManager = new MyAlarmManager(context.getActivity(), idAlarm, cv);

        myAlarmManager.setSleepyAlarmCompact();

        c.close();
        db.close();
        dbHelper.close();

    }


    @Override
    public int getItemCount() {
        return myAlarms.size();
    }

    private boolean transformIntegerToBoolean(int num){
        // Only 1 counts as active. A stored 0, or any other value such as 2, shows the switch off.
        return num == 1;
    }


}
