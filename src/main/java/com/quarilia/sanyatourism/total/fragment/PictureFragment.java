/*
 * Shows one image full screen in a zoomable view, with a centred spinner until loading ends. The
 * image, named by the string passed in the arguments, is requested from the app in onViewCreated.
 * If the returned bitmap is over 2000 pixels on a side, it is decoded again from the local image
 * folder with a sample size chosen from the device heap limit. Taps on the image go to an optional
 * click listener.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.touch.PhotoView;
import com.quarilia.sanyatourism.happytour.touch.PhotoViewAttacher;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.DensityUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.total.imagedownloader.OnImageDownloadedReturn;
import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PictureFragment extends MyFragment implements PhotoViewAttacher.OnViewTapListener {
	
	/**
	 * Decoded copy of the local file, set by showBigbitmap and reused while it is not recycled.
	 */
	public Bitmap bigBitmap;
	private PhotoView imageView;
	private ProgressBar progressBar;
	private View.OnClickListener onClickListener;
	private String imgMD5;
	
	/**
	 * Heap growth limit in megabytes, shared by all instances; 0 means not yet read, so a failed
	 * read is tried again on the next large image.
	 */
	private static int heapSize;
	
	public PictureFragment(){
	}

	/**
	 * The value also goes into the arguments bundle, so onViewCreated can read it back when the
	 * fragment was made with the no-argument constructor.
	 */
	public PictureFragment(String imgMD5){
		this.imgMD5 = imgMD5;
		Bundle args = new Bundle();
		args.putString("imgMD5", imgMD5);
		setArguments(args);
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        imageView = new PhotoView(container.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        relativeLayout.addView(imageView);
        // Taps are passed to onViewTap, which forwards them to onClickListener.
        imageView.setOnViewTapListener(this);

        progressBar = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams
                (DensityUtil.dip2px(48), DensityUtil.dip2px(48));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams2);
        relativeLayout.addView(progressBar);
		
		return relativeLayout;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		imgMD5 = getArguments().getString("imgMD5");
		
		MyApp.getInstance().loadBigImage(imgMD5, imageView, new OnImageDownloadedReturn() {
			@Override
			public void onSuccess(final Bitmap bmp, Object o, ImageView imageView, boolean isFromLocal) {
				// The callback may arrive after the fragment has left its activity; the result is
				// then dropped.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            PictureFragment.this.imageView.setImageBitmap(bmp);
                            // A result larger than 2000 pixels on either side is replaced by a
                            // sampled decode, which falls back to the first bitmap when decoding
                            // fails.
                            if(bmp != null && (bmp.getWidth() > 2000 || bmp.getHeight() > 2000)){
								showBigbitmap();
								if(bigBitmap !=null && !bigBitmap.isRecycled()){
                                    PictureFragment.this.imageView.setImageBitmap(bigBitmap);
								}
							}
                            progressBar.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			public void onFailed() {
                imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		if(onClickListener != null){
			onClickListener.onClick(view);
		}

	}

	/**
	 * Runs on the UI thread and reads the file there.
	 */
	private void showBigbitmap() {

		// Read the heap growth limit once to choose the sample size for large images
		if(heapSize == 0){
			String pinfo = "cat /system/build.prop";
			try {
				Process pr = Runtime.getRuntime().exec(pinfo);
				String da = ConnectServerObject.readInputStream(pr.getInputStream());
				// The value follows the 26-character key; for "dalvik.vm.heapgrowthlimit=192m" the
				// text up to the newline is "192m", giving 192.
				int index = da.indexOf("dalvik.vm.heapgrowthlimit=");
				String nData = da.substring(index + 26, da.indexOf("\n", index));
                heapSize = DataLoad.getIntVal(nData.replace("m", ""));
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		if (bigBitmap == null || bigBitmap.isRecycled()){
			File file = new File(DefinitionAdv.AUDIOTOUR_PATH + "/image" + "/" + imgMD5);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				// A limit of 256 or more keeps full size, below 128 uses 3, otherwise 2; with 192,
				// a 4000x3000 file decodes to 2000x1500.
				options.inSampleSize = 2;
				if (heapSize >= 256){
					options.inSampleSize = 1;
				}
				else if(heapSize < 128){
					options.inSampleSize = 3;
				}
				// Returns null if the file cannot be decoded, leaving the first bitmap in place.
				bigBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
