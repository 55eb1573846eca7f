// Stand-in for ShareSDK's authorisation page: the platform's logo, an authorise and a cancel button.
package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RegisterView extends LinearLayout {

	public RegisterView(Context context, String platformName, OnClickListener onAuthorize,
			OnClickListener onCancel) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);

		// The logo opens the site named by the app's "website" string.
		TextView logo = new TextView(context);
		logo.setText(platformName);
		logo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		logo.setGravity(Gravity.CENTER);
		logo.setOnClickListener(new c(this));
		addView(logo);

		TextView message = new TextView(context);
		message.setText("使用" + platformName + "帐号登录");
		message.setGravity(Gravity.CENTER);
		message.setPadding(0, pad, 0, pad);
		addView(message);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		Button authorize = new Button(context);
		authorize.setText("授权");
		authorize.setOnClickListener(onAuthorize);
		buttons.addView(authorize, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(onCancel);
		buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons);
	}
}
