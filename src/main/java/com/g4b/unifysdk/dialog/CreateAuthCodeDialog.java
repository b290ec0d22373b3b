/*
 * Shows a slider-puzzle check in a dialog sized to 80% of the screen width. onCreate shows only a
 * loading view and calls requestImgAuthCode, which fetches the puzzle, the piece, a ticket and a y
 * position on a worker thread. The result is posted to mHandler, which decodes the images, scales
 * them to the container width and places the piece vertically. Dragging the seekbar moves the
 * piece with left padding. On release, requestVerify posts the ticket and the offset converted
 * back to image pixels. Success reaches the listener and closes the dialog; failure reaches the
 * listener, resets the slider and fetches a new puzzle. ticket, puzzleY and scale are written and
 * read across the worker and main threads.
 */
package com.g4b.unifysdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.unifysdk.R;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.unify.UnifyApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAuthCodeDialog extends Dialog implements View.OnClickListener {

	private Display display;
	private EditText edit_auth_code;
	Activity context;
	private LinearLayout create_user_dialog_view;
	private Button btn_confirm_pop,btnLoading,btnBack;

	private ImageView img_auth_code;

	/**
	 * Cases 3 and 4 call this listener without a null check, so it must be set before a
	 * verification result arrives.
	 */
	private OnClickBtnConfirmPopListener onClickBtnConfirmPopListener;
	private String stringAuth;

	private VerificationSeekBar seekbar;
	private TextView seekbarText;
	private ImageView image,imgPuzzle;
	private int oldsign;
	/**
	 * Stays null until the first successful fetch; a slider release before then sends no
	 * verification.
	 */
	private String ticket;
	private String puzzleY;

	/**
	 * sendType is sent with each verification request; the two-argument form passes an empty
	 * string.
	 */
	public CreateAuthCodeDialog(Activity context, String mobile, String sendType) {
		super(context);
		this.context = context;
		this.mobile=mobile;
		this.sendType=sendType;
	}

	public CreateAuthCodeDialog(Activity context, String mobile) {
		this(context, mobile, "");
	}

	/**
	 * This form leaves sendType null.
	 */
	public CreateAuthCodeDialog(Activity context, int theme, String mobile) {
		super(context, theme);
		this.context = context;
		this.mobile=mobile;
	}

	/**
	 * Created with the constructing thread's looper, so the view updates in every case run on that
	 * thread even though the messages come from worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (create_user_dialog_view.getWidth() == 0) {
						// The reply came before the dialog's first layout: the puzzle is handled
						// again once the container has its width.
						final Message early = Message.obtain(msg);
						// A copy is posted because the original Message is recycled after
						// handleMessage returns; the copy keeps the same what and Bundle.
						create_user_dialog_view.post(() -> mHandler.sendMessage(early));
						break;
					}
					btnLoading.setVisibility(View.GONE);
					seekbar.setVisibility(View.VISIBLE);
					imgPuzzle.setVisibility(View.VISIBLE);
					image.setVisibility(View.VISIBLE);
					btnBack.setVisibility(View.VISIBLE);
					seekbarText.setVisibility(View.VISIBLE);
					Bundle bundle = (Bundle) msg.obj;
					String puzzle = bundle.getString("puzzle");
					String partOfThePuzzle = bundle.getString("partOfThePuzzle");
					String y = bundle.getString("y");

					Bitmap puzzleBitmap = stringtoBitmap(puzzle);
					Bitmap partPuzzleBitmap = stringtoBitmap(partOfThePuzzle);

					int leftScr = create_user_dialog_view.getLeft();
					int rightScr = create_user_dialog_view.getRight();

					int width = rightScr - leftScr;

					// The scale maps the puzzle's pixel width onto the container width. For
					// example, a 600 px container and a 300 px puzzle give 2.0, and both bitmaps
					// use the same factor so the piece stays aligned with its gap.
					scale = calculateScale(puzzleBitmap, width);
					Bitmap createScalePuzzleBitmap = createScalePuzzleBitmap(puzzleBitmap, scale);
					Bitmap createScalePartPuzzleBitmap = createScalePartPuzzleBitmap(partPuzzleBitmap, scale);

					// y is in source-image pixels. With y "40" and a scale of 2.0, the piece's top
					// padding is 80.
					image.setPadding(0, (int) (Integer.parseInt(y)*scale), 0, 0);//图片设置初始高度

					image.setImageBitmap(createScalePartPuzzleBitmap);
					imgPuzzle.setImageBitmap(createScalePuzzleBitmap);
					break;
				case 2:
					Toast.makeText(context, "获取图片验证码失败!", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
					onClickBtnConfirmPopListener.OnClickBtnConfirm(true,"验证成功");
					break;
				case 4:
					// On failure the listener is told, the slider returns to zero, and a fresh
					// puzzle and ticket are fetched. This repeats requestImgAuthCode's request but
					// skips its mobile null check.
					String message = (String)msg.obj;
					onClickBtnConfirmPopListener.OnClickBtnConfirm(false,message);
					// The progress change to 0 runs onProgressChanged, which shows the hint text
					// again.
					seekbar.setProgress(0);

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Response response = OkHttpUtils.get().url(UnifyApiConfig.START_GET_AUTH_CODE)
										.build().execute();
								String result = response.body().string();
								JSONObject jsonObject = new JSONObject(result);
								// Any resultCode other than "1" posts case 2. IO and JSON errors
								// are only printed, so the loading view stays up.
								if (jsonObject.getString("resultCode").equals("1")) {
									String msg = jsonObject.getString("msg");
									// These fields are written before message 1 is sent, so the
									// handler and the drag listener see the new ticket and y.
									CreateAuthCodeDialog.this.ticket = jsonObject.getString("ticket");
									puzzleY = jsonObject.getString("y");
									String puzzle = jsonObject.getString("puzzle");
									String partOfThePuzzle = jsonObject.getString("partOfThePuzzle");
									Bundle bundle = new Bundle();
									bundle.putString("puzzle", puzzle);
									bundle.putString("partOfThePuzzle", partOfThePuzzle);
									bundle.putString("y",puzzleY);
									Message message = new Message();
									message.what = 1;
									message.obj = bundle;
									mHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 2;
									mHandler.sendMessage(message);
								}

								Log.d("CreateAuthCodeDialog", result);
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();


					break;
			}
		}

	};
	private String mobile;
	int current = 0 ;
	int seekOffset = 0;
	private float scale;
	private String sendType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_authcode_dialog);
		// 获取Dialog布局
		Window dialogWindow = this.getWindow();

		WindowManager m = context.getWindowManager();
		display = m.getDefaultDisplay();

		int width = display.getWidth(); // 屏幕宽度

		// 获取对话框当前的参数值
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// For example, a 1080 px wide screen gives an 864 px dialog.
		p.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8

		dialogWindow.setAttributes(p);
		// 初始化控件
		seekbar = findViewById(R.id.sb_progress);
		imgPuzzle = findViewById(R.id.imgPuzzle);
		image = findViewById(R.id.image);
		create_user_dialog_view = findViewById(R.id.create_user_dialog_view);
		btnBack = findViewById(R.id.btnBack);
		btnLoading = findViewById(R.id.btnLoading);
		seekbarText = findViewById(R.id.seekbarText);

		// Only the loading view is visible until message 1 arrives with the images.
		btnLoading.setVisibility(View.VISIBLE);
		seekbar.setVisibility(View.GONE);
		imgPuzzle.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		seekbarText.setVisibility(View.GONE);

		btnBack.setOnClickListener(this);
		imgPuzzle.setOnClickListener(this);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int left = image.getLeft();
				int right = image.getRight();

				Log.d("CreateAuthCodeDialog", "left:"+left);
				Log.d("CreateAuthCodeDialog", "right:"+right);
				Log.d("CreateAuthCodeDialog", "偏移量:"+seekOffset);

				// The network call runs off the main thread because Android rejects network access
				// on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (ticket != null) {
							// Dividing by scale converts screen pixels back to source-image
							// pixels: an offset of 300 at scale 2.0 sends 150.
							requestVerify(ticket, (int) (seekOffset/scale));
						}
					}
				}).start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int measuredWidth = create_user_dialog_view.getMeasuredWidth();
				int leftScr = create_user_dialog_view.getLeft();
				int rightScr = create_user_dialog_view.getRight();

				int width = rightScr - leftScr;

				// The integer division happens before the multiplication. A 650 px container gives
				// 650 / 100 = 6, so progress 50 gives 300 and progress 100 gives 600.
				seekOffset = (width) / 100 * progress;

				if (seekBar.getProgress() != 0) {
					seekbarText.setVisibility(View.GONE);
				}else {
					seekbarText.setVisibility(View.VISIBLE);
				}
				// Once the piece's right edge reaches the container's right edge, the first
				// progress value there is recorded in current. After that, the padding changes
				// only while the progress stays below current, which keeps the piece from being
				// pushed past the edge.
				if (image.getRight() == rightScr) {
					if (current != 0) {
						if (progress < current) {
							if (puzzleY != null) {
								image.setPadding(seekOffset,(int) (Integer.parseInt(puzzleY)*scale), 0, 0);
							}
						}
					}else {
						current = progress;
					}

				}else {
					if (puzzleY != null) {
						image.setPadding(seekOffset,(int) (Integer.parseInt(puzzleY)*scale), 0, 0);
					}
				}
			}
		});

		// The fetch starts only after every view is bound, because the handler touches them when
		// the reply arrives.
		requestImgAuthCode();
		setCancelable(true);
	}

	/**
	 * Runs on a worker thread. It sends the ticket, the offset, mobile and sendType as form
	 * parameters and posts the result to mHandler.
	 */
	private void requestVerify(String ticket1, int offset) {
		String url = UnifyApiConfig.VERIFY_AUTH_CODE+"?tikect="+ticket1+"&puzzlePositionX="+offset+"&mobile="+ OpenamStorage.readMobile();

		try {
			Response response = OkHttpUtils.post().url(UnifyApiConfig.VERIFY_AUTH_CODE)
					.addParams("tikect",ticket1)
					.addParams("puzzlePositionX",String.valueOf(offset))
					.addParams("mobile",mobile)
					.addParams("sendType",sendType)
					.build().execute();
			String result = response.body().string();
			Log.d("CreateAuthCodeDialog", "验证结果:"+result);
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("resultCode").equals("1")) {
				Message message = new Message();
				message.what=3;
				mHandler.sendMessage(message);
				// Message 3 is queued before the dismiss. The handler belongs to the looper, not
				// to the dialog window, so the listener is still called.
				dismiss();
			}else {
				String msg = jsonObject.getString("msg");
				// Only this exact server text is replaced; any other message is passed to the
				// listener unchanged.
				if (msg.equals("系统繁忙，错误码：E300102")) {
					msg = "获取验证码超过次数";
				}
				Message message = new Message();
				message.what=4;
				message.obj=msg;
				mHandler.sendMessage(message);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	//回调接口
	public interface OnClickBtnConfirmPopListener{
		void OnClickBtnConfirm(boolean success,String msg);
	}

	@Override
	public void onClick(View v) {
		// Back closes the dialog without calling the listener; tapping the puzzle fetches a new
		// one.
		int id = v.getId();
		if (id == R.id.btnBack) {
			dismiss();
		} else if (id == R.id.imgPuzzle) {
			requestImgAuthCode();
		}
	}

	public void setOnClickBtnConfirmPopListener(OnClickBtnConfirmPopListener onClickBtnConfirmPopListener) {
		this.onClickBtnConfirmPopListener = onClickBtnConfirmPopListener;
	}

	private void requestImgAuthCode(){
		JSONObject mJson = new JSONObject();
		try {
			mJson .put("mobile", mobile);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		Log.d("CreateAuthCodeDialog", mJson.toString());
		// The JSON above is only logged. The mobile value is not sent with the fetch, but a null
		// mobile blocks the request and shows a toast instead.
		if (mobile == null) {
			Toast.makeText(context, "请输入手机号码!", Toast.LENGTH_SHORT).show();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Response response = OkHttpUtils.get().url(UnifyApiConfig.START_GET_AUTH_CODE)
								.build().execute();
						String result = response.body().string();
						Log.d("CreateAuthCodeDialog", result);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("resultCode").equals("1")) {
							String msg = jsonObject.getString("msg");
							CreateAuthCodeDialog.this.ticket = jsonObject.getString("ticket");
							puzzleY = jsonObject.getString("y");
							String puzzle = jsonObject.getString("puzzle");
							String partOfThePuzzle = jsonObject.getString("partOfThePuzzle");
							Bundle bundle = new Bundle();
							bundle.putString("puzzle", puzzle);
							bundle.putString("partOfThePuzzle", partOfThePuzzle);
							bundle.putString("y", puzzleY);
							Message message = new Message();
							message.what =1;
							message.obj = bundle;
							mHandler.sendMessage(message);
						}else {
							Message message = new Message();
							message.what =2;
							mHandler.sendMessage(message);
						}

						Log.d("CreateAuthCodeDialog", result);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();

		}


	}

	/**
	 * Returns null when the Base64 text cannot be decoded (the exception is caught) or when
	 * BitmapFactory cannot decode the bytes.
	 */
	public Bitmap stringtoBitmap(String string) {
		//将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private float calculateScale(Bitmap createScalePuzzleBitmap, int width) {
		int createScalePuzzleBitmapWidth = createScalePuzzleBitmap.getWidth();
		// The float cast avoids integer division: a 600 px container over a 400 px image gives 1.5
		// rather than 1.
		float scale = (float)width/createScalePuzzleBitmapWidth;

		return scale;
	}

	/**
	 * The matrix scales both axes by the same factor with filtering on, so a 300×150 bitmap at 2.0
	 * becomes 600×300. createScalePartPuzzleBitmap below does the same for the piece.
	 */
	private static Bitmap createScalePuzzleBitmap(Bitmap bitmap,float scale) {
		Matrix matrix = new Matrix();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmapWidth,bitmapHeight,matrix,true);
		return resizeBmp;
	}

	private static Bitmap createScalePartPuzzleBitmap(Bitmap bitmap,float scale) {
		Matrix matrix = new Matrix();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmapWidth,bitmapHeight,matrix,true);
		return resizeBmp;
	}

}
