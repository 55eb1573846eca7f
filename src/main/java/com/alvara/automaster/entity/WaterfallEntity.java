/*
 * One waterfall item: thread ids, author, subject, replies, a main image with remote and local
 * address and size, a collect flag, links and price.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WaterfallEntity implements Serializable{

	private static final long serialVersionUID = 1L;
		public String tid="";
		public String fid="";
		public String author="";
		public String authorid="";
		public String subject="";
		public String replies="";
		public String image="";
		public String image_Loc="";
		public String image_size_w="";
		public String image_size_h="";
		
		public String is_collect="";
		public String fxurl="";
		public String url="";
		public String price="";
		
		/**
		 * imagesArray holds WaterfallPictEntity items, which have the same four image fields as
		 * this class; it starts as an empty list.
		 */
		public List<WaterfallPictEntity> imagesArray=new ArrayList<WaterfallPictEntity>();

}
