/*
 * Runs the account screen. It fills the name, phone and shop-hours views from stored preferences
 * and from a user-info request, and routes taps on its rows to other screens, phone calls or
 * logout. Views are looked up through the host activity in init, which runs from
 * onActivityCreated, so every later handler depends on that lookup having happened. Tapping the
 * avatar opens a camera-or-album dialog. A camera shot is rotated when needed and sent to a 480 by
 * 480 crop, and crop and album results end in compressPhoto. A receiver registered in init and
 * removed in onDestroy re-runs the user-info request when its action is broadcast.
 */
package com.welnonor.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welnonor.basedialog.HTBaseLoadingProgressDialog;
import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.main.AboatUsActivity;
import com.welnonor.main.LoginActivity;
import com.welnonor.main.OrderListActivity;
import com.welnonor.main.PickImgDirActivity;
import com.welnonor.main.R;
import com.welnonor.main.ReceptAddressActivity;
import com.welnonor.main.TicketActivity;
import com.welnonor.main.UpdateUserInfoActivity;
import com.welnonor.model.UserInfoModel;
import com.welnonor.utils.CameraPhoto;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view that init registers, choosing the branch by view id.
 */
public class MyFragment extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * These view fields stay null until init runs, so onClick and onResume rely on
	 * onActivityCreated having come first.
	 */
	LinearLayout face_layout, ticket_btn, exitlogin_btn;
	RelativeLayout aboatus_btn, share_btn_layout, lianxiwomen_layout,
			shop_tell_layout;
	TextView nickname, mobilphone, time, lianxishop;
	ImageView face_img;
	LayoutInflater inflater;
	// 进行相机拍照相关
	public static final int CAMERA_WITH_DATA = 1;
	// 裁剪头像返回
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	// 裁剪图片常量
	public static final int CROP_PHOTO_DATA = 3;
	// 从相册选择图片返回
	public static final int MY_CROP_PHOTO_DATA = 103;
	// 从系统相册选择图片返回
	public static final int SELECT_PIC_KITKAT = 6;
	LinearLayout myorder_layout_btn;// 我的订单
	/**
	 * Holds the host activity from init and is used to build the dialog, toasts and the album
	 * intent.
	 */
	Context context;
	private HTBaseLoadingProgressDialog dialog;// 请稍等
	/**
	 * Built lazily and set back to null on every dismissal, so the next avatar tap builds a new
	 * dialog.
	 */
	private Dialog hint_dialog = null;// 选择拍照还是相册Dialog
	LinearLayout updateuserinfi_btn, receptaddress_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it finds views through
		// getActivity().findViewById, which needs the fragment's view already in the activity.
		init();
	}

	private void init() {
		// The receiver is registered before any views are found, so a broadcast can call
		// getUserIno only after init has finished on the main thread.
		context = getActivity();
		// 注册用户信息广播
		registerMyReceiver();
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		// The avatar box is a square one sixth of the screen width, using integer division: W =
		// 1080 gives 1080/3/2 = 180 px, and W = 1000 gives 166 px.
		int W = mDisplay.getWidth();
		face_layout = (LinearLayout) getActivity().findViewById(
				R.id.face_layout);
		face_layout.setLayoutParams(new LinearLayout.LayoutParams(W / 3 / 2,
				W / 3 / 2, 1));
		face_img = (ImageView) getActivity().findViewById(R.id.face_img);
		face_img.setOnClickListener(this);
		nickname = (TextView) getActivity().findViewById(R.id.nickname);
		mobilphone = (TextView) getActivity().findViewById(R.id.mobilphone);
		updateuserinfi_btn = (LinearLayout) getActivity().findViewById(
				R.id.updateuserinfi_btn);
		updateuserinfi_btn.setOnClickListener(this);
		receptaddress_btn = (LinearLayout) getActivity().findViewById(
				R.id.receptaddress_btn);
		receptaddress_btn.setOnClickListener(this);
		aboatus_btn = (RelativeLayout) getActivity().findViewById(
				R.id.aboatus_btn);
		aboatus_btn.setOnClickListener(this);
		share_btn_layout = (RelativeLayout) getActivity().findViewById(
				R.id.share_btn_layout);
		share_btn_layout.setOnClickListener(this);
		shop_tell_layout = (RelativeLayout) getActivity().findViewById(
				R.id.shop_tell_layout);
		shop_tell_layout.setOnClickListener(this);
		lianxiwomen_layout = (RelativeLayout) getActivity().findViewById(
				R.id.lianxiwomen_layout);
		lianxiwomen_layout.setOnClickListener(this);
		ticket_btn = (LinearLayout) getActivity().findViewById(R.id.ticket_btn);
		ticket_btn.setOnClickListener(this);
		exitlogin_btn = (LinearLayout) getActivity().findViewById(
				R.id.exitlogin_btn);
		exitlogin_btn.setOnClickListener(this);
		time = (TextView) getActivity().findViewById(R.id.time);
		lianxishop = (TextView) getActivity().findViewById(R.id.lianxishop);
		// Shows stored opening and closing times as "open-close". With neither stored, the empty
		// defaults leave just "-".
		time.setText(SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.openTime, "")
				+ "-"
				+ SharedPreferencesUtils.getUserInfos(
						SharedPreferencesUtils.closeTime, ""));
		lianxishop.setText(SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.contactNumber, ""));
		myorder_layout_btn = (LinearLayout) getActivity().findViewById(
				R.id.myorder_layout_btn);
		myorder_layout_btn.setOnClickListener(this);

		// Runs last so the views its callback writes to are already assigned.
		getUserIno();

	}

	// 获取用户信息
	private void getUserIno() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The session id goes as "sid", or an empty string when none is stored.
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		new HTBaseJsonObjectHttpRequest(getActivity()) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				System.out.println(jsonObject.toString());
				try {
					// If the "data" key is missing, getString throws JSONException, which is
					// caught below and leaves the views unchanged.
					if (jsonObject.getString("data") != null) {
						Gson mGson = new Gson();
						// Gson maps the "data" string onto UserInfoModel. Malformed JSON raises
						// JsonSyntaxException, which is caught and logged.
						UserInfoModel result = mGson.fromJson(jsonObject
								.getString("data").toString(),
								UserInfoModel.class);
						mobilphone.setText(result.getMobilephone());
						SharedPreferencesUtils.addUserInfos(
								SharedPreferencesUtils.userId,
								result.getId() + "");
						SharedPreferencesUtils.addUserInfos(
								SharedPreferencesUtils.nickName,
								result.getNickname());
						// The nickname is read back from preferences with a placeholder default.
						// onResume does the same read, so a name changed on another screen shows
						// on return.
						nickname.setText(SharedPreferencesUtils.getUserInfos(
								SharedPreferencesUtils.nickName, "请设置你的昵称"));
						SharedPreferencesUtils.addUserInfos(
								SharedPreferencesUtils.gender,
								result.getGender());
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_GET, HttpUrl.getUserInfoUrl(), map,
				true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_img:
			showHintDialog();
			break;

		case R.id.updateuserinfi_btn:
			Intent startUpdateUserInfo = new Intent(getActivity(),
					UpdateUserInfoActivity.class);
			getActivity().startActivity(startUpdateUserInfo);
			break;

		case R.id.myorder_layout_btn:
			Intent startOrderList = new Intent(getActivity(),
					OrderListActivity.class);
			getActivity().startActivity(startOrderList);
			break;

		case R.id.ticket_btn:// 我的卡券
			Intent startTicket = new Intent(getActivity(), TicketActivity.class);
			// TicketActivity receives "flag" set to "MyFragment" to mark where it was opened from.
			startTicket.putExtra("flag", "MyFragment");
			getActivity().startActivity(startTicket);
			break;

		case R.id.receptaddress_btn:// 我的配送地址
			Intent startReceptAddress = new Intent(getActivity(),
					ReceptAddressActivity.class);
			getActivity().startActivity(startReceptAddress);

			break;
		case R.id.shop_tell_layout:
			// ACTION_CALL dials at once the number currently shown in lianxishop, which init
			// loaded from the stored contact number.
			Intent tellshop = new Intent(Intent.ACTION_CALL,// 拨打电话
					Uri.parse("tel:" + lianxishop.getText().toString()));
			startActivity(tellshop);
			break;

		case R.id.lianxiwomen_layout:
			Intent intent = new Intent(Intent.ACTION_CALL,// 拨打电话
					Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;

		case R.id.share_btn_layout:
			Intent startShare = new Intent(getActivity(), AboatUsActivity.class);
			// Share and about-us open the same activity, told apart only by the "toFlag" extra
			// ("share" or "aboatus").
			startShare.putExtra("toFlag", "share");
			getActivity().startActivity(startShare);
			break;

		case R.id.aboatus_btn:
			Intent startAboatUs = new Intent(getActivity(),
					AboatUsActivity.class);
			startAboatUs.putExtra("toFlag", "aboatus");
			getActivity().startActivity(startAboatUs);
			break;

		case R.id.exitlogin_btn:
			// The logout request is sent without waiting for its reply. Login is then started and
			// "com.ht.main_finish" is broadcast for other components listening for it.
			exitlogin();
			Intent startLogin = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(startLogin);
			getActivity().sendBroadcast(new Intent("com.ht.main_finish"));
			break;

		default:
			break;
		}
	}

	// 退出登录
	private void exitlogin() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the same "sid" as getUserIno and ignores both success and failure.
		map.put("sid", SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.sessionId, ""));
		new HTBaseJsonObjectHttpRequest(getActivity()) {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {

			}

			@Override
			public void onHttpFailed(Exception error) {
			}
		}.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getLogoutUrl(), map,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 修改的昵称
		nickname.setText(SharedPreferencesUtils.getUserInfos(
				SharedPreferencesUtils.nickName, "请设置你的昵称"));

	}

	/**
	 * 拍照or从相册
	 * */
	private void showHintDialog() {
		// An existing dialog is reused, so the views and listeners are built only when the field
		// is null.
		if (hint_dialog == null) {
			hint_dialog = new Dialog(
					context,
					R.style.dialog);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.photo_dialog_hint, null);
			TextView paizhao = (TextView) view.findViewById(R.id.paizhao);
			TextView choosephoto = (TextView) view
					.findViewById(R.id.choosephoto);
			paizhao.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (hint_dialog != null) {
						hint_dialog.dismiss();
						hint_dialog = null;
					}

					// The old image file is deleted and a new one created before launchCamera gets
					// CAMERA_WITH_DATA as its request code.
					CameraPhoto.deleteFile(); // 先把图片删除
					CameraPhoto.CreateImageFile(); // 再新建
					CameraPhoto
							.launchCamera(getActivity(), CAMERA_WITH_DATA);
				}
			});
			choosephoto.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (hint_dialog != null) {
						hint_dialog.dismiss();
						hint_dialog = null;
					}
					// 相册
					Intent openAlbumIntent = new Intent(context,
							PickImgDirActivity.class);
					// Called on the fragment so that the result comes back to this
					// onActivityResult under MY_CROP_PHOTO_DATA.
					MyFragment.this.startActivityForResult(openAlbumIntent,
							MY_CROP_PHOTO_DATA);
				}
			});

			// Clears the field when the dialog closes by an outside touch or back press too, not
			// only through the two buttons.
			hint_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (hint_dialog != null) {
						hint_dialog.dismiss();
						hint_dialog = null;
					}
				}
			});
			hint_dialog.setContentView(view);
			hint_dialog.setCanceledOnTouchOutside(true);// 点击Dialog外部时关闭
		}
		hint_dialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results lead to a crop. Crop results, and the album screen's own
		// result, end in compressPhoto.
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == getActivity().RESULT_OK) {

				// The millisecond time names the compressed copy, so a value of 123456 gives
				// "123456.png" under CameraPhoto.uphandpath.
				String timeStamp = System.currentTimeMillis() + "";
				// The rotation is read from the original temp.png before compression writes the
				// timestamped copy.
				int degree = CameraPhoto
						.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
				CameraPhoto.compressPhoto(getActivity(), timeStamp + ".png",
						"temp.png");

				if (degree != 0) {
					// For a non-zero degree, the copy is decoded, rotated and written back to the
					// same path as JPEG at quality 80, although the name ends in .png.
					Bitmap rotated = CameraPhoto.rotaingImageView(degree, BitmapFactory
							.decodeFile(CameraPhoto.uphandpath + timeStamp
									+ ".png"));
					// try-with-resources closes the stream even when writing throws.
					try (FileOutputStream out = new FileOutputStream(CameraPhoto.uphandpath + timeStamp + ".png")) {
						rotated.compress(Bitmap.CompressFormat.JPEG, 80, out);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath
							+ timeStamp + ".png"));
					if (uri != null) {
						// Both branches send the same file to a 480 by 480 crop whose result
						// arrives as PHOTO_PICKED_WITH_DATA.
						CameraPhoto.CropUserInfoPhoto(getActivity(), uri, 480,
								480, PHOTO_PICKED_WITH_DATA);
					} else {
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath
							+ timeStamp + ".png"));
					if (uri != null) {
						CameraPhoto.CropUserInfoPhoto(getActivity(), uri, 480,
								480, PHOTO_PICKED_WITH_DATA);
					} else {
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == getActivity().RESULT_OK) {
				compressPhoto();
			}
			break;
		case CROP_PHOTO_DATA:
			if (resultCode == getActivity().RESULT_OK) {
				compressPhoto();
			}
			break;
		case MY_CROP_PHOTO_DATA:
			// Success from the album screen is matched by a resultCode of 103, the same value as
			// the request code, not by RESULT_OK.
			if (resultCode == MY_CROP_PHOTO_DATA) {
				compressPhoto();
			}
			break;

		case SELECT_PIC_KITKAT:
			if (resultCode == getActivity().RESULT_OK) {
				// The returned content Uri is resolved to a file path by CameraPhoto.getPath and
				// wrapped as a file Uri for the crop.
				Uri selectedImage = data.getData();
				String imagePath = CameraPhoto.getPath(context, selectedImage);
				Uri uri = Uri.fromFile(new File(imagePath));
				if (uri != null) {
					CameraPhoto.CropUserInfoPhoto(getActivity(), uri, 480, 480,
							PHOTO_PICKED_WITH_DATA);
				} else {
					Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	private void compressPhoto() {
		// Passes the names "yasuotemp.png" and "temp.png". The camera branch uses the same call
		// shape with the timestamped name.
		CameraPhoto.compressPhoto(getActivity(), "yasuotemp.png", "temp.png");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init. Both use getActivity(), so the receiver is removed
		// from the same context it was added to.
		unregisterMyReceiver();
	}

	public void registerMyReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ht.getuserinfo");
		// Registered on the host activity, so its lifetime is set only by these two calls, not by
		// the fragment's view.
		getActivity().registerReceiver(userInfoReceiver, myIntentFilter);
	}

	public void unregisterMyReceiver() {
		getActivity().unregisterReceiver(userInfoReceiver);
	}

	public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action, and the check repeats it before fetching user
			// info again.
			if ("com.ht.getuserinfo".equals(intent.getAction())) {
				getUserIno();
			}
		}
	};
}
