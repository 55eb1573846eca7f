/*
 * Holds one thread row as twelve strings, all empty by default; views and replies stay strings, so
 * any arithmetic on them needs parsing first.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class BbsThreadEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String tid="";
	public String fid="";
	public String author="";
	public String authorid="";
	public String subject="";
	public String dateline="";
	public String lastpost="";
	public String views="";
	public String replies="";
	public String displayorder="";
	public String digest="";
	public String attachment="";
	
}
