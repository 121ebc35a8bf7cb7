/*
 * RecyclerView adapter that binds a list of Store_Compaign_values to campaign cards. Each item's
 * type picks the card title, whether the time and play views show, and the image. "channel" and
 * "video" items load a YouTube thumbnail built from the video url; "Web" and "Download" items load
 * bundled drawables. Type matching is case-sensitive, and an item with any other type keeps
 * whatever visibility, title and image a previous bind left on the reused holder.
 */
package com.brireren.rewardingapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brireren.rewardingapp.R;
import com.brireren.rewardingapp.Values.Store_Compaign_values;

import java.util.List;

public class Compaign_Adapter extends RecyclerView.Adapter<Compaign_Adapter.MyViewHolder>{

    /**
     * Held by reference; getItemCount reads its current size, so callers must notify the adapter
     * after changing it.
     */
    List<Store_Compaign_values> values;
    Context context;

    public Compaign_Adapter(List<Store_Compaign_values> values, Context context) {
        this.values = values;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image,play;
        TextView view,time,cost,title,timee;
        RelativeLayout rlt_card;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rlt_card=itemView.findViewById(R.id.rlt_card);
            play=itemView.findViewById(R.id.play_img);
            image=itemView.findViewById(R.id.image_video);
            view=itemView.findViewById(R.id.text_views);
            time=itemView.findViewById(R.id.text_time);
            timee=itemView.findViewById(R.id.timeeeee);
            cost=itemView.findViewById(R.id.text_total_cost);
            title=itemView.findViewById(R.id.video_title);

        }
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater= LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.compaign_design_cardholder,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Store_Compaign_values value= values.get(position);
        holder.view.setText(value.getViews());
        holder.time.setText(value.getMinutes());
        holder.cost.setText(value.getTotal_coins_cost());
        String thumbnail_url;
        // the id follows youtu.be/ in a short link and v= in a watch link

        if (value.type.equals("channel")){
            // Subscription campaigns have no watch time, so both time views are hidden while the
            // play icon stays visible.
            holder.time.setVisibility(View.GONE);
            holder.timee.setVisibility(View.GONE);
            holder.play.setVisibility(View.VISIBLE);
            holder.title.setText("Subscription Campaign");
            thumbnail_url="https://img.youtube.com/vi/"+value.getVideo_url().split("be/|v=")[1]+"/0.jpg";
            Glide.with(context).load(thumbnail_url).into(holder.image);

        }else  if (value.type.equals("video")){
            holder.time.setVisibility(View.VISIBLE);
            holder.timee.setVisibility(View.VISIBLE);
            holder.play.setVisibility(View.VISIBLE);
            holder.title.setText("Views Campaign");
            thumbnail_url="https://img.youtube.com/vi/"+value.getVideo_url().split("be/|v=")[1]+"/0.jpg";
            Glide.with(context).load(thumbnail_url).into(holder.image);

        }else  if (value.type.equals("Web")){
            holder.time.setVisibility(View.GONE);
            holder.timee.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.title.setText("Website Views Campaign");
            // Website campaigns show a bundled icon, with a second drawable displayed while it
            // loads.
            Glide.with(context).load(R.drawable.website_icon).placeholder(R.drawable.ic_web_logo).into(holder.image);

        }else  if (value.type.equals("Download")){
            holder.time.setVisibility(View.GONE);
            holder.timee.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.title.setText("Downloads Campaign");
            Glide.with(context).load(R.drawable.default_downloadlogo).placeholder(R.drawable.default_downloadlogo).into(holder.image);

        }
    }

    /**
     * One card per list element.
     */
    @Override
    public int getItemCount() {
        return values.size();
    }
}
