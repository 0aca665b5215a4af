/*
 * Static helpers over the app's AssetManager, reached through MyApp.getInstance(). They copy an
 * asset to a file path, read text assets line by line (optionally through XMEnDecrypt), test
 * whether an asset exists by listing its parent folder, detect data.zip and audio.zip at the asset
 * root, and decode an asset image. Errors are caught and printed, so callers receive an empty
 * list, an empty string, false, 0 or null instead of an exception. checkAssetFileCopy uses
 * copyAssetFile to place marker images from img/ onto storage paths built by DefinitionAdv.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quarilia.sanyatourism.MyApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtil {
    /**
     * Copies only when strDesPath does not exist yet, so an existing file is never overwritten.
     * The asset is streamed in 1024-byte chunks. If the asset cannot be opened, the method returns
     * without creating the destination file.
     */
    public  static void copyAssetFile(String strAssetName,String strDesPath) {
        File file=new File(strDesPath);
        if(file.exists()==false) {
            InputStream auths = null;
            try {
                auths = MyApp.getInstance().getAssets().open(strAssetName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(auths==null)
                return;
            try {
                OutputStream outputStream = new FileOutputStream(new File(strDesPath));
                byte[] buff = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream, and the loop stops on any count that is not
                // positive.
                while ((len = auths.read(buff)) > 0) {
                    outputStream.write(buff, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                if (auths != null) {
                    auths.close();
                    auths = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list without opening anything when isAssetFileExist reports the asset
     * missing. With bNeedDecrypt, the raw stream is replaced by the result of
     * XMEnDecrypt.XMDecrypt before its lines are read.
     */
    public static List<String> readTxtArray(String strAssetName,boolean bNeedDecrypt){
        List<String> strList=new ArrayList<String>();

        if(isAssetFileExist(strAssetName)==false){
            return strList;
        }

        try{
            InputStream inputStream=MyApp.getInstance().getAssets().open(strAssetName);
            if(bNeedDecrypt) {
                inputStream = XMEnDecrypt.XMDecrypt(inputStream);
            }
            strList=readTxtArray(inputStream);

        }catch (Exception e){
            e.printStackTrace();
        }
        return strList;
    }

    /**
     * Same as the two-argument form, but reads the asset without decryption.
     */
    public static List<String> readTxtArray(String strAssetName){

        return readTxtArray(strAssetName,false);
    }

    /**
     * Each line becomes one list element without its line terminator, decoded with the platform
     * default charset because no charset is given. A null stream yields an empty list. The reader
     * and the stream are closed after the last line.
     */
    public static List<String> readTxtArray(InputStream inputStream){
        List<String> strList=new ArrayList<String>();

        try {
            if (inputStream != null) {
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                while ((line = buffreader.readLine()) != null) {
                    strList.add(line);
                }
                buffreader.close();
                inputreader.close();
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return strList;
    }

    /**
     * Joins all lines with no separator, so an asset holding "a", a newline, then "b" returns
     * "ab". A missing asset makes open throw, and the method returns "".
     */
    public static String getFromAssets(String fileName){
        String Result = "";
        try {
            InputStream inputStream=  MyApp.getInstance().getAssets().open(fileName);
            if (inputStream != null) {
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                while ((line = buffreader.readLine()) != null) {
                    // String concatenation in the loop copies the text gathered so far on every
                    // line.
                    Result += line;
                }
                buffreader.close();
                inputreader.close();
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    /**
     * For each of six marker names, copies asset img/<name> to
     * DefinitionAdv.getSpotCoodDefPath(name) when that file is absent. copyAssetFile repeats the
     * same existence check.
     */
    static public void  checkAssetFileCopy(){
        String strPath="";
        strPath=DefinitionAdv.getSpotCoodDefPath("spot_good");
        if( !(new File(strPath).exists())  ) {
            copyAssetFile("img/spot_good",strPath);
        }
        strPath=DefinitionAdv.getSpotCoodDefPath("spot_good_select");
        if( !(new File(strPath).exists())  ) {
            copyAssetFile("img/spot_good_select",strPath);
        }
        strPath=DefinitionAdv.getSpotCoodDefPath("scene");
        if( !(new File(strPath).exists())  ) {
            copyAssetFile("img/scene",strPath);
        }
        strPath=DefinitionAdv.getSpotCoodDefPath("scene_select");
        if( !(new File(strPath).exists())  ) {
            copyAssetFile("img/scene_select",strPath);
        }
        strPath=DefinitionAdv.getSpotCoodDefPath("markerGroup");
        if( !(new File(strPath).exists())  ) {
            copyAssetFile("img/markerGroup",strPath);
        }

        strPath=DefinitionAdv.getSpotCoodDefPath("exploreMarker");
        if( !(new File(strPath).exists())  ) {
            copyAssetFile("img/exploreMarker",strPath);
        }
    }

    /**
     * Splits strPath at its last '/': "img/scene" lists folder "img" and looks for "scene". A path
     * with no slash, or whose only slash is at index 0, lists the root "" and matches the whole
     * string. Names are compared ignoring case.
     */
    static public boolean isAssetFileExist(String strPath){
        AssetManager assetManager = MyApp.getInstance().getAssets();
        String[] strPathList;
        String strParentPath="";
        String strFileName = "";
        boolean bFileExist=false;
        int i=0;

        i=strPath.lastIndexOf("/");

        if(i>0){
            strParentPath=strPath.substring(0,i);
            strFileName=strPath.substring(i+1);
        }else{
            strParentPath="";
            strFileName=strPath;
        }
        try {
            // An IOException from list leaves bFileExist false.
            strPathList = assetManager.list(strParentPath);
            for(i=0;i<strPathList.length;i++){
                if(strPathList[i].equalsIgnoreCase(strFileName)){
                    bFileExist=true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bFileExist;
    }

    /**
     * Diagnostic helper that logs every entry listed under strPath and returns false in all cases.
     */
    static public boolean testall(String strPath){
        Log.e("AssetsUtil","strPath="+strPath);
        AssetManager assetManager = MyApp.getInstance().getAssets();
        try {
            String[] strPathList = assetManager.list(strPath);
            for(int i=0;i<strPathList.length;i++){
                Log.e("AssetsUtil","fileName="+strPathList[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Flag values: isExistZip returns their sum, so 3 means both zips are present, 1 only
     * data.zip, 2 only audio.zip and 0 neither. The fields are public static and not final.
     */
    public static int  DATA_ZIP_EXIST=1;
    public static int AUDIO_ZIP_EXIST=2;
    static public int isExistZip() {
        boolean dataExist=false;
        boolean audioExist=false;
        AssetManager amanager = MyApp.getInstance().getAssets();
        try {
            String[] list = amanager.list("");

            boolean bloop=true;
            int i=0;
            // Checks every root asset name against both zip names; the loop ends once i reaches
            // list.length.
            while(bloop){
                String filename=list[i];
                if(filename.equals("data.zip")){
                    dataExist=true;
                }

                if(filename.equals("audio.zip")){
                    audioExist=true;
                }
                i++;

                if(i==list.length)
                    bloop=false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if(dataExist&&audioExist)
            return  DATA_ZIP_EXIST+AUDIO_ZIP_EXIST;
        else if(dataExist)
            return DATA_ZIP_EXIST;
        else if(audioExist)
            return  AUDIO_ZIP_EXIST;
        else
            return 0;

    }

    /**
     * Decodes the named asset into a Bitmap and returns it. An IOException from open results in
     * null.
     */
    public static Bitmap openImageInAssets(String fileName) {
        AssetManager am = MyApp.getInstance().getAssets();
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = am.open(fileName);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                String strExtName = fileName.substring(fileName.lastIndexOf('.') + 1);
                if (strExtName.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                } else if (strExtName.equalsIgnoreCase("jpg") || strExtName.equalsIgnoreCase("jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
