/*
 * Plain data holder for one mapped location: a name, lat and lng position, radius, type, id, flags
 * for audio and text, and image strings.
 */
package com.quarilia.sanyatourism.service;

public class onsiteObject {
	
	
   public	 String name="";
   public	 double lat=0.0;
   public  double lng=0.0;
   public  double radius=0.0;
    public  int type=0;
    public  int id=-1;
    public  int IsUser=1;//是用户区域还是地税工程区域
    public  int audio=0;//0代表没有语音讲解，1代表有
    public  int text=1;
   public String Img="";
    /**
     *不是用于景点的icon图标 忽略此项
     *
     *
     */
    public String icon="";
}
