/*
 * Status, message and a list of PicurlEntity pictures, empty on a new instance.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicurlListEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public List<PicurlEntity> list=new ArrayList<PicurlEntity>();
	
	public boolean status=false;
	public String msg=null;
}
