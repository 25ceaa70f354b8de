package com.jaldatix.storyboard3;

import android.os.Bundle;

import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreConstant;

/**
 * The account web pages (register, change password, forgot password and the extra buttons).
 * Extra "loadWebUrl" names the page; it is turned into the matching CoreConstant address and shown
 * by WebActivity as a "news" page.
 */
public class RegisterActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = getAccountUrl(getIntent().getStringExtra("loadWebUrl"));
		if (url != null) {
			getIntent().putExtra("loadWebUrl", "news").putExtra("newsUrl", url);
		}
		super.onCreate(savedInstanceState);
	}

	private static String getAccountUrl(String page) {
		if ("register".equals(page)) {
			return CoreConstant.ArticlesAPI_RegisterURL;
		} else if ("reset_pass".equals(page)) {
			return CoreConstant.ArticlesAPI_ResetPassURL;
		} else if ("forget_password".equals(page)) {
			return CoreConstant.ArticlesAPI_ForgotPassURL;
		} else if ("extra_a".equals(page)) {
			return CoreConstant.ArticlesAPI_ExtraA_URL;
		} else if ("extra_b".equals(page)) {
			return CoreConstant.ArticlesAPI_ExtraB_URL;
		} else if ("extra_c".equals(page)) {
			return CoreConstant.ArticlesAPI_ExtraC_URL;
		}
		return null;
	}
}
