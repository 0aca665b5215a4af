/*
 * Shows up to six downloaded tours in a RecyclerView grid, each cell with a name, a rounded square
 * thumbnail and, when a location fix exists, the distance from the user. Binding looks up the full
 * tour record by id and type; when it is found it computes the distance and starts an asynchronous
 * thumbnail load whose callback crops, rounds and posts the image on the UI thread. When the
 * record is missing it only starts a data load, so the cell keeps the default image. Tapping a
 * cell opens DetailActivity for that entry of the same list the adapter binds from.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.data.TourDataTool;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.service.GeoCoordinate;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.total.DetailActivity;
import com.quarilia.sanyatourism.total.download.DownloadDataBaseObject;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Read both when binding and in each holder's click listener, so positions must index this
     * same list.
     */
    private List<DownloadDataBaseObject> dataSource;//数据集合
    private Context context;
    /**
     * Cell width in pixels; the cell height and the thumbnail size are derived from it in
     * onCreateViewHolder.
     */
    private int smallGridWidthAndHeight;//小格宽度和高度
    /**
     * Divisor of the thumbnail height that gives the corner radius; larger values give smaller
     * corners.
     */
    private int ratio;

    public DownloadAdapter(List<DownloadDataBaseObject> dataSource, Context context,int wh,int ratio) {
        this.dataSource = dataSource;
        this.context = context;
        this.smallGridWidthAndHeight = wh;
        this.ratio = ratio;
    }

    //    获得条目的数量
    @Override
    public int getItemCount() {
        if (dataSource == null) {
            return 0;
        }
        // At most six cells are shown even when the list is longer, so positions 6 and up are
        // never bound or clicked.
        if (dataSource.size() >= 6) {
            return 6;
        }
        return dataSource.size();

    }

    //    绑定对象   对View上的数据进行更改
    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {

        // Holders are recycled, so the distance text and image are cleared first; otherwise a cell
        // could keep the previous tour's distance or thumbnail until the new ones arrive.
        holder.textView_to.setText(null);
        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

        final DownloadDataBaseObject downloadDataBaseObject = dataSource.get(position);
        holder.textView.setText(downloadDataBaseObject.tour_name);
        // Returns null when the full tour data is not available locally, which selects the
        // data-load branch below.
        ITourData tourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id,downloadDataBaseObject.tour_type);

        if(tourData != null){
            GeoCoordinate currentLocationPoint = GlobalParam.getInstance().getLocationRough();
            // A latitude or longitude within 0.01 degrees of zero is treated as having no location
            // fix, and the distance line is then left empty.
            if(Math.abs(currentLocationPoint.getLatitude()) > 0.01 && Math.abs(currentLocationPoint.getLongitude()) > 0.01){
                double Lat = currentLocationPoint.getLatitude();
                double Lng = currentLocationPoint.getLongitude();
                double Lat2 = tourData.getTourLat();
                double Lng2 = tourData.getTourLng();
                float[] results = new float[1];
                // Location.distanceBetween writes the distance in metres into results[0]; it is
                // truncated to whole metres before formatting.
                Location.distanceBetween(Lat, Lng, Lat2, Lng2, results);
                int length = (int)results[0];
                SpannableStringBuilder ssb = null;
                if (length > -1) {
                    ssb = new SpannableStringBuilder();
                    ssb.append(OtherAppUtil.getLangStr("destance")+":");
                    // The label and the coloured distance are joined as one styled string, with
                    // only the distance part in the card-title colour.
                    String dis = OtherUtil.FormatDistanceNew(length, "1");
                    SpannableString spS = new SpannableString(dis);
                    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_card_title));
                    spS.setSpan(span, 0, spS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ssb.append(spS);
                }
                holder.textView_to.setText(ssb);
            }

            String imageMd5 = tourData.getThumbName();
            holder.imageView.setTag(imageMd5);
            // The callback may run off the UI thread, so the drawable is built there and only the
            // setImageDrawable call is posted to the UI thread.
            MyApp.getInstance().loadMidImageUnlimted(imageMd5, holder.imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bitmap, Object o, final ImageView iv, boolean isFromLocal) {

                    try {
                        final Bitmap squareBitmap = cropBitmapToSquare(bitmap);
                        final RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), squareBitmap);
                        // Integer division: a 300 px square with ratio 10 gives a 30 px radius. A
                        // ratio of 0 throws inside the try and the default image stays.
                        roundedBitmapDrawable.setCornerRadius(squareBitmap.getHeight() / ratio);
                        roundedBitmapDrawable.setAntiAlias(true);
                        // When the context is not an Activity the rounded drawable is built but
                        // never shown.
                        if (context instanceof Activity){
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv.setImageDrawable(roundedBitmapDrawable);
                                }
                            });
                        }

                    }catch (Exception e){

                    }
                }

                @Override
                public void onFailed() {

                }
            });



        }else{
            // No thumbnail or distance can be shown without the tour record, so a load for it is
            // started and the cell keeps its name and default image.
            DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
        }


    }

    //    创建Holder
    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_main_fragment_destination, parent, false);
        // Each cell is one grid width wide and 50 dp taller than wide, leaving room for the text
        // under the image.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                smallGridWidthAndHeight,
                smallGridWidthAndHeight + DensityUtil.dip2px(50)
        );
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        // The thumbnail is a square 8 dp smaller than the cell width; if 8 dp were 24 px, a 300 px
        // cell would get a 276 x 276 image.
        imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
        imageView.getLayoutParams().width = imageView.getLayoutParams().height;
        view.setLayoutParams(lp);

        TextView str_to_be_downloaded = (TextView) view.findViewById(R.id.str_to_be_downloaded);
        str_to_be_downloaded.setText(OtherAppUtil.getLangStr("str_to_be_downloaded"));
        return new DownloadViewHolder(view);

    }

    /**
     * Returns the centre square of the bitmap. For 400 x 300 the first crop takes x from 50,
     * giving 300 x 300, and the second crop starts at y 0. For 300 x 500 the first step is skipped
     * and the second crop takes y from 100, giving 300 x 300.
     */
    private Bitmap cropBitmapToSquare(Bitmap source) {
        Bitmap squareBmp;
        if (source.getWidth() >= source.getHeight()){

            squareBmp = Bitmap.createBitmap(
                    source,
                    source.getWidth()/2 - source.getHeight()/2,
                    0,
                    source.getHeight(),
                    source.getHeight()
            );

        }
        else{
            squareBmp = source;
        }

        squareBmp = Bitmap.createBitmap(
                squareBmp,
                0,
                squareBmp.getHeight()/2 - squareBmp.getWidth()/2,
                squareBmp.getWidth(),
                squareBmp.getWidth()
        );


        return squareBmp;


    }


    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView textView_to;//距离

        public DownloadViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageView);
            textView = (TextView)itemView.findViewById(R.id.textView);
            textView_to = (TextView) itemView.findViewById(R.id.textView_to);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects the current layout rather
                    // than the one at bind time.
                    final int position = getLayoutPosition();
                    DownloadDataBaseObject obj = dataSource.get(position);
                    // DetailActivity gets the tour id, type and name under the keys "id", "type"
                    // and "name".
                    Intent intent = new Intent(v.getContext(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", obj.tour_id);//景点id
                    bundle.putInt("type",obj.tour_type);//景点类型
                    bundle.putString("name",obj.tour_name);//景点名称
                    intent.putExtras(bundle);

                    v.getContext().startActivity(intent);


                }
            });
        }
    }
}
