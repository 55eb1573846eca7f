// Server replacement: the state (users, sessions, news, comments, forum, shop...) and every endpoint's reply.
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Store {
	static final String[] NEWS_KEYS = { "aid", "summary", "title", "picurl", "picurl2", "picurl3", "comments", "list",
			"show", "views", "posttime", "is_questions" };
	static final String[] USER_KEYS = { "id", "username", "icon", "email", "name", "money", "groupname", "phone",
			"regtime", "is_ban", "address", "real_name" };
	static final String[] RESUME_KEYS = { "name", "sex", "birthday", "marriage", "company", "schooling",
			"professional", "position", "address", "phone", "email", "weixin" };
	static final String[] THREAD_KEYS = { "tid", "dateline", "lastpost", "fid", "author", "replies", "authorid",
			"subject", "views", "digest", "displayorder", "attachment" };
	static final int POINTS_COMMENT = 5, POINTS_SHARE = 10, POSTS_PER_PAGE = 10;

	final Map<String, String> lastSms = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>(),
			channels = rows(null), news = rows(null), carousel = rows(null), ads = rows(null),
			comments = rows(null), collects = rows(null), msgs = rows(null), forums = rows(null),
			threads = rows(null), posts = rows(null), sychn = rows(null), sychnComments = rows(null);
	private final Map<String, Map<String, Object>> resumes = new HashMap<String, Map<String, Object>>();
	private final Map<String, Integer> keywords = new LinkedHashMap<String, Integer>();
	private final Map<String, Object> seed;
	private final File uploads;
	private final Random random = new Random();
	private int seq = 1000;

	@SuppressWarnings("unchecked")
	Store(Map<String, Object> seed, File uploads) {
		this.seed = seed;
		this.uploads = uploads;
		for (Map<String, String> c : rows(seed.get("channels"))) channels.add(c);
		for (Map<String, String> n : rows(seed.get("news"))) {
			String aid = n.get("aid");
			n.put("picurl", img("news" + aid + "_1"));
			n.put("picurl2", "1".equals(n.get("show")) ? img("news" + aid + "_2") : "");
			n.put("picurl3", "1".equals(n.get("show")) ? img("news" + aid + "_3") : "");
			def(n, "comments", "0");
			def(n, "views", "0");
			def(n, "list", "0");
			def(n, "is_questions", "0");
			def(n, "author", "编辑");
			def(n, "content", "");
			news.add(n);
		}
		for (Map<String, String> c : rows(seed.get("carousel"))) {
			c.put("picurl", img("carousel" + c.get("id") + "_640x320"));
			if ("1".equals(c.get("type"))) c.put("piclink", "http://$H/ad/" + c.get("id") + ".html");
			def(c, "piclink", "");
			carousel.add(c);
		}
		ads.addAll(rows(seed.get("ads")));
		for (Object k : (List<Object>) seed.get("keywords")) keywords.put(String.valueOf(k), 0);
		for (Map<String, Object> f : (List<Map<String, Object>>) seed.get("forums")) {
			forums.add(row("fid", f.get("fid"), "fup", "0", "name", f.get("name")));
			for (Map<String, String> s : rows(f.get("sub"))) {
				s.put("fup", String.valueOf(f.get("fid")));
				forums.add(s);
			}
		}
		for (Map<String, Object> t : (List<Map<String, Object>>) seed.get("threads")) {
			Map<String, String> th = row(t);
			String tid = th.get("tid"), time = th.get("dateline");
			List<Map<String, String>> reps = rows(t.get("replies"));
			th.remove("message");
			th.putAll(row("lastpost", time, "authorid", "0", "views", "0", "replies", reps.size(), "displayorder", "0",
					"attachment", "0"));
			def(th, "digest", "0");
			threads.add(th);
			posts.add(row("pid", seq(), "tid", tid, "authorid", "0", "author", th.get("author"), "message",
					t.get("message"), "dateline", time, "img", ""));
			for (Map<String, String> p : reps) {
				posts.add(row("pid", seq(), "tid", tid, "authorid", "0", "author", p.get("author"), "message",
						p.get("message"), "dateline", time, "img", ""));
			}
		}
		for (Map<String, String> s : rows(seed.get("sychn"))) {
			def(s, "replies", "0");
			def(s, "authorid", "0");
			sychn.add(s);
		}
		for (Map<String, String> u : rows(seed.get("users"))) {
			Map<String, String> nu = newUser(u.get("username"), u.get("password"), u.get("name"), "");
			nu.put("money", u.get("money") == null ? "0" : u.get("money"));
			if (u.get("email") != null) nu.put("email", u.get("email"));
			inc(nu, "money", 0);
		}
	}

	/** Dispatches one request; returns a reply map (JSON), a String (HTML) or null (not found). */
	Object route(StubServer.Req r) {
		Map<String, String> u = r.sid == null ? null : find(users, "id", sessions.get(r.sid));
		String p = r.path;
		if (p.startsWith("/wap/news/") && p.endsWith(".html")) return articlePage(p.substring(10, p.length() - 5));
		if (p.startsWith("/wap/bbs/") && p.endsWith(".html")) return bbsPage(p.substring(9, p.length() - 5), r);
		if (p.startsWith("/ad/") || p.startsWith("/item/") || p.startsWith("/act/") || p.startsWith("/download/"))
			return infoPage(p);
		switch (p) {
		case "/index/advertising": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> a : ads) {
				if ("1".equals(a.get("splash"))) l.add(map("id", a.get("id"), "width", a.containsKey("width") ? a.get("width") : "720",
						"height", a.containsKey("height") ? a.get("height") : "1000",
						"picurl", img("splash" + a.get("id") + "_720x1000"), "piclink", adUrl(a.get("id")), "picalt",
						a.get("name")));
			}
			return ok("", map("advertising", l));
		}
		case "/news/get_title":
			return ok("", map("title", pickAll(channels, "fid", "msid", "name")));
		case "/index/get_store_activity":
			return ok("", map("store", seed.get("store"), "activity", seed.get("activity")));
		case "/version/get_version":
			return ok("", seed.get("version"));
		case "/index/about":
			return ok("", map("content", seed.get("about")));
		case "/weather/get.php":
			return weather(r.get("city"));
		case "/news/get_news_list":
			return newsList(r);
		case "/news/get_hot_keywords": {
			List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(keywords.entrySet());
			Collections.sort(l, new Comparator<Map.Entry<String, Integer>>() {
				public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
					return b.getValue() - a.getValue();
				}
			});
			List<Object> words = new ArrayList<Object>();
			for (Map.Entry<String, Integer> e : l.subList(0, Math.min(8, l.size()))) words.add(e.getKey());
			return ok("", map("keywords", words));
		}
		case "/news/get_news": {
			Map<String, String> n = find(news, "aid", r.get("aid"));
			if (n == null) return fail(404, "文章不存在");
			String url = "http://$H" + r.prefix + "/wap/news/" + n.get("aid") + ".html";
			String col = u == null ? "-1" : collected("news", u, n.get("aid")) != null ? "1" : "0";
			return ok("", map("aid", n.get("aid"), "cid", n.get("fid"), "uid", "0", "url", url, "fxurl", url,
					"is_collect", col, "title", n.get("title"), "summary", n.get("summary")));
		}
		case "/news/statistical": {
			Map<String, String> a = find(ads, "id", r.get("aid"));
			if (a == null) return fail(404, "广告不存在");
			inc(a, "views", 1);
			return ok("", map("views", a.get("views")));
		}
		case "/index/verify":
		case "/index/update_pwd_verify": {
			String phone = trim(r.get("username"));
			if (!phone.matches("1\\d{10}")) return fail(400, "手机号码格式不正确");
			boolean reg = p.equals("/index/verify");
			if (reg && find(users, "phone", phone) != null) return fail(400, "该手机号已注册");
			if (!reg && find(users, "phone", phone) == null) return fail(404, "该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put((reg ? "reg:" : "pwd:") + phone, code);
			lastSms.put(phone, code);
			System.out.println("SMS code for " + phone + ": " + code);
			System.out.flush();
			return ok("验证码已发送", null);
		}
		case "/index/registered":
		case "/index/update_pwd": {
			String phone = trim(r.get("username")), pwd = r.get("password");
			boolean reg = p.equals("/index/registered");
			Map<String, String> user = find(users, "phone", phone);
			if (reg && user != null) return fail(400, "该手机号已注册");
			if (!reg && user == null) return fail(404, "该手机号未注册");
			String key = (reg ? "reg:" : "pwd:") + phone;
			if (r.get("verify") == null || !r.get("verify").trim().equals(codes.get(key))) return fail(400, "验证码错误");
			if (pwd == null || pwd.length() < 6) return fail(400, "密码至少6位");
			codes.remove(key);
			if (!reg) {
				user.put("password", pwd);
				return ok("修改密码成功", null);
			}
			login(r, newUser(phone, pwd, phone, ""));
			return ok("注册成功", null);
		}
		case "/index/login": {
			Map<String, String> user = find(users, "username", trim(r.get("username")));
			if (user == null || !String.valueOf(r.get("password")).equals(user.get("password")))
				return fail(400, "用户名或密码错误");
			user.put("push_id", String.valueOf(r.get("push_id")));
			login(r, user);
			return ok("登录成功", pick(user, USER_KEYS));
		}
		case "/index/third_login": {
			String qqid = trim(r.get("qqid")), name = r.get("name"), icon = r.get("icon");
			if (qqid.isEmpty() || qqid.equals("0")) return fail(400, "第三方账号无效");
			Map<String, String> user = find(users, "qqid", qqid);
			if (user == null) {
				user = newUser(qqid, null, name == null || name.equals("1") ? "用户" + qqid : name, "");
				user.put("qqid", qqid);
				user.put("phone", "");
				if (icon != null && !icon.equals("1")) user.put("icon", icon);
			}
			user.put("push_id", String.valueOf(r.get("push_id")));
			login(r, user);
			return ok("登录成功", pick(user, USER_KEYS));
		}
		case "/wap/comments":
			return commentsPage(r.get("aid"), r.get("uid"));
		case "/wap/sychn_comments":
			return sychnCommentsPage(r.get("tid"));
		case "/bbs/get_forum_forum": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> f : forums) {
				if (!f.get("fup").equals("0")) continue;
				List<Object> subs = new ArrayList<Object>();
				for (Map<String, String> s : forums) {
					if (s.get("fup").equals(f.get("fid"))) subs.add(pick(s, "fid", "name", "fup"));
				}
				Map<String, Object> m = pick(f, "fid", "fup", "name");
				m.put("sub_forum", subs);
				l.add(m);
			}
			return ok("", map("forum", l));
		}
		case "/bbs/get_forum_thread": {
			List<Map<String, String>> l = rows(null);
			for (Map<String, String> t : threads) {
				if (t.get("fid").equals(r.get("fid"))) l.add(t);
			}
			final String by = "1".equals(r.get("sort")) ? "dateline" : "2".equals(r.get("sort")) ? "digest" : "lastpost";
			Collections.sort(l, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					int c = by.equals("digest") ? num(b.get(by)) - num(a.get(by)) : b.get(by).compareTo(a.get(by));
					return c != 0 ? c : num(b.get("tid")) - num(a.get("tid"));
				}
			});
			return ok("", page(pickAll(l, THREAD_KEYS), r, 20, "thread"));
		}
		case "/sychn/index": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> s : sychn) {
				String fid = r.get("fid");
				if (fid == null || fid.equals("0") || fid.equals(s.get("fid"))) l.add(sychnItem(s, u));
			}
			return ok("", page(l, r, 10, "sychn"));
		}
		}
		if (!p.matches("/(personal|resume)/\\w+|/(news|sychn)/(submit_comment|collect|share_money)|/bbs/submit_forum_\\w+"))
			return null;
		return u == null ? fail(401, "请先登录") : member(p, r, u);
	}

	/** Endpoints that need a logged-in user. */
	private Object member(String p, StubServer.Req r, Map<String, String> u) {
		String uid = u.get("id");
		switch (p) {
		case "/news/submit_comment":
		case "/sychn/submit_comment": {
			boolean pic = p.startsWith("/sychn");
			Map<String, String> item = pic ? find(sychn, "tid", r.get("tid")) : find(news, "aid", r.get("aid"));
			if (item == null) return fail(404, pic ? "作品不存在" : "文章不存在");
			String text = r.get(pic ? "message" : "content"), fcid = r.get("fcid");
			if (text == null || text.trim().isEmpty()) return fail(400, "评论内容不能为空");
			List<Map<String, String>> table = pic ? sychnComments : comments;
			String itemId = pic ? item.get("tid") : item.get("aid");
			if (fcid == null || fcid.trim().isEmpty()) fcid = "0";
			Map<String, String> parent = find(table, "id", fcid);
			if (!fcid.equals("0") && (parent == null || !parent.get("aid").equals(itemId))) return fail(404, "回复的评论不存在");
			table.add(row("id", seq(), "aid", itemId, "uid", uid, "fcid", fcid, "content", text, "posttime", now()));
			inc(item, pic ? "replies" : "comments", 1);
			if (pic) return ok("评论成功", null);
			inc(u, "money", POINTS_COMMENT);
			return ok("评论成功", map("money", u.get("money")));
		}
		case "/news/share_money":
			inc(u, "money", POINTS_SHARE);
			return ok("分享成功", map("money", u.get("money")));
		case "/news/collect":
		case "/sychn/collect": {
			boolean pic = p.startsWith("/sychn");
			String id = pic ? r.get("tid") : r.get("aid");
			if (find(pic ? sychn : news, pic ? "tid" : "aid", id) == null) return fail(404, "内容不存在");
			Map<String, String> c = collected(pic ? "sychn" : "news", u, id);
			if (c != null) {
				collects.remove(c);
				return ok("已取消收藏", map("is_collect", "0"));
			}
			collects.add(row("id", seq(), "kind", pic ? "sychn" : "news", "uid", uid, "aid", id, "collecttime", now()));
			return ok("收藏成功", map("is_collect", "1"));
		}
		case "/personal/update_info": {
			String name = r.get("name");
			if (name == null || name.trim().isEmpty()) return fail(400, "昵称不能为空");
			u.put("name", name);
			return ok("昵称修改成功", null);
		}
		case "/personal/set_icon": {
			int k = num(r.get("item"));
			if (k < 1 || k > 9) return fail(400, "头像编号不正确");
			u.put("icon", img("icon" + k + "_120x120"));
			return ok("头像修改成功", null);
		}
		case "/personal/update_icon": {
			byte[] f = r.files.get("icon");
			if (f == null || f.length == 0) return fail(400, "没有上传图片");
			u.put("icon", save(f));
			return ok("头像上传成功", null);
		}
		case "/personal/get_push": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> m : reverse(msgs)) {
				if (m.get("uid").equals(uid)) l.add(pick(m, "id", "uid", "msg", "push_id", "posttime", "is_read"));
			}
			return ok("", page(l, r, 20, "push"));
		}
		case "/personal/read_push_msg": {
			Map<String, String> m = find(msgs, "id", r.get("id"));
			if (m == null || !m.get("uid").equals(uid)) return fail(404, "消息不存在");
			m.put("is_read", "1");
			return ok("", null);
		}
		case "/personal/get_collect":
		case "/personal/get_sync_collect": {
			boolean pic = p.endsWith("sync_collect");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> c : reverse(collects)) {
				if (!c.get("uid").equals(uid) || !c.get("kind").equals(pic ? "sychn" : "news")) continue;
				if (pic) {
					l.add(sychnItem(find(sychn, "tid", c.get("aid")), u));
				} else {
					Map<String, String> n = find(news, "aid", c.get("aid"));
					l.add(map("id", c.get("id"), "uid", uid, "aid", n.get("aid"), "fid", n.get("fid"), "title",
							n.get("title"), "collecttime", c.get("collecttime"), "posttime", n.get("posttime"),
							"author", n.get("author")));
				}
			}
			return ok("", page(l, r, 20, "collect"));
		}
		case "/personal/get_comment": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, String> c : reverse(comments)) {
				if (!c.get("uid").equals(uid)) continue;
				Map<String, String> f = find(comments, "id", c.get("fcid"));
				l.add(map("username", u.get("name"), "icon", u.get("icon"), "posttime", c.get("posttime"), "content",
						c.get("content"), "aid", c.get("aid"), "father_comment", f == null ? map("name", "", "content", "")
								: map("name", userName(f.get("uid")), "content", f.get("content"))));
			}
			return ok("", page(l, r, 20, "comment"));
		}
		case "/resume/get":
			return ok("", resume(uid));
		case "/resume/post": {
			@SuppressWarnings("unchecked")
			Map<String, Object> res = (Map<String, Object>) resume(uid).get("resume");
			if (!trim(r.get("schooling")).matches("[0-7]")) return fail(400, "学历不正确");
			for (String k : RESUME_KEYS) res.put(k, r.get(k) == null ? "" : r.get(k));
			return ok("保存成功", null);
		}
		case "/resume/post_school":
		case "/resume/post_company": {
			List<Object> l = new ArrayList<Object>();
			for (int i = 1; i <= 3; i++) {
				Map<String, Object> e = map("start_time", r.get("start_time" + i), "end_time", r.get("end_time" + i),
						"name", r.get("name" + i), "info", r.get("info" + i));
				boolean any = false;
				for (Map.Entry<String, Object> x : e.entrySet()) {
					if (x.getValue() == null) x.setValue("");
					any |= !x.getValue().toString().trim().isEmpty();
				}
				if (any) l.add(e);
			}
			resume(uid).put(p.endsWith("school") ? "school_list" : "company_list", l);
			return ok("保存成功", null);
		}
		case "/resume/post_info":
			resume(uid).put("info", r.get("info") == null ? "" : r.get("info"));
			return ok("保存成功", null);
		case "/bbs/submit_forum_thread": {
			Map<String, String> f = find(forums, "fid", r.get("fid"));
			if (f == null) return fail(404, "版块不存在");
			if (trim(r.get("subject")).isEmpty()) return fail(400, "标题不能为空");
			if (trim(r.get("message")).isEmpty()) return fail(400, "内容不能为空");
			byte[] img = r.files.get("img");
			String pic = img == null || img.length == 0 ? "" : save(img), tid = seq(), time = now();
			threads.add(row("tid", tid, "dateline", time, "lastpost", time, "fid", f.get("fid"), "author", u.get("name"),
					"replies", "0", "authorid", uid, "subject", r.get("subject"), "views", "0", "digest", "0",
					"displayorder", "0", "attachment", pic.isEmpty() ? "0" : "1"));
			posts.add(row("pid", seq(), "tid", tid, "authorid", uid, "author", u.get("name"), "message", r.get("message"),
					"dateline", time, "img", pic));
			return ok("发帖成功", map("tid", tid));
		}
		case "/bbs/submit_forum_post": {
			Map<String, String> t = find(threads, "tid", r.get("tid"));
			if (t == null) return fail(404, "帖子不存在");
			if (trim(r.get("message")).isEmpty()) return fail(400, "内容不能为空");
			String time = now();
			posts.add(row("pid", seq(), "tid", t.get("tid"), "authorid", uid, "author", u.get("name"), "message",
					r.get("message"), "dateline", time, "img", ""));
			inc(t, "replies", 1);
			t.put("lastpost", time);
			return ok("回复成功", null);
		}
		}
		return null;
	}

	private Map<String, Object> newsList(StubServer.Req r) {
		String fid = r.get("fid"), kw = r.get("keyword") == null ? null : r.get("keyword").trim();
		boolean all = fid == null || fid.equals("0");
		List<Object> l = new ArrayList<Object>();
		for (Map<String, String> n : news) {
			if (!all && !fid.equals(n.get("fid"))) continue;
			if (kw != null && !n.get("title").contains(kw) && !n.get("summary").contains(kw)) continue;
			l.add(pick(n, NEWS_KEYS));
		}
		Map<String, Object> data = page(l, r, 20, "news");
		if (kw != null) {
			if (num(r.get("page")) <= 1 && !kw.isEmpty()) {
				keywords.put(kw, keywords.containsKey(kw) ? keywords.get(kw) + 1 : 1);
			}
			return ok("", data);
		}
		List<Object> pics = new ArrayList<Object>(), feed = new ArrayList<Object>();
		for (Map<String, String> c : carousel) {
			if (all || fid.equals(c.get("fid")) || "0".equals(c.get("fid")))
				pics.add(pick(c, "type", "id", "picurl", "piclink", "picalt"));
		}
		int rows = ((List<?>) data.get("news")).size();
		if (num(r.get("page")) <= 1 && rows > 0) {
			for (Map<String, String> a : ads) {
				if (a.get("num") == null || !(all || fid.equals(a.get("fid")) || "0".equals(a.get("fid")))) continue;
				String id = a.get("id");
				feed.add(map("id", id, "name", a.get("name"), "src", img("ad" + id + "_640x160"), "link", "", "url",
						adUrl(id), "aid", id, "num", String.valueOf(Math.max(1, Math.min(num(a.get("num")), rows))),
						"summary", a.get("summary")));
			}
		}
		data.put("pic", pics);
		data.put("advertising", feed);
		return ok("", data);
	}

	private Map<String, Object> weather(String city) {
		@SuppressWarnings("unchecked")
		Map<String, Object> all = (Map<String, Object>) seed.get("weather");
		city = trim(city);
		Object w = all.get(city);
		if (w == null) w = all.get(city + "市");
		if (w == null && city.endsWith("市")) w = all.get(city.substring(0, city.length() - 1));
		if (w == null) return map("status", "Fail", "msg", "没有该城市的天气");
		Map<String, String> m = row(w);
		return map("status", "Success", "msg", "", "data", map("high_temperature", m.get("high"), "low_temperature",
				m.get("low"), "weather_name", m.get("weather")));
	}

	private Map<String, Object> sychnItem(Map<String, String> s, Map<String, String> u) {
		String tid = s.get("tid"), url = "http://$H/item/" + tid + ".html";
		List<Object> subs = new ArrayList<Object>();
		for (int i = 1; i <= num(s.get("imgs")); i++) {
			subs.add(map("img_path", img("sychn" + tid + "_" + i + "_800x600"), "height", "600", "width", "800"));
		}
		return map("tid", tid, "is_collect", u != null && collected("sychn", u, tid) != null ? "1" : "0", "fxurl", url,
				"url", url, "fid", s.get("fid"), "author", s.get("author"), "replies", s.get("replies"), "price",
				s.get("price"), "authorid", s.get("authorid"), "subject", s.get("subject"), "coverpath",
				img("sychn" + tid + "_400x300"), "height", "300", "width", "400", "sub_img", subs);
	}

	private Map<String, Object> resume(String uid) {
		Map<String, Object> res = resumes.get(uid);
		if (res == null) {
			Map<String, Object> basic = new LinkedHashMap<String, Object>();
			for (String k : RESUME_KEYS) basic.put(k, "");
			basic.put("sex", "1");
			basic.put("marriage", "0");
			basic.put("schooling", "0");
			res = map("info", "", "resume", basic, "company_list", new ArrayList<Object>(), "school_list",
					new ArrayList<Object>());
			resumes.put(uid, res);
		}
		return res;
	}

	// ---------------------------------------------------------------- pages

	private String articlePage(String aid) {
		Map<String, String> n = find(news, "aid", aid);
		if (n == null) return null;
		inc(n, "views", 1);
		StringBuilder b = new StringBuilder("<h2>").append(esc(n.get("title"))).append("</h2><p class=m>")
				.append(esc(n.get("author"))).append(" ").append(n.get("posttime")).append(" 浏览 ").append(n.get("views"))
				.append("</p>");
		for (String para : n.get("content").split("\n")) b.append("<p>").append(esc(para)).append("</p>");
		int count = Math.max(1, num(n.get("imgs")));
		StringBuilder all = new StringBuilder();
		for (int i = 1; i <= count; i++) all.append("^$H/img/news").append(aid).append("_").append(i).append(".png");
		for (int i = 1; i <= count; i++) {
			b.append("<p><a href=\"http://img^").append(count).append("^").append(i - 1).append(all)
					.append("\"><img src=\"http://$H/img/news").append(aid).append("_").append(i).append(".png\"></a></p>");
		}
		Map<String, String> ad = null;
		for (Map<String, String> a : ads) {
			if (ad == null || n.get("fid").equals(a.get("fid"))) ad = a;
		}
		if (ad != null) {
			b.append("<p><a href=\"http://advertising^").append(ad.get("id")).append("^$H/ad/").append(ad.get("id"))
					.append(".html\"><img src=\"http://$H/img/ad").append(ad.get("id")).append("_640x160.png\"><br>")
					.append(esc(ad.get("name"))).append("</a></p>");
		}
		b.append("<p><a href=\"http://comment/\">查看评论（").append(n.get("comments")).append("）</a></p>");
		return html(n.get("title"), b.toString());
	}

	private String commentsPage(String aid, String uid) {
		Map<String, String> n = find(news, "aid", aid);
		if (n == null) return null;
		return html("评论", "<h3>" + esc(n.get("title")) + "</h3>" + commentList(comments, aid, uid));
	}

	private String sychnCommentsPage(String tid) {
		Map<String, String> s = find(sychn, "tid", tid);
		if (s == null) return null;
		return html("评论", "<h3>" + esc(s.get("subject")) + "</h3>" + commentList(sychnComments, tid, null));
	}

	private String commentList(List<Map<String, String>> table, String id, String uid) {
		StringBuilder b = new StringBuilder();
		for (Map<String, String> c : reverse(table)) {
			if (!c.get("aid").equals(id)) continue;
			b.append("<div><p class=m>").append(esc(userName(c.get("uid")))).append(c.get("uid").equals(uid) ? "（我）" : "")
					.append(" ").append(c.get("posttime")).append("</p>");
			Map<String, String> f = find(table, "id", c.get("fcid"));
			if (f != null) {
				b.append("<div class=q>回复 ").append(esc(userName(f.get("uid")))).append("：").append(esc(f.get("content")))
						.append("</div>");
			}
			b.append("<p>").append(esc(c.get("content"))).append("</p><a href=\"http://reply/?").append(c.get("id"))
					.append("/\">回复</a></div><hr>");
		}
		return b.length() == 0 ? "<p>暂无评论</p>" : b.toString();
	}

	private String bbsPage(String tid, StubServer.Req r) {
		Map<String, String> t = find(threads, "tid", tid);
		if (t == null) return null;
		if (r.get("views") != null) inc(t, "views", 1);
		List<Map<String, String>> l = rows(null);
		for (Map<String, String> p : posts) {
			if (p.get("tid").equals(tid)) l.add(p);
		}
		int total = Math.max(1, (l.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE);
		int pg = Math.min(total, Math.max(1, num(r.get("page"))));
		StringBuilder b = new StringBuilder("<script>function get_total_page(){location.href='http://abcd/?")
				.append(total).append("/';}</script><h3>").append(esc(t.get("subject"))).append("</h3>");
		for (int i = (pg - 1) * POSTS_PER_PAGE; i < Math.min(l.size(), pg * POSTS_PER_PAGE); i++) {
			Map<String, String> p = l.get(i);
			b.append("<div><p class=m>").append(i + 1).append("# ").append(esc(p.get("author"))).append(" ")
					.append(p.get("dateline")).append("</p><p>").append(esc(p.get("message"))).append("</p>");
			if (!p.get("img").isEmpty()) b.append("<img src=\"").append(p.get("img")).append("\">");
			b.append("</div><hr>");
		}
		b.append("<p><a href=\"http://bbsrep/\">回复</a></p>");
		return html(t.get("subject"), b.toString());
	}

	/** Ad, shop item, store/activity and download pages. */
	@SuppressWarnings("unchecked")
	private String infoPage(String p) {
		String id = p.substring(p.lastIndexOf('/') + 1).replace(".html", "");
		if (p.startsWith("/ad/")) {
			Map<String, String> a = find(ads, "id", id);
			if (a == null) return null;
			return html(a.get("name"), "<h3>" + esc(a.get("name")) + "</h3><img src=\"http://$H/img/ad" + id
					+ "_640x160.png\"><p>" + esc(a.get("summary")) + "</p>");
		}
		if (p.startsWith("/item/")) {
			Map<String, String> s = find(sychn, "tid", id);
			if (s == null) return null;
			StringBuilder b = new StringBuilder("<h3>" + esc(s.get("subject")) + "</h3><p>¥ " + esc(s.get("price")) + "</p>");
			for (int i = 1; i <= num(s.get("imgs")); i++)
				b.append("<img src=\"http://$H/img/sychn").append(id).append("_").append(i).append("_800x600.png\">");
			return html(s.get("subject"), b.toString());
		}
		if (p.startsWith("/act/")) {
			for (String k : new String[] { "store", "activity" }) {
				Map<String, String> m = row(seed.get(k));
				if (id.equals(m.get("id"))) return html(m.get("name"), "<h3>" + esc(m.get("name")) + "</h3>");
			}
			return null;
		}
		return html("汽修大师", "<p>" + esc(String.valueOf(seed.get("about"))) + "</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
				+ "initial-scale=1\"><title>" + esc(title) + "</title><style>body{font-family:sans-serif;font-size:16px;"
				+ "margin:12px;background:#fff;color:#222}body.night{background:#222;color:#aaa}a{color:#1a6fb5}"
				+ "img{max-width:100%}.m{color:#888;font-size:80%}.q{background:#eee;padding:4px}</style><script>"
				+ "function setting(m,s){document.body.className=(m==1)?'night':'';"
				+ "document.body.style.fontSize=([14,16,19][s-1]||16)+'px';}</script></head><body>" + body
				+ "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, String> newUser(String username, String pwd, String name, String icon) {
		String id = seq();
		Map<String, String> u = row("id", id, "username", username, "password", pwd, "icon", icon, "email", "",
				"name", name, "money", "0", "groupname", "", "phone", username, "regtime", now().substring(0, 10),
				"is_ban", "0", "address", "", "real_name", "", "push_id", "", "qqid", "");
		users.add(u);
		inc(u, "money", 0);
		for (Object m : (List<?>) seed.get("welcome")) {
			msgs.add(row("id", seq(), "uid", id, "msg", m, "push_id", "0", "posttime", now(), "is_read", "0"));
		}
		return u;
	}

	private void login(StubServer.Req r, Map<String, String> u) {
		r.setSid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(r.setSid, u.get("id"));
	}

	private Map<String, String> collected(String kind, Map<String, String> u, String id) {
		for (Map<String, String> c : collects) {
			if (c.get("kind").equals(kind) && c.get("uid").equals(u.get("id")) && c.get("aid").equals(id)) return c;
		}
		return null;
	}

	private String userName(String uid) {
		Map<String, String> u = find(users, "id", uid);
		return u == null ? "匿名" : u.get("name");
	}

	private void inc(Map<String, String> m, String key, int by) {
		m.put(key, String.valueOf(num(m.get(key)) + by));
		if (key.equals("money")) {
			int v = num(m.get("money"));
			m.put("groupname", v < 100 ? "学徒" : v < 300 ? "技工" : v < 1000 ? "技师" : "大师");
		}
	}

	private String save(byte[] data) {
		String name = "up" + seq() + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(new File(uploads, name));
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return "http://$H/uploads/" + name;
	}

	private String seq() {
		return String.valueOf(++seq);
	}

	private static String img(String name) {
		return "http://$H/img/" + name + ".png";
	}

	private static String adUrl(String id) {
		return "http://$H/ad/" + id + ".html";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static void def(Map<String, String> m, String k, String v) {
		if (m.get(k) == null) m.put(k, v);
	}

	private static Map<String, String> find(List<Map<String, String>> t, String key, String value) {
		if (value == null) return null;
		for (Map<String, String> m : t) {
			if (value.equals(m.get(key))) return m;
		}
		return null;
	}

	private static <T> List<T> reverse(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		Collections.reverse(r);
		return r;
	}

	/** Seed list to rows of string values; null gives an empty list. */
	private static List<Map<String, String>> rows(Object list) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		if (list != null) {
			for (Object o : (List<?>) list) l.add(row(o));
		}
		return l;
	}

	private static Map<String, String> row(Object o) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
			if (!(e.getValue() instanceof Map || e.getValue() instanceof List))
				m.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		return m;
	}

	private static Map<String, String> row(Object... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> pick(Map<String, String> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : keys) r.put(k, m.get(k) == null ? "" : m.get(k));
		return r;
	}

	private static List<Object> pickAll(List<Map<String, String>> l, String... keys) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, String> m : l) r.add(pick(m, keys));
		return r;
	}

	/** Data with the 1-based page served and that page's slice of the list under the given key. */
	private static Map<String, Object> page(List<Object> all, StubServer.Req r, int defNum, String key) {
		int size = num(r.get("num")) > 0 ? num(r.get("num")) : defNum;
		int pg = Math.max(1, num(r.get("page")));
		int from = Math.min(all.size(), (pg - 1) * size), to = Math.min(all.size(), from + size);
		return map("page", map("count", all.size(), "page", pg, "total_page", Math.max(1, (all.size() + size - 1) / size),
				"num", size), key, new ArrayList<Object>(all.subList(from, to)));
	}

	private static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = map("status", 200, "msg", msg);
		if (data != null) m.put("data", data);
		return m;
	}

	private static Map<String, Object> fail(int status, String msg) {
		return map("status", status, "msg", msg);
	}
}
