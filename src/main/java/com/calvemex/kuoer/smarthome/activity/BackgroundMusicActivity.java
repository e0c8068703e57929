/*
 * Drives a background music player through a single action id. Every button sends a command value
 * for that action. Every report on it comes back as a number that updates the power, play and mute
 * flags, and those flags decide what the next toggle click sends. When no device is passed in, the
 * screen looks up the first device of type 21 on the gateway.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.ZWAVE;
import com.calvemex.kuoer.smarthome.bean.MsgBean;

/**
 * 背景音乐界面：开关、播放 / 暂停 / 停止、上一首 / 下一首、音量、静音、音源。
 * 从首页进入时不带设备，取网关下第一个背景音乐设备（类型 21）。
 */
public class BackgroundMusicActivity extends DeviceControlActivity {

	/**
	 * Every command on this screen goes out on this single action, and showState ignores reports
	 * for any other action.
	 */
	private static final String ACTION_MUSIC = "f9d0ce27-a7b2-11e5-b360-b8975ab8b53f";
	private static final int DEVICE_TYPE_MUSIC = 21;

	// 音源按钮与音源值一一对应
	private final int[] sourceIds = {R.id.rb_all_bgMusic, R.id.rb_ram_bgMusic, R.id.rb_sdCard_bgMusic};
	private final int[] sourceValues = {ZWAVE.BG_MUSIC_ALL, ZWAVE.BG_MUSIC_RAM, ZWAVE.BG_MUSIC_SD_CARD};

	private TextView tvState, tvPlay, tvMute;
	private ImageView ivSwitch;
	private RadioGroup rgSource;
	/**
	 * These flags start false and change only in showState. A toggle click therefore acts on the
	 * last reported state: before any report, the switch sends boot and the play button sends
	 * play.
	 */
	private boolean powerOn, playing, muted;

	public BackgroundMusicActivity() {
		layoutId = R.layout.activity_background_music;
		locationId = R.id.tv_location_bgMusic;
		timingId = R.id.ll_timing_bgMusic;
		logId = R.id.ll_logcat_bgMusic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// deviceBean is read from the intent inside super.onCreate. When it is absent, pullDevice
		// looks one up and calls onDevice itself once it finds one.
		if (deviceBean == null) {
			pullDevice(DEVICE_TYPE_MUSIC, R.string.h6_bg_music_no_device);
		}
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.h6_bg_music_title);
		tvState = (TextView) findViewById(R.id.tv_state_bgMusic);
		rgSource = (RadioGroup) findViewById(R.id.rg_source_bgMusic);
		ivSwitch = (ImageView) findViewById(R.id.iv_switch_bgMusic);
		ivSwitch.setImageResource(R.drawable.switch_close);
		ivSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(ACTION_MUSIC, powerOn ? ZWAVE.BG_MUSIC_SHUTDOWN : ZWAVE.BG_MUSIC_BOOT);
			}
		});
		tvPlay = (TextView) findViewById(R.id.btn_play_bgMusic);
		tvPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(ACTION_MUSIC, playing ? ZWAVE.BG_MUSIC_PAUSE : ZWAVE.BG_MUSIC_PLAY);
			}
		});
		tvMute = (TextView) findViewById(R.id.btn_mute_bgMusic);
		tvMute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(ACTION_MUSIC, muted ? ZWAVE.BG_MUSIC_SOUND_OFF_CLOSE : ZWAVE.BG_MUSIC_SOUND_OFF_OPEN);
			}
		});
		// The two arrays pair up by index, so stop, previous, next, volume down and volume up each
		// send the value at the same position.
		bindValues(new int[] {R.id.btn_stop_bgMusic, R.id.btn_previous_bgMusic, R.id.btn_next_bgMusic,
				R.id.btn_soundDecrease_bgMusic, R.id.btn_soundIncrease_bgMusic}, ACTION_MUSIC, new int[] {ZWAVE.BG_MUSIC_STOP,
				ZWAVE.BG_MUSIC_PREVIOUS, ZWAVE.BG_MUSIC_NEXT, ZWAVE.BG_MUSIC_SOUND_DECREASE, ZWAVE.BG_MUSIC_SOUND_INCREASE});
		bindValues(sourceIds, ACTION_MUSIC, sourceValues);
	}

	/**
	 * 应答（type 1）里的 255 分不清开机还是超时，不处理，以随后的上报为准
	 */
	@Override
	protected void onReport(String actionId, MsgBean msgBean) {
		// Only an acknowledgement of type 1 with value 255 is dropped. A 255 of any other type
		// reaches showState and is shown as boot. Because this override does not call the base
		// onReport, no timeout toast appears here.
		if (!(msgBean.getType() == 1 && msgBean.getValue().equals("255"))) {
			showState(actionId, msgBean.getValue());
		}
	}

	/**
	 * 显示背景音乐上报的值：255 开机、0 关机、1 播放、2 暂停、3 停止、8/9 静音关/开、11~13 音源
	 */
	@Override
	protected void showState(String actionId, String value) {
		if (!actionId.equals(ACTION_MUSIC)) {
			return;
		}
		// A value that is not numeric throws here. A number matching no case still falls through
		// to the two lines after the switch, which redraw the switch and play button from the
		// current flags.
		int state = Integer.parseInt(value);
		switch (state) {
			case ZWAVE.BG_MUSIC_BOOT:
				powerOn = true;
				tvState.setText(R.string.h6_bg_music_boot);
				break;
			case ZWAVE.BG_MUSIC_SHUTDOWN:
				powerOn = false;
				playing = false;
				tvState.setText(R.string.h6_bg_music_shutdown);
				break;
			case ZWAVE.BG_MUSIC_PLAY:
				powerOn = true;
				playing = true;
				tvState.setText(R.string.h6_bg_music_play);
				break;
			case ZWAVE.BG_MUSIC_PAUSE:
				powerOn = true;
				playing = false;
				tvState.setText(R.string.h6_bg_music_pause);
				break;
			case ZWAVE.BG_MUSIC_STOP:
				powerOn = true;
				playing = false;
				tvState.setText(R.string.h6_bg_music_stop);
				break;
			case ZWAVE.BG_MUSIC_SOUND_OFF_CLOSE:
			case ZWAVE.BG_MUSIC_SOUND_OFF_OPEN:
				// Both mute codes share this branch. muted is true only for the open code, and the
				// mute button label changes to match.
				muted = state == ZWAVE.BG_MUSIC_SOUND_OFF_OPEN;
				tvMute.setText(muted ? R.string.h6_bg_music_sound_on : R.string.h6_bg_music_sound_off);
				break;
			case ZWAVE.BG_MUSIC_ALL:
			case ZWAVE.BG_MUSIC_RAM:
			case ZWAVE.BG_MUSIC_SD_CARD:
				// Only the three source codes reach this call, and it selects the radio button
				// paired with the reported value.
				check(rgSource, sourceIds, sourceValues, state);
				break;
		}
		// These lines run after every handled value. For example, a pause report leaves powerOn
		// true and playing false, so the switch shows open and the button offers play.
		ivSwitch.setImageResource(powerOn ? R.drawable.switch_open : R.drawable.switch_close);
		tvPlay.setText(playing ? R.string.h6_bg_music_pause : R.string.h6_bg_music_play);
	}
}
