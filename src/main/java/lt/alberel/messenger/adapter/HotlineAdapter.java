package lt.alberel.messenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selvevik.pxm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lt.alberel.messenger.model.HotlineModel;
import lt.alberel.messenger.widget.SmiledTextView;

/**
 * Hotline posts showing name, post date, message and avatar. Downloaded bitmaps are kept on their
 * model so they are fetched once.
 */
public class HotlineAdapter  extends ArrayAdapter<HotlineModel> {

    private Activity context;
    private List<HotlineModel> models;

    public HotlineAdapter(Activity context, List<HotlineModel> models) {
        super(context, R.layout.hotline_item_list, models);

        this.context = context;
        this.models = models;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, and the recycled view is ignored.
        View rowView = inflater.inflate(R.layout.hotline_item_list,null,true);

        // The row is filled only while the list has entries. Otherwise the bare layout is
        // returned.
        if(models.size() > 0){
            HotlineModel model = models.get(position);

            SmiledTextView name = (SmiledTextView) rowView.findViewById(R.id.name);
            SmiledTextView posted = (SmiledTextView) rowView.findViewById(R.id.posted);
            SmiledTextView message = (SmiledTextView) rowView.findViewById(R.id.message);
            ImageView avatar = (ImageView) rowView.findViewById(R.id.ivAvatar);


            // A missing name arrives as the text "null", in any case, and the phone number is
            // shown instead.
            if(model.getName().equalsIgnoreCase("null")){
                name.setText(model.getPhone());
            }else{
                name.setText(model.getName());
            }

            String strDate = model.getPostDate();
            // Input is "yyyy-MM-dd hh:mm:ss" and output is "dd.MM.yyyy". On a parse failure, the
            // posted field keeps its layout text.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = new Date();
            try {
                date = formatter.parse(strDate);
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy");
                posted.setText(dayFormat.format(date));
            }catch (ParseException p){
                p.printStackTrace();
            }

            message.setText(model.getMessage());
            // The placeholder shows until the cached or downloaded bitmap replaces it.
            avatar.setImageResource(R.drawable.ic_no_avatar);

            // reuse the cached bitmap, otherwise load it and cache it on the model
            if(model.getBmp() != null){
                avatar.setImageBitmap(model.getBmp());
            }else {
                loadImage(context, model.getPhoto(), avatar, position);
            }

        }

        return rowView;
    }

    private void loadImage(Context c,String url,final ImageView img, final int iteratorPos) {
        // Glide caches both the source and the transformed image on disk. The result is stored on
        // the model at iteratorPos, so later rows for it skip the download.
        Glide.with(c).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                img.setImageBitmap(resource);
                models.get(iteratorPos).setBmp(resource);
            }
        });
    }



}
