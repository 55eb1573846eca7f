package com.alvara.automaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvara.automaster.AppTest;
import com.alvara.automaster.Constants;
import com.alvara.automaster.entity.CommentListEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Register, log in, comment and find the comment under "my comments", through RemoteUtils alone. */
public class RoundTripTest extends AppTest {

	@Test
	public void registerLoginCommentAndSeeIt() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		RemoteUtils remote = new RemoteUtils();
		String phone = "13700000001";
		assertTrue(remote.doCheck(c, phone).status);
		assertTrue(remote.reg(c, server.lastSmsCode(phone), phone, "secret7").status);
		Constants.PHP_SESSION = null;
		assertTrue(remote.login(c, phone, "secret7", "udid").status);
		assertTrue(remote.setComment(c, "2", "0", "换机油要注意什么").status);
		CommentListEntity mine = remote.getUserComment(c, "1", "20");
		assertTrue(mine.status);
		assertEquals(1, mine.list.size());
		assertEquals("换机油要注意什么", mine.list.get(0).content);
	}
}
