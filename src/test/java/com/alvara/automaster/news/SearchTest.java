/*
 * Drives the news search screen through one session, checking each step's visible result. Before
 * the screen starts, it seeds a saved history list and runs one long-keyword search, so the
 * hot-keyword block has that keyword to show. It then checks the hot and history chips, the
 * messages for empty input and for no results, a two-row hit list whose row opens an article, and
 * clearing of the history. The steps run in order because each search changes the saved history
 * that later assertions read. The texts helper turns a chip container into its labels in child
 * order, so positions can be found and compared.
 */
package com.alvara.automaster.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.utils.PreferencesUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J12: search news, with hot keywords and history. */
public class SearchTest extends AppTest {

	@Test
	public void searchNews() throws Exception {
		// Written before the activity starts, so the history block can show the keyword when the
		// screen is created.
		PreferencesUtils.setPreferencesList(RuntimeEnvironment.getApplication(), "historyKeys", Arrays.asList("机油"));
		// Someone searched a long keyword, which makes it a hot one.
		read(Constants.URL_GET_NEWS_LIST + "?keyword=" + URLEncoder.encode("自动变速箱油更换", "UTF-8"));
		final NewsSearchActivity s = start(NewsSearchActivity.class);
		final ViewGroup hot = (ViewGroup) s.findViewById(R.id.layout_news_search_hot);
		// Hot keywords arrive after the screen is up; the block's heading label appearing marks
		// that they have loaded.
		waitFor("hot keywords", new Callable<Boolean>() {
			public Boolean call() {
				return texts(hot).contains("大家都在搜");
			}
		});
		// containsAll, not equals, because the server decides the order and any extra chips; the
		// message shows the actual labels on failure.
		assertTrue(texts(hot).toString(), texts(hot).containsAll(Arrays.asList("刹车", "机油", "变速箱")));
		final ViewGroup history = (ViewGroup) s.findViewById(R.id.layout_news_search_history);
		assertEquals(View.VISIBLE, history.getVisibility());
		// Child order of the history block: one chip per saved keyword, then the heading, then the
		// clear label.
		assertEquals(Arrays.asList("机油", "你搜索过", "清空历史"), texts(history));

		EditText edt = (EditText) s.findViewById(R.id.top_view_edit);
		View go = s.findViewById(R.id.top_view_txt_right);
		go.performClick();
		// Pressed with the box still empty: only the prompt toast is expected, and nothing is
		// added to history.
		waitToast("请输入关键字");

		// Its chip shows five characters; a tap puts the whole keyword in the box.
		hot.getChildAt(texts(hot).indexOf("自动变速箱")).performClick();
		// The box gets all eight characters, not the five the chip shows.
		assertEquals("自动变速箱油更换", edt.getText().toString());

		edt.setText("没有这种新闻");
		go.performClick();
		waitToast("没有找到你所查询的新闻！");
		// After an empty result the all-results layout stays shown instead of a list.
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_news_search_all).getVisibility());

		edt.setText("刹车");
		go.performClick();
		final ListView list = (ListView) s.findViewById(R.id.news_search_listview);
		waitFor("results", new Callable<Boolean>() {
			public Boolean call() {
				// Polls the adapter rather than the ListView, because results fill in after the
				// request returns.
				return s.mAdapter.getCount() == 2;
			}
		});
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("1", s.mAdapter.mListEntity.get(0).aid);
		// Newest first, so the two searches come before the seeded keyword; filling the box from a
		// hot chip without pressing go is not recorded.
		assertEquals(Arrays.asList("刹车", "没有这种新闻", "机油"),
				PreferencesUtils.getPreferencesList(s, "historyKeys"));

		// Position 1 is the second result; the started intent carries that article's id as the
		// string extra news_info.
		list.performItemClick(null, 1, 0);
		Intent i = nextStarted();
		assertEquals(NewsInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("9", i.getStringExtra("news_info"));

		// A history chip gives its own keyword, also after the searches have changed the history.
		history.getChildAt(0).performClick();
		assertEquals("机油", edt.getText().toString());

		// 清空历史 is the last label of the history block.
		history.getChildAt(history.getChildCount() - 1).performClick();
		assertEquals(View.GONE, history.getVisibility());
		// A cleared history reads back as an empty list, not null, and the block is hidden.
		assertEquals(new ArrayList<String>(), PreferencesUtils.getPreferencesList(s, "historyKeys"));
	}

	/**
	 * Casts every child to TextView, so a container holding any other view type throws
	 * ClassCastException.
	 */
	private static List<String> texts(ViewGroup g) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++) {
			l.add(((TextView) g.getChildAt(i)).getText().toString());
		}
		return l;
	}
}
