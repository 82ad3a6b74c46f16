/*
 * Lists upload sources: three media categories (image, video, audio), then one row for each
 * mounted external storage path that has a matching display name. The rows are built on every
 * resume, but only while external storage reports MEDIA_MOUNTED; otherwise a toast is shown. A
 * media row opens MediaListActivity with its content type, and a storage row opens
 * StorageListActivity with its path and name. In both cases this screen finishes itself.
 */
package jp.brarovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import jp.brarovo.adapter.SpinnerArrayAdapter;
import jp.brarovo.adapter.SpinnerObject;
import jp.brarovo.data.ExternalStorage;

public class UpLoadActivity extends Activity {

	public static final String TAG = UpLoadActivity.class.getSimpleName();
	
	/**
	 * Called a list, but it holds SpinnerObject rows through SpinnerArrayAdapter.
	 */
	private ListView fileListView; // Adapter View
	private SpinnerArrayAdapter adapter; // Storageとメディアストア表示のアダプター
	/**
	 * The row last tapped, saved by setObject before either launch method reads it.
	 */
	private SpinnerObject object; // Storage とメディアストアの情報
	private ImageButton backButton;
	
	// ストレージのMediaContentの拡張メディア アイコンドロワブル　Int値
	private static final int[] EXTERNAL_CONTENT_ICONS = new int[] {
		R.drawable.ic_img, // 画像
		R.drawable.ic_mov, // 動画
		R.drawable.ic_sound // 音声
	};
	
	// ストレージのMediaContentの拡張メディアのタイプ
	private static final int[] EXTERNAL_CONTENT_TYPES = new int[] {
		MediaListActivity.EXTERNAL_CONTENT_IMAGES, // 画像
		MediaListActivity.EXTERNAL_CONTENT_VIDEO, // 動画
		MediaListActivity.EXTERNAL_CONTENT_AUDIO // 音声
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.upload);
		init();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When storage is not mounted the adapter is not touched, so the list keeps its old rows,
		// or stays empty on the first resume.
		if (isMounted()) { // external Media のmount されている場合のみ一覧表示する
			update();
		}		
	}

	@Override
	protected void onPause(){
		super.onPause();
	}	
	
	// ---------------------------------------------------------------
	// 初期化メソッド　
	// ---------------------------------------------------------------
	private void init(){
		try{
			adapter = new SpinnerArrayAdapter(this, R.layout.file_list_row);
			getFileListView().setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------------
	// リスナーのセットメソッド
	// ---------------------------------------------------------------
	private void setListener(){
		try{
			// リストアイテムの押下
			getFileListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each row is a SpinnerObject, and isMediaStore picks the screen to open.
					SpinnerObject object = (SpinnerObject) getFileListView().getItemAtPosition(position);
					setObject(object);
					Log.d(TAG, String.format("isMediaStore:%s", object.isMediaStore()) );
					if(object.isMediaStore()){
						// Mediaストレージ(画像・動画・音声)の場合は
						// カメラロールのギャラリー表示のアクティビティ起動
						startMediaListActivity();
					}else{
						// ストレージ内のファイルとディレクトリリストの起動
						startDirectoryListActivity();
					}				
				}
			});
			
			// 戻るボタンの押下
			getBackButton().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	// ---------------------------------------------------------------
	// アダプター更新
	// ---------------------------------------------------------------
	private void update(){
		try{
			// Clearing first keeps rows from being added twice, because this runs on every resume.
			adapter.clear();
			
			// Media Storage (Picture,Movie,Sound)
			String[] names = getResources().getStringArray(R.array.MediaNames);
			// The loop runs over MediaNames but indexes the two arrays of length three, so a
			// fourth name throws here and the catch leaves the list partly filled.
			for(int i=0; i < names.length; i++){
				adapter.add(SpinnerObject.createMediaObject(
						EXTERNAL_CONTENT_ICONS[i], 
						names[i], 
						EXTERNAL_CONTENT_TYPES[i]
					));
			}
			
			// External Storage
			String[] array = getResources().getStringArray(R.array.StorageNames);
			List<String> list = ExternalStorage.getMountedPaths();
			// Rows are limited to the smaller count; for example 3 mounted paths and 2
			// StorageNames give 2 storage rows, with the third path left out.
			int min = Math.min(list.size(), array.length);
			for(int i=0; i < min; i++){		
				String path = list.get(i);
				adapter.add(SpinnerObject.createStorageObject(R.drawable.ic_folder, array[i], path));
			}			
			
			adapter.notifyDataSetChanged(); // この処理で一覧が更新される。

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// -------------------------------------------------------------
	// 外部ストレージがマウントされているか確認
	// -------------------------------------------------------------
	private boolean isMounted(){
		boolean flag = false;
		// Comparing the state string to MEDIA_MOUNTED means read-only or removed storage both
		// count as not mounted.
		if(Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)){
			flag = true;
		}else{
			Toast.makeText(this, R.string.StorageErrorToast, Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}
	
	// -------------------------------------------------------------
	// 選択されたストレージのファイルパス　リスト表示のアクティビティを起動
	// -------------------------------------------------------------
	private void startDirectoryListActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(),
					StorageListActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// getObject must have been set by the click handler; if it is null, the exception is
			// caught and the finally still closes this screen.
			intent.putExtra(StorageListActivity.EXTRAS_KEY_FILEPATH, getObject().getPath());
			intent.putExtra(StorageListActivity.EXTRAS_LABEL_VALUE, getObject().getName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs whether or not startActivity succeeded, so this screen is not kept on the back
			// stack.
			finish();
		}
	}
	
	// -------------------------------------------------------------
	// 選択されたストレージのMediaStoreのギャラリー　表示のアクティビティを起動
	// -------------------------------------------------------------
	private void startMediaListActivity(){
		try{
			Intent intent = new Intent(getApplicationContext(), MediaListActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// The content type is one of the MediaListActivity constants stored in the row by
			// createMediaObject.
			intent.putExtra(MediaListActivity.EXTRAS_EXTERNAL_CONTENT_TYPE, getObject().getContentType());
			intent.putExtra(MediaListActivity.EXTRAS_LABEL_VALUE, getObject().getName());
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// As with the storage launch, this screen closes even if starting the gallery failed.
			finish();
		}
	}
	
	// -------------------------------------------------------------
	// 各種ビュー取得
	// -------------------------------------------------------------
	private ListView getFileListView(){
		if(fileListView == null){
			fileListView = (ListView)findViewById(R.id.FileListView);
		}
		return fileListView;		
	}

	public SpinnerObject getObject() {
		return object;
	}

	public void setObject(SpinnerObject object) {
		this.object = object;
	}

	public ImageButton getBackButton() {
		if(backButton == null){
			backButton = (ImageButton) findViewById(R.id.BackButton);
		}
		return backButton;
	}	
}
