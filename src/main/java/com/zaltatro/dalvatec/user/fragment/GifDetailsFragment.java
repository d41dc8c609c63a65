/*
 * Shows the details page for one emotion GIF: it displays the GIF and its read count, and lets the
 * user collect or uncollect it, share it, save it under DCIM/Camera, or delete it. The emotion
 * comes in through the arguments in isArgumentsValid, and views are bound in onBaseViewCreate.
 * After the entry animation, loadDetails refreshes the collect flag and count from the server. The
 * loadState field is shared by loadDetails, saveGif, shareGif and onClick; save and share first
 * call loadDetails while it is still -1, passing themselves as a Runnable to run afterwards.
 * Successful collect, cancel and delete responses update the emotion in place and notify the
 * UserModel caller through UserInterface.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvatec.fresco.ImageCallback;
import com.dalvatec.fresco.ImageLoader;
import com.dalvatec.utils.DeviceUtils;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.EmotionShareDialog;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.http.ResultJson;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.provider.UserSession;
import com.zaltatro.dalvatec.user.model.UserInterface;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.io.File;

import org.json.JSONObject;

public class GifDetailsFragment extends BaseDalvatecPageFragment implements View.OnClickListener {

	/**
	 * Non-null once isArgumentsValid passes. Server responses change its is_collect and cnt fields
	 * in place, so later actions see the latest state.
	 */
	private Emotion emotion;
	private GlideView gifView;
	private TextView readCountView;

	/**
	 * Compared with the session user to pick the owner or visitor bottom bar; -1 when the argument
	 * is absent.
	 */
	private int userId;
	/**
	 * A value of 1 hides the delete button; -1 when the argument is absent.
	 */
	private int source;
	// -1: details not loaded yet, 0: details unavailable (errorText holds the reason), 1: loaded
	private int loadState = -1;
	/**
	 * Set only when loadState becomes 0; save and share show it instead of acting.
	 */
	private String errorText;

	private TextView collectionView;

	/**
	 * Only is_collect == 1 counts as collected, so 0 or any other value shows the plain icon.
	 * toggleCollection reads the selected flag, so this must run after every is_collect change.
	 */
	private void refreshCollectionState() {
		collectionView.setSelected(emotion.is_collect == 1);
		int topImage = collectionView.isSelected() ? R.drawable.selector_emojipage_btn_collection_success : R.drawable.selector_emojipage_btn_collection;
		collectionView.setCompoundDrawablesWithIntrinsicBounds(0, topImage, 0, 0);
	}

	private void toggleCollection() {
		// Reads the view's selected flag rather than is_collect; the two agree because every
		// is_collect change is followed by refreshCollectionState.
		final boolean isAdd = !collectionView.isSelected();
		if (isAdd) {
			// Disabled until the response arrives so a second tap cannot send a duplicate request;
			// the callback re-enables it whatever the outcome.
			collectionView.setEnabled(false);
			getPageHelper().showLoadingDialog(false, false);

			final RequestMap requestMap = new RequestMap();
			// The add request sends the key as "id", while the cancel request below sends it as
			// "ids".
			requestMap.put("id", "" + emotion.key);
			requestMap.buildToken_datelineParams();

			getModel(UserModel.class).getUserServer().addEmotionCollect(requestMap)
				.enqueue(new OkHttpCallback<String>() {
					@Override
					protected void onResponseResult(OkHttpData<String> data) {
						getPageHelper().hideLoading();
						collectionView.setEnabled(true);
						if (data.isSuccessful()) {
							try {
								JSONObject resultObj = new JSONObject(data.getBody()).optJSONObject("data");
								// The request counts as successful only when the body's
								// data.result equals "success", ignoring case. Any other result
								// changes nothing and shows no toast, and a parse exception is
								// only printed.
								if (resultObj != null && "success".equalsIgnoreCase(resultObj.optString("result"))) {
									ToastHelper.showText("添加收藏成功");
									emotion.is_collect = 1;
									refreshCollectionState();
									((UserInterface) getModel(UserModel.class).getCaller()).onCollectStateChanged(true, emotion.key);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastHelper.showText(data.getErrorText());
						}
					}
				});

		} else {
			collectionView.setEnabled(false);
			getPageHelper().showLoadingDialog(false, false);

			final RequestMap requestMap = new RequestMap();
			requestMap.put("ids", "" + emotion.key);
			requestMap.buildToken_datelineParams();

			getModel(UserModel.class).getUserServer().cancelEmotionCollect(requestMap)
				.enqueue(new OkHttpCallback<String>() {
					@Override
					protected void onResponseResult(OkHttpData<String> data) {
						getPageHelper().hideLoading();
						collectionView.setEnabled(true);
						if (data.isSuccessful()) {
							try {
								JSONObject resultObj = new JSONObject(data.getBody()).optJSONObject("data");
								if (resultObj != null && "success".equalsIgnoreCase(resultObj.optString("result"))) {
									ToastHelper.showText("取消收藏成功");

									emotion.is_collect = 0;
									refreshCollectionState();
									((UserInterface) getModel(UserModel.class).getCaller()).onCollectStateChanged(false, emotion.key);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastHelper.showText(data.getErrorText());
						}
					}
				});
		}
	}

	/**
	 * Runs only after the user confirms the dialog in onClick. On success it notifies the caller
	 * through onPrivacyChanged with the key, then leaves the page.
	 */
	private void deleteEmotion() {
		getPageHelper().showLoadingDialog(false, false);

		final RequestMap requestMap = new RequestMap();
		requestMap.put("id", "" + emotion.key);
		requestMap.buildToken_datelineParams();

		getModel(UserModel.class).getUserServer().deletaEmotion(requestMap)
			.enqueue(new OkHttpCallback<String>() {
				@Override
				protected void onResponseResult(OkHttpData<String> data) {
					getPageHelper().hideLoading();

					if (data.isSuccessful()) {
						try {
							JSONObject resultObj = new JSONObject(data.getBody()).optJSONObject("data");
							if (resultObj != null && "success".equalsIgnoreCase(resultObj.optString("result"))) {
								ToastHelper.showText("删除成功");
								((UserInterface) getModel(UserModel.class).getCaller()).onPrivacyChanged(emotion.key);
								popPageOrFinish();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastHelper.showText(data.getErrorText());
					}
				}
			});
	}

	private void saveGif() {
		// State 0 blocks the save. States -1 and 1 proceed, since onClick has already tried a load
		// when the state was -1.
		if (loadState == 0) {
			ToastHelper.showText(errorText);

		} else {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			String prefix = dir + "/Camera/";
			// When the public DCIM folder does not exist on devices flagged by
			// DeviceUtils.isZteDevice(), the "/sdcard/" segment is swapped. For example,
			// "/sdcard/DCIM" becomes "/sdcard-ext/DCIM/Camera/"; a path without that segment is
			// left unchanged.
			if (DeviceUtils.isZteDevice() && !dir.exists()) {
				String path = dir.getPath();
				prefix = path.replace("/sdcard/" , "/sdcard-ext/") + "/Camera/";
			}

			// The file name comes from hash_str, so saving the same emotion twice targets the same
			// path.
			String savePath = prefix + emotion.hash_str + ".gif";

			ImageCallback callback = new ImageCallback() {
				@Override
				public void onDownloadComplete(String imagePath, boolean status) {
					// View.post runs the toast on the UI thread whichever thread delivers the
					// download result.
					getContainer().post(new Runnable() {
						@Override
						public void run() {
							if (status) {
								ToastHelper.showText("保存成功到 DCIM/Camera");
							} else {
								ToastHelper.showText("保存失败");
							}
						}
					});
				}
			};

			ImageLoader.downloadImage(callback, Uri.parse(emotion.url), savePath);
		}
	}

	private void shareGif() {
		if (loadState == 0) {
			ToastHelper.showText(errorText);
		} else {
			EmotionShareDialog.showEmotionShare(getActivity(), emotion.hash_str, emotion.url, emotion.key);
		}
	}

	/**
	 * initViewOnAnimEnd passes a null runnable; share and save pass the action to run once the
	 * state is known.
	 */
	private void loadDetails(final Runnable runnable) {
		getPageHelper().showLoadingDialog(false, false);
		getModel(UserModel.class).getUserServer().achieveEmotionDetails(emotion.key)
			.enqueue(new OkHttpCallback<ResultJson<Emotion>>() {
				@Override
				protected void onResponseResult(OkHttpData<ResultJson<Emotion>> data) {
					getPageHelper().hideLoading();

					if (data.isSuccessful()) {
						loadState = 1;
						Emotion currentInfo = data.getBody().getData();

						// If emotion is null, the response becomes the emotion and its GIF is
						// loaded. Otherwise only is_collect and cnt are copied, and the other
						// fields from the arguments are kept.
						if (emotion == null) {
							emotion = currentInfo;
							gifView.loadUrl(emotion.url);
						}
						emotion.is_collect = currentInfo.is_collect;
						emotion.cnt = currentInfo.cnt;
						readCountView.setText(String.valueOf(emotion.cnt));
						refreshCollectionState();
					} else {
						int code = data.getServerCode();
						// Only server codes 10026 and 10000 mark the details as unavailable. Other
						// failures leave loadState at -1, so the next share or save tries the load
						// again.
						if (code == 10026 || code == 10000) {
							loadState = 0;
							errorText = data.getErrorText();
						}
					}

					if (runnable != null) {
						// If the state is still -1 the error is shown and the deferred action is
						// dropped. For states 0 and 1 the action runs, and in state 0 it shows
						// errorText.
						if (loadState == -1) {
							ToastHelper.showText(data.getErrorText());
						} else {
							runnable.run();
						}
					}
				}
			});
	}

	@Override
	public void onBaseViewCreate(View view, Bundle savedInstanceState) {
		super.onBaseViewCreate(view, savedInstanceState);
		gifView = findViewById(R.id.gif_drawee);
		readCountView = findViewById(R.id.emojidetail_read_count);

		// 选择底边栏
		if (UserSession.peekUserId() == userId) {
			// The owner sees the master bar and everyone else sees the visitor bar. Both bars'
			// share buttons lead to the same handler.
			findViewById(R.id.gif_details_master).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.gif_details_visitor).setVisibility(View.VISIBLE);
		}

		TitleBarHelper.with(this).setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popPageOrFinish();
			}
		});
		findViewById(R.id.gif_details_visitor_share).setOnClickListener(this);
		findViewById(R.id.gif_details_master_share).setOnClickListener(this);
		findViewById(R.id.gif_details_save).setOnClickListener(this);
		View deletaView = findViewById(R.id.gif_details_detele);
		deletaView.setOnClickListener(this);
		if (source == 1) {
			deletaView.setVisibility(View.GONE);
		}

		collectionView = findViewById(R.id.gif_details_collection);
		collectionView.setOnClickListener(this);
		// The first icon state comes from the passed emotion and is corrected after loadDetails
		// returns.
		refreshCollectionState();

		// 传入表情数据
		gifView.loadUrl(emotion.url);
		readCountView.setText(String.valueOf(emotion.cnt));
	}

	@Override
	protected boolean isArgumentsValid(Bundle arguments) {
		// Besides validating, this stores the three arguments for onBaseViewCreate. A false
		// result, when no emotion was passed, leads the base class to use getArgsErrorTip.
		emotion = arguments.getParcelable("gif_details_info");
		userId = arguments.getInt("gif_details_user_id", -1);
		source = arguments.getInt("gif_details_where", -1);

		return emotion != null;
	}

	@Override
	protected String getArgsErrorTip() {
		return "没有获取到表情包信息";
	}

	@Override
	public void initViewOnAnimEnd(View view) {
		// The first refresh is deferred until the entry animation ends and has no follow-up
		// action.
		loadDetails(null);
	}

	@Override
	public View onBaseCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_gif_details_dalvatec, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gif_details_collection:
				toggleCollection();
				break;

			case R.id.gif_details_visitor_share:
			case R.id.gif_details_master_share:
				// While the state is unknown, sharing waits for loadDetails so that an unavailable
				// emotion shows its error instead of opening the share dialog.
				if (loadState == -1) {
					loadDetails(new Runnable() {
						@Override
						public void run() {
							shareGif();
						}
					});
				} else {
					shareGif();
				}
				break;

			case R.id.gif_details_detele:
				// Deletion happens only from the dialog's confirm callback.
				DialogFactory.createMessageDialog().setSubtitle("是否删除该表情？").setTracker(new EventTracker() {
					@Override
					public void onConfirm() {
						deleteEmotion();
					}
				}).create(getContext()).show();
				break;

			case R.id.gif_details_save:
				// Uses the same deferral as share, so the save respects an unavailable state
				// reported by the server.
				if (loadState == -1) {
					loadDetails(new Runnable() {
						@Override
						public void run() {
							saveGif();
						}
					});
				} else {
					saveGif();
				}
				break;

			default:
				break;
		}
	}

}
