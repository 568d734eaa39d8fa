/*
 * Shows a paged list of articles and opens one when it is tapped. initData starts the first fetch,
 * and each load-more gesture moves nPageNum forward and fetches again. The fetch runs in the
 * background through mProgressDlg, and its result is handled on the main thread. There,
 * mArrayDatas is filled in, and it is the same list the inner adapter reads from. Page 1 replaces
 * the list, later pages append to it, and an empty page stops further load-more.
 */
package com.belraria.videodownloader.activity.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.vo.ArticleModel;

import org.xutils.ViewInjector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;

@ContentView(R.layout.activity_article)
public class ArticleActivity extends BaseFragmentActivity {


    /**
     * Starts the activity from any Context, with no extras, because every article is loaded here
     * from the server.
     */
    public static void navThis(Context ctx) {
        ctx.startActivity(new Intent(ctx, ArticleActivity.class));
    }

    @ViewInject(R.id.lv_articles)
    public RecyclerView lv_articles;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    /**
     * The 1-based page that was last requested. It is raised before each load-more fetch and
     * lowered again when that fetch fails.
     */
    public int nPageNum = 1;
    /**
     * Backs the adapter directly: getItemCount and onBindViewHolder read this list, so it must
     * only change on the main thread and be followed by a notify call.
     */
    public ArrayList<ArticleModel> mArrayDatas = new ArrayList<>();
    public ArticleAdapter mAdapterArticle;

    @Override
    public void onBaseCreate() {
        // Fills the @ViewInject fields, so lv_articles and refreshLayout stay null until this
        // runs.
        ViewInjector injector = x.view();
        injector.inject(ArticleActivity.this);
    }

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.article_title));
        // Pull-to-refresh is switched off, and the listener below only closes the header. Only
        // load-more fetches new data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the fetch because thread_queryArticle reads nPageNum rather than
                // taking it as a parameter.
                nPageNum ++;
                thread_queryArticle(false);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(mCtx);
        lv_articles.setLayoutManager(llm);
        mAdapterArticle = new ArticleAdapter(mCtx);
        lv_articles.setAdapter(mAdapterArticle);
    }

    @Override
    public void initData() {
        // Only the first page shows the loading dialog. Load-more calls pass false and rely on the
        // refresh footer instead.
        thread_queryArticle(true);
    }

    /**
     * Fetches page nPageNum in doInBackground and merges it in onMainExecute. Any result that is
     * not an ArrayList counts as a failure and is reported with the view model's ERROR_MSG.
     */
    private void thread_queryArticle(boolean isShowLoading) {
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                return DataViewModel.sharedInstance().queryArticleList(mCtx.getPackageName(), nPageNum, -1, -1);
            }

            @Override
            public void onMainExecute(Object result) {
                // Both indicators are closed first, so the spinner stops whether the call
                // succeeded or failed.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if(result instanceof ArrayList) {
                    ArrayList array = (ArrayList) result;
                    // The first page replaces whatever was shown before instead of appending to
                    // it.
                    if(nPageNum == 1) {
                        mArrayDatas.clear();
                    }
                    // An empty page marks the end of the data. For example, if page 4 returns 0
                    // items, the footer stops offering load-more, and the empty list still appends
                    // harmlessly.
                    if(array.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    mArrayDatas.addAll(array);
                    mAdapterArticle.notifyDataSetChanged();
                } else {
                    // A failed page is asked for again by the next load-more.
                    if (nPageNum > 1) {
                        // Page 1 is never lowered, so nPageNum stays at least 1 and a failed first
                        // load leaves it at 1.
                        nPageNum --;
                    }
                    Utility.toastMakeError(mCtx, DataViewModel.sharedInstance().ERROR_MSG);
                }
            }
        }, isShowLoading);
    }

    /**
     * An inner, non-static class, so it reads the enclosing activity's mArrayDatas instead of
     * holding its own copy.
     */
    public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {
        public Context mCtx;

        public ArticleAdapter(Context ctx) {
            mCtx = ctx;
        }

        @Override
        public int getItemCount() {
            return mArrayDatas.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
            ArticleModel item = mArrayDatas.get(position);
            ImageLoadingUtils.loadingImage(holder.img_cover, item.cover_pic_url, "");
            holder.tv_title.setText(item.title);
            holder.tv_date.setText(item.getPublishTime());
            holder.tv_browse_times.setText(String.valueOf(item.browse_times));
            // The item is stored on the row so the click handler reads the model bound most
            // recently, even after the view holder has been recycled for another position.
            holder.ll_container.setTag(item);
            holder.ll_container.setOnClickListener(v -> {
                ArticleModel model = (ArticleModel) v.getTag();
                ArticleDetailActivity.navThis(mCtx, model);
            });
        }

        @NonNull
        @Override
        public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.item_article, parent, false);
            return new ArticleViewHolder(view);
        }

        public class ArticleViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_container;
            public ImageView img_cover;
            public TextView tv_title;
            public TextView tv_date;
            public TextView tv_browse_times;
            public ArticleViewHolder(@NonNull View v) {
                super(v);
                ll_container = v.findViewById(R.id.ll_container);
                img_cover = v.findViewById(R.id.img_cover);
                tv_title = v.findViewById(R.id.tv_title);
                tv_date = v.findViewById(R.id.tv_date);
                tv_browse_times = v.findViewById(R.id.tv_browse_times);
            }
        }
    }
}
