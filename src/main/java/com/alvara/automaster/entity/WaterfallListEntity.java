package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaterfallListEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public boolean status=false;//正常
	public String msg=null;//提示信息
	
	public int total_page=0;//总页数
	public int page=0;//当前page
	public int count=0;//总数
	public int num=0;//当前数
	

	/**
	 * Items live in itemArray, not in a field named list as in the other list entities.
	 */
	public List<WaterfallEntity> itemArray=new ArrayList<WaterfallEntity>();

}
