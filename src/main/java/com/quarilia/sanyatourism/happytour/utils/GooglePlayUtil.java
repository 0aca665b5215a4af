/*
 * Helpers that open Play Store pages and work out a user's purchase state from a billing
 * inventory. The open methods check whether the store app is installed, pick a market: URI or a
 * web URL, and launch a view intent. SKU names come from the "productgroup" language string, or
 * from the package name when that string is blank. getDaysLeft(Context, Inventory) scans that list
 * and returns the result for the first purchased SKU, using the sentinels 99999, 0 and -99999.
 * Purchase checks are logged to googlepayment.txt through MyApp.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.yeecailib.googlepayment.util.Inventory;
import com.yeecailib.googlepayment.util.Purchase;
import com.quarilia.sanyatourism.MyApp;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayUtil {
    
    
    public static void OpenGoogleApp(Context context, String packageName) {
        String strLink = "";
        try {
            // getPackageInfo throws when the store package is not installed, and the catch then
            // swaps in the https web link so the intent can still resolve, for example in a
            // browser.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            strLink = "market://details?id=" + packageName;
        } catch (Exception e) {
            strLink = getGoogleApkURL(context, packageName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));

        // NEW_TASK lets startActivity work when the context is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        context.startActivity(intent);
    }

    public static void OpenGoogleAcct(Context context, String strAcctName) {
        String strLink = "";
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            // The pub: query lists the apps published under that account name.
            strLink = "market://search?q=pub:" + strAcctName;
        } catch (Exception e) {
            strLink = getGoogleAcctURL(context, strAcctName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        context.startActivity(intent);
    }

    public static String getGoogleAcctURL(Context context, String strAcctName) {
        return "http://play.google.com/store/search?q=pub:" + strAcctName;
    }
    public static String getGoogleApkURL(Context context, String packageName){
        return "https://play.google.com/store/apps/details?id="+packageName;
    }
    public static boolean isGoogleVersion(Context context){
        // The comparison is case-insensitive, so "google" or "Google" also count, and a non-null
        // string is expected here.
        String strUmengCode = OtherAppUtil.getLangStr("umengstorename");
        Log.v("mingming"," strUmengCode=/"+strUmengCode+"/");
        if(strUmengCode.toUpperCase().equals("GOOGLE")){
            Log.v("mingming"," IT IS GOOGLE ");
            return true;
        }
        Log.v("mingming"," IT IS NOT GOOGLE ");
        return false;
    }
    public static boolean isGooglePlayServicesAvailable(Context context) {

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // Any status other than SUCCESS, including states where the services need updating or are
        // disabled, gives false.
        if (result != ConnectionResult.SUCCESS) {
            //检查获取中国发布版本是否有问题
            Log.e("checkIsChina", "no google service and return in china");
            return false;
        } else {
            //检查获取中国发布版本是否有问题
            Log.e("checkIsChina", " with google service and continue");
            return true;
        }

    }
    /**
     * Falls back to "" on an empty list, although both branches of getGoogleSkuList add at least
     * one SKU.
     */
    public static String getSingleSku(){
        List<String> skuList= getGoogleSkuList(null);
        if(skuList.size()>0)
            return skuList.get(0);
        return "";
    }
    public static List<String> getGoogleSkuList(Context mContext){
        if(mContext==null){
            mContext = MyApp.getInstance().getApplicationContext();
        }
        List<String> skuList = new ArrayList<String>();
        String strProductGroup = OtherAppUtil.getLangStr("productgroup");
        // A blank group means one SKU built from the package name: "com.tour.gg" becomes
        // "com.tour.gg2", and a name ending in "awt.lvyou" gets "4". The check is lowercased, but
        // the suffix is appended to the name as it was returned.
        if(strProductGroup==null || strProductGroup.trim().equals(""))
        {
            String strSkuName = MyApp.getInstance().getPackageName();
            if(strSkuName.toLowerCase().equals("com.tour.gg")){
                strSkuName+="2";
            }else if(strSkuName.toLowerCase().endsWith("awt.lvyou")){
                strSkuName+="4";
            }
            skuList.add(strSkuName);
        }else
        {
            // With group "abc" the list is abc31, abc183, abc365, and getDaysLeft(Context,
            // Inventory) checks them in that order.
            skuList.add(strProductGroup+"31");
            skuList.add(strProductGroup+"183");
            skuList.add(strProductGroup+"365");
        }
        return skuList;
    }
    private static boolean isPurchased(Inventory inventory, String strSku){
        boolean isPurchased = false;
        // Any purchase record for the SKU counts as purchased.
        if(inventory.getPurchase(strSku) != null){//已有购买记录
            isPurchased = true;
        }
        MyApp.saveLog(strSku +" User is " + (isPurchased ? "purchased" : "NOT purchased"),"googlepayment.txt");
        return isPurchased;
    }
    /**
     * Returns 99999 when the product group is blank (the package-name SKU case), 0 when a group is
     * set, and -99999 when the inventory has no purchase for strSku.
     */
    public static int getDaysLeft(Context mContext, Inventory mInventory, String strSku){
        Purchase purchase = mInventory.getPurchase(strSku);
        if (purchase != null) {
            long purchaseTime = purchase.getPurchaseTime();
            String strProductGroup = OtherAppUtil.getLangStr("productgroup");
            if(strProductGroup==null || strProductGroup.trim().equals("")) {
                return 99999;
            }
            return 0;
        }
        return -99999;

    }
    /**
     * Uses the same rules as the inventory overload but takes a Purchase that has already been
     * looked up.
     */
    public static int getDaysLeft(Context mContext, Purchase purchase){
        if (purchase != null) {
            if(mContext==null)
            {
                mContext = MyApp.getInstance().getApplicationContext();
            }
            long purchaseTime = purchase.getPurchaseTime();
            String strProductGroup = OtherAppUtil.getLangStr("productgroup");
            if(strProductGroup==null || strProductGroup.trim().equals("")) {
                return 99999;
            }
            return 0;

        }
        return -99999;
    }
    public static int getDaysLeft(Context mContext, Inventory mInventory){
        if(mContext == null){
            mContext = MyApp.getInstance().getApplicationContext();
        }
        List<String> skuList = getGoogleSkuList(mContext);
        // Stays -99999 when no listed SKU is purchased, and the break keeps the first match in
        // list order.
        int nDaysLeft=-99999;
        MyApp.saveLog("skuList.size() = " +skuList.size(),"googlepayment.txt");
        for(int nIndex=0; nIndex<skuList.size(); nIndex++){
            String strSkuName = skuList.get(nIndex);
            MyApp.saveLog("strSkuName = " + strSkuName,"googlepayment.txt");
            if(isPurchased(mInventory, strSkuName)){
                nDaysLeft=getDaysLeft(mContext, mInventory, strSkuName);
                break;
            }
        }
        return nDaysLeft;
    }
    /**
     * Logs the list size, then each element with its index and the prompt, to googlepayment.txt.
     */
    public static void printArrayList(ArrayList<String> arrayList, String strPrompt){
        MyApp.saveLog(strPrompt +" arrayList.size() = "+arrayList.size(), "googlepayment.txt");
        for(int nIndex=0; nIndex<arrayList.size(); nIndex++){
            MyApp.saveLog(nIndex+" "+strPrompt+" "+arrayList.get(nIndex), "googlepayment.txt");
        }
    }
}
