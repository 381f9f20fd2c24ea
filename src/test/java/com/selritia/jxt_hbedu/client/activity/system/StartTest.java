package com.selritia.jxt_hbedu.client.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.selritia.jxt_hbedu.client.TestSupport;
import com.selritia.jxt_hbedu.client.activity.common.UserInfo;
import com.selritia.jxt_hbedu.client.config.Global;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport
{
	@Test
	public void logsInAndOpensThePanel()
	{
		PanelActivity panel = loginAs("zhangsan");
		assertEquals("张三", UserInfo.userName);
		assertEquals(server.httpBase("127.0.0.1") + "/files/", Global.fileRoot);
		assertEquals(1, server.sessions.size());
	}

	@Test
	public void refusesAWrongPassword()
	{
		storeSystemSlot();
		LoginActivity login = typeLogin("zhangsan", "bad");
		waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		assertTrue(!login.isFinishing());
		assertEquals(0, server.sessions.size());
	}
}
