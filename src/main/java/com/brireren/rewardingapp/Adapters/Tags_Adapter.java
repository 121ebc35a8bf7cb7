/*
 * RecyclerView adapter that shows a list of Tags as rows with a name and a checkbox. The checked
 * state is kept on each Tags object and copied back to the checkbox on every bind, so it survives
 * holder reuse. Tapping either the row or the checkbox flips the state, and the two views are kept
 * equal.
 */
package com.brireren.rewardingapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Tags;

import java.util.List;

public class Tags_Adapter extends RecyclerView.Adapter<Tags_Adapter.MyViewHolder>{

    List<Tags> values;
    Context context;

    public Tags_Adapter(List<Tags> values, Context context) {
        this.values = values;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView tag_name;
        CheckBox check;





        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            view=itemView;
            tag_name=itemView.findViewById(R.id.tag_name);
            check=itemView.findViewById(R.id.check_item);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.keyworrds_cardholder,parent,false);
        return new MyViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Tags tag= values.get(position);

        holder.tag_name.setText(tag.getTagName());
        // Holders are reused, so the checkbox is always reset from the model rather than trusting
        // its previous state.
        holder.check.setChecked(tag.checked);
        // A tap on the row outside the checkbox flips the model and the box together.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.check.isChecked()){
                    tag.setChecked(false);
                    holder.check.setChecked(false);
                }else {
                    holder.check.setChecked(true);
                    tag.setChecked(true);
                }

            }
        });
        // The checkbox consumes its own taps, so they reach this listener rather than the row's.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the checkbox has already toggled itself; mirror its new state
                if (!holder.check.isChecked()){
                    tag.setChecked(false);
                    holder.check.setChecked(false);

                }else {
                    holder.check.setChecked(true);
                    tag.setChecked(true);

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per tag in the list.
        return values.size();
    }
}
