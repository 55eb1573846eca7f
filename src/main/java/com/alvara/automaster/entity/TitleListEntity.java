/*
 * List of TitleEntity items with status and message, plus json, a string field null until
 * assigned.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TitleListEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	public List<TitleEntity> list=new ArrayList<TitleEntity>();
	public String json=null;
	public boolean status=false;
	public String msg=null;
}
