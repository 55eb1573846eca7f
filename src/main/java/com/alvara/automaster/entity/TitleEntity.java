/*
 * msid, fid and name, plus a NewsListEntity in news that stays null until set.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class TitleEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String msid=null;
	public String fid=null; //所带的news版块Id，没有即为无效
	public String name=null;
	public NewsListEntity news=null;
	
	
}
