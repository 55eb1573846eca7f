/*
 * Holds status and message, thirteen string fields and two JLXEntity lists, jllist1 and jllist2,
 * both empty at start.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JLEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	public boolean status=false;
	public String msg=null;
	
	public String name="";
	/**
	 * sex starts at "1" and marriage at "0", while the other strings start empty, so a new
	 * instance already carries those two values.
	 */
	public String sex="1";
	public String birthday="";
	public String marriage="0";
	public String company="";
	public String schooling="";
	public String professional="";
	public String position="";
	public String address="";
	public String phone="";
	public String email="";
	public String weixin="";
	public String info="";
	
	public List<JLXEntity> jllist1=new ArrayList<JLXEntity>();
	public List<JLXEntity> jllist2=new ArrayList<JLXEntity>();
}
