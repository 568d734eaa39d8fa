/*
 * Shows a popup listing the downloadable variants of one post: the first entry fills the header
 * with thumbnail, duration, author avatar, name and title, and every entry becomes a row in a
 * ListView through the inner adapter. Rows for videos whose size is not yet known start a
 * background HTTP request. Its result is written back into the model on the UI thread, and the
 * list is then redrawn. Tapping a row closes the popup and hands that row's model to the callback
 * supplied at construction. showDialogView from the base class must run before any lookup in
 * mView, as showView does.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseNewAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogDownload extends BasePopupView {

  public final String TAG = "DialogDownload";
  /**
   * Receives the chosen entry after the popup closes; when null, a tap only dismisses the popup.
   */
  public IOnItemClickedCallback mOnItemClickedCallback;

  @Override public View getView() {
    return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_download, null);
  }

  public DialogDownload(Context ctx, IOnItemClickedCallback onItemClickedCallback) {
    super(ctx);

    mOnItemClickedCallback = onItemClickedCallback;
  }

  public void showView(View viewClicked, List<VideoHistoryModel> arrayItemInfoList) {

    // Builds and shows the popup first, so mView holds the inflated layout before the findViewById
    // calls below.
    showDialogView(viewClicked);

    CircleImageView imgAvatarURL = (CircleImageView) mView.findViewById(R.id.img_avatar_url);
    if (arrayItemInfoList != null && arrayItemInfoList.size() > 0) {

      // The header reflects only the first entry; the remaining entries are shown only as list
      // rows.
      VideoHistoryModel videoHistoryModel = arrayItemInfoList.get(0);
      ImageView imgDownload = (ImageView) mView.findViewById(R.id.img_thumb);
      TextView tvTime = (TextView) mView.findViewById(R.id.tv_time);
      ImageLoadingUtils.loadingImage(imgDownload, videoHistoryModel.thumb_url, videoHistoryModel.local_file_path);
      // A time of 0 means no known duration, so the label is hidden but keeps its space (INVISIBLE
      // rather than GONE).
      if (videoHistoryModel.time == 0) {
        tvTime.setVisibility(View.INVISIBLE);
      } else {
        tvTime.setText(videoHistoryModel.getVideoTime());
      }

      TextView tvName = (TextView) mView.findViewById(R.id.tv_user_name);
      TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
      ImageLoadingUtils.loadingImage(imgAvatarURL, videoHistoryModel.user_profile_url, "");
      tvName.setText(videoHistoryModel.user_name);
      tvTitle.setText(videoHistoryModel.getTitle());
    }

    ListView lvItems = (ListView) mView.findViewById(R.id.lv_items);
    // The adapter gets its own list, so later changes to the caller's list do not reach the rows;
    // size updates still show because the new list holds the same model objects.
    DownloadItemAdapter adapterItems = new DownloadItemAdapter(mCtx, new ArrayList<VideoHistoryModel>(arrayItemInfoList));
    lvItems.setAdapter(adapterItems);
  }

  public class DownloadItemAdapter extends BaseNewAdapter {

    /**
     * Entries backing the rows, one row per entry in list order.
     */
    public ArrayList<VideoHistoryModel> mArrayVideoInfos;
    /**
     * Monitor held by each size-query thread, so these requests run one after another rather than
     * in parallel.
     */
    public Object lock = new Object();

    public DownloadItemAdapter(Context context, ArrayList<VideoHistoryModel> arrayVideoInfos) {
      setInflater(context);
      mArrayVideoInfos = arrayVideoInfos;
    }

    @Override public int getCount() {
      return mArrayVideoInfos.size();
    }

    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {

      final VideoHistoryModel videoInfo = mArrayVideoInfos.get(position);
      View view = getView(R.layout.item_download);
      LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
      TextView tvQuality = (TextView) view.findViewById(R.id.tv_quality);
      TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
      final ProgressBar pbSize = (ProgressBar) view.findViewById(R.id.pb_progress);
      ImageView imgHd = (ImageView) view.findViewById(R.id.img_hd);

      tvQuality.setText(videoInfo.video_quality);
      imgHd.setVisibility(View.INVISIBLE);

      // size acts as a state: above 0 is a known byte count, -1 marks a failed lookup, and
      // anything else means not yet known.
      if (videoInfo.isVideo()) {
        if (videoInfo.size > 0) {
          pbSize.setVisibility(View.GONE);
          tvSize.setText(videoInfo.getMbSizeDesc());
        } else if (videoInfo.size == -1) {
          pbSize.setVisibility(View.GONE);
          tvSize.setText("读取文件大小失败");
        } else {
          pbSize.setVisibility(View.VISIBLE);
          // is_query_size stays set once a request starts, so redraws during the request, or a
          // later size of 0, never start a second query for the same entry.
          if (!videoInfo.is_query_size) {
            videoInfo.is_query_size = true;
            getVideoSize(videoInfo);
          }
        }

        String strVideoQuality = Utility.getSafeString(videoInfo.video_quality);
        // A quality of the form width x height, e.g. "1280x720", splits into ["1280","720"]; the
        // row then reads "720P" and 720 is kept for the HD check. Other forms keep the raw quality
        // text and leave nVideoQuality at 0.
        String[] arrVideoQuality = strVideoQuality.split("[x]");
        int nVideoQuality = 0;
        if (arrVideoQuality.length == 2) {
          tvQuality.setText(arrVideoQuality[1] + "P");
          nVideoQuality = Utility.getSafeInt32(arrVideoQuality[1]);
        }

        // Only the first row can show the HD badge, and only at a height of 720 or more.
        if (position == 0) {
          if (nVideoQuality >= 720) {
            imgHd.setVisibility(View.VISIBLE);
          }
        }
      } else {
        // Non-video entries hold comma-separated image URLs; the row shows their count, e.g.
        // "a,b,c" gives 3.
        pbSize.setVisibility(View.GONE);
        String[] arrUrl = videoInfo.video_url.split("[,]");
        tvSize.setText(String.format("共%d张图片", arrUrl.length));
        // For animated GIFs, the quality label is replaced by the entry's title.
        if (VideoHistoryModel.MEDIA_TYPE_ANIMATED_GIF.equals(videoInfo.media_type)) {
          tvQuality.setText(videoInfo.title);
        }
      }

      // The model travels on the view tag, so the listener reads the entry from the clicked view.
      llContainer.setTag(videoInfo);
      llContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Dismisses before the callback, so the callback runs with the popup already closed.
          dismiss();
          if (mOnItemClickedCallback != null) mOnItemClickedCallback.onItemClicked((VideoHistoryModel) v.getTag());
        }
      });

      return view;
    }

    /**
     * Reads duration, width and height from the remote video, sending a browser User-Agent header.
     * Any exception is swallowed, and the finally block releases the retriever in every case. The
     * extracted values are only held in locals.
     */
    private void getPlayTime(VideoHistoryModel videoInfo) {
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      try {
        if (videoInfo.video_url != null) {
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
          mmr.setDataSource(videoInfo.video_url, headers);
        }
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);        // 播放时长单位为毫秒
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);        // 宽
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);    // 高
      } catch (Exception ex) {
      } finally {
        try {
          mmr.release();
        } catch (Exception ex) {
        }
      }
    }

    /**
     * Fetches the byte length of the video URL on a new thread and reports back through
     * runOnUiThread, which requires mCtx to be an Activity. The model is changed only on the UI
     * thread, just before notifyDataSetChanged redraws the rows.
     */
    private void getVideoSize(final VideoHistoryModel videoInfo) {

      new Thread(new Runnable() {
        public void run() {
          synchronized (lock) {
            HttpURLConnection connection = null;
            try {
              connection = (HttpURLConnection) new URL(videoInfo.video_url).openConnection();

              connection.setRequestMethod("GET");
              // Asking for identity encoding keeps the server from compressing the body, so
              // Content-Length matches the file's real size.
              connection.setRequestProperty("Accept-Encoding", "identity");
              connection.setRequestProperty("Referer", videoInfo.video_url);
              connection.setRequestProperty("Charset", "UTF-8");
              connection.setRequestProperty("Connection", "Keep-Alive");
              // Waits up to 20 s to connect and 10 s between reads; a timeout surfaces as an
              // IOException and ends as a failed lookup.
              connection.setConnectTimeout(20000);
              connection.setReadTimeout(10000);
              connection.connect();
              Log.i(TAG, "responseCode:" + connection.getResponseCode());

              if (connection.getResponseCode() == 200) {
                // getContentLength returns -1 when the header is absent or too large for an int,
                // and that -1 then shows as a failed lookup.
                long fileLength = connection.getContentLength();
                System.out.println(fileLength);

                ((Activity) mCtx).runOnUiThread(new Runnable() {
                  @Override public void run() {
                    videoInfo.size = fileLength;
                    // Files under 2 MiB (2 * 1024 * 1024 = 2,097,152 bytes) are logged as an
                    // analytics event; a length of -1 also falls below this bound.
                    if (fileLength < 2 * 1024 * 1024) {
                      FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_2M_LESS");
                    }
                    notifyDataSetChanged();
                  }
                });
              } else {
                ((Activity) mCtx).runOnUiThread(new Runnable() {
                  // Any status other than 200 marks the lookup as failed.
                  @Override public void run() {
                    videoInfo.size = -1;
                    notifyDataSetChanged();
                  }
                });
              }
            } catch (IOException e) {
              ((Activity) mCtx).runOnUiThread(new Runnable() {
                // Network or URL errors likewise mark the entry as failed.
                @Override public void run() {
                  videoInfo.size = -1;
                  notifyDataSetChanged();
                }
              });
            } finally {
              // Only the length was wanted; the body is not read.
              if (connection != null) {
                connection.disconnect();
              }
            }
          }
        }
      }).start();
    }


    /**
     * Derives a length from response headers: Content-Length when it holds a non-negative number,
     * otherwise the total after the slash in Content-Range, e.g. "bytes 0-99/5000" gives 5000.
     * Content-Range is consulted only when Content-Length is present but empty or negative. The
     * result is -1 for a null or empty map or a missing Content-Length, and malformed numbers
     * throw NumberFormatException from Long.parseLong.
     */
    public long handleFileLen(Map<String, List<String>> mapHeader) {
      long size = -1;
      if (mapHeader != null && !mapHeader.isEmpty()) {
        // 这个是文件的长度，看看是否有Content-Length这个字段吧。
        List<String> list = mapHeader.get("Content-Length");
        if (list != null && !list.isEmpty()) {
          String strSize = list.get(0);
          size = TextUtils.isEmpty(strSize) ? -1 : Long.parseLong(strSize);
          if (size < 0) {
            size = -1;
            // Content-Length无效时，从Content-Range中取总长度
            list = mapHeader.get("Content-Range");
            if (list != null && !list.isEmpty()) {
              String strRange = list.get(0);
              size = Long.parseLong(strRange.substring(strRange.indexOf("/") + 1));
            }
          }
        }
      }
      return size;
    }
  }

  /**
   * Receives the entry the user tapped in the download popup.
   */
  public interface IOnItemClickedCallback {
    public void onItemClicked(VideoHistoryModel videoHistoryModel);
  }
}
