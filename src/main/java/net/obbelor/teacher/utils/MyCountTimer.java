package net.obbelor.teacher.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import net.obbelor.teacher.R;

/**
 * @ClassName: MyCountTimer
 * 
 *       验证码计时器
 */
@SuppressLint("ResourceAsColor")
public class MyCountTimer extends CountDownTimer {

	private TextView btn;

	private Context context;

	/**
	 * 结束时候的文本内容
	 */
	private int endStrRid;

	private int normalColor;

	private int timingColor;

	/**
	 * 倒计时的时间长度
	 */
	public static final int TIME_COUNT = 11000;

	

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public MyCountTimer(Context context, long millisInFuture, long countDownInterval, TextView v,
			int endText) {
		// countDownInterval sets how often onTick runs. The label shows whole seconds only.
		super(millisInFuture, countDownInterval);
		this.context = context;
		btn = v;
		this.endStrRid = endText;

	}

	/***
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 */
	public MyCountTimer(Context context, long millisInFuture, TextView v) {
		// One tick per second, so the label goes down by one second at a time.
		super(millisInFuture, 1000);
		this.context = context;
		btn = v;
		this.endStrRid = R.string.get_ver_code;
	}

	/**
	 * @param context
	 * @param v
	 * @param endText
	 */
	public MyCountTimer(Context context, TextView v, int endText) {
		super(TIME_COUNT, 1000);
		this.context = context;
		btn = v;
		this.endStrRid = endText;

	}

	/**
	 * @param v
	 *            The TextView.
	 */
	public MyCountTimer(TextView v) {
		// Only the view, its context and default end text are set here. onTick and onFinish call
		// context.getResources(); the four-argument constructor replaces the context with the
		// one it is given.
		super(TIME_COUNT, 1000);
		btn = v;
		this.context = v.getContext();

		this.endStrRid = R.string.get_ver_code;

	}

	/**
	 * @param context
	 * @param tv_varify
	 * @param normalColor
	 * @param timingColor
	 */
	public MyCountTimer(Context context, TextView tv_varify, int normalColor, int timingColor) {

		this(tv_varify);
		this.context = context;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onFinish() { // 计时结束
		// Colors are resource ids. 0 means none was given, which is the case for every constructor
		// but the four-argument one. In that case the default color and background are used. A
		// given color leaves the background as it is.
		if (normalColor > 0)
			btn.setTextColor(context.getResources().getColor(normalColor));
		else {
			btn.setTextColor(context.getResources().getColor(R.color.color_FD9A2F));
			btn.setBackgroundResource(R.drawable.sharp_edit_yello);
		}
		btn.setText(endStrRid);

		// Re-enabled so the user can request a new code.
		btn.setEnabled(true); // 设置可用状态
	}

	@Override
	public void onTick(long millisUntilFinished) { // 计时过程中
		if (timingColor > 0)
			btn.setTextColor(context.getResources().getColor(timingColor));
		else {
			btn.setTextColor(context.getResources().getColor(R.color.color_a3a3a3));
			btn.setBackgroundResource(R.drawable.sharp_edit_gray);
		}
		// Disabled on every tick so the button can't be pressed during the countdown.
		btn.setEnabled(false); // 设置不可用状态
		// Integer division drops the remainder, so 10999 ms shows "10s后获取".
		btn.setText(millisUntilFinished / 1000 + "s后获取");

	}

}
