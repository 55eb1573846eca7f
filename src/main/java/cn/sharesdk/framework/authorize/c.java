/*
 * Click listener that looks up the string resource named "website" when clicked and, if it is
 * non-empty, opens it with an ACTION_VIEW intent; any Throwable, such as there being no app to
 * open it, goes to e.c.
 */
package cn.sharesdk.framework.authorize;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.utils.R;

class c implements View.OnClickListener {

	final RegisterView a;

	c(RegisterView registerView) {
		this.a = registerView;
	}

	@Override
	public void onClick(View v) {
		try {
			int urlRes = R.getStringRes(v.getContext(), "website");
			String url = v.getResources().getString(urlRes);
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				v.getContext().startActivity(intent);
			}
		} catch (Throwable t) {
			cn.sharesdk.framework.utils.e.c(t);
		}
	}


}
