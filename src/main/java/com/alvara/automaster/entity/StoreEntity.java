/*
 * Status and message plus s_ and a_ groups of id, name and url, each string starting empty.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class StoreEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public boolean status=false;
	public String msg=null;
	public String s_id="";
	public String s_name="";
	public String s_url="";
	public String a_id="";
	public String a_name="";
	public String a_url="";
}
