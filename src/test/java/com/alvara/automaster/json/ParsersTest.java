/*
 * Checks the JSON reply parsers. Each parser is created by name through reflection, given text
 * through setJson and read back through parser(). Fixtures are written with ' so they stay
 * readable, and each one is turned into real JSON before parsing. The tests cover failure replies
 * and non-JSON text, single-object replies, paged lists and a resume reply. Assertions read the
 * public fields of the returned entities, either directly or through field() when the type is
 * known only by name.
 */
package com.alvara.automaster.json;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvara.automaster.entity.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply parsers on replies shaped as catalog/api.md gives them (Robolectric: they log through android.util.Log). */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * The paging block shared by list replies: count 3, page 2, total_page 4, num 10. Its trailing
	 * comma lets a section follow.
	 */
	private static final String PAGE = "'page':{'count':3,'page':2,'total_page':4,'num':10},";

	/** json written with ' for ". */
	@SuppressWarnings("unchecked")
	private static <T> T parse(Object parser, String json) throws Exception {
		// Every ' becomes ", so a fixture cannot carry an apostrophe inside its text.
		parser.getClass().getMethod("setJson", String.class).invoke(parser, json.replace('\'', '"'));
		// The cast is unchecked, so a wrong result type shows up as a ClassCastException where the
		// caller assigns it.
		return (T) parser.getClass().getMethod("parser").invoke(parser);
	}

	private static String ok(String data) {
		// Wraps key-value pairs as the body of data, with status 200 and an empty msg.
		return "{'status':200,'msg':'','data':{" + data + "}}";
	}

	private static Object parser(String name) throws Exception {
		// For example, "Login" becomes JsonLoginParserImpl. newInstance needs a public no-argument
		// constructor.
		return Class.forName("com.alvara.automaster.json.Json" + name + "ParserImpl").newInstance();
	}

	private static Object field(Object o, String name) throws Exception {
		// Reads public fields only.
		return o.getClass().getField(name).get(o);
	}

	@Test
	public void failureRepliesAndMalformedText() throws Exception {
		// Every parser whose failure reply has the status-and-msg shape.
		for (String name : ("GetAbout GetAd GetBbsList GetBbsThreadList GetCollectList GetCommentList GetIsCollect GetJFMsg GetJL "
				+ "GetMsg GetNewsList GetPMsg GetPicCollectList GetPicurl GetStore GetTitle GetUMsgList GetUrl GetVersion "
				+ "GetWaterfallList Login").split(" ")) {
			Object p = parser(name);
			// The status arrives as the string '401'. Each listed parser must report false and
			// keep the server's msg.
			Object e = parse(p, "{'status':'401','msg':'请先登录'}");
			assertEquals(name, asList(false, "请先登录"), asList(field(e, "status"), field(e, "msg")));
			// Text that is not JSON yields null rather than an entity.
			assertNull(name, parse(p, "<html>"));
		}
		// The weather service's success is the text Success: a numeric 200 is a failure.
		WeatherEntity w = parse(new JsonGetWeatherParserImpl(), "{'status':200,'msg':'没有该城市的天气'}");
		assertEquals(asList(false, "没有该城市的天气"), asList(w.status, w.msg));
		// Empty text also yields null.
		assertNull(parse(new JsonGetWeatherParserImpl(), ""));
		// Hot keywords: an empty list on failure, null on text that is not JSON.
		assertEquals(0, ((List<?>) parse(new JsonHotKeywordParserImpl(), "{'status':500,'msg':'x'}")).size());
		assertNull(parse(new JsonHotKeywordParserImpl(), "oops"));
	}

	@Test
	public void objectReplies() throws Exception {
		StoreEntity s = parse(new JsonGetStoreParserImpl(),
				ok("'store':{'id':'1','name':'汽修商城','url':''},'activity':{'id':'3','name':'活动','url':'http://h/3'}"));
		// s_name comes from the store object, while a_name and a_url come from the activity
		// object.
		assertEquals(asList(true, "汽修商城", "活动", "http://h/3"), asList(s.status, s.s_name, s.a_name, s.a_url));
		VersionEntity v = parse(new JsonGetVersionParserImpl(), ok("'version':'1.1','code':'2','content':'新','src':'http://h/a'"));
		assertEquals(asList("1.1", "2", "新", "http://h/a"), asList(v.version, v.version_code, v.content, v.src));
		WeatherEntity w = parse(new JsonGetWeatherParserImpl(), "{'status':'Success','msg':'','data':"
				+ "{'high_temperature':'30℃','low_temperature':22,'weather_name':'多云'}}");
		// The numeric low_temperature 22 is read as the string "22".
		assertEquals(asList(true, "30℃", "22", "多云"), asList(w.status, w.temp1, w.temp2, w.weather));
		UserEntity u = parse(new JsonLoginParserImpl(), ok("'id':'7','username':'139','icon':'','email':'','name':'小王',"
				+ "'money':100,'groupname':'学徒','phone':'','regtime':'','is_ban':'0','address':'','real_name':'王五'"));
		assertEquals(asList(true, "7", "小王", "100", "王五"), asList(u.status, u.id, u.name, u.money, u.real_name));
		GetUrlEntity g = parse(new JsonGetUrlParserImpl(),
				ok("'aid':'12','cid':'1','uid':'0','url':'','fxurl':'f','is_collect':'1','title':'t','summary':'s'"));
		// The reply's cid is read into fid.
		assertEquals(asList("12", "1", "f", "s"), asList(g.aid, g.fid, g.fxurl, g.summary));
		// Of several splash ads the last is kept.
		String ad = "{'id':'%s','width':'720','height':'1000','picurl':'','piclink':'l','picalt':'春'}";
		AdvertisingEntity a = parse(new JsonGetAdParserImpl(),
				ok("'advertising':[" + String.format(ad, "1") + "," + String.format(ad, "2") + "]"));
		assertEquals(asList("2", "1000", "l"), asList(a.id, a.height, a.piclink));

		// Replies whose success carries msg: read with it, failed without it.
		assertEquals("好", ((MsgEntity) parse(new JsonGetMsgParserImpl(), "{'status':200,'msg':'好'}")).msg);
		assertEquals("105", ((JFMsgEntity) parse(new JsonGetJFMsgParserImpl(), ok("'money':'105'"))).money);
		assertEquals("1", ((SetCollectEntity) parse(new JsonGetIsCollectParserImpl(), ok("'is_collect':'1'"))).is_collect);
		assertEquals("101", ((PMsgEntity) parse(new JsonGetPMsgParserImpl(), ok("'tid':'101'"))).tid);
		assertEquals("关于", ((AboutEntity) parse(new JsonGetAboutParserImpl(), ok("'content':'关于'"))).content);
		// The data here holds every key these five parsers read, so only msg is absent.
		for (String name : "GetMsg GetJFMsg GetIsCollect GetPMsg GetAbout".split(" ")) {
			Object e = parse(parser(name), "{'status':200,'data':{'money':'1','is_collect':'1','tid':'1','content':'c'}}");
			assertEquals(name, false, field(e, "status"));
		}
	}

	@Test
	public void listReplies() throws Exception {
		String news = "{'aid':'%s','summary':'','title':'','picurl':'','picurl2':'','picurl3':'','comments':'','list':'',"
				+ "'show':'1','views':'','posttime':'','is_questions':'0'}";
		String ad = "{'id':'%s','name':'','src':'','link':'','url':'','aid':'','num':'3','summary':''}";
		// The middle news item holds only aid.
		NewsListEntity n = parse(new JsonGetNewsListParserImpl(), ok(PAGE + "'news':[" + String.format(news, "1") + ",{'aid':'2'},"
				+ String.format(news, "3") + "],'pic':[{'type':'0','id':'1','picurl':'','piclink':'','picalt':'a'}],"
				+ "'advertising':[" + String.format(ad, "A") + "," + String.format(ad, "B") + "]"));
		// The paging values are read as integers.
		assertEquals(asList(true, 3, 2, 4, 10), asList(n.status, n.count, n.page, n.total_page, n.num));
		// An item missing a key ends its own section only; the ads come in reverse order.
		assertEquals(asList(1, "1", "a", "B", "A"),
				asList(n.list.size(), n.list.get(0).aid, n.picurllist.get(0).picalt, n.gglist.get(0).id, n.gglist.get(1).id));

		// Shop items: pictures optional; the first item missing a key ends the list.
		String item = "'tid':'40','is_collect':'0','fxurl':'','url':'http://h/40','fid':'25','author':'','replies':'0',"
				+ "'price':'899','authorid':'0','subject':'轮毂','coverpath':'c.png','height':'300','width':'400'";
		// Three items: a full one with sub_img, a full one without, and one with only tid.
		WaterfallListEntity shop = parse(new JsonGetWaterfallListParserImpl(), ok(PAGE + "'sychn':[{" + item
				+ ",'sub_img':[{'img_path':'i1','height':'600','width':'800'}]},{" + item + "},{'tid':'9'}]"));
		WaterfallEntity w = shop.itemArray.get(0);
		// The two full items are kept. The first takes its image list from sub_img, and the
		// second's is empty.
		assertEquals(asList(2, "899", "http://h/40", "c.png", "300", "i1", 0), asList(shop.itemArray.size(), w.price, w.url,
				w.image, w.image_size_h, w.imagesArray.get(0).image, shop.itemArray.get(1).imagesArray.size()));
		// Picture collections use the same entity, read from the collect key.
		WaterfallListEntity pc = parse(new JsonGetPicCollectListParserImpl(), ok(PAGE + "'collect':[{" + item + "}]"));
		assertEquals("c.png", pc.itemArray.get(0).image);

		CollectListEntity cl = parse(new JsonGetCollectListParserImpl(), ok(PAGE + "'collect':[{'id':'1','uid':'7','aid':'12',"
				+ "'fid':'1','title':'','collecttime':'','posttime':'','author':''}]"));
		assertEquals("12", cl.list.get(0).aid);
		// A comment without its father_comment object ends the list.
		String cm = "'username':'u','icon':'','posttime':'','content':'有用','aid':'12'";
		// Three comments: one with a father_comment, one without, and one with an empty
		// father_comment. Only the first is kept.
		CommentListEntity co = parse(new JsonGetCommentListParserImpl(), ok(PAGE + "'comment':[{" + cm
				+ ",'father_comment':{'name':'老李','content':'问'}},{" + cm + "},{" + cm + ",'father_comment':{'name':'','content':''}}]"));
		assertEquals(asList(1, "老李", "问"), asList(co.list.size(), co.list.get(0).fname, co.list.get(0).fcontent));
		UMsgListEntity um = parse(new JsonGetUMsgListParserImpl(),
				ok(PAGE + "'push':[{'id':'3','uid':'7','msg':'欢迎','push_id':'0','posttime':'','is_read':'0'}]"));
		assertEquals("欢迎", um.list.get(0).msg);
		BbsThreadListEntity bt = parse(new JsonGetBbsThreadListParserImpl(), ok(PAGE + "'thread':[{'tid':'100','dateline':'',"
				+ "'lastpost':'','fid':'2','author':'','replies':'1','authorid':'7','subject':'怠速','views':'10','digest':'0',"
				+ "'displayorder':'0','attachment':'1'}]"));
		assertEquals("1", bt.list.get(0).attachment);
		// Sub-boards are optional.
		BbsListEntity bl = parse(new JsonGetBbsListParserImpl(), ok("'forum':[{'fid':'1','fup':'0','name':'技术',"
				+ "'sub_forum':[{'fid':'2','name':'发动机','fup':'1'}]},{'fid':'3','fup':'0','name':'闲聊'}]"));
		assertEquals(asList(2, "发动机"), asList(bl.list1.size(), bl.list1.get(0).list2.get(0).name));

		// Titles keep the reply's text, for the cache.
		String titles = ok("'title':[{'fid':'1','msid':'1','name':'头条'}]").replace('\'', '"');
		TitleListEntity t = parse(new JsonGetTitleParserImpl(), titles);
		assertEquals(asList("头条", titles), asList(t.list.get(0).name, t.json));
		PicurlListEntity pu = parse(new JsonGetPicurlParserImpl(),
				ok("'pic':[{'picurl':'a','piclink':'','picalt':''},{'picurl':'b','piclink':'','picalt':''}]"));
		// "b", the second entry, comes first in the list.
		assertEquals("b", pu.list.get(0).picurl);
		// The number 8 is read as the string "8".
		assertEquals(asList("汽修", "8"), parse(new JsonHotKeywordParserImpl(), ok("'keywords':['汽修',8]")));
		// ok("") gives an empty data object with no keywords, which yields an empty list.
		assertEquals(0, ((List<?>) parse(new JsonHotKeywordParserImpl(), ok(""))).size());
	}

	@Test
	public void resumeSections() throws Exception {
		String list = "[{'start_time':'2005','end_time':'NOW','name':'%s','info':''}]";
		// Both info and a resume object are present.
		JLEntity j = parse(new JsonGetJLParserImpl(), ok("'info':'专长','resume':{'name':'王','sex':'2','birthday':'',"
				+ "'marriage':'1','company':'','schooling':'6','professional':'','position':'','address':'','phone':'',"
				+ "'email':'','weixin':'w'},'company_list':" + String.format(list, "车行") + ",'school_list':"
				+ String.format(list, "职校")));
		// school_list fills jllist1 and company_list fills jllist2.
		assertEquals(asList("专长", "王", "6", "w", "职校", "车行"),
				asList(j.info, j.name, j.schooling, j.weixin, j.jllist1.get(0).name, j.jllist2.get(0).name));
		// Without a resume object the lists are still read; without info nothing is.
		j = parse(new JsonGetJLParserImpl(), ok("'info':'','school_list':" + String.format(list, "职校")));
		// Without a resume object, schooling is left as "".
		assertEquals(asList("", 1), asList(j.schooling, j.jllist1.size()));
		j = parse(new JsonGetJLParserImpl(), ok("'school_list':" + String.format(list, "职校")));
		// Without info the reply still counts as a success, but no list is read.
		assertEquals(asList(true, 0), asList(j.status, j.jllist1.size()));
	}
}
