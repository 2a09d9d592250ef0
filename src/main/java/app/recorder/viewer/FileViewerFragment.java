/*
 * Lists recorded audio files in a reversed vertical RecyclerView and rebuilds the recording table
 * held through PrefsHelper each time the view is built. Below Android Q it scans the SoundRecorder
 * folder on external storage for .mp4 files and reads each duration with MediaPlayer. From Q on it
 * queries MediaStore for audio under Music/SoundRecorder/. After either load the adapter is
 * notified, and an adapter observer switches between the list and an empty placeholder. A
 * FileObserver removes deleted files from the adapter, and allItems keeps an unfiltered copy of
 * the adapter's items for filterByName.
 */
package app.recorder.viewer;

import adapter.RecordingAdapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.IdRes;
import common.LayoutRes;
import common.PrefsHelper;
import model.TimedItem;
import task.RecordingLoadTask;

/**
 * The activity comes from the constructor, from onAttach or from getActivity in onCreateView. It
 * is passed to the adapter and to RecordingLoadTask, and onDetach clears it.
 */
public class FileViewerFragment extends Fragment {

  /**
   * Null until onCreateView creates it. updateEmptyState, filterByName, refreshList and
   * runAdapterTask return without work while it is null.
   */
  private RecordingAdapter adapter;
  RecyclerView recyclerView;
  private ConstraintLayout constraintLayout;
  private LinearLayout emptyLayout;
  private AppCompatActivity activity;
  /**
   * A separate list, so giving the adapter a filtered list never shrinks it, and a narrowed search
   * can widen again. It is refilled in onCreateView and refreshList.
   */
  private List<TimedItem> allItems = new ArrayList<>();

  /**
   * The framework recreates fragments through this no-argument constructor; onAttach then supplies
   * the activity.
   */
  public FileViewerFragment() {
  }

  public FileViewerFragment(AppCompatActivity activity) {

    // A null activity is rejected here, so the adapter never receives one from this path.
    if (activity == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }
    this.activity = activity;
  }

  /*************************************************
   * 滚动到最后一个项目
   **************************************************/
  private void scrollToLastItem() {

    int itemCount = adapter.getItemCount();
    // Skips an empty list, because position -1 would be out of range. For example, 5 items scroll
    // to position 4.
    if (itemCount > 0) {
      recyclerView.scrollToPosition(itemCount - 1);
    }
  }

  /*************************************************
   * 从存储中加载文件
   **************************************************/
  private void loadFilesFromStorage() {

    String Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecorder";
    Context context = getContext();
    PrefsHelper prefsHelper = new PrefsHelper(context);
    File directory = new File(Path);
    // listFiles returns null when the folder is missing or unreadable. Nothing is then cleared or
    // added, but the adapter is still notified below.
    File[] files = directory.listFiles();

    if (files != null) {
      // Deletions are watched only once the folder could be listed.
      fileObserver.startWatching();
      try {
        // 清空recorder_info表
        prefsHelper.clearRecordings();
      } catch (Exception e) {
        System.out.println("Got a Exception：" + e.getMessage());
        e.printStackTrace();
        // Rethrown after logging. onCreateView swallows it, so no files are added on this run.
        throw e;
      }

      for (int i = 0; i < files.length; i++) {
        String extension = ".mp4";
        // endsWith is case sensitive, so a name ending in .MP4 is skipped.
        if (files[i].toString().endsWith(extension)) {
          if (files[i].exists() && !files[i].isDirectory()) {

            String fileName = files[i].getName();
            // Built from the same root and name as the listed file. It is the same string form
            // that fileObserver later passes to removeItem.
            String filePath =
               Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecorder/" + fileName;
            int duration = 0;
            try {
              // MediaPlayer.create returns null when the file cannot be prepared. In that case, or
              // on an exception, duration stays 0 and the file is still added. The player is
              // released at once because only its duration is needed.
              MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
              if (null != mp) {
                duration = mp.getDuration();
                mp.release();
              }
            } catch (Exception ignore) {
            }
            // lastModified is in milliseconds, the same unit the MediaStore path produces for its
            // date.
            prefsHelper.addRecording(fileName, filePath, duration, files[i].lastModified());
            // 打印出来，控制台
            Log.d("TAG", "添加 " + i);
          } else {
            System.out.println(files[i].getName() + "文件已经不存在");
          }
        }
      }
    }
    adapter.notifyDataSetChanged();
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onAttach(Context context) {

    // 获取上下文
    super.onAttach(context);
    // Only an AppCompatActivity host replaces the activity given to the constructor.
    if (context instanceof AppCompatActivity) {
      this.activity = (AppCompatActivity) context;
    }
  }

  @Override
  public void onCreate(Bundle bundle) {

    super.onCreate(bundle);
    // Lets this fragment receive onOptionsItemSelected.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater li, final ViewGroup group, Bundle b) {

    // Allow elements to disappear smoothly:
    if (group != null) {
      try {
        // getLayoutTransition can return null when the container has no transition. The resulting
        // exception is caught and printed.
        group.getLayoutTransition().setAnimateParentHierarchy(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Fallback for a fragment created without an activity, or after onDetach cleared it.
    if (activity == null) this.activity = (AppCompatActivity) getActivity();

    // inflate main fragment layout
    View rootView = li.inflate(LayoutRes.fragment_file_viewer, group, false);

    this.constraintLayout = rootView.findViewById(IdRes.file_viewer_layout);
    this.recyclerView = rootView.findViewById(IdRes.recycler_view);
    this.recyclerView.setHasFixedSize(true);
    this.emptyLayout = rootView.findViewById(IdRes.empty_layout);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    // Reverse layout with stack-from-end keeps the list anchored to the end of the view.
    linearLayoutManager.setReverseLayout(true);
    linearLayoutManager.setStackFromEnd(true);
    this.recyclerView.setLayoutManager(linearLayoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    this.adapter = new RecordingAdapter(this.activity, this, linearLayoutManager);
    this.recyclerView.setAdapter(this.adapter);

    // Only onChanged is overridden, so only notifyDataSetChanged-style updates refresh the empty
    // state. The 300 ms delay lets the list settle first.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {

        super.onChanged();
        recyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            updateEmptyState();
          }
        }, 300); // 0.3秒
      }
    });

    // Taken before the load below, so this snapshot holds what the adapter had when it was
    // constructed.
    List<TimedItem> allItems = adapter.getItems();
    this.allItems.clear();
    this.allItems.addAll(allItems);

    try {
      // Any exception from either loader is ignored, and the view is still returned.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

        loadFilesFromStorage();
      } else {
        loadFromMediaStore();

      }
    } catch (Exception ignore) {
    }

    return rootView;
  }

  // 获取文件的Uri
  public static Uri findAudioUri(Context context, String filePath) {

    // 定义查询的投影（即要获取的列）
    String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};

    // 定义选择条件（筛选特定的文件名）
    String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
    // filePath is bound as the exact DISPLAY_NAME to match, so it must equal the file's display
    // name.
    String[] selectionArgs = {filePath};

    // 设置URI，指向存储音频文件的地方
    Uri uri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
    } else {
      uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    Cursor cursor = context.getContentResolver().query(uri,
       projection,
       selection,
       selectionArgs,
       MediaStore.MediaColumns.DISPLAY_NAME + " ASC");

    String id = "";
    if (cursor != null) {
      try {
        // Each matching row overwrites id, so with duplicate names the last row in ascending name
        // order wins.
        while (cursor.moveToNext()) {
          // 使用cursor.getColumnIndex()方法来获取文件的ID，这是Android文件存储中唯一标识一个文件的方式
          id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        }
      } finally {
        // Closed in finally, so the cursor is released even if reading a row throws.
        cursor.close();
      }
    }

    // 返回文件的Uri
    return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
  }

  public void updateEmptyState() {

    // Does nothing before onCreateView has created the adapter.
    if (adapter != null) {
      try {
        // INVISIBLE rather than GONE keeps each view's space in the layout.
        if (adapter.getItemCount() > 0) {
          recyclerView.setVisibility(View.VISIBLE);
          emptyLayout.setVisibility(View.INVISIBLE);
        } else {
          recyclerView.setVisibility(View.INVISIBLE);
          emptyLayout.setVisibility(View.VISIBLE);
        }
      } catch (NullPointerException exception) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void onResume() {

    super.onResume();
    // Re-checks the empty state whenever the fragment returns to the foreground.
    updateEmptyState();
  }

  /**
   * The watched path is fixed when the fragment is constructed. Events arrive only after
   * loadFilesFromStorage calls startWatching, and onEvent runs on the observer's own thread.
   */
  FileObserver fileObserver = new FileObserver(Environment.getExternalStorageDirectory()
     .toString() + "/SoundRecorder") {
    @Override
    public void onEvent(int event, String pathBase) {

      // Only an event exactly equal to DELETE is handled; every other event is ignored.
      if (event == FileObserver.DELETE) {
        String fullPathBase =
           Environment.getExternalStorageDirectory().toString() + "/SoundRecorder/" + pathBase;

        Log.d("FileViewerFragment",
           "File deleted [" + Environment.getExternalStorageDirectory()
              .toString() + "/SoundRecorder" + pathBase + "]");

        // 要删除的Item
        adapter.removeItem(fullPathBase);
      }
    }
  };

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Returning false leaves the menu item to normal handling elsewhere.
    item.getItemId();
    return false;
  }

  public void filterByName(String query) {

    // With an empty snapshot there is nothing to filter, so the adapter is left as it is.
    if (adapter == null || allItems.isEmpty()) return;

    if (TextUtils.isEmpty(query)) {
      // 如果搜索框为空，恢复所有数据
      adapter.setItems(allItems);
    } else {
      // 根据搜索条件过滤数据
      List<TimedItem> filteredList = new ArrayList<>();
      for (TimedItem item : allItems) {
        // Both sides are lower-cased, giving a case-insensitive substring match. For example,
        // "rec" matches "Recording_1.mp4".
        if (item.getName().toLowerCase().contains(query.toLowerCase())) {
          filteredList.add(item);
        }
      }
      adapter.setItems(filteredList);
    }
  }

  public void loadFromMediaStore() {

    PrefsHelper prefsHelper = new PrefsHelper(getContext());
    prefsHelper.clearRecordings();

    // 1. 定义查询条件
    String selection = MediaStore.Audio.Media.RELATIVE_PATH + "=?";
    // RELATIVE_PATH must match exactly, including the trailing slash, so files in subfolders are
    // not returned.
    String[] selectionArgs = {"Music/SoundRecorder/"};

    // 2. 执行查询
    Cursor cursor = getContext().getContentResolver()
       .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);

    // 3. 遍历所有查询结果
    while (cursor.moveToNext()) {
      // The numeric id builds the content URI for the retriever, and the string form is what gets
      // saved.
      int col_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
      String mediaid =
         cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
      String col_name =
         cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
      long col_duration =
         cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
      long col_date =
         cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000;
      cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH));

      // 时长为0时，手动获取时长
      if (col_duration == 0) {
        // Try-with-resources closes the retriever after each row. If extraction fails, the error
        // is logged and the duration stays 0.
        try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
          Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, col_id);
          mmr.setDataSource(getContext(), uri);
          String durationStr =
             mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
          if (durationStr != null) {
            col_duration = Long.parseLong(durationStr);
          }
        } catch (Exception e) {
          Log.e("TAG", "读取时长失败: " + col_name, e);
        }
      }

      // 保存到数据库
      prefsHelper.addMediaRecording(col_name, mediaid, col_duration, col_date);
    }

    // 4. 关闭Cursor释放资源
    cursor.close();
    // Notifies the adapter and then sets it again, after the table has been rebuilt.
    adapter.notifyDataSetChanged();
    recyclerView.setAdapter(adapter);
  }

  public void refreshList(boolean scroll) {

    if (adapter != null) {
      // The adapter reloads first, so the snapshot and the shown list both come from the fresh
      // data.
      adapter.reload();
      List<TimedItem> freshList = adapter.getItems();
      allItems.clear();
      allItems.addAll(freshList);
      adapter.setItems(freshList);
      updateEmptyState();
      if (scroll) {
        // 延迟300ms再滚动，确保布局重新计算完毕
        recyclerView.postDelayed(this::scrollToLastItem, 300);
      }
    }
  }

  /**
   * Runs again on every onStart and does nothing before the adapter exists.
   */
  public void runAdapterTask() {

    if (adapter != null) {
      RecordingLoadTask task = new RecordingLoadTask(activity, adapter);
      task.start();

    }
  }

  @Override
  public void onStart() {

    super.onStart();
    Log.d("TAG", "刷新 onStart()");
    runAdapterTask();

  }

  @Override
  public void onDetach() {

    super.onDetach();
    // Cleared so the fragment holds no activity while detached; onCreateView falls back to
    // getActivity.
    this.activity = null;
  }

}
