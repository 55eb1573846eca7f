package com.alvara.automaster;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void splashOpensMainScreen() throws Exception {
		BiaoNETSplashActivity splash = start(BiaoNETSplashActivity.class);
		for (int i = 0; i < 50; i++) {
			later(100);
			Thread.sleep(20);
		}
		Intent main = nextStarted();
		assertEquals(BiaoNETActivity.class.getName(), main.getComponent().getClassName());
		start(BiaoNETActivity.class, main);
	}
}
