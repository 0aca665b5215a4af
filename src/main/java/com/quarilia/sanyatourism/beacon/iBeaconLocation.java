/*
 * Holds one point as longitude/latitude plus a pixel position on a base image, with -1 meaning no
 * pixel position, and prints it in two forms.
 */
package com.quarilia.sanyatourism.beacon;

public class iBeaconLocation {
	 public double lat = 0;
	 public double lng = 0;
	 
	 public int pixel_x = -1;
	 public int pixel_y = -1;
	 
	 public iBeaconLocation(){
		 
	 }
	 public iBeaconLocation(double latt,double lngt,int px,int py){
		 lat = latt;
		 lng = lngt;
		 pixel_x=px;
		 pixel_y=py;
	 }	
	 public String getPrintInfo(){
		 String str = "";
			str += "lng="+lng;
			 str += " lat="+lat;
			 str += " pixel_x="+pixel_x;
			 str += " pixel_y="+pixel_y;
			 return str;
	 }
     /**
      * Comma-separated without labels, in the order lng, lat, pixel_x, pixel_y.
      */
     public String getOutputInfo(){
    	 String str = "";
			str += lng;
			 str += ","+lat;
			 str += ","+pixel_x;
			 str += ","+pixel_y;
			 return str;
	 }
}
