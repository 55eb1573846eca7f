/*
 * Holds fid, fup and name strings, each empty by default instead of null.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class BbsChildEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String fid="";
	public String fup="";
	public String name="";
	

}
