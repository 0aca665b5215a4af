/*
 * Base fragment with shared helpers for its subclasses: a context that prefers an explicitly set
 * activity, screen size lookups, a title holder, and saving or reading one serialized object per
 * file in the application cache directory. Both file helpers swallow I/O errors, so failures show
 * up only as a null read or an unwritten file.
 */
package com.quarilia.sanyatourism.total.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.sanyatourism.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MyFragment extends Fragment {
    
    public Activity activity;
    private DisplayMetrics metric = new DisplayMetrics();
    
    
    @Override
    public Context getContext() {
        // A set activity field takes precedence over the attached context, so callers can get a
        // context even before the fragment is attached.
        if(activity != null){
            return activity;
        }
        return super.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default content is an empty view; subclasses replace it with their own layout.
        return new View(container.getContext());
    }
    
    public int screenWidth(){
        // The same DisplayMetrics instance is refilled on each call, and getActivity() must be
        // non-null, so this works only while the fragment is attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);  
        return metric.widthPixels;  
    }
    
    public int screenHeight(){
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }


    private String title; 

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    public Object getObject(String fileName) {

        // fileName is a plain name inside the cache directory; the same name must be used with
        // saveObject.
        String path = MyApp.getInstance().getCachePath()+"/"+fileName;

        File file = new File(path);
        Object obj = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            ois.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
        }

        // Null when the file is missing, unreadable or holds a class that cannot be loaded, as
        // well as when null was saved.
        return obj;

    }


    /**
     * The object must be Serializable; a failure to write is ignored and leaves no file or a
     * partial one.
     */
    public void saveObject(Object o, String fileName) {
        String path = MyApp.getInstance().getCachePath()+"/"+fileName;
        File file = new File(path);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(o);
            oos.flush();
            oos.close();
            fos.close();

        } catch (IOException e) {

        }

    }

}
