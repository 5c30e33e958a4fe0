/*
 * Shows goal alarms as cards in a RecyclerView, filling each card from the MyGoalAlarm at its
 * position in the list given to the constructor. Every bind hides the card's details panel and
 * shows one of two arrow icons, chosen by the goal's theme. A tap on the shown arrow toggles the
 * panel and turns the arrow with a short rotation. A tap on the card puts the goal's idGoal in a
 * Bundle and hands it, with the owning GoalsFragment, to VisualizerAlarm.display.
 */
package com.veldetra.sleepyalarm.Adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetra.sleepyalarm.Fragments.GoalsFragment;
import com.veldetra.sleepyalarm.Fragments.VisualizerAlarm;
import com.veldetra.sleepyalarm.Objects.ClassFormatTime;
import com.veldetra.sleepyalarm.Objects.MyGoalAlarm;
import com.veldetra.sleepyalarm.R;

import java.util.ArrayList;

public class MyGoalAdapter extends RecyclerView.Adapter<MyGoalAdapter.MyGoalViewHolder> {

    ArrayList<MyGoalAlarm> myGoalAlarms;
    /**
     * The owning fragment, used only when a card is tapped: it supplies the fragment manager and
     * is passed on to VisualizerAlarm.display.
     */
    GoalsFragment context;

    public MyGoalAdapter(ArrayList<MyGoalAlarm> myGoalAlarms, GoalsFragment context) {
        this.myGoalAlarms = myGoalAlarms;
        this.context = context;
    }

    @NonNull
    @Override
    public MyGoalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the card to the parent itself; the
        // parent is still passed so the card's layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_goal, parent, false);

        return new MyGoalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyGoalViewHolder holder, int position) {

        // Final so the click listeners below capture the goal bound at this moment; a later rebind
        // to another position sets new listeners.
        final MyGoalAlarm myGoalAlarm = myGoalAlarms.get(position);
        int theme = myGoalAlarm.getTheme();
        holder.mTvNameGoal.setText(myGoalAlarm.getName());
        holder.mTvHourGoal.setText(new ClassFormatTime(myGoalAlarm.getHour()).format());
        holder.mTvGoalRepeat.setText(myGoalAlarm.getRepeats());
        holder.mProgressBarGoal.setProgress(myGoalAlarm.getProgressGoal());
        holder.mTvDaysComplete.setText(myGoalAlarm.getDaysComplete());
        holder.mTvMethodGoal.setText(myGoalAlarm.getMethodOff());
        holder.mTvImportanceGoal.setText(myGoalAlarm.getImportance());

        // Holders are recycled, so every bind starts collapsed, its arrow unturned. Otherwise a
        // reused card could keep the previous item's expanded details or turned arrow.
        holder.mLayoutMoreDetailsGoal.setVisibility(View.GONE);
        // Clearing matters because rotateImageView sets fillAfter, which keeps a finished rotation
        // applied to the view until its animation is cleared.
        holder.mIvIconDownGoalBlack.clearAnimation();
        holder.mIvIconDownGoalLight.clearAnimation();
        // Theme 0 shows the black arrow and any other value shows the light one, so only one of
        // the two arrow listeners below can be reached on a card.
        if (theme == 0) {
            holder.mIvIconDownGoalLight.setVisibility(View.GONE);
            holder.mIvIconDownGoalBlack.setVisibility(View.VISIBLE);
        } else {
            holder.mIvIconDownGoalLight.setVisibility(View.VISIBLE);
            holder.mIvIconDownGoalBlack.setVisibility(View.GONE);
        }

        // Open or closed is read from the panel's visibility rather than stored. Opening turns the
        // arrow from 0 to 180 degrees; closing turns it from 180 to 360, which looks the same as
        // 0, so the arrow points back down.
        holder.mIvIconDownGoalBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.mLayoutMoreDetailsGoal.getVisibility() == View.GONE) {
                    holder.mLayoutMoreDetailsGoal.setVisibility(View.VISIBLE);
                    rotateImageView(holder.mIvIconDownGoalBlack, 180, 0);
                } else {
                    rotateImageView(holder.mIvIconDownGoalBlack, 360, 180);
                    holder.mLayoutMoreDetailsGoal.setVisibility(View.GONE);
                }
            }
        });
        // Same toggle for the light arrow; both arrows drive the same panel.
        holder.mIvIconDownGoalLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.mLayoutMoreDetailsGoal.getVisibility() == View.GONE) {
                    holder.mLayoutMoreDetailsGoal.setVisibility(View.VISIBLE);
                    rotateImageView(holder.mIvIconDownGoalLight, 180, 0);
                } else {
                    rotateImageView(holder.mIvIconDownGoalLight, 360, 180);
                    holder.mLayoutMoreDetailsGoal.setVisibility(View.GONE);
                }
            }
        });
        holder.mCardViewGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("idGoal", myGoalAlarm.getIdGoal());

                VisualizerAlarm.display(context.getFragmentManager(), bundle, context);
            }
        });
    }

    /**
     * Pivot is the view's centre (0.5 of its width and height). The rotation runs 250 ms and, with
     * fillAfter, keeps its end angle after finishing, which is what leaves the arrow flipped while
     * the panel is open.
     */
    private void rotateImageView(View view, int degree, int previousDegree) {
        final RotateAnimation rotateAnim = new RotateAnimation(previousDegree, degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(250);
        rotateAnim.setFillAfter(true);
        view.startAnimation(rotateAnim);
    }


    @Override
    public int getItemCount() {
        return myGoalAlarms.size();
    }

    /**
     * Static nested class, so holders keep no reference to the adapter; each looks its views up
     * once when its card is inflated, and every bind reuses them.
     */
    public static class MyGoalViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvNameGoal, mTvHourGoal, mTvGoalRepeat, mTvDaysComplete,
                mTvMethodGoal, mTvImportanceGoal;
        private ImageView mIvIconDownGoalLight, mIvIconDownGoalBlack;
        private ProgressBar mProgressBarGoal;
        private LinearLayout mLayoutMoreDetailsGoal;
        private CardView mCardViewGoal;


        public MyGoalViewHolder(View view) {
            super(view);

            //findViewById
            mTvNameGoal = view.findViewById(R.id.tv_card_goal_name);
            mTvHourGoal = view.findViewById(R.id.tv_goal_hour_card);
            mTvGoalRepeat = view.findViewById(R.id.tv_card_goal_repeats);
            mProgressBarGoal = view.findViewById(R.id.progress_bar_card_days);
            mTvDaysComplete = view.findViewById(R.id.tv_number_days_complete_card);
            mIvIconDownGoalBlack = view.findViewById(R.id.iv_card_goal_down_black);
            mIvIconDownGoalLight = view.findViewById(R.id.iv_card_goal_down_light);
            mTvMethodGoal = view.findViewById(R.id.tv_card_goal_method_off);
            mTvImportanceGoal = view.findViewById(R.id.tv_card_goal_importance);
            mLayoutMoreDetailsGoal = view.findViewById(R.id.lin_layout_card_goal_other);
            mCardViewGoal = view.findViewById(R.id.card_view_goal);

        }
    }
}
