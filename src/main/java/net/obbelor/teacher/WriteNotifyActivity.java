/*
 * Compose screen for notices. onCreate loads the recipient groups on a worker thread, and the
 * handler puts them into the grid. The send button checks the text and the groups marked selected,
 * packs them with the top and SMS choices into one WriteRole and sends it on another worker. The
 * handler then closes the loading dialog and returns to the notice list. roleList is replaced by
 * the loaded list, so the send button only counts groups selected after loading finished.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.adapter.WriteRoleGridAdapter;
import net.obbelor.teacher.entities.WriteRole;
import net.obbelor.teacher.impl.WriteNotifyImpl;
import net.obbelor.teacher.message.WriteMessage;
import net.obbelor.teacher.view.utils.MyGridView;

/**
 * 写通知：选择接收的分组，填写内容，可置顶、可同时发短信；发送后回到通知列表。
 */
public class WriteNotifyActivity extends PortraitBaseActivity implements View.OnClickListener {
	private EditText sendComent;
	private CheckBox cbTop;
	private CheckBox cbSms;
	/**
	 * Empty until the role list arrives; the grid adapter is built on this empty list and updated
	 * later.
	 */
	private List<WriteRole> roleList = new ArrayList<WriteRole>();
	private WriteRoleGridAdapter writeRoleGridAdapter;
	private WriteNotifyImpl notifyImpl;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WriteMessage.WRITEROLELIST:
				// The field is replaced, not filled, so onClick reads the same list the adapter
				// was updated with.
				roleList = (List<WriteRole>) msg.obj;
				writeRoleGridAdapter.update(roleList);
				break;
			case WriteMessage.WRITER_SUCCESS_MSG:
				dismissLoadingDialog();
				backToNotify();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_notify);
		sendComent = (EditText) findViewById(R.id.sendComent);
		cbTop = (CheckBox) findViewById(R.id.cb_top);
		cbSms = (CheckBox) findViewById(R.id.cb_sms);
		writeRoleGridAdapter = new WriteRoleGridAdapter(this, roleList);
		((MyGridView) findViewById(R.id.sendpersonListGridView)).setAdapter(writeRoleGridAdapter);
		findViewById(R.id.ivIco).setOnClickListener(this);
		findViewById(R.id.t_writenotifysend).setOnClickListener(this);
		notifyImpl = WriteNotifyImpl.getinstanceAttendance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.obtainMessage(WriteMessage.WRITEROLELIST, notifyImpl.getWriteRole()).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivIco:
			backToNotify();
			break;
		case R.id.t_writenotifysend:
			// Trimmed, so a message of only spaces is refused like an empty one.
			String content = sendComent.getText().toString().trim();
			List<WriteRole> selected = new ArrayList<WriteRole>();
			for (WriteRole role : roleList) {
				if (role.isSelected()) {
					selected.add(role);
				}
			}
			// The content check runs first, so when both are missing only the empty-message toast
			// appears.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.message_not_null, Toast.LENGTH_SHORT).show();
			} else if (selected.isEmpty()) {
				Toast.makeText(this, R.string.please_select_recipient, Toast.LENGTH_SHORT).show();
			} else {
				final WriteRole writeRole = new WriteRole();
				writeRole.setRoles(selected);
				writeRole.setSenMsg(content);
				// Both options are sent as 1 when checked and 0 otherwise, and the image field is
				// left empty.
				writeRole.setTop(cbTop.isChecked() ? 1 : 0);
				writeRole.setSms(cbSms.isChecked() ? 1 : 0);
				writeRole.setImgs("");
				showLoadingDialog(getString(R.string.tips_data_loading));
				new Thread(new Runnable() {
					@Override
					public void run() {
						notifyImpl.sendNotifyService(writeRole);
						// Sent once sendNotifyService returns; the handler then leaves the screen.
						mHandler.sendEmptyMessage(WriteMessage.WRITER_SUCCESS_MSG);
					}
				}).start();
			}
			break;
		}
	}

	/** NotifyActivity finished itself when it opened this screen, so it is started again. */
	private void backToNotify() {
		startActivity(new Intent(this, NotifyActivity.class));
		finish();
	}
}
