/*
 * Has the same fid, fup and name strings as BbsChildEntity, plus list2, which holds BbsChildEntity
 * items and starts as an empty list.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BbsEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public String fid="";
	public String fup="";
	public String name="";
	public List<BbsChildEntity> list2=new ArrayList<BbsChildEntity>();
	
	

}
