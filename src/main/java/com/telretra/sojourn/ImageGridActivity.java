/*
 * A photo picker screen: it shows device images in a grid, lets the user pick them or take a new
 * photo, and ends with a result code for the caller. onCreate sets up AlbumHelper, asks the
 * permissions dispatcher to run initData, then builds the grid in initView. Picks are tracked by
 * ImageGridAdapter and by the static fields of Bimp, which this screen shares with other screens.
 * Tapping done or picking in single-select mode finishes with result 100, Goback finishes with 0,
 * and a camera shot finishes with 550 and a "path" extra.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telretra.sojourn.adapter.ImageGridAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.entity.AlbumModel;
import com.telretra.sojourn.entity.ImageBucketEntity;
import com.telretra.sojourn.entity.ImageItemEntity;
import com.telretra.sojourn.popupwindow.SelectPictureBucketPopWin_v4;
import com.telretra.sojourn.util.AlbumHelper;
import com.telretra.sojourn.util.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ImageGridActivity extends Activity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;

	public List<ImageBucketEntity> dataList = new ArrayList<ImageBucketEntity>();
	/**
	 * The adapter is built from this list in initView; initData later replaces the field and
	 * passes the new list to the adapter with setDataChange.
	 */
	public List<ImageItemEntity> allDataList = new ArrayList<ImageItemEntity>();
	public GridView gridView;
	public ImageGridAdapter adapter;
	public AlbumHelper helper;
	public Button bt;
	/**
	 * Static, so the decoded bitmap is kept at class level rather than per instance.
	 */
	public static Bitmap bimap;
	
	private AQuery aq;
	private List<AlbumModel> albumModels;
	private String title;
	private TextView titleTextView;

	/**
	 * Set to this in onCreate and passed to the album popup as its parent.
	 */
	public ImageGridActivity instance = null;
	/**
	 * Index into albumModels of the album now shown; 0 means the current-images list from
	 * helper.getCurrent().
	 */
	private int sel = 0;
	/**
	 * Latest selection count from the adapter's TextCallback; it is added to Bimp.hadSel when done
	 * is tapped.
	 */
	private int hadSel = 0;
	public SelectPictureBucketPopWin_v4 selectPictureBucketPopWin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		instance = this;
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		aq = new AQuery(this);
		// initData runs right away only if storage access is already granted; otherwise it runs
		// later from onRequestPermissionsResult, after initView has already built the adapter,
		// and hands the pictures to it.
		ImageGridActivityPermissionsDispatcher.initDataWithPermissionCheck(this);
		// Must be set before initView, which puts it in the title view.
		title = "最近照片";
		initView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ImageGridActivityPermissionsDispatcher.onRequestPermissionsResult(ImageGridActivity.this, requestCode, grantResults);
	}

	@NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void initData(){
		// Loads the image list, clears the shared Bimp.drrTemp and resets every item's isSelected
		// flag, so the grid opens with nothing ticked.
		allDataList = helper.getCurrentImagesList(true);
		Bimp.drrTemp.clear();
		for (int i = 0; i < allDataList.size(); i++) {
			allDataList.get(i).isSelected = false;
		}
		albumModels = helper.getAlbums();
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		// When the permission is already granted, this runs before initView and adapter is still
		// null; initView then builds the adapter from the list loaded here.
		if (adapter != null)
			adapter.setDataChange(allDataList);
	}

	@NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public void takePhotes(){
		Intent intent = new Intent();
		/**
		 * 跳转至相机
		 */
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		/**
		 * 将图片输出到SD卡上指定的路径
		 */

		StringBuffer sf = new StringBuffer();
		// Photos go to external storage when it is mounted, otherwise under the system root
		// directory.
		if (hasSDcard()) {
			sf.append(Environment.getExternalStorageDirectory() + "/xfkPicture/");
		} else {
			sf.append(Environment.getRootDirectory().getPath() + "/xfkPicture/");
		}
		File file = new File(sf.toString());
		if (!file.exists())
			file.mkdirs();

		// The file is named after the current time in milliseconds, so each shot gets its own
		// "<millis>.jpg".
		File photoFile = new File(sf.toString(), String.valueOf(System.currentTimeMillis()) + ".jpg");
		// Kept in a field so onActivityResult can return it; the result is taken from this path,
		// not from the returned intent.
		path = photoFile.getPath();
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Every activity that can handle the capture intent gets write access to the FileProvider
		// URI, because the camera app writes the file itself.
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			Uri uri = FileProvider.getUriForFile(this, getPackageName()+".FileProvider", photoFile);
			grantUriPermission(packageName, uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(ImageGridActivity.this, getPackageName()+".FileProvider", photoFile));

		startActivityForResult(intent, TAKE_PICTURE);
	}

	private String path = "";

	/**
	 * Returns true only for MEDIA_MOUNTED; any other state, including read-only, counts as no
	 * card.
	 */
	public static boolean hasSDcard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void initView() {


		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// With Bimp.maxSel of 1 the done bar is hidden and the adapter's hasSingleSel callback
		// ends the screen instead.
		Boolean singleSel = false;
		if (Bimp.maxSel == 1) {
			singleSel = true;
			aq.id(R.id.done_ly).gone();
		} else
			aq.id(R.id.done_ly).visible();
		// mHandler is given to the adapter; a message with what 0 shows the maximum-selection
		// toast.
		adapter = new ImageGridAdapter(ImageGridActivity.this, allDataList, mHandler, singleSel, new ImageGridAdapter.GetPhotoCallback() {
			@Override
			public void takePhotos() {
				ImageGridActivityPermissionsDispatcher.takePhotesWithPermissionCheck(ImageGridActivity.this);

			}

			@Override
			public void hasSingleSel() {
				setResult(100);
				finish();
			}
		});
		gridView.setAdapter(adapter);
		// The count is shown in the button text, e.g. a count of 3 gives 完成(3).
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				hadSel = count;
				bt.setText("完成" + "(" + hadSel + ")");
			}
		});



		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A click only redraws the grid here.
				adapter.notifyDataSetChanged();
			}

		});

		// The TextCallback above reads bt, which is assigned only here, so it relies on the
		// adapter not calling onListen before this point.
		bt = (Button) findViewById(R.id.bt);
		if (Bimp.drr.size() > 0) {
			bt.setText("完成");
		}
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext(); ) {
					list.add(it.next());
				}
				// Adds this screen's count to the shared Bimp.hadSel before finishing with result
				// 100.
				Bimp.hadSel += hadSel;
				setResult(100);
				finish();
			}
		});
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					GlobalApplication.showToast("最多选择" + Bimp.maxSel
							+ "张图片");
					break;
			}
		}
	};

	public void Goback(View view) {
		setResult(0);
		finish();
	}

	public void SelectBucket(View view) {
		selectPictureBucketPopWin = new SelectPictureBucketPopWin_v4(getApplicationContext(), instance, albumModels,sel, new SelectPictureBucketPopWin_v4.SelCallback() {
			@Override
			public void enter(int position) {
				// Position 0 shows helper.getCurrent(); any other position loads the album by its
				// name.
				if (position == 0)
					adapter.setDataChange(helper.getCurrent());
				else
					adapter.setDataChange(helper.getAlbum(albumModels.get(position).getName()));
				titleTextView.setText(albumModels.get(position).getName());
				// Compared before sel is updated, so the grid scrolls to the top only when the
				// album actually changes.
				if (sel != position)
					gridView.smoothScrollToPosition(0);
				sel = position;
			}
		});
		selectPictureBucketPopWin.showAsDropDown(view);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture leaves the screen open; only a successful one finishes
		// with result 550 and the saved path.
		if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PICTURE) {
			Intent intent = new Intent();
			intent.putExtra("path",path);
			setResult(550, intent);
			finish();
		}
	}
}
