/*
 * Tests whether two axis-aligned squares, each given by its minimum corner and side length,
 * overlap. It checks every horizontal edge of one square against every vertical edge of the other.
 */
package com.quarilia.sanyatourism.data;

import android.graphics.Point;

public class Algorithm {

	//判断两个正方形是否相交
	public static boolean checkIsCross(Point p1,int a1,Point p2,int a2){
		return checkIsCross(p1.x,p1.y,a1,p2.x,p2.y,a2);
	}
	/**
	 * Example: for (0,0,10) and (5,5,10) the first two tests fail, then the edge at y=10 (x 0..10)
	 * meets the edge at x=5 (y 5..15), so the method returns true.
	 */
	public static boolean checkIsCross(int x11,int y11,int a1,int x21,int y21,int a2){
		int x12=x11+a1;
		int y12=y11+a1;
		int x22=x21+a2;
		int y22=y21+a2;
		//+x-a+a示例
		if(check(x11,y11, x12,y11, x21,y21,x21,y22))	{return true;}
		if(check(x11,y11, x12,y11, x22,y21,x22,y22))	{return true;}
		//+x-a-a示例
		if(check(x11,y12, x12,y12, x21,y21,x21,y22))	{return true;}
		if(check(x11,y12, x12,y12, x22,y21,x22,y22))	{return true;}
		//-x+a+a示例
		if(check(x21,y21, x22,y21, x11,y11,x11,y12))	{return true;}
		if(check(x21,y21, x22,y21, x12,y11,x12,y12))	{return true;}
		//-x+a-a示例
		if(check(x21,y22, x22,y22, x11,y11,x11,y12))	{return true;}
		if(check(x21,y22, x22,y22, x12,y11,x12,y12))	{return true;}
		
		return false;
	}
	
	//判断水平线段(x1,y1)-(x2,y2)与竖直线段(x3,y3)-(x4,y4)是否相交
	public static boolean check(int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4){
		 // Touching endpoints count as crossing; the test assumes x1<=x2 and y3<=y4, which holds
		 // when side lengths are not negative.
		 if (x3 >= x1 && x3 <= x2 && y2 >= y3 && y2 <= y4) {
		        return true;
		 }
		return false;
	}
}
